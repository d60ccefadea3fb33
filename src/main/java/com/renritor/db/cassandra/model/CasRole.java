/*
 * Holds one Cassandra role as a read-only user object. The name, the superuser and login flags and
 * the options map are fixed when the object is built. The data source serves as both its parent
 * and its owner. The annotated getters feed the property view in the order 1, 2, 3, 10. Privilege
 * grants are the only state filled in later: they are fetched lazily through
 * CasUtils.readPermissions and kept on the object.
 */
package com.renritor.db.cassandra.model;

import com.renritor.db.cassandra.CasUtils;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.access.DBAUser;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * CassandraUser
 */
public class CasRole implements DBAUser {

    private final CasDataSource dataSource;
    private final String name;
    private final boolean isSuperUser;
    private final boolean canLogin;
    private final Map<String, String> options;
    /**
     * Stays null until getPrivilegeGrants succeeds once; nothing in this class resets it.
     */
    private List<CasPrivilegeGrant> privilegeGrants;

    public CasRole(
        CasDataSource dataSource,
        String name,
        boolean isSuperUser,
        boolean canLogin,
        Map<String, String> options)
    {
        this.dataSource = dataSource;
        this.name = name;
        this.isSuperUser = isSuperUser;
        this.canLogin = canLogin;
        // The map reference is stored as given, so getOptions hands back this same map object.
        this.options = options;
    }

    @Property(viewable = true, order = 1)
    @Override
    public String getName() {
        return name;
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
        // Always reports the role as already existing on the server, however the object was built.
        return true;
    }

    @Override
    public String getDescription() {
        // Roles carry no description here, so the property view gets null.
        return null;
    }

    @Property(viewable = true, order = 2)
    public boolean isSuperUser() {
        return isSuperUser;
    }

    @Property(viewable = true, order = 3)
    public boolean isCanLogin() {
        return canLogin;
    }

    @Property(viewable = true, order = 10)
    public Map<String, String> getOptions() {
        return options;
    }

    /**
     * Loaded on first call with "LIST ALL OF " followed by the quoted role name, then cached for
     * the life of this object. If the read throws, the field stays null, so the next call tries
     * again.
     */
    @Association
    public List<CasPrivilegeGrant> getPrivilegeGrants(DBRProgressMonitor monitor) throws DBCException {
        if (privilegeGrants == null) {
            privilegeGrants = CasUtils.readPermissions(monitor, getDataSource(), "LIST ALL OF " + DBUtils.getQuotedIdentifier(this));
        }
        return privilegeGrants;
    }
}
