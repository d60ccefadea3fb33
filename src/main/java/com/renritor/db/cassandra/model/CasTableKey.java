/*
 * Models a table key, such as the partition key declared here, as a constraint whose attribute
 * references are KeyColumn wrappers around the table's own columns. The constructor resolves each
 * driver metadata column against the table once, and that list is then served unchanged. The key's
 * name comes from its constraint type.
 */
package com.renritor.db.cassandra.model;

import com.datastax.oss.driver.api.core.metadata.schema.ColumnMetadata;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSEntityAttributeRef;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;
import org.jkiss.dbeaver.model.struct.DBSEntityReferrer;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.rdb.DBSTableConstraint;

public class CasTableKey implements DBSTableConstraint, DBSEntityReferrer {
  /**
   * Constraint type for partition keys; its name becomes the key's name through getName.
   */
  public static final DBSEntityConstraintType PARTITION_KEY = new DBSEntityConstraintType(
      "prtkey", "PARTITION KEY", "Partition Key", false, false, false, false);

  private static final Log log = Log.getLog(CasTableKey.class);

  private final CasTable table;
  private final List<KeyColumn> columns;
  private final DBSEntityConstraintType type;

  public CasTableKey(
      DBRProgressMonitor monitor,
      CasTable table,
      List<ColumnMetadata> columns,
      DBSEntityConstraintType type)
      throws DBException {
    this.table = table;
    this.columns = new ArrayList<>();
    for (ColumnMetadata columnMetadata : columns) {
      // Each metadata column is matched by name to the table's column; a DBException from this
      // lookup propagates out of the constructor and no key is built.
      CasTableColumn column = table.getAttribute(monitor, columnMetadata.getName().toString());
      // A missing column is logged and skipped rather than failing the key. With metadata columns
      // (a, b, c) and no b on the table, the key holds only a and c, in metadata order.
      if (column == null) {
        log.error("Column '" + columnMetadata.getName() + "' not found");
        continue;
      }
      this.columns.add(new KeyColumn(column));
    }
    this.type = type;
  }

  @NotNull
  @Property(viewable = true, editable = true, order = 1)
  @Override
  public String getName() {
    // Keys of the same constraint type share this name, and getFullyQualifiedName returns it
    // without any table qualifier.
    return type.getName();
  }

  @NotNull
  @Property(viewable = true, editable = true, order = 2)
  @Override
  public DBSEntityConstraintType getConstraintType() {
    return type;
  }

  @Override
  public CasTable getParentObject() {
    return table;
  }

  @Override
  public String getDescription() {
    return null;
  }

  @Override
  public DBPDataSource getDataSource() {
    return table.getDataSource();
  }

  @Override
  public boolean isPersisted() {
    return true;
  }

  @Override
  public List<KeyColumn> getAttributeReferences(DBRProgressMonitor monitor) throws DBException {
    // Returns the internal list itself, built once in the constructor; the monitor is not used.
    return columns;
  }

  @Override
  public String getFullyQualifiedName(DBPEvaluationContext context) {
    return getName();
  }

  /**
   * Non-static inner class, so each reference can name its enclosing key as parent and take that
   * key's data source.
   */
  public class KeyColumn implements DBSObject, DBSEntityAttributeRef {
    private final CasTableColumn column;

    public KeyColumn(CasTableColumn column) {
      this.column = column;
    }

    @Override
    public DBSEntityAttribute getAttribute() {
      return column;
    }

    @Override
    public DBSObject getParentObject() {
      return CasTableKey.this;
    }

    @Override
    public DBPDataSource getDataSource() {
      return CasTableKey.this.getDataSource();
    }

    @NotNull
    @Property(viewable = true, editable = true, order = 1)
    @Override
    public String getName() {
      // Named after the wrapped table column.
      return column.getName();
    }

    @Override
    public boolean isPersisted() {
      return true;
    }

    @Nullable
    @Override
    public String getDescription() {
      return null;
    }
  }
}
