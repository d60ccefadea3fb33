/*
 * Constants for the Cassandra connector: default ports, option category and SSL handler ids, and
 * the keys under which connection and socket settings are stored in a connection's properties.
 * Most keys are wrapped in "@dbeaver-...@" markers, but the trust store and address translator
 * keys are plain names. Code that reads a setting must use the exact constant rather than rebuild
 * the text.
 */
package com.renritor.db.cassandra;

public class CasConstants {

    /**
     * Cassandra's standard native protocol port.
     */
    public static final int DEFAULT_PORT = 9042;
    public static final int DEFAULT_SSL_PORT = 9142;

    public static final String CAT_OPTIONS = "Options";

    public static final String HANDLER_SSL = "cassandra_ssl";

    // Keep all props here
    public static final String PROP_ENABLE_QUERY_TRACE = "@dbeaver-enable.query.trace@"; //$NON-NLS-1$
    public static final String PROP_DEFAULT_CL = "@dbeaver-default.consistency.level@"; //$NON-NLS-1$
    public static final String PROP_SSL_TRUSTSTORE = "ssl.trustStore";
    public static final String PROP_SSL_TRUSTSTORE_PASSWORD = "ssl.trustStorePassword";

    // Native protocol
    public static final String PROP_CONNECTION_POINTS = "@dbeaver-connection.points@"; //$NON-NLS-1$

    // Timeouts and reconnection
    public static final String PROP_CONNECT_TIMEOUT = "@dbeaver-cas.timeout.connect@"; //$NON-NLS-1$
    public static final String PROP_RECONNECT_POLICY_CLASS = "@dbeaver-cas.reconnect.class@"; //$NON-NLS-1$
    public static final String PROP_RECONNECT_POLICY_DELAY = "@dbeaver-cas.reconnect.delay@"; //$NON-NLS-1$
    public static final String PROP_READ_TIMEOUT = "@dbeaver-cas.timeout.read@"; //$NON-NLS-1$

    // Low level protocol
    public static final String PROP_KEEP_ALIVE = "@dbeaver-cas.net.keepAlive@"; //$NON-NLS-1$
    public static final String PROP_REUSE_ADDRESS = "@dbeaver-cas.net.reuseAddr@"; //$NON-NLS-1$
    public static final String PROP_LOCAL_DATECENTER = "@dbeaver-cas.net.datacenter@"; //$NON-NLS-1$
    public static final String PROP_RECEIVE_BUFFER_SIZE = "@dbeaver-cas.net.receiveBufferSize@"; //$NON-NLS-1$
    public static final String PROP_SEND_BUFFER_SIZE = "@dbeaver-cas.net.sendBufferSize@"; //$NON-NLS-1$
    public static final String PROP_SO_LINGER = "@dbeaver-cas.net.soLinger@"; //$NON-NLS-1$
    public static final String PROP_TCP_NO_DELAY = "@dbeaver-cas.net.tcpNoDelay@"; //$NON-NLS-1$

    public static final String PROP_TCP_ADDRESS_TRANSLATOR = "cas.net.tcpAddressTranslator";
    /**
     * Help page on the Java driver's socket options, which matches the low level protocol keys
     * above.
     */
    public static final String TCP_OPTIONS_HELP_URL = "https://docs.datastax.com/en/developer/java-driver/3.1/manual/socket_options/";

}
