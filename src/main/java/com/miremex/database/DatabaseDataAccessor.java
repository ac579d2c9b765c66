package com.miremex.database;

import com.miremex.database.editor.IRowRecord;
import com.miremex.database.editor.SQLTableStructure;
import com.miremex.database.editor.SelectQueryProperties;
import com.miremex.database.generation.CodegenSqlGenerator;
import com.miremex.database.util.DatabaseJDBCType;
import com.miremex.database.util.DatabaseUtils;
import com.miremex.engine.database.DatabaseSQLBuilderBasic;
import com.miremex.engine.database.UtilitiesDatabaseBasic;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.OMRangeValue;
import com.miremex.objectmodel.elements.OMTableFunctionValue;
import com.miremex.objectmodel.elements.RangeValue;
import com.miremex.objectmodel.elements.TableFunctionValue;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseTableQuery;
import com.miremex.objectmodel.elements.graphical.CustomDistributionOptionValue;
import com.miremex.objectmodel.elements.graphical.OMCustomDistributionOptionValue;
import com.miremex.objectmodel.elements.graphical.schedule.Interval;
import com.miremex.objectmodel.elements.graphical.schedule.OMInterval;
import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationModeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationTypeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.ValueTypeEnum;
import com.miremex.objectmodel.elements.options.OMOption;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.DatabaseMessages;
import com.miremex.util.ExceptionUtil;
import com.miremex.util.Logger;
import com.miremex.util.Severity;
import com.miremex.util.Status;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.ObjIntConsumer;

import lombok.SneakyThrows;
import org.javatuples.Pair;

/**
 * Accessor to do data manipulations in the database
 */
public class DatabaseDataAccessor {

    /**
     * The database manager
     */
    private final IDatabaseManager manager;

    /**
     * Package-private; the manager that creates it also supplies its connections.
     */
    DatabaseDataAccessor(IDatabaseManager manager) {
        this.manager = manager;
    }

    private Connection openConnection(OMAbstractModelElement element) {
        // Connections come from the manager's cache with the timeout check on. Only statements and
        // result sets are closed here, never the connection.
        return manager.getConnection(element.getModel(), false);
    }

    /**
     * Get unique values from a column with NOT IN \ IN option
     * @param field field to get unique values from
     * @param otherTableName table of the values to leave out
     * @param otherColumnName column of {@code otherTableName} that holds the values to leave out
     * @return set of values
     */
    @SneakyThrows
    public Set<String> selectNotIn (
            OMDatabaseColumn field,
            String otherTableName, String otherColumnName
    ) {
        // LinkedHashSet keeps the first occurrence of each value, in result order.
        Set<String> result = new LinkedHashSet<>();
        OMDatabaseTable table = (OMDatabaseTable) field.getParent();

        String sql = DatabaseSQLBuilder.buildSelectNotIn(table.getName(),
                field.getName(), otherTableName, otherColumnName);

        try (Statement statement = openConnection(table).createStatement()) {
            try (ResultSet resultSet = statement.executeQuery(sql)) {
                while (resultSet.next()) {
                    result.add(resultSet.getString(1));
                }
            }
        }

        return result;
    }

    /**
     * Get all the values of a column of a table
     * @param dataField field of the table
     * @return list of unique values which can be obtained, Integers, Strings, etc
     */
    public List<Object> getValues(OMAbstractDatabaseColumn dataField) {
        // -1 asks for all values.
        return getValues(dataField, -1);
    }

    /**
     * Get DB values of a given field all the values of a column of a table
     * @param dataField field of the table
     * @param maxNumber The maximum number of values to return, use any number less than 0 to return all values
     * @return list of unique values which can be obtained, Integers, Strings, etc
     */
    @SneakyThrows
    public List<Object> getValues(OMAbstractDatabaseColumn dataField, int maxNumber) {
        List<Object> dbVals = new ArrayList<>();

        String sql = DatabaseSQLBuilder.buildSelectUniqueValuesFromColumn(dataField.getParent().getName(),
                dataField.getName(),
                maxNumber);
        try (Statement statement = openConnection(dataField).createStatement();
                ResultSet resultSet = statement.executeQuery(sql)) {
            while (resultSet.next()) {
                dbVals.add(resultSet.getObject(1));
            }
        }

        return dbVals;
    }

    /**
     * Tests database query
     * @param query query for test
     */
    public void testDBQuery(OMDatabaseTableQuery query) {
        // Runs the query without reading rows. Any failure is turned into DatabaseTestException.
        queryRows(query, null, true);
    }

    /**
     * Runs the query and maps each row of the result; in test mode only checks that the query can be executed
     */
    @SneakyThrows
    private <T> List<T> queryRows(
            OMDatabaseTableQuery query,
            ExceptionUtil.FunctionWithExceptions<ResultSet, T, SQLException> rowMapper,
            boolean isTest
    ) {
        // Test mode and loading generate different query texts from the same query.
        String sql = CodegenSqlGenerator.generateInternalQueryText(query, isTest ? "1" : null);
        Object[] queryParams = CodegenSqlGenerator.generatePreviewParameters(query);
        // Null parameters mean the query has dynamic conditions that cannot be previewed. Test
        // mode reports this; loading returns an empty list without touching the database.
        if (queryParams == null) {
            if (isTest) throw new DatabaseTestException(DatabaseTestException.ErrorType.QUERY_CONTAINS_DYNAMIC_CONDITIONS);
            else return Collections.emptyList();
        }

        List<T> result = new ArrayList<>();

        try {
            try (PreparedStatement stmt = openConnection(query).prepareStatement(sql)) {
                // JDBC parameters are 1-based.
                for (int i = 0; i < queryParams.length; i++) stmt.setObject(i + 1, queryParams[i]);

                try (ResultSet resultSet = stmt.executeQuery()) {
                    // Rows are never read in test mode, so rowMapper may be null there.
                    if (!isTest) {
                        while (resultSet.next()) result.add(rowMapper.apply(resultSet));
                    }
                }
            }
        } catch (SQLException e) {
            if (isTest) throw new DatabaseTestException(e);
            // Outside of test mode the error is ignored and the rows read so far are returned
        }

        return result;
    }

    /**
     * Loads table function values from the database
     * @param query the query defining which data to load
     * @return list of table function values representing the table
     */
    public List<OMTableFunctionValue> loadTableValuesFromDatabase (OMDatabaseTableQuery query) {
        // Columns 1 and 2 are read as doubles in that order; an SQL NULL reads as 0.
        return queryRows(query, rs -> new TableFunctionValue(rs.getDouble(1), rs.getDouble(2)), false);
    }

    /**
     * Loads range values from the database
     * @param query the query defining which data to load
     * @return list of range values
     */
    public List<OMRangeValue> loadIntervalsFromDatabase (OMDatabaseTableQuery query) {
        // Three double columns in order; an SQL NULL reads as 0.
        return queryRows(query, rs -> new RangeValue(rs.getDouble(1), rs.getDouble(2), rs.getDouble(3)), false);
    }

    /**
     * Loads category values from the database
     * @param query the query defining which data to load
     * @param optionsList reference to categories list
     * @return list of options with the loaded values
     */
    public List<OMCustomDistributionOptionValue> loadOptionValuesFromDatabase(
            OMDatabaseTableQuery query,
            OMOptionsList optionsList
    ) {
        // Column 1 is an option name looked up in optionsList, and column 2 is read as a double.
        return queryRows(query, rs -> new CustomDistributionOptionValue(
                        (OMOption) ModelUtilities.findByName(optionsList.getOptions(), rs.getString(1)),
                        rs.getDouble(2)), false);
    }

    /**
     * Loads samples from the database
     * @param query the query defining which data to load
     * @return list of samples
     */
    public List<Double> loadSamplesFromDatabase(OMDatabaseTableQuery query) {
        return queryRows(query, rs -> rs.getDouble(1), false);
    }

    /**
     * Loads intervals from the database
     * @param query the query defining which data to load
     * @return list of intervals
     */
    public List<OMInterval> loadScheduleIntervalsFromDatabase(OMDatabaseTableQuery query, OMSchedule schedule) {
        // Calendar schedules read timestamps and need a stateful mapper, so a fresh one is created
        // for each call.
        if (schedule.getRepresentationType() == RepresentationTypeEnum.calendar) {
            return queryRows(query, new ScheduleIntervalMapper(schedule), false);
        }

        return queryRows(query, rs -> {
            boolean hasEndTime = schedule.getRepresentationMode() == RepresentationModeEnum.intervals;
            // Other schedules store plain numbers in time units, scaled here to milliseconds. For
            // example, 5 with a unit of 60000 ms gives 300000. Columns 1 and 2 must hold non-null
            // numbers or the cast fails.
            long k = schedule.getTimeUnitsInterval().getMilliseconds();
            long startTime = ((Number) rs.getObject(1)).longValue() * k;
            // Without interval mode there is no end column, so the end time is 0 and the value
            // moves from column 3 to column 2.
            long endTime = hasEndTime ? ((Number) rs.getObject(2)).longValue() * k : 0;

            Object value = convertValue(rs.getObject(hasEndTime ? 3 : 2), schedule.getValueType());
            return new Interval(startTime, endTime, value);
        }, false);
    }

    /**
     * Converts value from database to a matching type as it is defined in the given value type
     * @param value value to be converted
     * @param valueType value type to determine expected Java type
     * @return converted value
     */
    private static Object convertValue(Object value, ValueTypeEnum valueType) {
        return switch (valueType) {
            case onOff -> (Boolean) value;
            // Numeric types accept any Number from the driver. A null value fails for integer and
            // double_ but passes through for onOff.
            case integer -> ((Number) value).intValue();
            case double_ -> ((Number) value).doubleValue();
        };
    }

    /**
     * Converts datetime stamps to relative time in milliseconds for calendar schedules
     */
    private static class ScheduleIntervalMapper implements ExceptionUtil.FunctionWithExceptions<ResultSet, OMInterval, SQLException> {
        private final OMSchedule schedule;
        /**
         * Set lazily from the first row and stays null until apply is first called.
         */
        private LocalDateTime startOfDay = null;

        public ScheduleIntervalMapper(OMSchedule schedule) {
            this.schedule = schedule;
        }

        @SneakyThrows
        public OMInterval toInterval(ResultSet rs) {
            // The first row mapped fixes the start of day, and every later timestamp is made
            // relative to it. One mapper instance must therefore serve exactly one query; reusing
            // it would measure the next result from the old day.
            if (startOfDay == null) {
                startOfDay = UtilitiesDatabaseBasic.getStartOfDay(rs.getTimestamp(1));
            }

            boolean hasEndTime = schedule.getRepresentationMode() == RepresentationModeEnum.intervals;
            long repeatTime = schedule.getRepeatTime();

            long startTime = UtilitiesDatabaseBasic.convertToRelativeTime(rs.getTimestamp(1), startOfDay, repeatTime);
            long endTime = hasEndTime ?
                    UtilitiesDatabaseBasic.convertToRelativeTime(rs.getTimestamp(2), startOfDay, repeatTime)
                    : 0;
            Object value = convertValue(rs.getObject(hasEndTime ? 3 : 2), schedule.getValueType());
            return new Interval(startTime, endTime, value);
        }

        @Override
        public OMInterval apply(ResultSet resultSet) {
            return toInterval(resultSet);
        }
    }

    /**
     * Deletes rows with given IDs of a database table
     * @param table table to delete rows from
     * @param ids array of IDs to delete
     * @return status of the deletion
     */
    public Status deleteRowsFromTable(OMAbstractDatabaseTable<?> table, Object... ids) {
        String tableName = table.getName();
        try {
            // All ids are deleted with one reused statement inside one transaction. An empty ids
            // array executes nothing and returns OK.
            DatabaseUtils.executeInTransaction(openConnection(table), connection -> {
                try (PreparedStatement statement =
                      connection.prepareStatement(DatabaseSQLBuilder.prepareDeleteRowStatement(
                          tableName, "al_id", DatabaseSQLBuilderBasic.Where.EQ))) {
                    for (Object id : ids) {
                        DatabaseUtils.setValueInPreparedStatement(DatabaseUtils.AL_ID_COLUMN_TYPE, statement, 1, id);
                        statement.execute();
                    }
                }
            });
        } catch (SQLException e) {
            // Errors are logged and returned as an ERROR status instead of being thrown.
            Logger.log(e);
            return new Status(Severity.ERROR, e.getLocalizedMessage());
        }
        return Status.OK;
    }

    /**
     * Inserts a set of values to a given table
     * @param table table to insert data to
     * @param dataPairs the values of each cell to insert
     * @param nPlainInsertRows index of the first row of {@code dataPairs} to insert
     * @param fields the list of field objects to assign the data for
     */
    @SneakyThrows
    public void insertExcelData(
            OMDatabaseTable table, List<List<Pair<Integer, Object>>> dataPairs, int nPlainInsertRows,
            String[] fields
    ) {

        DatabaseUtils.executeInTransaction(openConnection(table), connection -> {
            // Field types are matched by column name. A field with no matching column keeps a null
            // type entry.
            DatabaseJDBCType[] types = new DatabaseJDBCType[fields.length];
            for (int i = 0; i < fields.length; i++) {
                for (OMDatabaseColumn column : table.getColumns()) {
                    if (fields[i].equals(column.getName())) {
                        types[i] = DatabaseUtils.getJDBCType(column.getType().getSQLType());
                        break;
                    }
                }
            }

            try (PreparedStatement insertStatement = connection.prepareStatement(
                    DatabaseSQLBuilder.prepareInsertInto(table.getName(), fields))) {
                // Rows before nPlainInsertRows are skipped. All remaining rows share one prepared
                // statement and one transaction, so a failed row ends the whole import.
                for (int i = nPlainInsertRows; i < dataPairs.size(); i++) {
                    List<Pair<Integer, Object>> values = dataPairs.get(i);
                    for (int j = 0; j < fields.length; j++) {

                        Pair<Integer, Object> pair = null;
                        // A row shorter than fields gets null for its missing trailing cells. Only
                        // the position j is used; the Integer in each pair is not consulted.
                        try {
                            pair = values.get(j);
                        } catch (IndexOutOfBoundsException ex) {
                            // pair is already null
                        }
                        Object value = pair == null ? null : pair.getValue1();
                        try {
                            DatabaseUtils.setValueInPreparedStatement(types[j], insertStatement, j + 1, value);
                        } catch (ClassCastException ex) {
                            // A value whose Java type does not fit the column type is reported as
                            // an SQLException naming the value, the field and the type.
                            throw new SQLException(String.format(DatabaseMessages.unknownError, value, fields[j], types[j]));
                        }
                    }
                    insertStatement.execute();
                }
            }
        });

    }

    /**
     * Updates the existing table rows and inserts new rows
     */
    @SneakyThrows
    public void updateAndInsert(
            OMAbstractDatabaseTable<?> table,
            Iterator<? extends IRowRecord> toUpdate,
            Iterator<? extends IRowRecord> toInsert,
            List<Integer> fieldNumbers,
            SQLTableStructure structure
    ) {
        DatabaseUtils.executeInTransaction(openConnection(table), c -> {
            String tableName = table.getName();
            // Updates run before inserts, both on connection c inside the same transaction.
            updateRows(tableName, toUpdate, fieldNumbers, structure, c);
            String[] columnNames = columnNames(fieldNumbers, structure);

            try (PreparedStatement insertStatement = c.prepareStatement(
                    DatabaseSQLBuilder.prepareInsertInto(tableName, columnNames),
                    Statement.RETURN_GENERATED_KEYS)) {
                bindRows(toInsert, insertStatement, fieldNumbers, structure);
            }
        });
    }

    /**
     * Updates the existing table rows
     * @param tableName the name of the table to be updated
     * @param records  the table rows
     * @param fieldNumbers list of column indices
     * @param structure table structure description
     * @param connection open connection to a db
     */
    @SneakyThrows
    private static void updateRows(
            String tableName, Iterator<? extends IRowRecord> records, List<Integer> fieldNumbers,
            SQLTableStructure structure, Connection connection
    ) {
        String[] columnNames = columnNames(fieldNumbers, structure);
        try (PreparedStatement updateStatement = connection.prepareStatement(
                DatabaseSQLBuilder.prepareUpdateSet(tableName, "al_id", DatabaseSQLBuilderBasic.Where.EQ, columnNames));
        ) {
            bindRowsWithAlId(records, updateStatement, fieldNumbers, structure);
        }
    }

    /**
     * Deletes old rows and updates the others (in one transaction)
     */
    @SneakyThrows
    public void deleteAndUpdate(
            OMAbstractDatabaseTable<?> table,
            int rowsToDelete,
            Iterator<? extends IRowRecord> toUpdate,
            List<Integer> fieldToUpdate,
            SQLTableStructure structure
    ) {
        DatabaseUtils.executeInTransaction(openConnection(table), c -> {
            String tableName = table.getName();
            // Deleting before updating keeps both steps in one transaction. A count of zero or
            // less skips both the delete and its row count query.
            if (rowsToDelete > 0) {
                deleteOldRows(c, tableName, rowsToDelete);
            }
            updateRows(tableName, toUpdate, fieldToUpdate, structure, c);
        });
    }

    /**
     * Deletes the given number of rows
     * @param c open connection to a db
     * @param tableName the table for deletion
     * @param rowsToDelete number of rows to delete
     */
    @SneakyThrows
    private static void deleteOldRows(Connection c, String tableName, int rowsToDelete) {
        // Removes the last rowsToDelete rows by position. With 10 rows and 3 to delete, the
        // builder gets start 7 and count 3 over an al_id select of the same table. The count is
        // read inside the same transaction as the delete.
        int tableSize = fetchRowCount(c, tableName);
        SelectQueryProperties where = new SelectQueryProperties(
                SelectQueryProperties.Type.GIVEN_COLUMNS, new String[]{"al_id"}, tableName, null, null);

        try (PreparedStatement deleteStatement = c.prepareStatement(
                DatabaseSQLBuilder.buildDeleteFromWhere(tableName, "al_id", where, tableSize - rowsToDelete, rowsToDelete))) {
            deleteStatement.execute();
        }
    }

    /**
     * Gets the number of rows of the given table
     * @param c open connection to a db
     * @param tableName the table to get number of rows for
     * @return amount of rows in the table
     */
    private static int fetchRowCount(Connection c, String tableName) {
        return queryInt(c, tableName, DatabaseSQLBuilder.buildGetRowCount(tableName));
    }

    /**
     * Runs a row count query
     * @param c open connection to a db
     * @param tableName the table to get number of rows for
     * @param query query returning the row count
     * @return amount of rows in the table
     */
    @SneakyThrows
    private static int queryInt(Connection c, String tableName, String query) {
        // tableName is used only in the error message. A query returning no row raises
        // SQLException rather than returning 0.
        try (Statement statement = c.createStatement();
                ResultSet resultSet = statement.executeQuery(query)) {
            if (!resultSet.next()) {
                throw new SQLException(String.format("Couldn't get row count of %s", tableName));
            }
            return resultSet.getInt(1);
        }
    }

    /**
     * Counts rows of the given table of the model
     */
    private int countRows(OMModel model, String tableName) {
        return fetchRowCount(openConnection(model), tableName);
    }

    /**
     * Inserts full rows into a {@code tableName}
     * @param records table rows
     * @param table the table name to add rows to
     * @param structure table structure description
     */
    @SneakyThrows
    public void insertFullRows(OMAbstractDatabaseTable<?> table, Iterator<? extends IRowRecord> records,
                                      SQLTableStructure structure) {
        DatabaseUtils.executeInTransaction(openConnection(table), connection -> {
            // Every column of the structure is bound in structure order, so each record must hold
            // a value for every index below getColumnCount().
            int numberOfColumns = structure.getColumnCount();
            String[] columns = structure.getColumnNames().toArray(String[]::new);
            try (PreparedStatement insertStatement =
                         connection.prepareStatement(DatabaseSQLBuilder.prepareInsertInto(table.getName(), columns))) {
                while (records.hasNext()) {
                    IRowRecord record = records.next();
                    for (int i = 0; i < numberOfColumns; i++) {
                        DatabaseJDBCType type = structure.getColumnType(i);
                        DatabaseUtils.setValueInPreparedStatement(type, insertStatement, i + 1, record.getValue(i));
                    }
                    insertStatement.execute();
                }
            }
        });
    }

    /**
     * Insert a partial row
     * @param table the table name to add rows to
     * @param rowData array of objects
     * @param columnNumbers the index of the columns where the objects in the array will be inserted
     * @param structure table structure description
     */
    @SneakyThrows
    public void insertPartialRow(OMAbstractDatabaseTable<?> table, Object[] rowData, List<Integer> columnNumbers,
                                        SQLTableStructure structure) {
        // rowData[i] goes to columnNumbers[i]. The insert runs once, outside any transaction.
        String[] columnNames = columnNumbers.stream()
                .map(structure::getColumnName)
                .toArray(String[]::new);

        try (PreparedStatement statement =
                     openConnection(table).prepareStatement(DatabaseSQLBuilder.prepareInsertInto(table.getName(), columnNames))) {
            for (int i = 0; i < columnNumbers.size(); i++) {
                DatabaseUtils.setValueInPreparedStatement(structure.getColumnType(columnNumbers.get(i)), statement, i + 1, rowData[i]);
            }
            statement.execute();
        }
    }

    /**
     * Fills prepare statement with data from {@code records}
     * @param records table rows
     * @param statement statement to fill and execute for each row
     * @param fieldNumbers the index of the columns where values from records will be inserted
     * @param structure table structure description
     * @throws SQLException an {@code SQLException} is thrown if any of the actions of the procedure fail
     */
    private static void bindRows(Iterator<? extends IRowRecord> records,
                                   PreparedStatement statement,
                                   List<Integer> fieldNumbers,
                                   SQLTableStructure structure) throws SQLException {
        while (records.hasNext()) {
            bindRecord(statement, records.next(), fieldNumbers, structure);
            statement.execute();
        }
    }

    /**
     * Make prepare statements with al_id
     */
    @SneakyThrows
    private static void bindRowsWithAlId(Iterator<? extends IRowRecord> records,
                                   PreparedStatement statement,
                                   List<Integer> fieldNumbers,
                                   SQLTableStructure structure) {
        // A structure without an al_id column fails here with NoSuchElementException, before any
        // row is bound.
        int alIdColumnIndex = structure.getAlIdColumnIndex().orElseThrow();
        DatabaseJDBCType alIdType = structure.getColumnType(alIdColumnIndex);
        // The UPDATE binds the updated columns first and the al_id of the WHERE last. With
        // fieldNumbers [2, 5], parameters 1 and 2 get those cells and parameter 3 gets al_id.
        int alIdParameterIndex = fieldNumbers.size() + 1;
        while (records.hasNext()) {
            IRowRecord record = records.next();
            bindRecord(statement, record, fieldNumbers, structure);
            DatabaseUtils.setValueInPreparedStatement(alIdType, statement, alIdParameterIndex, record.getValue(alIdColumnIndex));
            statement.execute();
        }
    }

    /**
     * Fills the values to the prepare statement
     * @param statement PrepareStatement in which the objects will be inserted
     * @param record table row
     * @param fieldNumbers the index of the columns where values from records will be inserted
     * @param structure table structure description
     * @throws SQLException an {@code SQLException} is thrown if any of the actions of the procedure fail
     */
    private static void bindRecord(PreparedStatement statement,
                                  IRowRecord record,
                                  List<Integer> fieldNumbers,
                                  SQLTableStructure structure) throws SQLException {
        for (int i = 0; i < fieldNumbers.size(); i++) {
            Integer fieldNumber = fieldNumbers.get(i);
            Object value = record.getValue(fieldNumber);
            DatabaseJDBCType type = structure.getColumnType(fieldNumber);
            try {
                DatabaseUtils.setValueInPreparedStatement(type, statement, i + 1, value);
            } catch (Exception e) {
                String valueStr = String.valueOf(value);
                // no need to print whole cell
                int printLength = Math.min(valueStr.length(), 30);
                valueStr = valueStr.substring(0, printLength) + (valueStr.length() > printLength ? "..." : "");
                throw new SQLException(
                        String.format(DatabaseMessages.unknownError, valueStr, structure.getColumnName(fieldNumber), type));
            }
        }
    }

    /**
     * Gets list of column names from structure by index
     * @param fieldNumbers the index of the columns to get column names
     * @param structure table structure description
     */
    private static String[] columnNames(List<Integer> fieldNumbers, SQLTableStructure structure) {
        return fieldNumbers.stream()
                .map(structure::getColumnName)
                .toArray(String[]::new);
    }

    /**
     * Gets last row from the table
     * @param table table to be retrieved the last row
     * @param structure table structure description
     * @return the last row data
     */
    public Object[] readLastRow(OMAbstractDatabaseTable<?> table, SQLTableStructure structure) {
        // The last row is read by position, the row count minus one. An empty table gives index
        // -1.
        int rows = fetchRowCount(openConnection(table), table.getName());
        return readRow(table, structure, rows - 1);
    }

    /**
     * Gets row from the table
     * @param rowIndex index of a row
     */
    @SneakyThrows
    private Object[] readRow(OMAbstractDatabaseTable<?> table, SQLTableStructure structure, int rowIndex) {
        try (Statement statement = openConnection(table).createStatement();
                ResultSet resultSet = statement.executeQuery(
                    DatabaseSQLBuilder.buildSelectRange(SelectQueryProperties.allFrom(table.getName()), rowIndex, 1))) {
            // A missing row at the requested position is reported as an SQLException.
            if (!resultSet.next()) {
                throw new SQLException("Empty table");
            }
            // Reads as many columns as the structure declares, so the query must return at least
            // that many.
            Object[] lastRow = new Object[structure.getColumnCount()];
            for (int i = 0; i < lastRow.length; i++) {
                lastRow[i] = resultSet.getObject(i + 1);
            }
            return lastRow;
        }
    }

    /**
     * Updates a cell value in database
     */
    @SneakyThrows
    public void updateCell(OMAbstractDatabaseTable<?> table, int colIndex, Object value, Object alId, SQLTableStructure structure) {
        int alIdIndex = structure.getAlIdColumnIndex().orElseThrow();
        try (PreparedStatement statement = openConnection(table).prepareStatement(
                DatabaseSQLBuilder.prepareUpdateSet(table.getName(), "al_id",
                        DatabaseSQLBuilderBasic.Where.EQ, new String[]{structure.getColumnName(colIndex)}))) {
            // Parameter 1 is the new cell value and parameter 2 the al_id of the WHERE. Each is
            // bound with its own column type.
            DatabaseUtils.setValueInPreparedStatement(structure.getColumnType(colIndex), statement, 1, value);
            DatabaseUtils.setValueInPreparedStatement(structure.getColumnType(alIdIndex), statement, 2, alId);
            statement.execute();
        }
    }


    /**
     * Get row count in table
     * @param table table to get rows count
     * @param where where part of the SQL query
     * @return row count to display in viewer
     */
    public int getRowCount(OMAbstractDatabaseTable<?> table, SelectQueryProperties where) {
        // The table argument only picks the connection. The counted table and its filter come from
        // where.
        String tableName = where.tableName();
        return queryInt(openConnection(table), tableName,
                DatabaseSQLBuilder.buildSelectRange(new SelectQueryProperties(SelectQueryProperties.Type.COUNT,
                        null, where.tableName(), where.where(), null), 0, 0));
    }

    /**
     * Get table structure
     * @param table table to get structure
     * @param where where part of the SQL query
     */
    @SneakyThrows
    public SQLTableStructure readStructure(OMAbstractDatabaseTable<?> table,
                                                  SelectQueryProperties where) {
        try (PreparedStatement selectFromStatement = openConnection(table).prepareStatement(
                DatabaseSQLBuilder.buildSelectRange(where, 0, 0))) {
            // Only the result metadata is used; no row is read.
            try (ResultSet resultSet = selectFromStatement.executeQuery()) {
                ResultSetMetaData metaData = resultSet.getMetaData();
                return DatabaseUtils.readSQLTableStructureFromMetaData(table, metaData);
            }
        }
    }

    /**
     * Iterates through the rows in the specified table and applies the consumer function.
     * @param table the table to iterate through
     * @param where the 'SELECT FROM ... WHERE' part of the subquery used in building a iterating query
     * @param offset the starting row index for the iteration
     * @param limit the maximum number of rows to process during iteration
     * @param consumer the function to apply to each row in the result set. The consumer is called with the current
     *                 {@link ResultSet } object that points to the current row and the row index.
     * @return the total number of rows consumed
     */
    @SneakyThrows
    public int forEachRow(OMAbstractDatabaseTable<?> table, SelectQueryProperties where, int offset, int limit,
                                 ObjIntConsumer<ResultSet> consumer) {
        // Row indexes passed to the consumer continue from offset. Offset 100 with 25 returned
        // rows gives indexes 100 to 124 and a result of 25.
        int i = offset;
        try (PreparedStatement select = openConnection(table).prepareStatement(
                DatabaseSQLBuilder.buildSelectRange(where, offset, limit))) {
            try (ResultSet resultSet = select.executeQuery()) {
                while (resultSet.next()) {
                    consumer.accept(resultSet, i);
                    i++;
                }
            }
        }
        return i - offset;
    }

}
