/*
 * Describes one field of a user-defined type as an entity attribute, holding its driver data type
 * and the owning type used for parent and data source lookups.
 */
package com.renritor.db.cassandra.model;

import com.datastax.oss.driver.api.core.type.DataType;
import com.renritor.db.cassandra.CasUtils;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.impl.struct.AbstractAttribute;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;

public class CasUserTypeAttribute extends AbstractAttribute
    implements CasTypedObject, DBSEntityAttribute {
  private final CasUserType userType;
  private final DataType type;

  public CasUserTypeAttribute(CasUserType userType, int position, String name, DataType type) {
    // Unlike tuple components, the CQL type name here leaves out frozen markers. The protocol code
    // becomes the type code, with no length, scale or precision.
    super(name, type.asCql(false, true), type.getProtocolCode(), position, -1, null, null, false, false);
    this.userType = userType;
    this.type = type;
  }

  @Nullable
  @Override
  public CasUserType getParentObject() {
    return userType;
  }

  @NotNull
  @Override
  public DBPDataSource getDataSource() {
    return userType.getDataSource();
  }

  @NotNull
  @Override
  public DBPDataKind getDataKind() {
    // The data kind follows from the field's driver type through CasUtils.
    return CasUtils.getDataKind(type);
  }

  @Override
  public String getDefaultValue() {
    return null;
  }

  @Override
  public DataType getCasDataType() {
    return type;
  }

}
