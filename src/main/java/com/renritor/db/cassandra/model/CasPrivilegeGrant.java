/*
 * One row of a LIST ALL statement: a role holds a permission on a resource such as
 * "<table ks.t>".
 */
package com.renritor.db.cassandra.model;

import org.jkiss.dbeaver.model.meta.Property;

/**
 * Cassandra privilege grant
 */
public class CasPrivilegeGrant {

    private final CasDataSource dataSource;
    private final String username;
    private final String resource;
    private final String permission;

    public CasPrivilegeGrant(CasDataSource dataSource, String username, String resource, String permission) {
        this.dataSource = dataSource;
        this.username = username;
        this.resource = resource;
        this.permission = permission;
    }

    @Property(viewable = true, order = 1)
    public String getUsername() {
        return username;
    }

    @Property(viewable = true, order = 2)
    public String getResource() {
        return resource;
    }

    @Property(viewable = true, order = 3)
    public CasPrivilege getPrivilege() {
        return dataSource.getPrivilege(permission);
    }
}
