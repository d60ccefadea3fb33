/*
 * Reports product, server and driver facts for a connection. Server facts come from the driver's
 * cluster Metadata given at construction, read again on each call. Driver facts come from the OSGi
 * bundle that holds the Cassandra driver.
 */
package com.renritor.db.cassandra.model;

import com.datastax.oss.driver.api.core.Version;
import com.datastax.oss.driver.api.core.metadata.Metadata;
import com.datastax.oss.driver.api.core.metadata.Node;
import com.datastax.oss.driver.api.core.metadata.TokenMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.eclipse.core.runtime.Platform;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.impl.AbstractDataSourceInfo;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

/**
 * CasDataSourceInfo
 */
public class CasDataSourceInfo extends AbstractDataSourceInfo {

    private static final Log log = Log.getLog(CasDataSourceInfo.class);

    /**
     * Symbolic name used to find the driver bundle at run time.
     */
    public static final String DRIVER_BUNDLE_NAME = "org.jkiss.bundle.cassandra-driver";

    /**
     * Live cluster metadata; node lists reflect whatever the driver currently knows.
     */
    private final Metadata metadata;

    public CasDataSourceInfo(Metadata metadata)
    {
        this.metadata = metadata;
    }

    @Override
    public String getDatabaseProductName()
    {
        return "Cassandra";
    }

    /**
     * Joins the distinct node versions with commas in node iteration order; nodes 4.0.1, 4.0.1,
     * 3.11.4 give "4.0.1,3.11.4".
     */
    @Override
    public String getDatabaseProductVersion()
    {
        StringBuilder version = new StringBuilder();
        // Remembers versions already written so each appears once.
        Set<String> visitedVersions = new HashSet<>();
        Map<UUID, Node> allHosts = metadata.getNodes();
        for (Map.Entry<UUID, Node> host : allHosts.entrySet()) {
            Version cassandraVersion = host.getValue().getCassandraVersion();
            // A node with unknown version counts as "?", and all such nodes share one "?" entry.
            String hostVersion = cassandraVersion == null ? "?" : cassandraVersion.toString();
            if (visitedVersions.contains(hostVersion)) {
                continue;
            }
            visitedVersions.add(hostVersion );
            // A comma is added only between entries, never at the start.
            if (version.length() > 0) version.append(",");
            version.append(hostVersion);
        }
        return version.toString();
    }

    @Override
    public Map<String, Object> getDatabaseProductDetails() {
        // LinkedHashMap keeps the keys in insertion order for display.
        Map<String, Object> details = new LinkedHashMap<>();

        // The list is put into the details before it is filled; later additions show through the
        // same reference.
        List<Map<String, Object>> hosts = new ArrayList<>();
        // An absent cluster name is stored as a null value, not left out.
        details.put("Cluster", metadata.getClusterName().orElse(null));
        // Without token map metadata the partitioner is stored as a null value.
        details.put("Partitioner", metadata.getTokenMap().map(TokenMap::getPartitionerName).orElse(null));
        details.put("Hosts", hosts);
        Map<UUID, Node> allHosts = metadata.getNodes();
        // One ordered map per node, holding the driver values as they are, for example an Optional
        // address.
        for (Map.Entry<UUID, Node> host : allHosts.entrySet()) {
            Map<String, Object> hostInfo = new LinkedHashMap<>();
            hosts.add(hostInfo);

            hostInfo.put("ID", host.getValue().getHostId());
            hostInfo.put("Address", host.getValue().getBroadcastAddress());
            hostInfo.put("Cassandra Version", host.getValue().getCassandraVersion());
            hostInfo.put("Schema Version", host.getValue().getSchemaVersion());
            hostInfo.put("Datacenter", host.getValue().getDatacenter());
            hostInfo.put("Rack", host.getValue().getRack());
        }

        return details;
    }

    /**
     * Every driver fact goes through here; a missing bundle raises IllegalStateException instead
     * of returning null.
     */
    private Bundle getDriverBundle() {
        Bundle bundle = Platform.getBundle(DRIVER_BUNDLE_NAME);
        if (bundle == null) {
            throw new IllegalStateException("Cassandra driver bundle '" + DRIVER_BUNDLE_NAME + "' not found");
        }
        return bundle;
    }

    /**
     * Gives the version of the driver bundle.
     */
    @Override
    public org.osgi.framework.Version getDatabaseVersion()
    {
        return getDriverBundle().getVersion();
    }

    /**
     * Reads the bundle's human-readable Bundle-Name header.
     */
    @Override
    public String getDriverName()
    {
        return getDriverBundle().getHeaders().get(Constants.BUNDLE_NAME);
    }

    @Override
    public String getDriverVersion()
    {
        return getDriverBundle().getVersion().toString();
    }

    /**
     * No schema level, so keyspaces sit directly under the connection.
     */
    @Override
    public String getSchemaTerm() {
        return null;
    }

    @Override
    public String getProcedureTerm() {
        return null;
    }

    /**
     * Catalog level objects are shown as keyspaces.
     */
    @Override
    public String getCatalogTerm() {
        return "Keyspace";
    }

    @Override
    public boolean supportsIndexes() {
        return true;
    }
}
