/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.exec;

public interface DBCResultSet extends AutoCloseable {
    DBCSession getSession();
    DBCStatement getSourceStatement();
    Object getAttributeValue(int index) throws DBCException;
    Object getAttributeValue(String name) throws DBCException;
    boolean nextRow() throws DBCException;
    boolean moveTo(int position) throws DBCException;
    DBCResultSetMetaData getMeta() throws DBCException;
    void close();
}
