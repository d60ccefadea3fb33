/*
 * Handles CQL set values: getValueFromObject turns null into an empty set<text> in the default
 * keyspace and passes CasSetValue inputs through or copies them, and bindParameter binds the set
 * built by makeSet together with its element class.
 */
package com.renritor.db.cassandra.data.handlers;

import com.datastax.oss.driver.api.core.type.DataTypes;
import com.renritor.db.cassandra.data.CasSetValue;
import com.renritor.db.cassandra.exec.CasPreparedStatement;
import com.renritor.db.cassandra.exec.CasSession;
import com.renritor.db.cassandra.model.CasDataSource;
import com.renritor.db.cassandra.model.CasExecutionContext;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class CasSetValueHandler extends CasComplexValueHandler {
    public static final CasSetValueHandler INSTANCE = new CasSetValueHandler();

    @Override
    public Class<CasSetValue> getValueObjectType(DBSTypedObject attribute) {
        return CasSetValue.class;
    }

    @Override
    public CasSetValue getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        CasDataSource dataSource = (CasDataSource) session.getDataSource();
        if (object == null) {
            // No column type is consulted, so an empty set always starts as set<text> in the data
            // source's default keyspace.
            return new CasSetValue(
                (CasExecutionContext) session.getExecutionContext(),
                dataSource.getDefaultKeyspaceName(),
                null,
                DataTypes.setOf(DataTypes.TEXT)
            );
        }
        if (object instanceof CasSetValue) {
            // With copy set, a new CasSetValue is built from the given one; otherwise the same
            // instance is returned.
            return copy ? new CasSetValue((CasSetValue) object) : (CasSetValue) object;
        }
        throw new DBCException("Unsupported set type: " + object.getClass().getName());
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        CasSetValue casSet = (CasSetValue) value;
        // setSet needs the element class to pick a codec, and because driver bound statements are
        // immutable, the updated one must be stored back through updateBoundStatement.
        statement.updateBoundStatement(statement.getBoundStatement().setSet(paramIndex,casSet.makeSet(),casSet.getElementClass()));
    }
}
