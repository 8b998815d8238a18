/*
 * Tests the JDBC helpers of DBConnector and DBUtils against an in-memory H2 database. Values and
 * nulls are written with the set...ToPS/ToCS methods and read back with the matching extract...
 * methods. The cleanup, read-only transaction and error-code helpers are also exercised. Each test
 * has a deal table created before it and dropped after it on one shared connection, which cleanup
 * then closes.
 */
package fip.utils.core.rtier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fip.utils.i18n.IL8NConstants;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The JDBC helpers on H2, standing in for the Oracle database. */
public class DBConnectorTest {

    private static final Instant WHEN = Instant.parse("2017-07-14T02:40:00Z");
    /**
     * This is WHEN read on a New York clock. The Timestamp checks expect this local value, not the
     * UTC one.
     */
    private static final LocalDateTime NEW_YORK_WALL_TIME = LocalDateTime.ofInstant(WHEN, ZoneId.of("America/New_York"));

    /**
     * getConnection is overridden to open a named H2 memory database. DB_CLOSE_DELAY=-1 keeps that
     * database alive after a connection closes, so every connection here sees the same deal table.
     */
    private final DBConnector connector = new DBConnector() {
        @Override
        protected Connection getConnection() throws SQLException {
            return DriverManager.getConnection("jdbc:h2:mem:dbconnector;DB_CLOSE_DELAY=-1");
        }
    };
    private Connection connection;

    @Before
    public void createTable() throws Exception {
        connection = connector.getConnection();
        try (Statement statement = connection.createStatement()) {
            // active is a one-character text column, so the boolean helpers store flags as text.
            // lot, note and lang are written with plain JDBC calls; only the helpers that read
            // them are tested.
            statement.execute("CREATE TABLE deal (id BIGINT, qty INT, name VARCHAR(20), rate DOUBLE, active VARCHAR(1),"
                    + " at TIMESTAMP, lot SMALLINT, note CLOB, lang VARCHAR(10))");
        }
    }

    @After
    public void dropTable() throws Exception {
        try (Statement statement = connection.createStatement()) {
            statement.execute("DROP TABLE deal");
        }
        // cleanup closes the connection opened in createTable, after the table is gone.
        connector.cleanup(connection);
    }

    @Test
    public void roundTripsValuesAndNullsThroughStatementsAndResultSets() throws Exception {
        try (PreparedStatement insert = connection.prepareStatement("INSERT INTO deal VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
            // Row 1 fills every column.
            insertRow(insert, 1L, 10, "eur", 0.25, true, Date.from(WHEN), "a long note", "ru_RU");
            // Row 2 has nulls, a false flag and an unknown locale.
            insertRow(insert, 2L, null, null, null, false, null, null, "xx_YY");
            // Row 3 is null everywhere except a blank language.
            insertRow(insert, null, null, null, null, null, null, null, " ");
        }
        List<String> rows;
        // NULLS LAST puts the row without an id third, which matches the order of the expected
        // list.
        try (PreparedStatement select = connection.prepareStatement("SELECT * FROM deal ORDER BY id NULLS LAST")) {
            // composeList maps each result row through the lambda, giving one pipe-separated
            // string per row.
            rows = DBUtils.composeList(select, rs -> connector.extractLongFromRS(rs, "id") + "|" + connector.extractIntegerFromRS(rs, "qty")
                    + "|" + DBUtils.extractLocaleFromRS(rs, "lang") + "|" + connector.extractDoubleFromRS(rs, "rate")
                    + "|" + connector.extractPercentFromRS(rs, "rate") + "|" + connector.extractBooleanFromRS(rs, "active")
                    + "|" + connector.extractBooleanFromRS(rs, "active", true) + "|" + connector.extractBooleanPrimitiveFromRS(rs, "active")
                    + "|" + connector.extractShortFromRS(rs, "lot") + "|" + DBUtils.extractClobFromRS(rs, "note")
                    + "|" + DBUtils.extractZonedDateTimeFromRS(rs, "at") + "|" + connector.extractDateFromRS(rs, "at")
                    + "|" + connector.extractInstantFromRS(rs, "at"));
        }
        // Worked through: a rate of 0.25 reads as 25.0 percent; "ru_RU" maps to RUSSIAN_LOCALE,
        // "xx_YY" to DEFAULT_LOCALE and " " to null. A null flag reads as null, as the given
        // default true, or as primitive false. A null CLOB reads as an empty string.
        assertEquals(Arrays.asList(
                "1|10|" + IL8NConstants.RUSSIAN_LOCALE + "|0.25|25.0|true|true|true|7|a long note|2017-07-13T22:40-04:00[America/New_York]|"
                        + Date.from(WHEN) + "|" + WHEN,
                "2|null|" + IL8NConstants.DEFAULT_LOCALE + "|null|null|false|false|false|null||null|null|null",
                "null|null|null|null|null|null|true|false|null||null|null|null"), rows);
        try (PreparedStatement select = connection.prepareStatement("SELECT at FROM deal WHERE id = 1");
             ResultSet rs = select.executeQuery()) {
            rs.next();
            // The Timestamp's local value is the New York wall time, while the Date and Instant
            // extracted above equal WHEN itself.
            assertEquals("stored at the New York wall time", NEW_YORK_WALL_TIME, connector.extractTimestampFromRS(rs, "at").toLocalDateTime());
        }
    }

    private void insertRow(PreparedStatement insert, Long id, Integer qty, String name, Double rate, Boolean active, Date at,
                           String note, String lang) throws SQLException {
        connector.setLongToPS(insert, 1, id);
        connector.setIntegerToPS(insert, 2, qty);
        connector.setStringToPS(insert, 3, name);
        connector.setDoubleToPS(insert, 4, rate);
        connector.setBooleanToPS(insert, 5, active);
        connector.setDateToPS(insert, 6, at);
        // Rows with id 2 or no id get a null SMALLINT and row 1 gets 7. The null test comes first,
        // so id == 2 never unboxes a null.
        insert.setObject(7, id == null || id == 2 ? null : 7, Types.SMALLINT);
        insert.setString(8, note);
        insert.setString(9, lang);
        insert.executeUpdate();
    }

    @Test
    public void roundTripsValuesAndNullsThroughCallableStatements() throws Exception {
        // Each check casts parameter 2 through the named SQL type and reads it back, once with a
        // value and, where shown, once with null.
        assertEquals(Long.valueOf(5), call("BIGINT", cs -> connector.setLongToCS(cs, 2, 5L), cs -> connector.extractLongFromCS(cs, 1)));
        assertNull(call("BIGINT", cs -> connector.setLongToCS(cs, 2, (Long) null), cs -> connector.extractLongFromCS(cs, 1)));
        assertEquals(Integer.valueOf(6), call("INT", cs -> connector.setIntegerToCS(cs, 2, 6), cs -> connector.extractIntegerFromCS(cs, 1)));
        assertEquals(Short.valueOf((short) 7), call("SMALLINT", cs -> connector.setShortToCS(cs, 2, (short) 7), cs -> connector.extractShortFromCS(cs, 1)));
        assertNull(call("SMALLINT", cs -> connector.setShortToCS(cs, 2, null), cs -> connector.extractShortFromCS(cs, 1)));
        assertEquals(Double.valueOf(1.5), call("DOUBLE", cs -> connector.setDoubleToCS(cs, 2, 1.5), cs -> connector.extractDoubleFromCS(cs, 1)));
        assertEquals("abc", call("VARCHAR", cs -> connector.setStringToCS(cs, 2, "abc"), cs -> cs.getString(1)));
        assertEquals(Boolean.TRUE, call("VARCHAR", cs -> connector.setBooleanToCS(cs, 2, Boolean.TRUE), cs -> connector.extractBooleanFromCS(cs, 1)));
        assertEquals(Boolean.FALSE, call("VARCHAR", cs -> connector.setBooleanToCS(cs, 2, false), cs -> connector.extractBooleanFromCS(cs, 1)));
        assertNull(call("VARCHAR", cs -> connector.setBooleanToCS(cs, 2, (Boolean) null), cs -> connector.extractBooleanFromCS(cs, 1)));
        assertEquals(NEW_YORK_WALL_TIME, call("TIMESTAMP", cs -> connector.setDateToCS(cs, 2, Date.from(WHEN)),
                cs -> connector.extractTimestampFromCS(cs, 1)).toLocalDateTime());
        assertEquals(Date.from(WHEN), call("TIMESTAMP", cs -> connector.setDateToCS(cs, 2, Date.from(WHEN)), cs -> connector.extractDateFromCS(cs, 1)));
        // A time of 0L comes back as null, not as a date at the epoch.
        assertNull(call("TIMESTAMP", cs -> connector.setDateToCS(cs, 2, 0L), cs -> connector.extractDateFromCS(cs, 1)));

        // The two flags pick the value written: true/true gives SQL NULL, true/false gives "STP",
        // false/true gives "ACC", and false/false is refused.
        assertNull(call("VARCHAR", cs -> connector.setBooleanIsCustomerSTPToCS(cs, 2, true, true), cs -> cs.getString(1)));
        assertEquals("STP", call("VARCHAR", cs -> connector.setBooleanIsCustomerSTPToCS(cs, 2, true, false), cs -> cs.getString(1)));
        assertEquals("ACC", call("VARCHAR", cs -> connector.setBooleanIsCustomerSTPToCS(cs, 2, false, true), cs -> cs.getString(1)));
        try {
            call("VARCHAR", cs -> connector.setBooleanIsCustomerSTPToCS(cs, 2, false, false), cs -> cs.getString(1));
            fail("neither STP nor non-STP customers");
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Unlike the java.util.function types, this may throw SQLException, so the lambdas can call
     * JDBC directly.
     */
    private interface Setter {
        void set(CallableStatement cs) throws SQLException;
    }

    private interface Getter<T> {
        T get(CallableStatement cs) throws SQLException;
    }

    /** Passes the value set as parameter 2 through the database and reads it back from out parameter 1. */
    private <T> T call(String sqlType, Setter setter, Getter<T> getter) throws SQLException {
        // H2's CAST runs parameter 2 through the given type and returns it as out parameter 1.
        // Registering that parameter as OTHER leaves each getter to read it in the type it needs.
        try (CallableStatement cs = connection.prepareCall("{? = call CAST(? AS " + sqlType + ")}")) {
            cs.registerOutParameter(1, Types.OTHER);
            setter.set(cs);
            cs.execute();
            return getter.get(cs);
        }
    }

    @Test
    public void cleansUpAndSetsTransactionsReadOnly() throws Exception {
        Connection other = connector.getConnection();
        PreparedStatement statement = other.prepareStatement("SELECT 1");
        ResultSet resultSet = statement.executeQuery();
        // cleanup closes the result set, statement and connection. Calling it again with nulls
        // shows that null arguments are skipped without error.
        connector.cleanup(other, statement, resultSet);
        assertTrue(resultSet.isClosed() && statement.isClosed() && other.isClosed());
        connector.cleanup(null, null, null);

        try {
            // H2 rejects the statement. The test only checks that the error names "set transaction
            // read only", which shows the helper sent it to the database.
            connector.setTransactionReadOnly(connection);
            fail("H2 knows no read only transactions");
        } catch (SQLException sentToTheDatabase) {
            assertTrue(sentToTheDatabase.getMessage(), sentToTheDatabase.getMessage().contains("set transaction read only"));
        }
        // With this property set, the call on the already closed connection does not throw, so the
        // helper skips the database altogether. The finally block clears the property so other
        // tests see the default.
        System.setProperty("database.transaction-readonly.disable", "true");
        try {
            connector.setTransactionReadOnly(other);
        } finally {
            System.clearProperty("database.transaction-readonly.disable");
        }

        // hasCode matches a database error number against a single constant, so the same number
        // fails for a different constant.
        assertTrue(DBErrorCode.NO_SUCH_USER.hasCode(20375));
        assertFalse(DBErrorCode.NO_SUCH_MESSAGE.hasCode(20375));
    }
}
