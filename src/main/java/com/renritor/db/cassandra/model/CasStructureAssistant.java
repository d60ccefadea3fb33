/*
 * Serves DBeaver's object search, hyperlink and autocomplete lookups for Cassandra, with tables as
 * the only object type offered. findObjectsByMask opens a metadata session and picks the search
 * scope: the keyspace passed as parent, else the context's default keyspace for a non-global
 * search, else every keyspace of the data source. findTables turns the name mask into a regular
 * expression and tests each table's name, and optionally its comment, against it. Each match is
 * wrapped in a CasTableReference that resolves straight to the table object already loaded.
 */
package com.renritor.db.cassandra.model;

import com.renritor.db.cassandra.exec.CasSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.impl.struct.AbstractObjectReference;
import org.jkiss.dbeaver.model.impl.struct.RelationalObjectType;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectReference;
import org.jkiss.dbeaver.model.struct.DBSObjectType;
import org.jkiss.dbeaver.model.struct.DBSStructureAssistant;

/**
 * Cassandra structure assistant
 */
public class CasStructureAssistant implements DBSStructureAssistant<CasExecutionContext> {

    private final CasDataSource dataSource;

    public CasStructureAssistant(CasDataSource dataSource) {
        this.dataSource = dataSource;
    }


    @Override
    public DBSObjectType[] getSupportedObjectTypes() {
        return new DBSObjectType[] {
            RelationalObjectType.TYPE_TABLE
        };
    }

    @Override
    public DBSObjectType[] getSearchObjectTypes() {
        return getSupportedObjectTypes();
    }

    @Override
    public DBSObjectType[] getHyperlinkObjectTypes() {
        return getSupportedObjectTypes();
    }

    @Override
    public DBSObjectType[] getAutoCompleteObjectTypes() {
        return getSupportedObjectTypes();
    }

    @Override
    public boolean supportsSearchInCommentsFor(DBSObjectType objectType) {
        // Comment search is allowed only for tables, which matches the single type this assistant
        // supports.
        return objectType == RelationalObjectType.TYPE_TABLE;
    }

    @Override
    public List<DBSObjectReference> findObjectsByMask(
        DBRProgressMonitor monitor,
        CasExecutionContext executionContext,
        ObjectsSearchParams params)
        throws DBException
    {
        List<DBSObjectReference> references = new ArrayList<>();
        DBSObject parentObject = params.getParentObject();
        // The session is opened against the parent when one is given, else the data source.
        // Try-with-resources closes it after the scan, and findTables uses it only for its
        // progress monitor.
        try (CasSession session = (CasSession) DBUtils.openMetaSession(monitor,
            parentObject != null ? parentObject : dataSource,
            "Find Cassandra objects"))
        {
            // A parent that is not a keyspace, such as the data source itself, leaves the scope
            // open here.
            CasKeyspace keyspace = (parentObject instanceof CasKeyspace ? (CasKeyspace) parentObject : null);
            // A global search with no keyspace parent keeps keyspace null, so findTables scans
            // every keyspace.
            if (keyspace == null && !params.isGlobalSearch()) {
                keyspace = executionContext.getDefaultCatalog();
            }
            findTables(session, keyspace, params, references);
        }
        return references;
    }

    private void findTables(
        CasSession session,
        CasKeyspace keyspace,
        ObjectsSearchParams params,
        List<DBSObjectReference> objects)
        throws DBException
    {
        String nameMask = params.getMask();
        // A mask with "%" becomes a regex by turning each "%" into ".*", for example "user%"
        // becomes "user.*" and matches "users". The rest of such a mask is used as regex syntax as
        // it stands. A mask without "%" is quoted, so it must equal the whole name literally.
        String likePattern = nameMask.contains("%") ? nameMask.replace("%", ".*") : Pattern.quote(nameMask);
        // Matching ignores case unless the search asks for case sensitivity. MULTILINE only
        // changes how ^ and $ behave.
        Pattern pattern = Pattern.compile(likePattern, (params.isCaseSensitive() ? 0 : Pattern.CASE_INSENSITIVE) | Pattern.MULTILINE);

        Collection<CasKeyspace> keyspaces;
        if (keyspace != null) {
            keyspaces = Collections.singleton(keyspace);
        } else {
            keyspaces = dataSource.getKeyspaces();
        }
        DBRProgressMonitor monitor = session.getProgressMonitor();
        for (CasKeyspace ks : keyspaces) {
            // getTables is given the session's monitor, so a table list that still needs loading
            // runs under this search's progress.
            for (CasTable table : ks.getTables(monitor)) {
                if (isTableMatches(table, pattern, params)) {
                    objects.add(new CasTableReference(table));
                }
            }
        }

    }

    private static boolean isTableMatches(CasTable table, Pattern pattern, ObjectsSearchParams params)
    {
        // matches() needs the whole name to fit the pattern, so "user.*" does not match
        // "old_users".
        if (pattern.matcher(table.getName()).matches()) {
            return true;
        }
        if (!params.isSearchInComments()) {
            return false;
        }
        CharSequence description = table.getDescription();
        // A table without a comment can match only by its name.
        return description != null && pattern.matcher(description).matches();
    }

    private static class CasTableReference extends AbstractObjectReference<DBSObject> {
        private final CasTable table;

        private CasTableReference(CasTable table) {
            // The keyspace is set as the reference's container, and the description is left null.
            super(table.getName(), table.getKeyspace(), null, CasTable.class, RelationalObjectType.TYPE_TABLE);
            this.table = table;
        }

        @Override
        public DBSObject resolveObject(DBRProgressMonitor monitor) throws DBException {
            // Hands back the table held since the search, without any new lookup, so the monitor
            // is not used.
            return table;
        }
    }

}
