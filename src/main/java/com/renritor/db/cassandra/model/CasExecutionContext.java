/*
 * Holds one driver CqlSession together with its consistency level and current keyspace for a
 * connection. connect brackets setup between context initiation calls: it opens the session
 * through reconnect, runs bootstrap, and then registers the context with its data source. close
 * undoes this in reverse. invalidateContext closes the session in one phase and reopens it in a
 * later one. The current keyspace changes only through setDefaultCatalog, which runs USE on the
 * session.
 */
package com.renritor.db.cassandra.model;

import com.datastax.oss.driver.api.core.ConsistencyLevel;
import com.datastax.oss.driver.api.core.CqlIdentifier;
import com.datastax.oss.driver.api.core.CqlSession;
import com.datastax.oss.driver.api.core.DefaultConsistencyLevel;
import com.renritor.db.cassandra.CasConstants;
import com.renritor.db.cassandra.exec.CasSession;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.DBCCachedContextDefaults;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContextDefaults;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCFeatureNotSupportedException;
import org.jkiss.dbeaver.model.exec.DBCInvalidatePhase;
import org.jkiss.dbeaver.model.exec.DBExecUtils;
import org.jkiss.dbeaver.model.impl.AbstractExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.rdb.DBSSchema;
import org.jkiss.utils.CommonUtils;

/**
 * Execution context.
 */
public class CasExecutionContext extends AbstractExecutionContext<CasDataSource, CasDataSource> implements DBCExecutionContextDefaults<CasKeyspace, DBSSchema> {

    private static final Log log = Log.getLog(CasExecutionContext.class);

    /**
     * Null before connect, after close, and between the two invalidate phases.
     */
    private CqlSession session;
    /**
     * Level used for statements from this context; starts from the data source default and may be
     * replaced on reconnect or by the setter.
     */
    private ConsistencyLevel currentConsistencyLevel;
    /**
     * Name of the active keyspace; may be null when none was given.
     */
    private String selectedKeyspace;

    public CasExecutionContext(CasDataSource dataSource, String purpose, String selectedKeyspace)
    {
        super(dataSource, purpose);
        // The data source default is used until reconnect finds a valid configured level.
        currentConsistencyLevel = dataSource.getDefaultConsistencyLevel();
        this.selectedKeyspace = selectedKeyspace;
    }

    public CqlSession getSession() {
        return session;
    }

    /**
     * Any failure, including in bootstrap, is wrapped as DBCException, and the context is then not
     * registered.
     */
    @Override
    public void connect(DBRProgressMonitor monitor) throws DBCException
    {
        // Marks initiation on the container; the finally block always ends it, even on failure.
        DBExecUtils.startContextInitiation(getDataSource().getContainer());
        try {
            monitor.subTask("Open cluster session");
            // The session must exist before bootstrap, which may run statements on it.
            reconnect(monitor);
            initContextBootstrap(monitor, true);
            this.dataSource.addExecutionContext(this);
        } catch (Exception e) {
            throw new DBCException(e, this);
        } finally {
            DBExecUtils.finishContextInitiation(getDataSource().getContainer());
        }
    }

    @Override
    public CasSession openSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String taskTitle)
    {
        return new CasSession(monitor, purpose, taskTitle, this);
    }

    @Override
    public void checkContextAlive(DBRProgressMonitor monitor) {

    }

    @Override
    public boolean isConnected() {
        return true;
    }

    /**
     * The session is closed in the BEFORE_INVALIDATE phase and only reopened in INVALIDATE; other
     * phases do nothing.
     */
    @Override
    public void invalidateContext(DBRProgressMonitor monitor, DBCInvalidatePhase invalidatePhase) throws DBException {
        if (invalidatePhase == DBCInvalidatePhase.BEFORE_INVALIDATE) {
            synchronized (this) {
                if (session != null) {
                    session.close();
                    session = null;
                }
            }
        }
        if (invalidatePhase == DBCInvalidatePhase.INVALIDATE) {
            reconnect(monitor);
        }
    }

    /**
     * Session close and context teardown share one lock with the invalidate step, then the context
     * leaves the data source's list outside that lock.
     */
    @Override
    public void close()
    {
        synchronized (this) {
            if (session != null) {
                session.close();
                session = null;
            }
            super.closeContext();
        }

        this.dataSource.removeExecutionContext(this);
    }

    /**
     * Closes any old session first, so two sessions are never held at once, then asks the data
     * source to set up the cluster and build a fresh session on this context's keyspace.
     */
    public void reconnect(DBRProgressMonitor monitor) throws DBException {
        if (session != null) {
            session.close();
            session = null;
        }

        // Each context keeps the session built for it.
        session = getDataSource().configureCluster(monitor, this);

        // Read default consistency
        String defCL = getDataSource().getContainer().getActualConnectionConfiguration().getProviderProperty(CasConstants.PROP_DEFAULT_CL);
        // An empty or absent setting keeps the current level.
        if (!CommonUtils.isEmpty(defCL)) {
            try {
                // Matches the enum name exactly, so "QUORUM" works, while "quorum" throws and is
                // only logged, leaving the level as it was.
                currentConsistencyLevel = DefaultConsistencyLevel.valueOf(defCL );
            } catch (IllegalArgumentException e) {
                log.debug("Bad default consistency level: " + defCL );
            }
        }
    }

    public ConsistencyLevel getCurrentConsistencyLevel()
    {
        return currentConsistencyLevel;
    }

    public void setCurrentConsistencyLevel(ConsistencyLevel currentConsistencyLevel)
    {
        this.currentConsistencyLevel = currentConsistencyLevel;
    }

    @Override
    public DBCExecutionContextDefaults getContextDefaults()
    {
        return this;
    }

    public String getSelectedKeyspace()
    {
        return selectedKeyspace;
    }

    /**
     * Looked up by name on each call, so a null or unknown name gives whatever the data source
     * returns for it.
     */
    @Override
    public CasKeyspace getDefaultCatalog()
    {
        return getDataSource().getKeyspace(selectedKeyspace);
    }

    @Override
    public DBSSchema getDefaultSchema()
    {
        return null;
    }

    @Override
    public boolean supportsCatalogChange()
    {
        return true;
    }

    @Override
    public boolean supportsSchemaChange()
    {
        return false;
    }

    /**
     * Changes the active keyspace on the live session and fires a selection event only when the
     * change succeeds.
     */
    @Override
    public void setDefaultCatalog(DBRProgressMonitor monitor, CasKeyspace keyspace, DBSSchema schema) throws DBCException
    {

        // Compared by reference; the same keyspace object means no USE and no event.
        CasKeyspace oldSelectedEntity = getDefaultCatalog();
        if (oldSelectedEntity == keyspace) {
            // Already active
            return;
        }
        try {
            // Builds the identifier from the raw stored name, so case and symbols are kept.
            CqlIdentifier cqlId = CqlIdentifier.fromInternal(keyspace.getName());
            // Checks the session's metadata first, so an unknown keyspace fails before any
            // statement is sent.
            boolean exists = getSession().getMetadata().getKeyspace(cqlId).isPresent();
            if (!exists) {
                throw new DBCException("Keyspace '" + keyspace.getName() + "' is not found");
            }
            // asCql(true) quotes only when needed: "ks" stays ks, while "MyKs" becomes "MyKs" in
            // double quotes.
            getSession().execute("USE " + cqlId.asCql(true));
            // The name is stored only after USE succeeds, so a failed switch leaves the old
            // keyspace.
            selectedKeyspace = keyspace.getName();
        } catch (Exception e) {
            // Both the not-found error and driver errors are wrapped here with the same prefix.
            throw new DBCException("Can't change default keyspace: " + e.getMessage(), e, this);
        }

        // Send notifications
        DBUtils.fireObjectSelectionChange(oldSelectedEntity, keyspace, this);
    }

    @Override
    public void setDefaultSchema(DBRProgressMonitor monitor, DBSSchema schema) throws DBCException
    {
        throw new DBCFeatureNotSupportedException();
    }

    @Override
    public boolean refreshDefaults(DBRProgressMonitor monitor, boolean useBootstrapSettings) throws DBException
    {
        return true;
    }

    /**
     * Gives the keyspace name as the catalog and null as the schema, since schemas are not
     * supported.
     */
    @Override
    public DBCCachedContextDefaults getCachedDefault()
    {
        return new DBCCachedContextDefaults(selectedKeyspace, null);
    }
}
