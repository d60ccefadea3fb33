/*
 * Describes one component of a tuple type as an entity attribute, keeping both the driver data
 * type and the tuple that owns it.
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

public class CasTupleTypeAttribute extends AbstractAttribute
    implements CasTypedObject, DBSEntityAttribute {
  private final CasTupleType tupleType;
  private final DataType type;

  public CasTupleTypeAttribute(CasTupleType tupleType, int position, String name, DataType type) {
    // The type name is pretty CQL including frozen markers, and the driver protocol code serves as
    // the numeric type code. The remaining arguments give no length, scale or precision and mark
    // the attribute neither required nor generated.
    super(name, type.asCql(true, true), type.getProtocolCode(), position, -1, null, null, false, false);
    this.tupleType = tupleType;
    this.type = type;
  }


  @Nullable
  @Override
  public CasTupleType getParentObject() {
    return tupleType;
  }

  @NotNull
  @Override
  public DBPDataSource getDataSource() {
    return tupleType.getDataSource();
  }

  @NotNull
  @Override
  public DBPDataKind getDataKind() {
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
