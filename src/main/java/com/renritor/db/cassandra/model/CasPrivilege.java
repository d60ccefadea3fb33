/*
 * One permission of the cluster (SELECT, MODIFY, ...). The data source keeps one instance per
 * permission name, so grants of the same permission share it.
 */
package com.renritor.db.cassandra.model;

import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * Cassandra privilege
 */
public class CasPrivilege implements DBSObject {

    private final CasDataSource dataSource;
    private final String permission;

    public CasPrivilege(CasDataSource dataSource, String permission) {
        this.dataSource = dataSource;
        this.permission = permission;
    }

    @Property(viewable = true, order = 1)
    @Override
    public String getName() {
        return permission;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return dataSource;
    }

    @Override
    public CasDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }
}
