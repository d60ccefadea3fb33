/*
 * Turns a connection configuration into Cassandra driver sessions and exposes the cluster as a
 * browsable data source of keyspaces, hosts, roles, data types and privileges. The constructor
 * loads the driver, registers one data type per protocol type constant, then calls
 * initializeCluster to create and open the main execution context. configureCluster builds a
 * CqlSession for a given context from endpoint, auth, SSL and driver options; only the main
 * context's session is kept in cqlSession. initialize, getHosts, KeyspaceCache and shutdown all
 * read cqlSession, so they work only after the main context has connected. refreshObject repeats
 * clear, shutdown, initializeCluster and initialize in that order.
 */
package com.renritor.db.cassandra.model;

import com.datastax.oss.driver.api.core.ConsistencyLevel;
import com.datastax.oss.driver.api.core.CqlIdentifier;
import com.datastax.oss.driver.api.core.CqlSession;
import com.datastax.oss.driver.api.core.CqlSessionBuilder;
import com.datastax.oss.driver.api.core.addresstranslation.AddressTranslator;
import com.datastax.oss.driver.api.core.auth.ProgrammaticPlainTextAuthProvider;
import com.datastax.oss.driver.api.core.config.DefaultDriverOption;
import com.datastax.oss.driver.api.core.config.DriverConfigLoader;
import com.datastax.oss.driver.api.core.config.ProgrammaticDriverConfigLoaderBuilder;
import com.datastax.oss.driver.api.core.metadata.Metadata;
import com.datastax.oss.driver.api.core.metadata.Node;
import com.datastax.oss.driver.api.core.metadata.schema.KeyspaceMetadata;
import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.driver.api.core.type.DataTypes;
import com.datastax.oss.driver.api.core.type.TupleType;
import com.datastax.oss.driver.internal.core.type.PrimitiveType;
import com.datastax.oss.protocol.internal.ProtocolConstants;
import com.renritor.db.cassandra.CasConstants;
import com.renritor.db.cassandra.CasUtils;
import com.renritor.db.cassandra.exec.CasSession;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.core.runtime.IAdaptable;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceInfo;
import org.jkiss.dbeaver.model.DBPDataTypeProvider;
import org.jkiss.dbeaver.model.DBPErrorAssistant;
import org.jkiss.dbeaver.model.DBPRefreshableObject;
import org.jkiss.dbeaver.model.DBPTermProvider;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.access.DBAAuthCredentials;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatementType;
import org.jkiss.dbeaver.model.exec.DBExecUtils;
import org.jkiss.dbeaver.model.impl.AbstractSimpleDataSource;
import org.jkiss.dbeaver.model.impl.net.SSLConfigurationMethod;
import org.jkiss.dbeaver.model.impl.net.SSLHandlerTrustStoreImpl;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.struct.DBSDataType;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSStructureAssistant;
import org.jkiss.dbeaver.model.struct.cache.BasicObjectCache;
import org.jkiss.utils.CommonUtils;

public class CasDataSource extends AbstractSimpleDataSource<CasExecutionContext> implements DBPRefreshableObject, DBPTermProvider,
        DBPDataTypeProvider, DBPErrorAssistant, IAdaptable {
    private static final Log log = Log.getLog(CasDataSource.class);
    /**
     * Matches the "line N:M" fragment of server error messages; getErrorPosition uses group 1 as
     * the line and group 2 as the column.
     */
    private static final Pattern ERROR_POSITION_PATTERN = Pattern.compile("line\\s+([0-9]+):([0-9]+)");

    /**
     * Session of the main execution context only, set by configureCluster; it stays null until
     * that context has connected, and sessions of isolated contexts are never stored here.
     */
    private CqlSession cqlSession;
    private KeyspaceCache keyspaceCache = new KeyspaceCache();
    /**
     * Null means not loaded yet; getHosts fills it once, and nothing in this class resets it, so
     * it is kept across refreshObject.
     */
    private List<CasHost> hosts;
    /**
     * Null means not loaded yet; getRoles assigns it only after a successful read, and nothing in
     * this class resets it.
     */
    private List<CasRole> roles;
    private CasDataSourceInfo info;

    /**
     * Keyed by the driver's type string; the linked map keeps registration order, which
     * getLocalDataTypes and the scan in getLocalDataType(int) follow.
     */
    private final Map<String, CasDataType> typeMap = new LinkedHashMap<>();
    /**
     * One wrapper per distinct TupleType, looked up by the driver type's equality; accessed only
     * through the synchronized getCachedTupleType.
     */
    private final Map<TupleType, CasTupleType> tupleTypeCache = new LinkedHashMap<>();
    /**
     * Permission name to privilege object, filled on demand by the synchronized getPrivilege.
     */
    private final Map<String, CasPrivilege> privilegeMap = new HashMap<>();

    public CasDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        super(container);
        // The driver is loaded before any driver class is touched below or in initializeCluster.
        container.getDriver().getDefaultDriverLoader().loadDriver(monitor);

        // Register primitive types from the protocol data type constants
        for (Field field : ProtocolConstants.DataType.class.getFields()) {
            try {
                final int protocolCode = field.getInt(null);
                DataType type = new PrimitiveType(protocolCode);
                typeMap.put(type.toString(), new CasDataType(this, type));
            } catch (IllegalAccessException e) {
                // The exception itself is not logged, and the loop moves on to the next field.
                log.error("Error accessing type list");
            }
        }

        // Connecting happens in the constructor, after the type map is filled.
        initializeCluster(monitor);
    }

    /**
     * Hook for subclasses: configureSSL asks it for an SSL handler only when the configuration has
     * none; null here means no SSL.
     */
    public DBWHandlerConfiguration getCustomSSLConfiguration(DBRProgressMonitor monitor, DBPConnectionConfiguration connectionInfo) {
        return null;
    }

    /**
     * Overridable default; ONE lets a single replica's answer satisfy a request.
     */
    protected ConsistencyLevel getDefaultConsistencyLevel() {
        return ConsistencyLevel.ONE;
    }

    public void initializeCluster(DBRProgressMonitor monitor) throws DBException {
        // The main context is created only once; later calls, such as from refreshObject, reuse it
        // and only reopen it, starting on the configured database name as keyspace.
        if (executionContext == null) {
            executionContext = createExecutionContext(
                "Main CQL Connection",
                getContainer().getActualConnectionConfiguration().getDatabaseName());
        }

        DBExecUtils.tryOpenContext(executionContext, ctx -> ((CasExecutionContext)ctx).connect(monitor));
    }

    /**
     * Factory hook so subclasses can supply their own context type for both the main and the
     * isolated contexts.
     */
    protected CasExecutionContext createExecutionContext(String purpose, String keyspaceName) {
        return new CasExecutionContext(this, purpose, keyspaceName);
    }

    /**
     * Builds a CQL session for the given context on that context's own keyspace; the main
     * context's session also becomes this data source's session.
     */
    public CqlSession configureCluster(DBRProgressMonitor monitor, CasExecutionContext context) throws DBException {
        DBPConnectionConfiguration connectionInfo = getContainer().getActualConnectionConfiguration();
        {
            // The auth model is given the loaded credentials and a fresh empty Properties object,
            // which is not read again here; configureAuth later takes user name and password
            // directly from connectionInfo.
            DBAAuthModel authModel = connectionInfo.getAuthModel();

            DBAAuthCredentials credentials = authModel.loadCredentials(
                getContainer(),
                connectionInfo);
            authModel.initAuthentication(
                monitor, this, credentials, connectionInfo, new Properties());

        }

        CqlSessionBuilder builder = CqlSession.builder();
        // The keyspace is quoted for CQL because the driver would otherwise fold an unquoted
        // mixed-case name to lower case.
        if (context.getSelectedKeyspace() != null) {
            builder.withKeyspace(DBUtils.getQuotedIdentifier(getDataSource(), context.getSelectedKeyspace()));
        }

        // Endpoint, auth and SSL go onto the session builder; all remaining options go into a
        // separate programmatic config loader attached at the end.
        configureEndpoint(connectionInfo, builder);

        configureAuth(monitor, builder, connectionInfo);

        configureSSL(monitor, builder);

        ProgrammaticDriverConfigLoaderBuilder driverBuilder = DriverConfigLoader.programmaticBuilder();

        // The keep-alive interval is taken as seconds, so 30 becomes a 30-second heartbeat; zero
        // or negative leaves the driver default.
        if (connectionInfo.getKeepAliveInterval() > 0) {
            driverBuilder.withDuration(DefaultDriverOption.HEARTBEAT_INTERVAL, Duration.ofSeconds(connectionInfo.getKeepAliveInterval()));
        }
        String sessionName = "DBeaver_Session";
        driverBuilder.withString(DefaultDriverOption.SESSION_NAME, sessionName);
        // Connect and read timeouts are whole seconds: a property of "10" gives
        // Duration.ofSeconds(10).
        String connTimeout = connectionInfo.getProviderProperty(CasConstants.PROP_CONNECT_TIMEOUT);
        if (!CommonUtils.isEmpty(connTimeout)) {
            driverBuilder.withDuration(DefaultDriverOption.CONNECTION_CONNECT_TIMEOUT, Duration.ofSeconds(CommonUtils.toInt(connTimeout)));
        }
        String reconnectClass = connectionInfo.getProviderProperty(CasConstants.PROP_RECONNECT_POLICY_CLASS);
        if (!CommonUtils.isEmpty(reconnectClass)) {
            // Passed as a class name string for the driver to resolve.
            driverBuilder.withString(DefaultDriverOption.RECONNECTION_POLICY_CLASS, reconnectClass);
        }
        // An empty list is the driver's setting for refreshing schema metadata of all keyspaces,
        // which KeyspaceCache then reads from the session metadata.
        driverBuilder.withStringList(DefaultDriverOption.METADATA_SCHEMA_REFRESHED_KEYSPACES, List.of());
        String reconnectDelay = connectionInfo.getProviderProperty(CasConstants.PROP_RECONNECT_POLICY_DELAY);
        if (!CommonUtils.isEmpty(reconnectDelay)) {
            // Passed unparsed, so the value must already be in the driver's own duration syntax,
            // unlike the timeouts above.
            driverBuilder.withString(DefaultDriverOption.RECONNECTION_BASE_DELAY, reconnectDelay);
        }
        String readTimeout = connectionInfo.getProviderProperty(CasConstants.PROP_READ_TIMEOUT);
        if (!CommonUtils.isEmpty(readTimeout)) {
            driverBuilder.withDuration(DefaultDriverOption.REQUEST_TIMEOUT, Duration.ofSeconds(CommonUtils.toInt(readTimeout)));
        }
        // Boolean socket options are set only when true; false leaves the driver default instead
        // of forcing false.
        boolean keepAlive = CommonUtils.getBoolean(connectionInfo.getProviderProperty(CasConstants.PROP_KEEP_ALIVE), false);
        if (keepAlive) {
            driverBuilder.withBoolean(DefaultDriverOption.SOCKET_KEEP_ALIVE, true);
        }
        boolean reuseAddress = CommonUtils.getBoolean(connectionInfo.getProviderProperty(CasConstants.PROP_REUSE_ADDRESS), false);
        if (reuseAddress) {
            driverBuilder.withBoolean(DefaultDriverOption.SOCKET_REUSE_ADDRESS, true);
        }
        // Buffer sizes and the linger interval are passed as plain integers after toInt.
        String recvBufferSize = connectionInfo.getProviderProperty(CasConstants.PROP_RECEIVE_BUFFER_SIZE);
        if (!CommonUtils.isEmpty(recvBufferSize)) {
            driverBuilder.withInt(DefaultDriverOption.SOCKET_RECEIVE_BUFFER_SIZE, CommonUtils.toInt(recvBufferSize));
        }
        String sendBufferSize = connectionInfo.getProviderProperty(CasConstants.PROP_SEND_BUFFER_SIZE);
        if (!CommonUtils.isEmpty(sendBufferSize)) {
            driverBuilder.withInt(DefaultDriverOption.SOCKET_SEND_BUFFER_SIZE, CommonUtils.toInt(sendBufferSize));
        }
        String soLinger = connectionInfo.getProviderProperty(CasConstants.PROP_SO_LINGER);
        if (!CommonUtils.isEmpty(soLinger)) {
            driverBuilder.withInt(DefaultDriverOption.SOCKET_LINGER_INTERVAL, CommonUtils.toInt(soLinger));
        }
        boolean tcpNoDelay = CommonUtils.getBoolean(connectionInfo.getProviderProperty(CasConstants.PROP_TCP_NO_DELAY), false);
        if (tcpNoDelay) {
            driverBuilder.withBoolean(DefaultDriverOption.SOCKET_TCP_NODELAY, true);
        }

        // Runs after all built-in options, so a subclass can override any of them.
        adjustProviderDriverSettings(driverBuilder);

        String addrTranslatorClassName = connectionInfo.getProviderProperty(CasConstants.PROP_TCP_ADDRESS_TRANSLATOR);
        // The class is loaded through the driver's class loader and instantiated once with its
        // no-arg constructor to check it, but only its class goes to the driver, which creates its
        // own instance; any failure is logged and the session is built without a translator.
        if (!CommonUtils.isEmpty(addrTranslatorClassName)) {
            try {
                ClassLoader classLoader = getContainer().getDriver().getDefaultDriverLoader().getClassLoader();
                if (classLoader == null) {
                    throw new IllegalStateException("No driver classloader");
                }
                Class<?> translatorClass = classLoader.loadClass(addrTranslatorClassName);
                if (!AddressTranslator.class.isAssignableFrom(translatorClass)) {
                    throw new IllegalArgumentException("Class " + addrTranslatorClassName + " doesn't implement " + AddressTranslator.class.getName() + " interface");
                }
                AddressTranslator addressTranslator = (AddressTranslator) translatorClass.getConstructor().newInstance();
                driverBuilder.withClass(DefaultDriverOption.ADDRESS_TRANSLATOR_CLASS, addressTranslator.getClass());
            } catch (Throwable e) {
                log.error("Error loading address translator class '" + addrTranslatorClassName + "'", e);
            }
        }

        builder.withConfigLoader(driverBuilder.build());

        // Building the session opens the connection and blocks until it is initialized, so
        // endpoint, SSL or auth errors surface here.
        CqlSession session = builder.build();
        // Only the main context's session becomes the shared session; an isolated context receives
        // its own session solely through the return value.
        if (context == executionContext) {
            cqlSession = session;
        }
        return session;
    }

    protected void adjustProviderDriverSettings(ProgrammaticDriverConfigLoaderBuilder builder) {

    }

    /**
     * Contact points are added only when a host name is set; otherwise the builder gets neither
     * contact points nor a local datacenter.
     */
    protected void configureEndpoint(DBPConnectionConfiguration connectionInfo, CqlSessionBuilder builder) throws DBException {
        String hostName = connectionInfo.getHostName();
        String hostPort = connectionInfo.getHostPort();
        final String datacenter = connectionInfo.getProviderProperty(CasConstants.PROP_LOCAL_DATECENTER);
        try {
            if (!CommonUtils.isEmpty(hostName)) {
                // Each name is resolved by DNS first; an unknown host ends as a DBException, while
                // a non-numeric port throws NumberFormatException, which is not wrapped.
                builder.addContactPoint(new InetSocketAddress(InetAddress.getByName(hostName.trim()), Integer.parseInt(hostPort)));
                if (!CommonUtils.isEmpty(datacenter)) {
                    builder.withLocalDatacenter(datacenter);
                } else {
                    // Without a configured datacenter the driver is told the local one is
                    // "datacenter1".
                    builder.withLocalDatacenter("datacenter1");
                }
                String extraCP = connectionInfo.getProviderProperty(CasConstants.PROP_CONNECTION_POINTS);
                if (!CommonUtils.isEmpty(extraCP)) {
                    // Extra points are comma-separated names that all share the main port, so
                    // "hostB, hostC" with port 9042 adds hostB:9042 and hostC:9042 after trimming.
                    String[] hostNames = extraCP.split(",");
                    for (String host : hostNames) {
                        builder.addContactPoint(new InetSocketAddress(InetAddress.getByName(host.trim()), Integer.parseInt(hostPort)));
                    }
                }
            }
        } catch (UnknownHostException e) {
            throw new DBException("Error configuring endpoint", e);
        }
    }

    public String getDefaultKeyspaceName() {
        // Reads the main context, so it needs initializeCluster to have run.
        return executionContext.getSelectedKeyspace();
    }

    public boolean supportsPermissions() {
        return true;
    }

    protected void configureAuth(DBRProgressMonitor monitor, CqlSessionBuilder builder, DBPConnectionConfiguration connectionInfo) throws DBException {
        // Plain-text auth is attached only for a non-empty user name; the password is passed as
        // stored.
        if (!CommonUtils.isEmpty(connectionInfo.getUserName())) {
            builder.withAuthProvider(new ProgrammaticPlainTextAuthProvider(connectionInfo.getUserName(), connectionInfo.getUserPassword()));
        }
    }

    protected void configureSSL(DBRProgressMonitor monitor, CqlSessionBuilder builder) throws DBException {
        // The configured SSL handler wins; the custom hook is asked only when none is configured.
        DBWHandlerConfiguration sslConfig = getContainer().getActualConnectionConfiguration().getHandler(CasConstants.HANDLER_SSL);
        if (sslConfig == null) {
            sslConfig = getCustomSSLConfiguration(monitor, getContainer().getActualConnectionConfiguration());
        }
        // No handler or a disabled one means no SSL context is set at all.
        if (sslConfig == null || !sslConfig.isEnabled()) {
            return;
        }

        byte[] trustStoreData = SSLHandlerTrustStoreImpl.readTrustStoreData(sslConfig, "ssl.keystore");
        String trustStorePassword = sslConfig.getPassword();
        String clientCert = sslConfig.getStringProperty("ssl.client.cert");
        String clientKey = sslConfig.getStringProperty("ssl.client.key");
        String clientCertValue = sslConfig.getSecureProperty("ssl.client.cert.value");
        String clientKeyValue = sslConfig.getSecureProperty("ssl.client.key.value");

        // A missing or unrecognized method name falls back to CERTIFICATES.
        final SSLConfigurationMethod method = CommonUtils.valueOf(
            SSLConfigurationMethod.class,
            sslConfig.getStringProperty("ssl.method"),
            SSLConfigurationMethod.CERTIFICATES);

        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // KEYSTORE mode needs non-empty store data; it is loaded as JKS, an empty password
            // becomes null, and only trust managers are installed, so no client key is presented.
            if (method == SSLConfigurationMethod.KEYSTORE && trustStoreData != null && trustStoreData.length != 0) {
                final KeyStore keyStore = KeyStore.getInstance("JKS");
                try (InputStream fis = new ByteArrayInputStream(trustStoreData)) {
                    keyStore.load(fis, CommonUtils.isEmpty(trustStorePassword) ? null : trustStorePassword.toCharArray());
                }
                final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(keyStore);
                sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
            } else if (method == SSLConfigurationMethod.CERTIFICATES &&
                ((!CommonUtils.isEmpty(clientCert) && !CommonUtils.isEmpty(clientKey)) ||
                    (!CommonUtils.isEmpty(clientCertValue) && !CommonUtils.isEmpty(clientKeyValue)))
            ) {
                SSLHandlerTrustStoreImpl.initializeTrustStore(monitor, getDataSource(), sslConfig);
                sslContext = SSLHandlerTrustStoreImpl.createTrustStoreSslContext(getDataSource(), sslConfig);
            } else {
                // Fallback is the JVM default context, set directly so configureSslWithOptions is
                // skipped for it.
                sslContext = SSLContext.getDefault();
                builder.withSslContext(sslContext);
                return;
            }
            configureSslWithOptions(builder, sslContext);
        } catch (Throwable e) {
            // Any failure, including key store and trust manager errors, is wrapped as one
            // DBException.
            throw new DBException("Error configuring SSL client using trust store", e);
        }
    }

    /**
     * Hook for subclasses that need extra SSL options; here only the context is applied.
     */
    protected void configureSslWithOptions(CqlSessionBuilder builder, SSLContext sslContext) throws SSLException {
        builder.withSslContext(sslContext);
    }

    public CqlSession getCQLSession() {
        // Null until the main context has connected through configureCluster.
        return cqlSession;
    }

    public KeyspaceCache getKeyspaceCache() {
        return keyspaceCache;
    }

    @Association
    public Collection<CasKeyspace> getKeyspaces()
    {
        return keyspaceCache.getCachedObjects();
    }

    public CasKeyspace getKeyspace(String name)
    {
        return keyspaceCache.getCachedObject(name);
    }

    @Association
    public Collection<CasHost> getHosts(DBRProgressMonitor monitor) {
        // Loaded once from the driver's node metadata; later calls return the same list even if
        // the cluster changes.
        if (hosts == null) {
            monitor.beginTask("Load cluster hosts", 1);
            try {
                hosts = new ArrayList<>();
                Set<Map.Entry<UUID, Node>> allHosts = cqlSession.getMetadata().getNodes().entrySet();
                for (Map.Entry<UUID, Node> host : allHosts) {
                    hosts.add(new CasHost(this, host.getValue()));
                }
                monitor.worked(1);
            } finally {
                monitor.done();
            }
        }
        return hosts;
    }

    @Association
    public Collection<CasRole> getRoles(DBRProgressMonitor monitor) throws DBException {
        // Roles are loaded once per data source with LIST ROLES; the list is assigned only after
        // the query has been read, so a failed load is tried again on the next call.
        if (roles == null) {
            monitor.beginTask("Load cluster roles", 1);
            try {
                List<CasRole> loaded = new ArrayList<>();

                // The meta session is cast to CasSession to get prepareStatement.
                try (CasSession session = (CasSession) DBUtils.openMetaSession(monitor, this, "Load roles")) {
                    try (DBCStatement dbStat = session.prepareStatement(DBCStatementType.QUERY, "LIST ROLES", true, false, false)) {
                        // If execution reports no result set, the loop never runs and an empty
                        // role list is cached.
                        if (dbStat.executeStatement()) {
                            try (DBCResultSet dbResults = dbStat.openResultSet()) {
                                while (dbResults.nextRow()) {
                                    String name = CommonUtils.toString(dbResults.getAttributeValue("role"));
                                    boolean isSuper = CommonUtils.toBoolean(dbResults.getAttributeValue("super"));
                                    boolean canLogin = CommonUtils.toBoolean(dbResults.getAttributeValue("login"));
                                    // The options column is cast to a string map unchecked.
                                    Map<String, String> options = (Map<String, String>) dbResults.getAttributeValue("options");
                                    loaded.add(new CasRole(
                                        this,
                                        name,
                                        isSuper,
                                        canLogin,
                                        options));
                                }
                            }
                        }
                    }
                } catch (DBCException e) {
                    // Only DBCException is wrapped; other exceptions pass through and leave roles
                    // null.
                    throw new DBException("Error reading roles", e);
                }
                roles = loaded;
                monitor.worked(1);
            } finally {
                monitor.done();
            }
        }
        return roles;
    }

    @Override
    public DBPDataSourceInfo getInfo() {
        // Null until initialize has run.
        return info;
    }

    @Override
    public Object getDataSourceFeature(String featureId) {
        return null;
    }

    @NotNull
    @Override
    public CasExecutionContext openIsolatedContext(@NotNull DBRProgressMonitor monitor, @NotNull String purpose, @Nullable DBCExecutionContext initFrom) throws DBException {
        // The new context starts on initFrom's keyspace when it is a CQL context, else on the main
        // context's keyspace.
        CasExecutionContext context = createExecutionContext(
            purpose,
            (initFrom instanceof CasExecutionContext ?
                ((CasExecutionContext)initFrom).getSelectedKeyspace() :
                getDefaultKeyspaceName()));
        return DBExecUtils.tryOpenContext(context, ctx -> {
            ((CasExecutionContext)ctx).connect(monitor);
        });
    }

    @Override
    public void initialize(@NotNull DBRProgressMonitor monitor) throws DBException {
        // Requires a connected main context: the keyspace cache and info both read cqlSession's
        // metadata.
        keyspaceCache.getAllObjects(monitor, this);
        info = new CasDataSourceInfo(cqlSession.getMetadata());
    }

    @Override
    public DBSObject refreshObject(@NotNull DBRProgressMonitor monitor) throws DBException {
        // Clearing first makes getAllObjects rebuild from the new session's metadata in
        // initialize; initializeCluster reuses the existing main context and reconnects it.
        keyspaceCache.clearCache();
        shutdown(monitor);
        initializeCluster(monitor);
        initialize(monitor);
        return this;
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter == DBSStructureAssistant.class) {
            // Only the structure assistant is offered, as a new instance per call; every other
            // adapter gives null.
            return adapter.cast(new CasStructureAssistant(this));
        }
        return null;
    }

    @Override
    public String getObjectTypeTerm(String path, String objectType, boolean multiple) {
        // Only "cluster" and "keyspace" get terms, with "s" added when plural, so ("keyspace",
        // multiple) gives "Keyspaces"; other types give null.
        String term = null;
        if ("cluster".equals(objectType)) {
            term = "Cluster";
        } else if ("keyspace".equals(objectType)) {
            term = "Keyspace";
        }
        if (term != null && multiple) {
            term += "s";
        }
        return term;
    }

    @Override
    public void shutdown(DBRProgressMonitor monitor) {
        // The base shutdown runs first; the session is then closed under this object's lock, the
        // same one held by getCachedTupleType and getPrivilege, and close errors are only logged.
        super.shutdown(monitor);
        // Close connection
        synchronized (this) {
            try {
                cqlSession.close();
            } catch (Exception e) {
                log.error("Error shutdown cluster connections", e);
            }
        }
    }

    @NotNull
    @Override
    public SQLDialect getSQLDialect() {
        return CasCQLDialect.INSTANCE;
    }

    @NotNull
    @Override
    public Collection<? extends DBSObject> getChildren(@NotNull DBRProgressMonitor monitor) throws DBException {
        return getKeyspaces();
    }

    @Nullable
    @Override
    public DBSObject getChild(@NotNull DBRProgressMonitor monitor, @NotNull String childName) throws DBException {
        return getKeyspace(childName);
    }

    @NotNull
    @Override
    public Class<? extends DBSObject> getPrimaryChildType(@Nullable DBRProgressMonitor monitor) throws DBException {
        return CasKeyspace.class;
    }

    @Override
    public void cacheStructure(@NotNull DBRProgressMonitor monitor, int scope) throws DBException {
        // Nothing to cache
    }

    @NotNull
    @Override
    public DBPDataKind resolveDataKind(@NotNull String typeName, int typeID) {
        // The type name is ignored; the kind comes from the protocol code alone.
        return CasUtils.getDataKind(new PrimitiveType(typeID));
    }

    @Nullable
    @Override
    public CasDataType resolveDataType(@NotNull DBRProgressMonitor monitor, @NotNull String typeFullName) throws DBException {
        return typeMap.get(typeFullName);
    }

    @NotNull
    @Override
    public Collection<? extends DBSDataType> getLocalDataTypes() {
        // A copy, so callers cannot change the registered types.
        return new ArrayList<>(typeMap.values());
    }

    @Nullable
    @Override
    public CasDataType getLocalDataType(@NotNull String typeName) {
        return typeMap.get(typeName);
    }

    @Nullable
    @Override
    public DBSDataType getLocalDataType(int typeID) {
        // Linear scan in registration order, so the first type with that ID wins; null when none
        // matches.
        for (CasDataType dt : typeMap.values()) {
            if (dt.getTypeID() == typeID) {
                return dt;
            }
        }
        return null;
    }

    @NotNull
    @Override
    public String getDefaultDataTypeName(@NotNull DBPDataKind dataKind) {
        // NUMERIC maps to "int", BINARY and CONTENT to "blob", and every other kind to "ascii".
        switch (dataKind) {
            case BOOLEAN: return DataTypes.BOOLEAN.toString();
            case NUMERIC: return DataTypes.INT.toString();
            case DATETIME: return DataTypes.TIMESTAMP.toString();
            case BINARY: return DataTypes.BLOB.toString();
            case CONTENT: return DataTypes.BLOB.toString();
            default: return DataTypes.ASCII.toString();
        }
    }

    public synchronized CasTupleType getCachedTupleType(TupleType type) {
        // Created on first request and reused afterwards, so equal tuple types share one wrapper.
        CasTupleType res = tupleTypeCache.get(type);
        if (res == null) {
            res = new CasTupleType(this, type);
            tupleTypeCache.put(type, res);
        }

        return res;
    }

    @NotNull
    @Override
    public ErrorType discoverErrorType(@NotNull Throwable error) {
        // Every error is treated as a normal error.
        return ErrorType.NORMAL;
    }

    @Override
    public ErrorPosition[] getErrorPosition(@NotNull DBRProgressMonitor monitor, @NotNull DBCExecutionContext executionContext, @NotNull String query, @NotNull Throwable error) {
        String message = error.getMessage();
        if (!CommonUtils.isEmpty(message)) {
            Matcher matcher = ERROR_POSITION_PATTERN.matcher(message);
            if (matcher.find()) {
                ErrorPosition pos = new ErrorPosition();
                // The server message counts lines from one and columns from zero, while
                // ErrorPosition counts both from zero; "line 3:14" becomes line 2, position 14.
                pos.line = Integer.parseInt(matcher.group(1)) - 1;
                pos.position = Integer.parseInt(matcher.group(2));
                return new ErrorPosition[] { pos };
            }
        }
        // Null when the message is empty or has no "line N:M" fragment.
        return null;
    }

    public synchronized CasPrivilege getPrivilege(String permission) {
        // Created on first request for a permission name and reused afterwards.
        CasPrivilege privilege = privilegeMap.get(permission);
        if (privilege == null) {
            privilege = new CasPrivilege(this, permission);
            privilegeMap.put(permission, privilege);
        }
        return privilege;
    }

    /**
     * Holds the keyspaces of the shared session, filled from driver metadata rather than by a
     * query.
     */
    static class KeyspaceCache extends BasicObjectCache<CasDataSource, CasKeyspace> {

        @Override
        public List<CasKeyspace> getAllObjects(@NotNull DBRProgressMonitor monitor, @NotNull CasDataSource dataSource) throws DBException {
            // Rebuilt only while not fully cached; a null keyspace map yields an empty cache, and
            // otherwise the list is sorted by name before setCache stores it.
            if (!isFullyCached()) {
                List<CasKeyspace> keyspaces = new ArrayList<>();
                final Metadata metadata = dataSource.getCQLSession().getMetadata();

                final Map<CqlIdentifier, KeyspaceMetadata> keyspaceMap = metadata.getKeyspaces();
                if (keyspaceMap != null) {
                    for (Map.Entry<CqlIdentifier, KeyspaceMetadata> ks : keyspaceMap.entrySet()) {
                        CasKeyspace keyspace = new CasKeyspace(dataSource, ks.getValue());
                        keyspaces.add(keyspace);
                    }
                    keyspaces.sort(DBUtils.nameComparator());
                }
                setCache(keyspaces);
            }

            return getCachedObjects();
        }

    }

}
