/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model;

import java.util.Collection;
import java.util.Comparator;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.data.DBDValue;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.data.DBDValueHandlerProvider;
import org.jkiss.dbeaver.model.data.DBDValueHandlerRegistry;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class DBUtils {
    private static final DBDFormatSettings FORMAT_SETTINGS = new DBDFormatSettings();

    /** The name as the data source's dialect writes it: quoted when it would not survive unquoted. */
    public static String getQuotedIdentifier(DBPDataSource dataSource, String name) {
        SQLDialect dialect = dataSource.getSQLDialect();
        boolean plain = !name.isEmpty() && dialect.validIdentifierStart(name.charAt(0));
        for (int i = 1; plain && i < name.length(); i++) {
            plain = dialect.validIdentifierPart(name.charAt(i), false);
        }
        DBPIdentifierCase unquotedCase = dialect.storesUnquotedCase();
        if (plain && unquotedCase == DBPIdentifierCase.LOWER) {
            plain = name.equals(name.toLowerCase());
        } else if (plain && unquotedCase == DBPIdentifierCase.UPPER) {
            plain = name.equals(name.toUpperCase());
        }
        // Only characters and case decide here; the host's version also quotes names the dialect
        // lists as keywords, so a reserved word written in the stored case comes back unquoted
        // from this stub.
        if (plain) {
            return name;
        }
        String quote = dialect.getIdentifierQuoteString();
        return quote + name.replace(quote, quote + quote) + quote;
    }

    public static String getQuotedIdentifier(DBSObject object) {
        return getQuotedIdentifier(object.getDataSource(), object.getName());
    }

    /** The quoted names of the path joined with dots, e.g. ks."MyTable". */
    public static String getFullQualifiedName(DBPDataSource dataSource, DBSObject... path) {
        StringBuilder name = new StringBuilder();
        for (DBSObject object : path) {
            if (object == null) {
                continue;
            }
            if (name.length() > 0) {
                name.append('.');
            }
            name.append(getQuotedIdentifier(dataSource, object.getName()));
        }
        return name.toString();
    }

    /** A table's qualified name, or the quoted name of any other object. */
    public static String getObjectFullName(Object object, DBPEvaluationContext context) {
        if (object instanceof org.jkiss.dbeaver.model.struct.rdb.DBSTable) {
            return ((org.jkiss.dbeaver.model.struct.rdb.DBSTable) object).getFullyQualifiedName(context);
        } else if (object instanceof DBSObject) {
            return getQuotedIdentifier((DBSObject) object);
        } else if (object instanceof org.jkiss.dbeaver.model.struct.DBSAttributeBase && object instanceof DBSTypedObject) {
            return ((org.jkiss.dbeaver.model.struct.DBSAttributeBase) object).getName();
        }
        return String.valueOf(object);
    }

    public static String getFullTypeName(DBSTypedObject typedObject) {
        return typedObject.getTypeName();
    }

    /** Exact name first, then ignoring case. */
    public static <T extends DBSObject> T findObject(Collection<T> objects, String name) {
        if (objects == null || name == null) {
            return null;
        }
        for (T object : objects) {
            if (name.equals(object.getName())) {
                return object;
            }
        }
        for (T object : objects) {
            if (name.equalsIgnoreCase(object.getName())) {
                return object;
            }
        }
        return null;
    }

    public static <T extends DBSObject> Comparator<T> nameComparator() {
        return Comparator.comparing(DBSObject::getName, String.CASE_INSENSITIVE_ORDER);
    }

    public static boolean isNullValue(Object value) {
        return value == null || (value instanceof DBDValue && ((DBDValue) value).isNull());
    }

    /** The first registered provider's handler for the type, or null when none serves it. */
    public static DBDValueHandler findValueHandler(DBPDataSource dataSource, DBSTypedObject typedObject) {
        for (DBDValueHandlerProvider provider : DBDValueHandlerRegistry.getProviders()) {
            DBDValueHandler handler = provider.getValueHandler(dataSource, FORMAT_SETTINGS, typedObject);
            if (handler != null) {
                return handler;
            }
        }
        return null;
    }

    public static DBDValueHandler findValueHandler(DBCSession session, DBSTypedObject typedObject) {
        return findValueHandler(session.getDataSource(), typedObject);
    }

    /** A metadata session over the default context of the object's data source. */
    public static DBCSession openMetaSession(DBRProgressMonitor monitor, DBSObject object, String title) {
        DBPDataSource dataSource = object instanceof DBPDataSource ? (DBPDataSource) object : object.getDataSource();
        DBCExecutionContext context = dataSource.getDefaultContext(monitor, true);
        return context.openSession(monitor, DBCExecutionPurpose.META, title);
    }

    /** Tells the host's navigator that the selected object changed; the stand-in has no navigator. */
    public static void fireObjectSelectionChange(DBSObject oldSelectedObject, DBSObject newSelectedObject, DBCExecutionContext context) {
    }
}
