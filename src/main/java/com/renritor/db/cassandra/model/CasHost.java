/*
 * Exposes one cluster node as a navigator object under the connection container. Every property
 * reads the driver Node given at construction, so values follow the driver's current view of that
 * node.
 */
package com.renritor.db.cassandra.model;

import com.datastax.oss.driver.api.core.Version;
import com.datastax.oss.driver.api.core.metadata.Node;

import java.net.InetSocketAddress;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * Cassandra Host
 */
public class CasHost implements DBSObject {

    /**
     * Owning data source; its container serves as the parent.
     */
    private final CasDataSource dataSource;
    /**
     * Driver node whose fields feed every property.
     */
    private final Node metadata;

    public CasHost(CasDataSource dataSource, Node metadata)
    {
        this.dataSource = dataSource;
        this.metadata = metadata;
    }

    /**
     * The node is named by its host UUID; the order values fix the column order 1 to 5.
     */
    @Property(viewable = true, order = 1)
    @Override
    public String getName()
    {
        return metadata.getHostId().toString();
    }

    /**
     * Parent is the container, not the data source itself.
     */
    @Override
    public DBSObject getParentObject()
    {
        return dataSource.getContainer();
    }

    @Override
    public DBPDataSource getDataSource()
    {
        return dataSource;
    }

    @Override
    public boolean isPersisted()
    {
        return true;
    }

    @Override
    public String getDescription() {
        return null;
    }

    /**
     * Takes the host name from the broadcast address; InetSocketAddress.getHostName may do a
     * reverse lookup, so this can block.
     */
    @Property(viewable = true, order = 2)
    public String getHostName(DBRProgressMonitor monitor)
    {
        // The address Optional is unwrapped to null when empty.
        InetSocketAddress inetSocketAddress = this.metadata.getBroadcastAddress().orElse(null);
        // A node with no known broadcast address shows no host name.
        if (inetSocketAddress == null) {
            return null;
        }
        return inetSocketAddress.getHostName();
    }

    @Property(viewable = true, order = 3)
    public String getDatacenter()
    {
        return metadata.getDatacenter();
    }

    @Property(viewable = true, order = 4)
    public String getRack()
    {
        return metadata.getRack();
    }

    /**
     * An unknown version shows as "?", the same way the product version does.
     */
    @Property(viewable = true, order = 5)
    public String getCassandraVersion()
    {
        Version version = metadata.getCassandraVersion();
        return version == null ? "?" : version.toString();
    }
}
