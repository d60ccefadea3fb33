/*
 * Wraps a driver tuple type as a structured entity whose attributes are its components, built once
 * when the object is constructed. Each component becomes a CasTupleTypeAttribute numbered from 1
 * and named by that number. Lookups, the type name and the type ID all read from the stored driver
 * metadata.
 */
package com.renritor.db.cassandra.model;

import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.driver.api.core.type.TupleType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAssociation;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraint;
import org.jkiss.dbeaver.model.struct.DBSEntityType;

public class CasTupleType extends CasAbstractDataType implements CasTypedObject, DBSEntity {
  private final TupleType metadata;
  private final List<CasTupleTypeAttribute> attributes = new ArrayList<>();

  public CasTupleType(CasDataSource dataSource, TupleType metadata) {
    super(dataSource);

    this.metadata = metadata;

    // Components have no names, so positions double as names: a tuple of int and text yields
    // attribute "1" of int at position 1 and "2" of text at position 2.
    int index = 1;
    for (DataType compType : metadata.getComponentTypes()) {
      CasTupleTypeAttribute attr =
          new CasTupleTypeAttribute(this, index, String.valueOf(index), compType);
      index++;
      attributes.add(attr);
    }
  }

  public TupleType getMetadata() {
    return metadata;
  }

  @NotNull
  @Override
  @Property(viewable = true)
  public String getTypeName() {
    // The type name is the driver type's own string form.
    return metadata.toString();
  }

  @Override
  public int getTypeID() {
    // Derived from the metadata hash, so equal driver tuple types yield the same ID.
    return metadata.hashCode();
  }

  @Override
  public DBPDataKind getDataKind() {
    return DBPDataKind.STRUCT;
  }

  @Override
  public DBSEntityType getEntityType() {
    return DBSEntityType.TYPE;
  }

  @Override
  public List<CasTupleTypeAttribute> getAttributes(DBRProgressMonitor monitor) throws DBException {
    return attributes;
  }

  @Override
  public CasTupleTypeAttribute getAttribute(DBRProgressMonitor monitor, String attributeName)
      throws DBException {
    // Attributes are found by their numeric names, such as "2" for the second component.
    return DBUtils.findObject(attributes, attributeName);
  }

  @Override
  public Collection<? extends DBSEntityConstraint> getConstraints(DBRProgressMonitor monitor)
      throws DBException {
    // Tuples carry no constraints, associations or references; these three methods answer null,
    // not an empty collection.
    return null;
  }

  @Override
  public Collection<? extends DBSEntityAssociation> getAssociations(DBRProgressMonitor monitor)
      throws DBException {
    return null;
  }

  @Override
  public Collection<? extends DBSEntityAssociation> getReferences(DBRProgressMonitor monitor)
      throws DBException {
    return null;
  }

  @Override
  public DataType getCasDataType() {
    return metadata;
  }
}
