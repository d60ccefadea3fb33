/*
 * Typed object that also exposes the underlying driver DataType for its value.
 */
package com.renritor.db.cassandra.model;

import com.datastax.oss.driver.api.core.type.DataType;

import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public interface CasTypedObject extends DBSTypedObject {

  public DataType getCasDataType();
}
