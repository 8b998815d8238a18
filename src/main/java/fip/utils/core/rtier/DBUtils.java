/*
 * Moves values between Java code and JDBC statements and result sets, mostly through an Oracle
 * driver. Setters bind Java values to parameters by position, by JDBC parameter name, or through
 * the Oracle named-binding "AtName" calls. A Java null, and in some overloads a zero or
 * non-positive sentinel, becomes a typed SQL NULL. Booleans travel as "Y"/"N" strings, and
 * extractors read values back, using wasNull to turn SQL NULL into a Java null. Most date setters
 * and date extractors share one calendar built in a fixed zone, so a date written and read through
 * them keeps its instant. The cleanup overloads close resources quietly, and composeList turns
 * rows into a list through a parser callback.
 */
package fip.utils.core.rtier;

import fip.utils.core.util.MathUtility;
import fip.utils.i18n.L8NUtils;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;

import javax.annotation.Nullable;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleTypes;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility methods to set values to database objects
 *
 */
public final class DBUtils {

    private static final Logger logger = LoggerFactory.getLogger(DBUtils.class);
    /**
     * The zone behind every calendar-based date bind and read in this class. Changing it shifts
     * how existing stored wall-clock values are read back as instants.
     */
    private static final TimeZone daoTimeZone = TimeZone.getTimeZone("America/New_York");

    /**
     * Only static helpers exist, so instantiation is blocked.
     */
    private DBUtils() {
    }

    /**
     * Provides access to Calendar instance for internal application usage.
     *
     * @return All functions ({@code setDateTo} or/and {@code extractDareFromDB} family
     * use this calendar instance to pass date directly to database or extract date
     * from database, therefore all date-based data is stored/customized for/with the same timezone.
     */
    public static Calendar getCalendarInternal() {
        // A new Calendar is built on every call because Calendar is mutable and not thread-safe.
        // Concurrent binds and reads therefore never share one instance.
        return Calendar.getInstance(daoTimeZone);
    }

    /**
     * Exposes the same zone the calendar uses, so callers can build zone-aware values that line up
     * with what the date setters and extractors store.
     */
    public static TimeZone getTimeZone() {
        return daoTimeZone;
    }

    /**
     * Close the connection.
     *
     * @param connection
     */
    public static void cleanup(
            final Connection connection) {

        // The isClosed check skips an already closed connection. Exceptions are only logged, so
        // calling this from a finally block cannot replace an exception already in flight.
        try {
            if (connection != null
                    && !connection.isClosed()) {

                connection.close();
            }
        } catch (SQLException | RuntimeException except) {

            logger.error("unexpected", except);
        }
    }

    /**
     * Close the {@code statement}.
     *
     * @param statement
     */
    public static void cleanup(
            final Statement statement) {

        // Closes the statement without a closed check; a failure is logged and not thrown.
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException | RuntimeException except) {

            logger.error("unexpected", except);
        }
    }

    /**
     * Close the {@code resultset}.
     *
     * @param resultset
     */
    public static void cleanup(
            final ResultSet resultset) {

        // A null result set is ignored, and a failure to close is logged rather than thrown.
        try {
            if (resultset != null) {
                resultset.close();
            }
        } catch (SQLException | RuntimeException except) {

            logger.error("unexpected", except);
        }
    }

    /**
     * Close the {@code resultset} and {@code statement}.
     *
     * @param statement
     * @param resultset
     */
    public static void cleanup(
            final Statement statement,
            final ResultSet resultset) {

        // The result set is closed before the statement that produced it. Each call swallows its
        // own failure, so the statement is still closed even if closing the result set fails.
        cleanup(resultset);
        cleanup(statement);
    }

    /**
     * Close the {@code statement} and {@code connection}.
     *
     * @param connection
     * @param statement
     */
    public static void cleanup(
            final Connection connection,
            final Statement statement) {

        // The statement is closed before its connection, and each close runs even if the one
        // before it failed.
        cleanup(statement);
        cleanup(connection);
    }

    /**
     * Close the {@code connection}, {@code resultset} and {@code statement}.
     *
     * @param connection
     * @param statement
     * @param resultset
     */
    public static void cleanup(
            final Connection connection,
            final Statement statement,
            final ResultSet resultset) {

        // Closes in dependency order: rows first, then the statement, then the connection that
        // owns both.
        cleanup(resultset);
        cleanup(statement);
        cleanup(connection);
    }

    /**
     * Exposes the same cast the AtName setters use. A statement that is not an
     * OraclePreparedStatement makes the cast throw ClassCastException.
     */
    public static OraclePreparedStatement ora(final PreparedStatement ps) throws SQLException {
        return getOraPS(ps);
    }

    /**
     * Binds the enum's toString() result, not name(), so an enum that overrides toString stores
     * that text. A null enum binds a VARCHAR NULL.
     */
    public static void setEnumToCS(
            final CallableStatement cs,
            final String fieldName,
            @Nullable final Enum<?> enu)
            throws SQLException {

        if (enu == null) {

            cs.setNull(fieldName, Types.VARCHAR);
        } else {

            cs.setString(fieldName, enu.toString());
        }
    }

    /**
     * A null string binds a VARCHAR NULL. Any other string, empty included, is passed to setString
     * unchanged.
     */
    public static void setStringToCS(
            final CallableStatement cs,
            final int index,
            final String string)
            throws SQLException {

        if (string == null) {

            cs.setNull(index, Types.VARCHAR);
        } else {

            cs.setString(index, string);
        }
    }

    public static void setStringToPS(
            final PreparedStatement ps,
            final int index,
            final String string)
            throws SQLException {

        if (string == null) {

            ps.setNull(index, Types.VARCHAR);
        } else {

            ps.setString(index, string);
        }
    }

    /**
     * A null Integer binds an INTEGER NULL; otherwise it is unboxed to setInt.
     */
    public static void setIntegerToPS(
            final PreparedStatement ps,
            final int index,
            final Integer integer)
            throws SQLException {

        if (integer == null) {

            ps.setNull(index, Types.INTEGER);
        } else {

            ps.setInt(index, integer);
        }
    }

    public static void setStringToCS(
            final CallableStatement cs,
            final String fieldName,
            final String string)
            throws SQLException {

        if (string == null) {

            cs.setNull(fieldName, Types.VARCHAR);
        } else {

            cs.setString(fieldName, string);
        }
    }

    /**
     * A null Short is bound with the INTEGER type code, the same code the Integer setters use.
     */
    public static void setShortToCS(
            final CallableStatement cs,
            final int index,
            final Short aShort)
            throws SQLException {

        if (aShort == null) {

            cs.setNull(index, Types.INTEGER);
        } else {

            cs.setShort(index, aShort);
        }
    }

    public static void setShortToCS(
            final CallableStatement cs,
            final String fieldName,
            final Short aShort)
            throws SQLException {

        if (aShort == null) {

            cs.setNull(fieldName, Types.INTEGER);
        } else {

            cs.setShort(fieldName, aShort);
        }
    }

    /**
     * A null binds an INTEGER NULL at this position; otherwise the value is unboxed to setInt.
     */
    public static void setIntegerToCS(
            final CallableStatement cs,
            final int index,
            final Integer integer)
            throws SQLException {

        if (integer == null) {

            cs.setNull(index, Types.INTEGER);
        } else {

            cs.setInt(index, integer);
        }
    }

    public static void setIntegerToCS(
            final CallableStatement cs,
            final String fieldName,
            final Integer integer)
            throws SQLException {

        if (integer == null) {

            cs.setNull(fieldName, Types.INTEGER);
        } else {

            cs.setInt(fieldName, integer);
        }
    }

    /**
     * A null binds a DOUBLE NULL at this position; otherwise the value is unboxed to setDouble.
     */
    public static void setDoubleToCS(
            final CallableStatement cs,
            final int index,
            final Double aDouble)
            throws SQLException {

        if (aDouble == null) {

            cs.setNull(index, Types.DOUBLE);
        } else {

            cs.setDouble(index, aDouble);
        }
    }

    /**
     * A primitive double cannot be null, so zero serves as "no value". Any value
     * MathUtility.isEqualZero accepts binds a DOUBLE NULL, and every other value is bound as is.
     * For example, 0.0 stores NULL while 12.5 stores 12.5.
     */
    public static void setNonZeroOrNullToCs(
            final CallableStatement cs,
            final int index,
            final double nonZeroOrNullValue)
            throws SQLException {

        if (MathUtility.isEqualZero(nonZeroOrNullValue)) {

            cs.setNull(index, Types.DOUBLE);
        } else {

            cs.setDouble(index, nonZeroOrNullValue);
        }
    }

    /**
     * A null Double binds a DOUBLE NULL; otherwise the value is unboxed to setDouble.
     */
    public static void setDoubleToPS(
            final PreparedStatement ps,
            final int index,
            final Double aDouble)
            throws SQLException {

        if (aDouble == null) {

            ps.setNull(index, Types.DOUBLE);
        } else {

            ps.setDouble(index, aDouble);
        }
    }

    /**
     * This overload shares its name with the boxed version, and Java picks between them by the
     * argument's static type. A primitive double comes here, where zero becomes NULL. A Double
     * goes to the boxed overload, where zero is stored as 0. So setDoubleToPS(ps, 1, 0.0) stores
     * NULL, but passing Double.valueOf(0.0) stores 0.
     */
    public static void setDoubleToPS(
            final PreparedStatement ps,
            final int index,
            final double nonZeroOrNullValue)
            throws SQLException {

        if (MathUtility.isEqualZero(nonZeroOrNullValue)) {

            ps.setNull(index, Types.DOUBLE);
        } else {

            ps.setDouble(index, nonZeroOrNullValue);
        }
    }

    public static void setDoubleToCS(
            final CallableStatement cs,
            final String fieldName,
            final Double aDouble)
            throws SQLException {

        if (aDouble == null) {

            cs.setNull(fieldName, Types.DOUBLE);
        } else {

            cs.setDouble(fieldName, aDouble);
        }
    }

    /**
     * The null check runs before the unboxing ternary; reordering them would throw
     * NullPointerException on a null Boolean. Null becomes a VARCHAR NULL through setStringToCS,
     * TRUE becomes "Y" and FALSE becomes "N".
     */
    public static void setBooleanToCS(
            final CallableStatement cs,
            final int index,
            final Boolean aBoolean)
            throws SQLException {

        setStringToCS(
                cs,
                index,
                aBoolean == null
                        ? null
                        : aBoolean
                        ? "Y"  // NOPMD
                        : "N" // NOPMD
        );
    }

    /**
     * The primitive overload always binds "Y" or "N" and can never produce NULL.
     */
    public static void setBooleanToCS(
            final CallableStatement cs,
            final int index,
            final boolean aBoolean)
            throws SQLException {

        cs.setString(
                index,
                aBoolean
                        ? "Y"
                        : "N"
        );
    }

    /**
     * Same Y/N/NULL mapping as the positional Boolean overload, but bound by parameter name.
     */
    public static void setBooleanToCS(
            final CallableStatement cs,
            final String fieldName,
            final Boolean aBoolean)
            throws SQLException {

        setStringToCS(
                cs,
                fieldName,
                aBoolean == null
                        ? null
                        : aBoolean
                        ? "Y"  // NOPMD
                        : "N" // NOPMD
        );
    }

    /**
     * Same Y/N/NULL mapping for a prepared statement, delegating to setStringToPS.
     */
    public static void setBooleanToPS(
            final PreparedStatement ps,
            final int index,
            final Boolean aBoolean)
            throws SQLException {

        setStringToPS(
                ps,
                index,
                aBoolean == null
                        ? null
                        : aBoolean
                        ? "Y"  // NOPMD
                        : "N" // NOPMD
        );
    }

    /**
     * A null Long binds a BIGINT NULL; otherwise the value is unboxed to setLong.
     */
    public static void setLongToCS(
            final CallableStatement cs,
            final int index,
            final Long aLong)
            throws SQLException {

        if (aLong == null) {

            cs.setNull(index, Types.BIGINT);
        } else {

            cs.setLong(index, aLong);
        }
    }

    public static void setLongToPS(
            final PreparedStatement ps,
            final int index,
            final Long aLong)
            throws SQLException {

        if (aLong == null) {

            ps.setNull(index, Types.BIGINT);
        } else {

            ps.setLong(index, aLong);
        }
    }

    public static void setLongToCS(
            final CallableStatement cs,
            final String fieldName,
            final Long aLong)
            throws SQLException {

        if (aLong == null) {

            cs.setNull(fieldName, Types.BIGINT);
        } else {

            cs.setLong(fieldName, aLong);
        }
    }

    /**
     * The Date's milliseconds are wrapped in a Timestamp and bound with the shared calendar. The
     * driver therefore builds the stored wall-clock value in daoTimeZone, and the extractors that
     * read back with the same calendar recover the same instant. A null date binds a DATE NULL.
     */
    public static void setDateToCS(
            final CallableStatement cs,
            final int index,
            final Date date)
            throws SQLException {

        if (date == null) {

            cs.setNull(index, Types.DATE);
        } else {

            cs.setTimestamp(
                    index,
                    new Timestamp(date.getTime()),
                    getCalendarInternal()
            );
        }
    }

    /**
     * Named-parameter form of the calendar-based Date bind; null binds a DATE NULL.
     */
    public static void setDateToCS(
            final CallableStatement cs,
            final String fieldName,
            final Date date)
            throws SQLException {

        if (date == null) {

            cs.setNull(fieldName, Types.DATE);
        } else {

            cs.setTimestamp(
                    fieldName,
                    new Timestamp(date.getTime()),
                    getCalendarInternal()
            );
        }
    }

    /**
     * Prepared-statement form of the calendar-based Date bind; despite its name, the cs parameter
     * is a PreparedStatement.
     */
    public static void setDateToPS(
            final PreparedStatement cs,
            final int index,
            final Date date)
            throws SQLException {

        if (date == null) {

            cs.setNull(index, Types.DATE);
        } else {

            cs.setTimestamp(
                    index,
                    new Timestamp(date.getTime()),
                    getCalendarInternal()
            );
        }
    }

    /**
     * Epoch milliseconds of zero or below count as absent and bind a DATE NULL. The epoch itself
     * and any earlier instant cannot be stored through this overload: 0 and -1 both give NULL,
     * while 1 binds one millisecond after the epoch.
     */
    public static void setDateToCS(
            final CallableStatement cs,
            final int index,
            final long timestamp)
            throws SQLException {

        if (timestamp <= 0) {

            cs.setNull(index, Types.DATE);
        } else {

            cs.setTimestamp(
                    index,
                    new Timestamp(timestamp),
                    getCalendarInternal()
            );
        }
    }

    /**
     * Same non-positive-means-NULL rule, bound by parameter name.
     */
    public static void setDateToCS(
            final CallableStatement cs,
            final String fieldName,
            final long timestamp)
            throws SQLException {

        if (timestamp <= 0) {

            cs.setNull(fieldName, Types.DATE);
        } else {

            cs.setTimestamp(
                    fieldName,
                    new Timestamp(timestamp),
                    getCalendarInternal()
            );
        }
    }

    /**
     * Same non-positive-means-NULL rule for a prepared statement, using the shared calendar for
     * any positive value.
     */
    public static void setDateToPS(
            final PreparedStatement cs,
            final int index,
            final long timestamp)
            throws SQLException {

        if (timestamp <= 0) {

            cs.setNull(index, Types.DATE);
        } else {

            cs.setTimestamp(
                    index,
                    new Timestamp(timestamp),
                    getCalendarInternal()
            );
        }
    }

    /**
     * Binds by placeholder name through the Oracle interface. Unlike the typed setters, it uses
     * Types.NULL as the type code.
     */
    public static void setNullAtName(
            final PreparedStatement ps,
            final String name)
            throws SQLException {

        getOraPS(ps).setNullAtName(name, Types.NULL);
    }

    /**
     * Each AtName setter casts to OraclePreparedStatement, so it only works on statements that
     * really implement that interface.
     */
    public static void setLongAtName(
            final PreparedStatement ps,
            final String name,
            final Long value)
            throws SQLException {

        if (value == null) {

            getOraPS(ps).setNullAtName(name, Types.BIGINT);
        } else {

            getOraPS(ps).setLongAtName(name, value);
        }
    }

    /**
     * The timestamp is bound without the shared calendar, unlike the setDateTo* family. Its zone
     * handling is therefore the driver's default rather than daoTimeZone.
     */
    public static void setTimestampAtName(
            final PreparedStatement ps,
            final String name,
            final Timestamp timestamp)
            throws SQLException {

        if (timestamp == null) {

            getOraPS(ps).setNullAtName(name, Types.DATE);
        } else {

            getOraPS(ps).setTimestampAtName(name, timestamp);
        }
    }

    /**
     * Uses the same "Y"/"N" mapping as the positional Boolean setters. A null binds a VARCHAR
     * NULL.
     */
    public static void setBooleanAtName(
            final PreparedStatement ps,
            final String name,
            final Boolean value)
            throws SQLException {

        if (value == null) {

            getOraPS(ps).setNullAtName(name, Types.VARCHAR);
        } else {

            getOraPS(ps).setStringAtName(name, value ? "Y" : "N"); // NOPMD
        }
    }

    /**
     * A null Short binds an INTEGER NULL by name; otherwise setShortAtName is used.
     */
    public static void setShortAtName(
            final PreparedStatement ps,
            final String name,
            final Short value)
            throws SQLException {

        if (value == null) {

            getOraPS(ps).setNullAtName(name, Types.INTEGER);
        } else {

            getOraPS(ps).setShortAtName(name, value);
        }
    }

    /**
     * A null Integer binds an INTEGER NULL by name.
     */
    public static void setIntAtName(
            final PreparedStatement ps,
            final String name,
            final Integer value)
            throws SQLException {

        if (value == null) {

            getOraPS(ps).setNullAtName(name, Types.INTEGER);
        } else {

            getOraPS(ps).setIntAtName(name, value);
        }
    }

    /**
     * A null Float binds a FLOAT NULL by name.
     */
    public static void setFloatAtName(
            final PreparedStatement ps,
            final String name,
            final Float value)
            throws SQLException {

        if (value == null) {

            getOraPS(ps).setNullAtName(name, Types.FLOAT);
        } else {

            getOraPS(ps).setFloatAtName(name, value);
        }
    }

    /**
     * A null Double binds a DOUBLE NULL by name.
     */
    public static void setDoubleAtName(
            final PreparedStatement ps,
            final String name,
            final Double value)
            throws SQLException {

        if (value == null) {

            getOraPS(ps).setNullAtName(name, Types.DOUBLE);
        } else {

            getOraPS(ps).setDoubleAtName(name, value);
        }
    }

    /**
     * A null binds a NULL carrying the BIGINT type code; otherwise the BigDecimal is passed
     * unchanged.
     */
    public static void setBigDecimalAtName(
            final PreparedStatement ps,
            final String name,
            final BigDecimal value)
            throws SQLException {

        if (value == null) {

            getOraPS(ps).setNullAtName(name, Types.BIGINT);
        } else {

            getOraPS(ps).setBigDecimalAtName(name, value);
        }
    }

    /**
     * A null string binds a VARCHAR NULL by name.
     */
    public static void setStringAtName(
            final PreparedStatement ps,
            final String name,
            final String value)
            throws SQLException {

        if (value == null) {

            getOraPS(ps).setNullAtName(name, Types.VARCHAR);
        } else {

            getOraPS(ps).setStringAtName(name, value);
        }
    }

    /**
     * Registers the named output as an OracleTypes.CURSOR. As with any JDBC out parameter, this
     * must happen before the statement is executed.
     */
    public static void registerOutParameterAtName(
            final CallableStatement cs,
            final String name)
            throws SQLException {

        getOraCs(cs).registerOutParameterAtName(name, OracleTypes.CURSOR);
    }

    /**
     * Same registration, but with a caller-chosen type code for outputs that are not cursors.
     */
    public static void registerOutParameterAtName(
            final CallableStatement cs,
            final String name,
            final int type)
            throws SQLException {

        getOraCs(cs).registerOutParameterAtName(name, type);
    }

    /**
     * An unchecked cast. A CallableStatement that does not implement OracleCallableStatement, such
     * as one wrapped by a pool proxy, throws ClassCastException here.
     */
    private static OracleCallableStatement getOraCs(
            final CallableStatement cs) {

        return (OracleCallableStatement) cs;
    }

    /**
     * The cast behind ora() and every AtName setter; it has the same ClassCastException behaviour
     * for non-Oracle statements.
     */
    private static OraclePreparedStatement getOraPS(
            final PreparedStatement ps) {

        return (OraclePreparedStatement) ps;
    }

    @Nullable
    public static Locale extractLocaleFromRS(
            final ResultSet rs,
            final String fieldName)
            throws SQLException {

        // A null, empty or whitespace-only column yields null without calling L8NUtils. Any other
        // text goes to L8NUtils.getSystemScopeLocale.
        final String string = rs.getString(fieldName);

        if (StringUtils.isBlank(string)) {

            return null;
        } else {

            return L8NUtils.getSystemScopeLocale(string);
        }
    }

    /////////////////////////////////////////////////////////
    // EXTRACT DATE
    /////////////////////////////////////////////////////////

    public static Date extractDateFromRS(
            final ResultSet rs,
            final String fieldName)
            throws SQLException {

        try {

            // Reads with the same calendar the setters use, so a value written by setDateTo* comes
            // back as the same instant.
            final Timestamp timestamp = rs.getTimestamp(fieldName, getCalendarInternal());

            // Copying into a plain Date keeps millisecond precision and avoids handing callers a
            // Timestamp subclass.
            return timestamp == null ? null : new Date(timestamp.getTime());
        } catch (final SQLException except) {
            // timestampExtractionFailed rethrows any error whose vendor code is non-zero. The
            // return null below is therefore only reached for code 0.
            timestampExtractionFailed(except);
            return null;
        }
    }

    @Nullable
    public static Instant extractInstantFromRS(final ResultSet rs, final String fieldName) throws SQLException {
        try {
            // Reads through the shared calendar, like extractDateFromRS, and converts the result
            // to an Instant.
            final Timestamp timestamp = rs.getTimestamp(fieldName, getCalendarInternal());
            return timestamp == null ? null : timestamp.toInstant();
        } catch (SQLException except) {
            // Only errors with vendor code 0 fall through to the null return; all others are
            // rethrown.
            timestampExtractionFailed(except);
            return null;
        }
    }

    @Nullable
    public static ZonedDateTime extractZonedDateTimeFromRS(final ResultSet rs, final String fieldName) throws SQLException {

        // Reads without a calendar. getTimestamp and toLocalDateTime both use the JVM default
        // zone, so the local fields equal the stored wall-clock value, and attaching daoTimeZone
        // interprets that value the way the calendar-based setters wrote it.
        final Timestamp timestamp = extractTimestampFromRS(rs, fieldName);
        return timestamp != null ? ZonedDateTime.of(timestamp.toLocalDateTime(), daoTimeZone.toZoneId()) : null;
    }

    public static Timestamp extractTimestampFromRS(
            final ResultSet rs,
            final String fieldName)
            throws SQLException {

        try {

            // No calendar is passed here, so the driver interprets the value in the JVM default
            // zone rather than daoTimeZone.
            return rs.getTimestamp(fieldName);
        } catch (final SQLException except) {
            timestampExtractionFailed(except);
            return null;
        }

    }

    public static Timestamp extractTimestampFromRS(
            final ResultSet rs,
            final int index)
            throws SQLException {

        try {

            // Positional form with the same calendar-free read and the same vendor-code-0
            // handling.
            return rs.getTimestamp(index);
        } catch (final SQLException except) {
            timestampExtractionFailed(except);
            return null;
        }
    }

    public static Date extractDateFromRS(
            final ResultSet rs,
            final int index)
            throws SQLException {

        try {

            // Positional form of the calendar-based read, with the same error handling as the
            // named form.
            final Timestamp timestamp = rs.getTimestamp(index, getCalendarInternal());

            return timestamp == null ? null : new Date(timestamp.getTime());
        } catch (final SQLException except) {
            timestampExtractionFailed(except);
            return null;
        }
    }

    public static Timestamp extractTimestampFromCS(
            final CallableStatement cs,
            final int index)
            throws SQLException {

        // Reads without a calendar and without the error handling the ResultSet readers use, so
        // every SQLException propagates.
        Timestamp timestamp = cs.getTimestamp(index);

        Timestamp result = null;

        if (timestamp != null) {
            // The copy is built from getTime(), so it keeps millisecond precision and drops any
            // finer nanoseconds.
            result = new Timestamp(timestamp.getTime());
        }

        return result;
    }

    public static Date extractDateFromCS(
            final CallableStatement cs,
            final int index)
            throws SQLException {

        // Uses the shared calendar, but unlike the ResultSet readers it lets every SQLException
        // propagate.
        Timestamp timestamp = cs.getTimestamp(index, getCalendarInternal());

        Date date = null;

        if (timestamp != null) {
            date = new Date(timestamp.getTime());
        }

        return date;
    }

    public static Date extractDateFromCS(
            final CallableStatement cs,
            final String fieldName)
            throws SQLException {

        // Named-parameter form of the calendar-based CallableStatement read.
        Timestamp timestamp = cs.getTimestamp(fieldName, getCalendarInternal());

        Date date = null;

        if (timestamp != null) {
            date = new Date(timestamp.getTime());
        }

        return date;
    }

    /////////////////////////////////////////////////////////
    // EXTRACT INTEGER
    /////////////////////////////////////////////////////////

    public static Integer extractIntegerFromRS(
            final ResultSet rs,
            final String fieldName)
            throws SQLException {

        // getInt returns 0 for SQL NULL, so wasNull must be checked right after it, before any
        // other getter runs on this result set. For example, a NULL column gives getInt 0 and
        // wasNull true, returning null, while a stored 0 returns 0.
        final int i = rs.getInt(fieldName);

        final boolean isNull = rs.wasNull();

        return isNull ? null : Integer.valueOf(i);
    }

    public static Integer extractIntegerFromCS(
            final CallableStatement cs,
            final int index)
            throws SQLException {

        // Same read-then-wasNull order, applied to an out parameter.
        final int i = cs.getInt(index);

        final boolean isNull = cs.wasNull();

        return isNull ? null : Integer.valueOf(i);
    }

    /////////////////////////////////////////////////////////
    // EXTRACT LONG
    /////////////////////////////////////////////////////////

    public static Long extractLongFromRS(
            final ResultSet rs,
            final String fieldName)
            throws SQLException {

        // wasNull is checked right after getLong to tell a stored 0 from SQL NULL.
        final long l = rs.getLong(fieldName);

        final boolean isNull = rs.wasNull();

        return isNull ? null : Long.valueOf(l);
    }

    public static Long extractLongFromRS(
            final ResultSet rs,
            final int index)
            throws SQLException {

        // Positional variant with the same read-then-wasNull order.
        final long l = rs.getLong(index);

        final boolean isNull = rs.wasNull();

        return isNull ? null : Long.valueOf(l);
    }

    public static Long extractLongFromCS(
            final CallableStatement cs,
            final int index)
            throws SQLException {

        // Same read-then-wasNull order for a callable statement's out parameter.
        final long l = cs.getLong(index);

        final boolean isNull = cs.wasNull();

        return isNull ? null : Long.valueOf(l);
    }

    public static Long extractLongFromCS(
            final CallableStatement cs,
            final String fieldName)
            throws SQLException {

        // Named-parameter form of the read-then-wasNull pattern.
        final long l = cs.getLong(fieldName);

        final boolean isNull = cs.wasNull();

        return isNull ? null : Long.valueOf(l);
    }

    /////////////////////////////////////////////////////////
    // EXTRACT DOUBLE
    /////////////////////////////////////////////////////////

    public static Double extractDoubleFromRS(
            final ResultSet rs,
            final String fieldName)
            throws SQLException {

        // getDouble yields 0.0 for SQL NULL; wasNull separates the two cases.
        final double d = rs.getDouble(fieldName);

        final boolean isNull = rs.wasNull();

        return isNull ? null : Double.valueOf(d);
    }

    public static Optional<Double> extractDoubleOptional(
            final ResultSet rs,
            final String fieldName)
            throws SQLException {

        // Same NULL detection, but absence is returned as an empty Optional instead of null.
        final double d = rs.getDouble(fieldName);

        final boolean isNull = rs.wasNull();

        return isNull ? Optional.empty() : Optional.of(Double.valueOf(d));
    }

    public static Double extractDoubleFromCS(
            final CallableStatement cs,
            final int index)
            throws SQLException {

        // Same read-then-wasNull order for an out parameter.
        final double d = cs.getDouble(index);

        final boolean isNull = cs.wasNull();

        return isNull ? null : Double.valueOf(d);
    }

    public static Double extractDoubleFromCS(
            final CallableStatement cs,
            final String fieldName)
            throws SQLException {

        // Named-parameter form of the same read-then-wasNull pattern.
        final double d = cs.getDouble(fieldName);

        final boolean isNull = cs.wasNull();

        return isNull ? null : Double.valueOf(d);
    }

    public static Double extractPercentFromRS(
            final ResultSet row,
            final String column)
            throws SQLException {

        // The stored value is a ratio, and it is scaled by 100. For example, 0.125 gives 12.5, and
        // NULL stays null rather than becoming 0.
        final Double ratio = extractDoubleFromRS(row, column);

        return ratio == null ? null : ratio * 100;
    }

    /////////////////////////////////////////////////////////
    // EXTRACT SHORT
    /////////////////////////////////////////////////////////

    public static Short extractShortFromRS(
            final ResultSet rs,
            final String fieldName)
            throws SQLException {

        // wasNull separates a stored 0 from SQL NULL.
        final short s = rs.getShort(fieldName);

        final boolean isNull = rs.wasNull();

        return isNull ? null : Short.valueOf(s);
    }

    public static Short extractShortFromCS(
            final CallableStatement cs,
            final int index)
            throws SQLException {

        // Same read-then-wasNull order for a callable statement.
        final short s = cs.getShort(index);

        final boolean isNull = cs.wasNull();

        return isNull ? null : Short.valueOf(s);
    }

    /////////////////////////////////////////////////////////
    // EXTRACT BOOLEAN
    /////////////////////////////////////////////////////////

    public static Boolean extractBooleanFromRS(
            final ResultSet rs,
            final String fieldName)
            throws SQLException {

        // Null, empty or whitespace-only text gives null. Otherwise the untrimmed text is compared
        // to "Y" ignoring case, so "Y" and "y" give TRUE, while "N", "X" and " Y" give FALSE.
        final String string = rs.getString(fieldName);

        return string == null || string.trim().isEmpty()
                ? null
                : string.equalsIgnoreCase("Y")
                ? Boolean.TRUE
                : Boolean.FALSE;
    }

    public static boolean extractBooleanFromRS(
            final ResultSet rs,
            final String fieldName,
            final boolean defaultValue)
            throws SQLException {

        // Blank text falls back to defaultValue. Any other text is true only when it equals "Y"
        // ignoring case.
        final String string = rs.getString(fieldName);

        return string == null || string.trim().isEmpty()
                ? defaultValue
                : string.equalsIgnoreCase("Y");
    }

    public static boolean extractBooleanPrimitiveFromRS(
            final ResultSet rs,
            final String fieldName)
            throws SQLException {

        // Null gives false. The text is trimmed and compared case-sensitively, so " Y" gives true
        // while "y" and an empty string give false.
        final String string = rs.getString(fieldName);

        return string == null
                ? false
                : string.trim().equals("Y");
    }

    public static String extractClobFromRS(final ResultSet row, final String fieldName) throws SQLException {

        // A NULL CLOB yields an empty string, not null. getSubString counts from position 1, and
        // the length is cast to int to read the whole value.
        final Clob clob = row.getClob(fieldName);

        return clob == null ? StringUtils.EMPTY : clob.getSubString(1, (int) clob.length());
    }

    public static Boolean extractBooleanFromCS(
            final CallableStatement cs,
            final int index)
            throws SQLException {

        // Same null/blank/"Y" rules as extractBooleanFromRS, applied to an out parameter.
        final String string = cs.getString(index);

        return string == null || string.trim().isEmpty()
                ? null
                : string.equalsIgnoreCase("Y")
                ? Boolean.TRUE
                : Boolean.FALSE;
    }

    /**
     * Boolean.getBoolean is true only when the property is set to "true" in any letter case; then
     * nothing is executed. Otherwise Oracle's SET TRANSACTION statement is run, which has to be
     * the first statement of a transaction and only lasts until that transaction commits, so
     * auto-commit must be off for it to cover later statements.
     */
    public static void setTransactionReadOnly(final Connection connection) throws SQLException {
        // The "database.transaction-readonly.disable" system property skips "set transaction read only".
        if (Boolean.getBoolean("database.transaction-readonly.disable")) {
            // do nothing
            return;
        }

        // try-with-resources closes the helper statement even if execution fails.
        try (PreparedStatement statement = connection.prepareStatement("set transaction read only")) {
            statement.execute();
        }
    }

    public static <E> List<E> composeList(PreparedStatement prepStmt, IDataParser<E> dataParser)
            throws SQLException {
        // Executes the query and passes its result set to the ResultSet overload.
        return composeList(prepStmt.executeQuery(), dataParser);
    }

    public static <E> List<E> composeList(ResultSet resultSet, IDataParser<E> dataParser)
            throws SQLException {
        // With no rows, the shared immutable empty list is returned, and adding to it throws
        // UnsupportedOperationException. Otherwise the result is a new mutable ArrayList.
        List<E> result = Collections.emptyList();
        if (resultSet.next()) {
            result = new ArrayList<>();
            // The first next() has already moved to row one, so a do-while reads it before
            // advancing. The parser must read only the current row and never call next() itself,
            // or rows would be skipped.
            do {
                result.add(dataParser.getObject(resultSet));
            } while (resultSet.next());
        }
        return result;
    }

    /**
     * Maps the current row of a result set to one object; composeList calls it once per row.
     */
    public interface IDataParser<T> {

        T getObject(ResultSet resultSet)
                throws SQLException;
    }

    /**
     * Process timestamp extraction error.
     * Errors with vendor error code 0 are skipped (logged at debug level when
     * the "fip.debugLoadTimestamp" system property is set), any other error
     * is logged and rethrown.
     *
     * @param e SQL exception caught during timestamp extraction
     */
    private static void timestampExtractionFailed(final SQLException e) throws SQLException {
        // Vendor code 0 is treated as a harmless failure and swallowed, and it is logged only when
        // the "fip.debugLoadTimestamp" property is true. Any other code is logged and rethrown, so
        // callers reach their null return only in the code-0 case.
        if (e.getErrorCode() == 0) {
            //skip error
            if (Boolean.getBoolean("fip.debugLoadTimestamp")) {
                logger.debug("An exception catched while reading NULL timestamp, skipped", e);
            }
        } else {
            //rethrow exception
            logger.error("unexpected", e);
            throw e;
        }
    }
}
