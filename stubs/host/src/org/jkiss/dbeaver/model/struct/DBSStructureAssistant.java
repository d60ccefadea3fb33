/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.struct;

import java.util.List;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBSStructureAssistant<CONTEXT extends DBCExecutionContext> {
    DBSObjectType[] getSupportedObjectTypes();
    DBSObjectType[] getSearchObjectTypes();
    DBSObjectType[] getHyperlinkObjectTypes();
    DBSObjectType[] getAutoCompleteObjectTypes();
    boolean supportsSearchInCommentsFor(DBSObjectType objectType);
    List<DBSObjectReference> findObjectsByMask(DBRProgressMonitor monitor, CONTEXT executionContext, ObjectsSearchParams params) throws DBException;

    /** What to search for: a name mask with % as the wildcard, and where to look. */
    class ObjectsSearchParams {
        private final DBSObjectType[] objectTypes;
        private final String mask;
        private DBSObject parentObject;
        private boolean caseSensitive;
        private boolean searchInComments;
        private boolean globalSearch;

        public ObjectsSearchParams(DBSObjectType[] objectTypes, String mask) {
            this.objectTypes = objectTypes;
            this.mask = mask;
        }

        public DBSObjectType[] getObjectTypes() {
            return objectTypes;
        }

        public String getMask() {
            return mask;
        }

        public DBSObject getParentObject() {
            return parentObject;
        }

        public void setParentObject(DBSObject parentObject) {
            this.parentObject = parentObject;
        }

        public boolean isCaseSensitive() {
            return caseSensitive;
        }

        public void setCaseSensitive(boolean caseSensitive) {
            this.caseSensitive = caseSensitive;
        }

        public boolean isSearchInComments() {
            return searchInComments;
        }

        public void setSearchInComments(boolean searchInComments) {
            this.searchInComments = searchInComments;
        }

        public boolean isGlobalSearch() {
            return globalSearch;
        }

        public void setGlobalSearch(boolean globalSearch) {
            this.globalSearch = globalSearch;
        }
    }
}
