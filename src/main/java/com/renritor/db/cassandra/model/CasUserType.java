/*
 * Wraps a driver user-defined type from a keyspace as a structured entity whose attributes are the
 * type's fields, built once in the constructor. The keyspace is the parent and attributes are
 * found by name. The CREATE text for scripts comes straight from the driver metadata.
 */
package com.renritor.db.cassandra.model;

import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.driver.api.core.type.UserDefinedType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPScriptObject;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAssociation;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraint;
import org.jkiss.dbeaver.model.struct.DBSEntityType;

public class CasUserType extends CasAbstractDataType
    implements CasTypedObject, DBSEntity, DBPScriptObject {

  private static final Log log = Log.getLog(CasUserType.class);

  private final CasKeyspace keyspace;
  private final UserDefinedType metadata;
  private final List<CasUserTypeAttribute> attributes = new ArrayList<>();

  public CasUserType(CasKeyspace keyspace, UserDefinedType metadata) {
    super(keyspace.getDataSource());
    this.keyspace = keyspace;
    this.metadata = metadata;

    // Field names and types are parallel lists read at the same index i, and positions run from 1:
    // fields (street text, zip int) give street at 1 and zip at 2.
    int index = 1;
    for (int i = 0; i < metadata.getFieldNames().size(); i++) {
      CasUserTypeAttribute attr = new CasUserTypeAttribute(this, index++,
              metadata.getFieldNames().get(i).toString(),
          metadata.getFieldTypes().get(i));
      attributes.add(attr);
    }
  }

  @Override
  public CasKeyspace getParentObject() {
    return keyspace;
  }

  @NotNull
  @Override
  @Property(viewable = true)
  public String getTypeName() {
    // Only the type's own name, without the keyspace.
    return metadata.getName().toString();
  }

  @Override
  public int getTypeID() {
    // Equal driver metadata gives equal IDs, since the value comes from its hash.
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
  public List<CasUserTypeAttribute> getAttributes(DBRProgressMonitor monitor) throws DBException {
    return attributes;
  }

  @Override
  public DBSEntityAttribute getAttribute(@NotNull DBRProgressMonitor monitor, @NotNull String attributeName) {
    // Name lookup over the fields; the monitor is not used.
    return DBUtils.findObject(attributes, attributeName);
  }

  @Override
  public Collection<? extends DBSEntityConstraint> getConstraints(@NotNull DBRProgressMonitor monitor) {
    // User types report no constraints, associations or references, returning null for each rather
    // than an empty collection.
    return null;
  }

  @Override
  public Collection<? extends DBSEntityAssociation> getAssociations(@NotNull DBRProgressMonitor monitor) {
    return null;
  }

  @Override
  public Collection<? extends DBSEntityAssociation> getReferences(@NotNull DBRProgressMonitor monitor) {
    return null;
  }

  @Override
  public DataType getCasDataType() {
    // The metadata itself is returned as the driver DataType, since UserDefinedType is a DataType.
    return metadata;
  }

  @Override
  public String getObjectDefinitionText(@NotNull DBRProgressMonitor monitor, @NotNull Map<String, Object> options) {
    // The options are ignored, and the full CREATE text always comes from describe(true).
    return metadata.describe(true);
  }
}
