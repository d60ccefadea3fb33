/*
 * Marker type for Cassandra objects that are both navigator objects and able to give script text.
 */
package com.renritor.db.cassandra.model;

import org.jkiss.dbeaver.model.DBPScriptObject;
import org.jkiss.dbeaver.model.struct.DBSObject;

public interface CasCQLObject extends DBPScriptObject, DBSObject {

}
