/*
 * Reads, parses, binds and displays CQL date, time and timestamp values, telling them apart by
 * comparing the column's type ID with the driver's protocol codes. Fetching returns the result
 * set's object unchanged. Binding first normalizes the value through getValueFromObject, which
 * parses strings with the column's formatter, then chooses a LocalDate, LocalTime or Instant
 * setter by column type. Display converts LocalDate, Number and Instant values into forms the
 * inherited date/time formatting accepts before delegating to it.
 */
package com.renritor.db.cassandra.data.handlers;

import com.datastax.oss.driver.api.core.cql.BoundStatement;
import com.datastax.oss.driver.api.core.type.DataTypes;
import com.renritor.db.cassandra.CasUtils;
import com.renritor.db.cassandra.exec.CasPreparedStatement;

import java.sql.Timestamp;
import java.text.ParseException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.DBConstants;
import org.jkiss.dbeaver.model.DBValueFormatting;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.impl.data.DateTimeCustomValueHandler;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;
import org.jkiss.utils.StringUtils;

public class CasTimestampValueHandler extends DateTimeCustomValueHandler {

    public CasTimestampValueHandler(@NotNull DBDFormatSettings formatSettings) {
        super(formatSettings);
    }


    @Override
    public String getFormatterId(@NotNull DBSTypedObject column)
    {
        // Type IDs are compared with CQL protocol codes, so date and time columns get their own
        // formatter kinds and every other column, timestamp included, uses the datetime formatter.
        if( column.getTypeID() == DataTypes.DATE.getProtocolCode()) {
            return DBConstants.DATA_FORMATTER_DATE;
        }
        if( column.getTypeID()== DataTypes.TIME.getProtocolCode()) {
            return DBConstants.DATA_FORMATTER_TIME;
        }
        return DBConstants.DATA_FORMATTER_DATETIME;
    }

    @Override
    public Object fetchValueObject(@NotNull DBCSession session, @NotNull DBCResultSet resultSet,
                                   @NotNull DBSTypedObject type, int index) throws DBCException {


        // No conversion happens on fetch; the raw object is kept, and conversion is left to
        // display and binding.
        return resultSet.getAttributeValue(index);

    }

    @Override
    public final void bindValueObject(@NotNull DBCSession session, @NotNull DBCStatement statement,
                                @NotNull DBSTypedObject columnMetaData, int index, Object value) throws DBCException {

        try {
            // Strings are parsed with the column formatter first; the branches below handle
            // Number, Date, LocalDate, LocalTime and Instant values.
            Object dateValue = getValueFromObject(session, columnMetaData, value, false, false);
            int dataTypeId = columnMetaData.getTypeID();

            BoundStatement boundStat = ((CasPreparedStatement) statement).getBoundStatement();

            // A null, or a string that parses to null, binds as CQL null.
            if (dateValue == null) {
                boundStat = boundStat.setToNull(index);
            } else if(dataTypeId == DataTypes.DATE.getProtocolCode()) {
                if (dateValue instanceof Number) {
                    // For date columns a Number is read as epoch milliseconds and reduced to a
                    // LocalDate by CasUtils.
                    boundStat = boundStat.setLocalDate(index, CasUtils.toLocalDate(new Date(((Number)dateValue).longValue())));
                } else if (dateValue instanceof LocalDate) {
                    boundStat = boundStat.setLocalDate(index, (LocalDate) dateValue);
                } else if (dateValue instanceof Date) {
                    boundStat = boundStat.setLocalDate(index, CasUtils.toLocalDate((Date)dateValue));
                }
            } else if (dataTypeId == DataTypes.TIME.getProtocolCode()) {
                if (dateValue instanceof Number) {
                    // For time columns a Number is taken as nanoseconds of the day, as display
                    // reads it.
                    boundStat = boundStat.setLocalTime(index, LocalTime.ofNanoOfDay(((Number) dateValue).longValue()));
                } else if( dateValue instanceof Date) {
                    boundStat = boundStat.setLocalTime(index, CasUtils.toCasTime((Date) dateValue));
                } else if (dateValue instanceof LocalTime localTime) {
                    boundStat = boundStat.setLocalTime(index, localTime);
                }
            } else {
                if (dateValue instanceof Number number) {
                    // For timestamp and other columns a Number is epoch milliseconds, so 0 binds
                    // as the Unix epoch instant.
                    boundStat = boundStat.setInstant(index, new Date(number.longValue()).toInstant());
                } else if (dateValue instanceof Date date) {
                    boundStat = boundStat.setInstant(index, date.toInstant());
                } else if (dateValue instanceof Instant instant) {
                    boundStat = boundStat.setInstant(index, instant);
                }
            }

            ((CasPreparedStatement) statement).updateBoundStatement(boundStat);
        } catch (Exception e) {
            // Any failure, including a ClassCastException when the statement is not a
            // CasPreparedStatement, surfaces as a DBCException with the cause attached.
            throw new DBCException("Error binding statement parameter", e);
        }

    }

    /**
     * Number, Date, LocalDate, LocalTime and Instant pass through untouched; only strings are
     * converted, and any other type is rejected.
     */
    public Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        if (object == null) {
            return null;
        }

        if (object instanceof Number || object instanceof Date || object instanceof LocalDate || object instanceof LocalTime) {

            return object;

        } else if (object instanceof String value) {

            Object date;
            try {
                // The column's formatter parses the text; a ParseException is logged at debug
                // level and rethrown as a DBCException.
                date = getFormatter(type).parseValue(value, null);
            } catch (ParseException e) {
                log.debug("Unsupported Cassandra date/time value: " + object);
                throw new DBCException("Unsupported Cassandra date/time value: " + object, e);
            }
            if (date == null) {
                return null;
            } else if (date instanceof LocalDateTime localDateTime) {
                // A LocalDateTime result is converted by CasUtils according to the column type.
                return CasUtils.convertLocalDateTime(localDateTime, type);
            } else if ( date instanceof Date ) {
                // A parsed Date is narrowed to the column's kind: a time value for time columns, a
                // LocalDate for date columns, and it is kept as a Date for the rest.
                if(type.getTypeID() == DataTypes.TIME.getProtocolCode()) {
                    return CasUtils.toCasTime((Date) date);
                }
                if(type.getTypeID() == DataTypes.DATE.getProtocolCode()) {
                    return CasUtils.toLocalDate((Date) date);
                }
                return date;
            }

        } else if (object instanceof Instant) {
            return object;
        }
        // A parsed result that is neither a LocalDateTime nor a Date also reaches this exception.
        throw new DBCException("Unsupported Cassandra date/time value: " + object);
    }

    @Override
    public String getValueDisplayString(@NotNull DBSTypedObject column, Object value, @NotNull DBDDisplayFormat format) {
        // When the column is a DBSObject and the native date/time setting is on, values skip all
        // the conversions below and use the platform's default text.
        if (column instanceof DBSObject && formatSettings.isUseNativeDateTimeFormat()) {
            return DBValueFormatting.getDefaultValueDisplayString(value, format);
        }
        if (value instanceof LocalDate localDate) {

            if (format == DBDDisplayFormat.NATIVE) {
                // NATIVE format yields the ISO date text in quotes, usable as a CQL literal.
                value = StringUtils.quoteStringIfNotQuoted(localDate.toString());
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, localDate.getYear());
                // Calendar months are zero-based, so getMonthValue() is reduced by one: March (3)
                // becomes 2.
                calendar.set(Calendar.MONTH, localDate.getMonthValue() - 1);
                calendar.set(Calendar.DAY_OF_MONTH, localDate.getDayOfMonth());
                value = calendar.getTime();
            }
        } else if (value instanceof Number number) {
            if(column.getTypeID() == DataTypes.TIME.getProtocolCode()) {
                long nanos = number.longValue();

                // Time values are nanoseconds since midnight, and dividing by 1,000,000 gives
                // milliseconds. Subtracting the default zone's raw offset cancels the offset that
                // local formatting adds back, so 3,600,000,000,000 ns displays as 01:00.
                Timestamp timestamp = new Timestamp(nanos / 1000000 - TimeZone.getDefault().getRawOffset());
                // Fractional second, including the millisecond part
                timestamp.setNanos((int) (nanos % 1000000000L));

                value = timestamp;
            } else {
                // Numbers for date or timestamp columns are treated as epoch milliseconds.
                value = new Date(number.longValue());
            }
        } else if (value instanceof Instant && format == DBDDisplayFormat.NATIVE) {
            // NATIVE format shows an Instant as its quoted ISO-8601 text instead of passing it to
            // the formatter.
            value = StringUtils.quoteStringIfNotQuoted(value.toString());
        }
        return super.getValueDisplayString(column, value, format);
    }

}
