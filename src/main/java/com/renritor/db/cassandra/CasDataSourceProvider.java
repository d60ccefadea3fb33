package com.renritor.db.cassandra;

import com.renritor.db.cassandra.model.CasDataSource;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.impl.AbstractDataSourceProvider;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class CasDataSourceProvider extends AbstractDataSourceProvider<CasDataSource> {

    public CasDataSourceProvider() {
        super(CasDataSource.class);
    }

    @Override
    public long getFeatures() {
        return 2L;
    }

    @Override
    public String getConnectionURL(DBPDriver driver, DBPConnectionConfiguration connectionInfo) {
        return "cql://" + connectionInfo.getHostName() + ":" + connectionInfo.getHostPort() + "/" + connectionInfo.getDatabaseName(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    @Override
    public CasDataSource openDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        return new CasDataSource(monitor, container);
    }

}
