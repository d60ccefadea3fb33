/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model;

public enum DBPDataKind {
    BOOLEAN, NUMERIC, STRING, DATETIME, BINARY, CONTENT, STRUCT, ARRAY, OBJECT, ROWID
}
