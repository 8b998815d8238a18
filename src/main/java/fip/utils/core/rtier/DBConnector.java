package fip.utils.core.rtier;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.util.Calendar;
import java.util.Date;

import javax.annotation.Nullable;

/**
 * Абстракция с удобными обёртками методов работы с JDBC.
 */

public abstract class DBConnector {
    /**
     * Subclasses decide where connections come from. None of the helpers in this class call it;
     * they all receive connections, statements or result sets as arguments.
     */
    protected abstract Connection getConnection() throws SQLException;

    /**
     * Overridable hook that returns DBUtils' calendar by default. The wrappers here pass no
     * calendar to DBUtils, so overriding this does not change how they read or write dates.
     */
    protected Calendar getCalendarInternal() {
        return DBUtils.getCalendarInternal();
    }

    /**
     * Извлечь целый тип из ResultSet'а, корректно обрабатывая случай NULL.
     * Нельзя использовать rs.getLong(1), а потом rs.wasNull() т.к. проверка WasNull рассматривает последнее считанное значение,
     * а не то, с которым работаем прямо сейчас.
     *
     * @param rs        где значение лежит
     * @param fieldName имя колонки
     * @return null, если данные в rs[fieldName] равны NULL; значение иначе
     */
    protected Long extractLongFromRS(ResultSet rs, String fieldName) throws SQLException {
        // Every wrapper forwards its arguments unchanged to the same-named DBUtils method and adds
        // no logic of its own. A subclass can override a single wrapper to change only that entry
        // point.
        return DBUtils.extractLongFromRS(rs, fieldName);
    }

    /**
     * Извлечь целый тип из ResultSet'а, корректно обрабатывая случай NULL.
     * Нельзя использовать rs.getLong(1), а потом rs.wasNull() т.к. проверка WasNull рассматривает последнее считанное значение,
     * а не то, с которым работаем прямо сейчас.
     *
     * @param rs        где значение лежит
     * @param colNumber номер колонки
     * @return null, если данные в rs[colNumber] равны NULL; значение иначе
     */
    protected Long extractLongFromRS(ResultSet rs, int colNumber) throws SQLException {
        return DBUtils.extractLongFromRS(rs, colNumber);
    }

    /**
     * Извлечь целый тип из ResultSet'а, корректно обрабатывая случай NULL.
     * Нельзя использовать rs.getInt(1), а потом rs.wasNull() т.к. проверка WasNull рассматривает последнее считанное значение,
     * а не то, с которым работаем прямо сейчас.
     *
     * @param rs        где значение лежит
     * @param fieldName имя колонки
     * @return null, если данные в rs[fieldName] равны NULL; значение иначе
     */
    protected Integer extractIntegerFromRS(ResultSet rs, String fieldName) throws SQLException {
        return DBUtils.extractIntegerFromRS(rs, fieldName);
    }

    /**
     * Извлечь короткий целый тип из CallableStatement'а, корректно обрабатывая случай NULL.
     * Нельзя использовать cs.getShort(1), а потом cs.wasNull() т.к. проверка WasNull рассматривает последнее считанное значение,
     * а не то, с которым работаем прямо сейчас.
     *
     * @param cs           откуда тащить значение
     * @param varParamName номер параметра
     * @return null, если данные в cs[varParamName] равны NULL; значение иначе
     */
    protected Short extractShortFromCS(CallableStatement cs, int varParamName) throws SQLException {
        return DBUtils.extractShortFromCS(cs, varParamName);
    }

    /**
     * Преобразовать java.util.Date в java.sql.Timestamp и сохранить в CallableStatement. Обрабатывает значения null корректно.
     *
     * @param cs            куда генерим значение
     * @param colNumber     номер колонки
     * @param dateOrDefault дата, преобразуемая в java.sql.Timestamp
     */
    protected void setDateToCS(CallableStatement cs, int colNumber, Date dateOrDefault) throws SQLException {
        DBUtils.setDateToCS(cs, colNumber, dateOrDefault);
    }

    /**
     * Извлечь double из CallableStatement'а, корректно обрабатывая случай NULL.
     * Нельзя использовать cs.getDouble(1), а потом cs.wasNull() т.к. проверка WasNull рассматривает последнее считанное значение,
     * а не то, с которым работаем прямо сейчас.
     *
     * @param cs           откуда тащить значение
     * @param varParamName номер параметра
     * @return null, если данные в cs[varParamName] равны NULL; значение иначе
     */
    protected Double extractDoubleFromCS(CallableStatement cs, int varParamName) throws SQLException {
        return DBUtils.extractDoubleFromCS(cs, varParamName);
    }

    /**
     * Извлечь double из CallableStatement'а, корректно обрабатывая случай NULL.
     * Нельзя использовать cs.getDouble(1), а потом cs.wasNull() т.к. проверка WasNull рассматривает последнее считанное значение,
     * а не то, с которым работаем прямо сейчас.
     *
     * @return null, если данные в cs[varParamName] равны NULL; значение иначе
     */
    protected Double extractDoubleFromCS(CallableStatement cs, String varParamName) throws SQLException {
        return DBUtils.extractDoubleFromCS(cs, varParamName);
    }

    /**
     * Преобразовать время в милисекундах в java.sql.Timestamp и сохранить в CallableStatement.
     *
     * @param cs                  куда генерим значение
     * @param peremName           номер параметра
     * @param timeInMilliOrDfltGM время в милисекундах, преобразуемое в java.sql.Timestamp
     */
    protected void setDateToCS(CallableStatement cs, int peremName, long timeInMilliOrDfltGM) throws SQLException {
        // A primitive long cannot express a missing value. To pass null, use the Date overload; a
        // literal null argument resolves there because long cannot take null.
        DBUtils.setDateToCS(cs, peremName, timeInMilliOrDfltGM);
    }

    /**
     * Преобразовать время в милисекундах в java.sql.Timestamp и сохранить в CallableStatement.
     *
     * @param cs                  куда генерим значение
     * @param fieldName           имя переменной
     * @param timeInMilliOrDfltGM время в милисекундах, преобразуемое в java.sql.Timestamp
     */
    protected void setDateToCS(CallableStatement cs, String fieldName, long timeInMilliOrDfltGM) throws SQLException {
        DBUtils.setDateToCS(cs, fieldName, timeInMilliOrDfltGM);
    }

    /**
     * Извлечь java.sql.Timestamp из ResultSet'а, корректно обрабатывая случай NULL.
     *
     * @param rs        где значение лежит
     * @param colNumber номер колонки
     * @return null, если данные в rs[colNumber] равны NULL; значение иначе
     */
    protected Timestamp extractTimestampFromRS(ResultSet rs, int colNumber) throws SQLException {
        return DBUtils.extractTimestampFromRS(rs, colNumber);
    }

    /**
     * Сохранить Boolean в CallableStatement.
     *
     * @param cs      куда генерим значение
     * @param colName номер колонки в запросе
     * @param bool    логик вэлью
     */
    protected void setBooleanToCS(CallableStatement cs, int colName, Boolean bool) throws SQLException {
        DBUtils.setBooleanToCS(cs, colName, bool);
    }

    /**
     * Сохранить Boolean в CallableStatement.
     *
     * @param cs      куда генерим значение
     * @param colName имя колонки в запросе
     * @param bool    логик вэлью
     */
    protected void setBooleanToCS(CallableStatement cs, String colName, Boolean bool) throws SQLException {
        DBUtils.setBooleanToCS(cs, colName, bool);
    }

    /**
     * Сохранить Long в CallableStatement в колонку с именем colName.
     *
     * @param cs      куда генерим значение
     * @param colName имя колонки в запросе
     * @param prodId  значение
     */
    protected void setLongToCS(CallableStatement cs, String colName, Long prodId) throws SQLException {
        DBUtils.setLongToCS(cs, colName, prodId);
    }

    /**
     * Сохранить значение int в колонку с указанным номером в PreparedStatement.
     *
     * @param ps        куда генерим значение
     * @param colNumber номер колонки в запросе
     * @param i         значение
     */
    protected void setIntegerToPS(PreparedStatement ps, int colNumber, Integer i) throws SQLException {
        // Takes a boxed Integer so null can be passed. The PreparedStatement and CallableStatement
        // setters in this class share this convention.
        DBUtils.setIntegerToPS(ps, colNumber, i);
    }

    /**
     * Извлечь целый тип из CallableStatement'а, корректно обрабатывая случай NULL.
     * Нельзя использовать cs.getInt(1), а потом cs.wasNull() т.к. проверка WasNull рассматривает последнее считанное значение,
     * а не то, с которым работаем прямо сейчас.
     *
     * @param cs           откуда тащить значение
     * @param variableName имя параметра
     * @return null, если данные в cs[variableName] равны NULL; значение иначе
     */
    protected Long extractLongFromCS(CallableStatement cs, String variableName) throws SQLException {
        return DBUtils.extractLongFromCS(cs, variableName);
    }

    /**
     * Извлечь целый тип из CallableStatement'а, корректно обрабатывая случай NULL.
     * Нельзя использовать cs.getInt(1), а потом cs.wasNull() т.к. проверка WasNull рассматривает последнее считанное значение,
     * а не то, с которым работаем прямо сейчас.
     *
     * @return null, если данные в cs[colNumber] равны NULL; значение иначе
     */
    protected Long extractLongFromCS(CallableStatement cs, int colNumber) throws SQLException {
        return DBUtils.extractLongFromCS(cs, colNumber);
    }

    /**
     * Извлечь java.util.Date из ResultSet'а. Обрабатывает значения null корректно.
     *
     * @param rs        где достать значение
     * @param colNumber номер колонки
     * @return null, если данные в rs[colNumber] равны NULL; иначе значение
     */
    protected Date extractDateFromRS(ResultSet rs, int colNumber) throws SQLException {
        return DBUtils.extractDateFromRS(rs, colNumber);
    }

    /**
     * Сохранить значение string в колонку с указанным номером в PreparedStatement.
     *
     * @param ps        куда генерим значение
     * @param colNumber номер колонки в запросе
     * @param string    значение
     */
    protected void setStringToPS(PreparedStatement ps, int colNumber, String string) throws SQLException {
        DBUtils.setStringToPS(ps, colNumber, string);
    }

    /**
     * Сохранить Short в CallableStatement.
     *
     * @param cs           куда генерим значение
     * @param varParamName номер параметра в запросе
     * @param aShort       значение
     */
    protected void setShortToCS(CallableStatement cs, int varParamName, Short aShort) throws SQLException {
        DBUtils.setShortToCS(cs, varParamName, aShort);
    }

    /**
     * Преобразовать java.util.Date в java.sql.Timestamp и сохранить в CallableStatement. Обрабатывает значения null корректно.
     *
     * @param cs            куда генерим значение
     * @param fieldName     имя поля
     * @param dateOrDefault дата, преобразуемая в java.sql.Timestamp
     */
    protected void setDateToCS(CallableStatement cs, String fieldName, Date dateOrDefault) throws SQLException {
        DBUtils.setDateToCS(cs, fieldName, dateOrDefault);
    }

    /**
     * Сохранить значение string в параметр с указанным именем в CallableStatement.
     *
     * @param ps     куда генерим значение
     * @param string имя параметра
     * @param val    значение
     */
    protected void setStringToCS(CallableStatement ps, String string, String val) throws SQLException {
        DBUtils.setStringToCS(ps, string, val);
    }

    /**
     * Извлечь boolean из ResultSet'а, корректно обрабатывая случай NULL.
     * Нельзя использовать rs.getBoolean(1), а потом rs.wasNull() т.к. проверка WasNull рассматривает последнее считанное значение,
     * а не то, с которым работаем прямо сейчас.
     *
     * @param rs           где значение лежит
     * @param fieldName    имя поля
     * @param defaultValue значение по умолчанию, если NULL
     * @return defaultValue, если данные в rs[fieldName] равны NULL; иначе значение
     */
    protected boolean extractBooleanFromRS(ResultSet rs, String fieldName, boolean defaultValue) throws SQLException {
        return DBUtils.extractBooleanFromRS(rs, fieldName, defaultValue);
    }

    /**
     * Сохранить Double в PreparedStatement.
     *
     * @param ps    куда генерим значение
     * @param colId номер колонки в запросе
     * @param d     значение
     */
    protected void setDoubleToPS(PreparedStatement ps, int colId, Double d) throws SQLException {
        DBUtils.setDoubleToPS(ps, colId, d);
    }

    /**
     * Извлечь java.util.Date из CallableStatement'а. Обрабатывает значения null корректно.
     *
     * @param cs           откуда тащить значение
     * @param varParamName номер параметра
     * @return null, если данные в cs[varParamName] равны NULL; иначе значение
     */
    protected Date extractDateFromCS(CallableStatement cs, int varParamName) throws SQLException {
        return DBUtils.extractDateFromCS(cs, varParamName);
    }

    /**
     * Извлечь java.util.Date из CallableStatement'а. Обрабатывает значения null корректно.
     *
     * @param cs         откуда тащить значение
     * @param varParName имя переменной
     * @return null, если данные в cs[varParName] равны NULL; иначе значение
     */
    protected Date extractDateFromCS(CallableStatement cs, String varParName) throws SQLException {
        return DBUtils.extractDateFromCS(cs, varParName);
    }

    /**
     * Преобразовать время в милисекундах в java.sql.Timestamp и сохранить в PreparedStatement.
     *
     * @param ps                  куда генерим значение
     * @param colNumber           номер колонки
     * @param timeInMilliOrDfltGM время в милисекундах, преобразуемое в java.sql.Timestamp
     */
    protected void setDateToPS(PreparedStatement ps, int colNumber, long timeInMilliOrDfltGM) throws SQLException {
        // As with the CallableStatement version, only the Date overload accepts null; a long
        // always carries some time value.
        DBUtils.setDateToPS(ps, colNumber, timeInMilliOrDfltGM);
    }

    /**
     * Извлечь целый тип из CallableStatement'а, корректно обрабатывая случай NULL.
     * Нельзя использовать cs.getInt(1), а потом cs.wasNull() т.к. проверка WasNull рассматривает последнее считанное значение,
     * а не то, с которым работаем прямо сейчас.
     *
     * @param colNumber номер параметра
     * @return null, если данные в cs[colNumber] равны NULL; значение иначе
     */
    protected Integer extractIntegerFromCS(CallableStatement cs, int colNumber) throws SQLException {
        return DBUtils.extractIntegerFromCS(cs, colNumber);
    }

    /**
     * Преобразовать java.util.Date в java.sql.Timestamp и сохранить в PreparedStatement. Обрабатывает значения null корректно.
     *
     * @param ps            куда генерим значение
     * @param colNumber     номер колонки
     * @param dateOrDefault дата, преобразуемая в java.sql.Timestamp
     */
    protected void setDateToPS(PreparedStatement ps, int colNumber, Date dateOrDefault) throws SQLException {
        DBUtils.setDateToPS(ps, colNumber, dateOrDefault);
    }

    /**
     * Сохранить Long в CallableStatement в колонку с номером colName.
     *
     * @param colName номер колонки
     * @param prodId  значение
     */
    protected void setLongToCS(CallableStatement cs, int colName, Long prodId) throws SQLException {
        DBUtils.setLongToCS(cs, colName, prodId);
    }

    /**
     * Извлечь short из ResultSet'а, корректно обрабатывая случай NULL.
     * Нельзя использовать rs.getShort(1), а потом rs.wasNull() т.к. проверка WasNull рассматривает последнее считанное значение,
     * а не то, с которым работаем прямо сейчас.
     *
     * @param rs        где значение лежит
     * @param fieldName имя колонки
     * @return null, если данные в rs[fieldName] равны NULL; значение иначе
     */
    protected Short extractShortFromRS(ResultSet rs, String fieldName) throws SQLException {
        return DBUtils.extractShortFromRS(rs, fieldName);
    }

    /**
     * Сохранить Double в CallableStatement.
     *
     * @param cs    куда генерим значение
     * @param colId номер параметра в запросе
     * @param val   значение
     */
    protected void setDoubleToCS(CallableStatement cs, int colId, Double val) throws SQLException {
        DBUtils.setDoubleToCS(cs, colId, val);
    }

    /**
     * Сохранить Double в CallableStatement.
     *
     * @param cs    куда генерим значение
     * @param colId имя параметра в запросе
     * @param d     значение
     */
    protected void setDoubleToCS(CallableStatement cs, String colId, Double d) throws SQLException {
        DBUtils.setDoubleToCS(cs, colId, d);
    }

    /**
     * Сохранить Integer в CallableStatement.
     *
     * @param cs       куда генерим значение
     * @param varParam имя переменной в запросе
     * @param val      целое число
     */
    protected void setIntegerToCS(CallableStatement cs, String varParam, Integer val) throws SQLException {
        DBUtils.setIntegerToCS(cs, varParam, val);
    }

    /**
     * Сохранить значение string в параметр с указанным номером в CallableStatement.
     *
     * @param ps     куда генерим значение
     * @param varPar порядковый номер в запросе
     * @param string значение
     */
    protected void setStringToCS(CallableStatement ps, int varPar, String string) throws SQLException {
        DBUtils.setStringToCS(ps, varPar, string);
    }

    /**
     * Сохранить Enum в CallableStatement.
     *
     * @param cs      куда генерим значение
     * @param colName имя поля в запросе
     * @param enu     значение
     */
    protected void setEnumToCS(CallableStatement cs, String colName, @Nullable Enum<?> enu) throws SQLException {
        // The parameter is @Nullable, so passing no enum is allowed; DBUtils decides what is bound
        // in that case.
        DBUtils.setEnumToCS(cs, colName, enu);
    }

    /**
     * Сохранить Boolean в PreparedStatement.
     *
     * @param ps      куда генерим значение
     * @param colName номер колонки
     * @param bool    логик вэлью
     */
    protected void setBooleanToPS(PreparedStatement ps, int colName, Boolean bool) throws SQLException {
        DBUtils.setBooleanToPS(ps, colName, bool);
    }

    /**
     * Извлечь boolean из CallableStatement'а, корректно обрабатывая случай NULL.
     * Нельзя использовать cs.getBoolean(1), а потом cs.wasNull() т.к. проверка WasNull рассматривает последнее считанное значение,
     * а не то, с которым работаем прямо сейчас.
     *
     * @param cs        где значение лежит
     * @param colNumber номер параметра в запросе
     * @return значение
     */
    protected Boolean extractBooleanFromCS(CallableStatement cs, int colNumber) throws SQLException {
        // The boxed return type lets a NULL parameter come back as null, unlike
        // extractBooleanPrimitiveFromRS.
        return DBUtils.extractBooleanFromCS(cs, colNumber);
    }

    /**
     * Извлечь boolean из ResultSet'а, корректно обрабатывая случай NULL.
     * Нельзя использовать rs.getBoolean(1), а потом rs.wasNull() т.к. проверка WasNull рассматривает последнее считанное значение,
     * а не то, с которым работаем прямо сейчас.
     *
     * @param rs        где значение лежит
     * @param fieldName имя поля
     * @return null, если данные в rs[fieldName] равны NULL; иначе значение
     */
    protected Boolean extractBooleanFromRS(ResultSet rs, String fieldName) throws SQLException {
        return DBUtils.extractBooleanFromRS(rs, fieldName);
    }

    /**
     * Извлечь double из ResultSet'а, корректно обрабатывая случай NULL.
     * Нельзя использовать rs.getDouble(1), а потом rs.wasNull() т.к. проверка WasNull рассматривает последнее считанное значение,
     * а не то, с которым работаем прямо сейчас.
     *
     * @param rs        где значение лежит
     * @param fieldName имя поля
     * @return null, если данные в rs[fieldName] равны NULL; иначе значение
     */
    protected Double extractDoubleFromRS(ResultSet rs, String fieldName) throws SQLException {
        return DBUtils.extractDoubleFromRS(rs, fieldName);
    }

    /**
     * Извлечь double из ResultSet'а, корректно обрабатывая случай NULL.
     * Нельзя использовать rs.getDouble(1), а потом rs.wasNull() т.к. проверка WasNull рассматривает последнее считанное значение,
     * а не то, с которым работаем прямо сейчас.
     *
     * @param rs        где значение лежит
     * @param fieldName имя поля
     * @return null, если данные в rs[fieldName] равны NULL; иначе значение
     */
    protected Double extractPercentFromRS(ResultSet rs, String fieldName) throws SQLException {
        // The javadoc matches extractDoubleFromRS, but this calls a different DBUtils method. The
        // two are not interchangeable without checking what DBUtils does for each.
        return DBUtils.extractPercentFromRS(rs, fieldName);
    }

    /**
     * Извлечь java.util.Date из ResultSet'а. Обрабатывает значения null корректно.
     *
     * @param rs        где достать значение
     * @param fieldName имя колонки
     * @return null, если данные в rs[fieldName] равны NULL; иначе значение
     */
    protected Date extractDateFromRS(ResultSet rs, String fieldName) throws SQLException {
        return DBUtils.extractDateFromRS(rs, fieldName);
    }

    /**
     * Извлечь java.time.Instant из ResultSet'а. Обрабатывает значения null корректно.
     *
     * @param rs        где достать значение
     * @param fieldName имя колонки
     * @return null, если данные в rs[fieldName] равны NULL; иначе значение
     */
    @Nullable
    protected Instant extractInstantFromRS(ResultSet rs, String fieldName) throws SQLException {
        // Marked @Nullable, so callers must null-check the result before calling Instant methods
        // on it.
        return DBUtils.extractInstantFromRS(rs, fieldName);
    }

    /**
     * Сохранить Long в PreparedStatement в колонку с номером colName.
     *
     * @param colName номер колонки
     * @param prodId  значение
     */
    protected void setLongToPS(PreparedStatement ps, int colName, Long prodId) throws SQLException {
        DBUtils.setLongToPS(ps, colName, prodId);
    }

    /**
     * Сохранить Short в CallableStatement.
     *
     * @param cs           куда генерим значение
     * @param variableName имя переменной
     * @param aShort       значение
     */
    protected void setShortToCS(CallableStatement cs, String variableName, Short aShort) throws SQLException {
        DBUtils.setShortToCS(cs, variableName, aShort);
    }

    /**
     * Сохранить boolean в CallableStatement.
     *
     * @param cs         куда генерим значение
     * @param colName    номер колонки
     * @param primitiveB типа логическое
     */
    protected void setBooleanToCS(CallableStatement cs, int colName, boolean primitiveB) throws SQLException {
        // Overload choice follows the argument's static type: a boolean expression binds here and
        // a Boolean variable goes to the boxed overload. A null Boolean can only reach the boxed
        // overload.
        DBUtils.setBooleanToCS(cs, colName, primitiveB);
    }

    /**
     * Извлечь boolean из ResultSet'а, корректно обрабатывая случай NULL.
     * Нельзя использовать rs.getBoolean(1), а потом rs.wasNull() т.к. проверка WasNull рассматривает последнее считанное значение,
     * а не то, с которым работаем прямо сейчас.
     *
     * @param rs        где значение лежит
     * @param fieldName имя поля
     * @return значение
     */
    protected boolean extractBooleanPrimitiveFromRS(ResultSet rs, String fieldName) throws SQLException {
        // The primitive return type cannot report NULL as null, and DBUtils decides what a NULL
        // column yields. Use the Boolean-returning overload or the one with a default when NULL
        // must be told apart from false.
        return DBUtils.extractBooleanPrimitiveFromRS(rs, fieldName);
    }

    /**
     * Извлечь java.sql.Timestamp из CallableStatement'а, корректно обрабатывая случай NULL.
     * Нельзя использовать cs.getTimestamp(1), а потом cs.wasNull() т.к. проверка WasNull рассматривает последнее считанное значение,
     * а не то, с которым работаем прямо сейчас.
     *
     * @param colNumber номер колонки
     * @return null, если данные в cs[colNumber] равны NULL; значение иначе
     */
    protected Timestamp extractTimestampFromCS(CallableStatement cs, int colNumber) throws SQLException {
        return DBUtils.extractTimestampFromCS(cs, colNumber);
    }

    /**
     * Извлечь java.sql.Timestamp из ResultSet'а, корректно обрабатывая случай NULL.
     *
     * @param rs        где значение лежит
     * @param fieldName имя поля
     * @return null, если данные в rs[fieldName] равны NULL; значение иначе
     */
    protected Timestamp extractTimestampFromRS(ResultSet rs, String fieldName) throws SQLException {
        return DBUtils.extractTimestampFromRS(rs, fieldName);
    }

    /**
     * Освобождает statement.
     *
     * @param statement объект для закрытия
     */
    protected void cleanup(Statement statement) {
        DBUtils.cleanup(statement);
    }

    /**
     * Index-based twin of the name-based setIntegerToCS. The boxed Integer lets callers pass null.
     */
    protected void setIntegerToCS(CallableStatement cs, int colName, Integer val) throws SQLException {
        DBUtils.setIntegerToCS(cs, colName, val);
    }

    /**
     * The cleanup overloads declare no checked exception, so they can sit in a finally block
     * without a nested try. Pass whichever of connection, statement and result set were opened;
     * the other overloads cover the shorter combinations.
     */
    protected void cleanup(Connection connection, Statement statement, ResultSet resultset) {
        DBUtils.cleanup(connection, statement, resultset);
    }

    protected void cleanup(Connection connection, Statement statement) {
        DBUtils.cleanup(connection, statement);
    }

    protected void cleanup(Connection connection) {
        DBUtils.cleanup(connection);
    }

    protected void cleanup(Statement statement, ResultSet resultset) {
        DBUtils.cleanup(statement, resultset);
    }

    protected void cleanup(ResultSet resultset) {
        DBUtils.cleanup(resultset);
    }

    /**
     * Unlike the cleanup overloads this one throws SQLException, so a failure to change the
     * connection reaches the caller.
     */
    protected void setTransactionReadOnly(Connection connection) throws SQLException {
        DBUtils.setTransactionReadOnly(connection);
    }

    /**
     * Folds two filter flags into one string parameter: both true binds SQL NULL, only STP binds
     * "STP", only non-STP binds "ACC". The both-true test must stay first, otherwise the STP
     * branch would catch that case and bind "STP".
     */
    protected void setBooleanIsCustomerSTPToCS(CallableStatement cs, int colNum, boolean isShowSTPCustomers, boolean isShowNonSTPCustomers)
            throws SQLException {
        if (isShowSTPCustomers && isShowNonSTPCustomers) {
            // setNull needs an SQL type. VARCHAR matches the strings bound by the other branches,
            // so the parameter keeps one type whichever branch runs.
            cs.setNull(colNum, Types.VARCHAR);
        } else if (isShowSTPCustomers) {
            cs.setString(colNum, "STP");
        } else if (isShowNonSTPCustomers) {
            cs.setString(colNum, "ACC");
        } else {
            // Both flags false is refused before anything is bound, so the parameter at colNum
            // stays unset. A caller that catches this and executes anyway runs with that parameter
            // unbound.
            throw new IllegalArgumentException("Variable isShowSTPCustomers == false" + " and variable isShowNonSTPCustomers == false" + " too.");
        }
    }
}
