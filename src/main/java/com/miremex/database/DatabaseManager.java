/*
 * Maps a model's embedded relational database to and from its object-model tree, and applies
 * schema edits to it as SQL. Connections are cached per Model: getConnection reuses an open one,
 * opens a new one otherwise, and refuses while a connection-timed-out indicator sits on the
 * model's database. deserialize reads the engine's INFORMATION_SCHEMA system tables and the AL_*
 * metadata tables into tables, views, groups and columns. Edit methods build lists of SQL strings
 * with DatabaseSQLBuilder and run them through executeStatements as one batch inside a
 * transaction. The static view-definition helpers turn the foreign keys among selected tables into
 * a SELECT with LEFT JOINs.
 */
package com.miremex.database;

import com.miremex.MireMexCorePlugin;
import com.miremex.database.util.DatabaseJDBCType;
import com.miremex.database.util.DatabaseUtils;
import com.miremex.engine.Pair;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeEnum;
import com.miremex.engine.database.ModelDatabase;
import com.miremex.internal.util.a;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.AbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.AbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeCode;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeOptionsList;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeSQL;
import com.miremex.objectmodel.elements.database.DatabaseGroup;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.database.DatabaseView;
import com.miremex.objectmodel.elements.database.DatabaseViewColumn;
import com.miremex.objectmodel.elements.database.IDatabaseColumnType;
import com.miremex.objectmodel.elements.database.IDatabaseElement;
import com.miremex.objectmodel.elements.database.IDatabaseManager;
import com.miremex.objectmodel.elements.database.ImportSettings;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.options.Option;
import com.miremex.objectmodel.elements.options.OptionsList;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.objectmodel.support.AbstractWorkspaceManager;
import com.miremex.objectmodel.support.DatabasePropertyUpdater;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorReasonEnum;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;
import com.miremex.objectmodel.support.indication.IndicatorsUtils;
import com.miremex.ui.al;
import com.miremex.ui.dm;
import com.miremex.ui.gg;
import com.miremex.ui.hek;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.UnexpectedTypeException;

import lombok.SneakyThrows;

import org.eclipse.swt.widgets.Display;

/**
 * The second IDatabaseManager is written fully qualified because the simple name already refers to
 * the imported object-model interface.
 */
public class DatabaseManager extends AbstractWorkspaceManager implements IDatabaseManager, com.miremex.database.IDatabaseManager {

    /**
     * Source of new connections; openConnection asks it for one using the model's Java package
     * name and model folder.
     */
    private final MireMexDatabaseServer databaseServer = new MireMexDatabaseServer();

    /**
     * Both helpers receive this manager while fields are initialized, before the constructor body
     * runs; they are exposed through getOMProcessor and getDataAccessor.
     */
    private final DatabaseOMProcessor omProcessor = new DatabaseOMProcessor(this);

    private final DatabaseDataAccessor dataAccessor = new DatabaseDataAccessor(this);

    /**
     * Format arguments are the table name and then the ID column name, inserted as raw text; only
     * the ID value is a bound parameter.
     */
    private static final String DELETE_ROW_SQL = "DELETE FROM %s WHERE %s = ?";

    /**
     * Needed because an equality test against a bound null is never true in SQL, so rows with a
     * null ID can only be matched with IS NULL.
     */
    private static final String DELETE_NULL_ROW_SQL = "DELETE FROM %s WHERE %s IS NULL";

    /**
     * One row per column of every user schema, ordered by schema, table and ordinal position. The
     * computed key SCHEMA.TABLE.COLUMN, built with the + string operator, is what the other
     * subqueries join on. IS_AUTOINCREMENT becomes a boolean by comparison with 'YES'.
     */
    private static final String COLUMNS_QUERY =
          "SELECT c.TABLE_SCHEM + '.' + c.TABLE_NAME + '.' + c.COLUMN_NAME key, c.TABLE_NAME TABLE_KEY, c.COLUMN_NAME, "
        + "c.DATA_TYPE, c.COLUMN_SIZE, c.DECIMAL_DIGITS, c.NULLABLE, c.COLUMN_DEF, t.TABLE_TYPE, "
        + "c.IS_AUTOINCREMENT = 'YES' IS_AUTOINCREMENT "
        + "FROM INFORMATION_SCHEMA.SYSTEM_COLUMNS c "
        + "JOIN INFORMATION_SCHEMA.SYSTEM_TABLES t ON t.TABLE_SCHEM = c.TABLE_SCHEM AND t.TABLE_NAME = c.TABLE_NAME "
        + "WHERE TABLE_SCHEM NOT IN ('INFORMATION_SCHEMA', 'SYSTEM_LOBS') "
        + "ORDER BY TABLE_SCHEM, TABLE_NAME, ORDINAL_POSITION";

    /**
     * Keyed on the referencing side, so joining on the key gives each column the table and column
     * it points at.
     */
    private static final String FOREIGN_KEYS_QUERY =
          "SELECT FKTABLE_SCHEM + '.' + FKTABLE_NAME + '.' + FKCOLUMN_NAME key, PKTABLE_NAME, PKCOLUMN_NAME "
        + "FROM INFORMATION_SCHEMA.SYSTEM_CROSSREFERENCE";

    /**
     * Groups index entries per column. NOT MIN(NON_UNIQUE) is true when at least one index on the
     * column is unique: for a column with one non-unique and one unique index, MIN over (true,
     * false) is false, so IS_UNIQUE is true. A column with no index has no row here.
     */
    private static final String UNIQUE_INDEX_QUERY =
          "SELECT index_info.TABLE_SCHEM + '.' + index_info.TABLE_NAME + '.' + index_info.COLUMN_NAME key, "
        + "NOT MIN(index_info.NON_UNIQUE) IS_UNIQUE "
        + "FROM INFORMATION_SCHEMA.SYSTEM_INDEXINFO index_info "
        + "WHERE index_info.TABLE_SCHEM != 'SYSTEM_LOBS' "
        + "GROUP BY TABLE_SCHEM, TABLE_NAME, COLUMN_NAME";

    /**
     * The metadata table stores names without a schema, so 'PUBLIC.' is prefixed to build a key
     * comparable with the others; the final join wraps both sides in UCASE, so letter case does
     * not matter for this match.
     */
    private static final String CUSTOM_TYPES_QUERY =
          "SELECT 'PUBLIC.' + TABLE_NAME + '.' + COLUMN_NAME key, TYPE, NAME "
        + "FROM AL_CUSTOM_TYPE";

    /**
     * The left joins keep every column even without an index, foreign key or custom type. Such
     * columns read NULL for IS_UNIQUE, PKTABLE_NAME and TYPE, and loadColumns and
     * readColumnProperties rely on those NULLs to tell the cases apart.
     */
    private static final String ALL_COLUMNS_QUERY = "SELECT all_columns.TABLE_KEY, "
        + "all_columns.TABLE_TYPE, all_columns.COLUMN_NAME, all_columns.DATA_TYPE, all_columns.COLUMN_SIZE, all_columns"
        + ".DECIMAL_DIGITS, "
        + "all_columns.NULLABLE, all_columns.COLUMN_DEF, all_columns.IS_AUTOINCREMENT, "
        + "unic_fields.IS_UNIQUE, "
        + "foreign_keys.PKTABLE_NAME, foreign_keys.PKCOLUMN_NAME, "
        + "custom_types.TYPE, custom_types.NAME "
        + "FROM "
        + "(" + COLUMNS_QUERY + ") all_columns "
        + "LEFT JOIN (" + UNIQUE_INDEX_QUERY + ") unic_fields ON all_columns.key = unic_fields.key "
        + "LEFT JOIN (" + FOREIGN_KEYS_QUERY + ") foreign_keys ON all_columns.key = foreign_keys.key "
        + "LEFT JOIN (" + CUSTOM_TYPES_QUERY + ") custom_types ON UCASE(all_columns.key) = UCASE(custom_types.key) ";

    /**
     * Holds at most one connection per model. openConnection adds entries and shutdownDatabase
     * removes them; a cached connection that has been closed is replaced on the next
     * getConnection.
     */
    private final Map<Model, Connection> connections = new HashMap<>();

    /**
     * Goes through getConnection, so it fails while a timed-out indicator is present and may open
     * the connection first.
     */
    public void updateALContent(Model model) throws SQLException {
        DatabaseInitializer.updateALContent(getConnection(model));
    }

    public void shutdownDatabase(Model model) throws SQLException {
        Connection connection = getConnection(model);
        // The finally block drops the map entry and closes the connection even when SHUTDOWN
        // fails, so the next getConnection opens a fresh connection.
        try {
            String queryString = "SHUTDOWN";
            // The variant comes from the model's database setting; with isShutdownCompact true the
            // statement sent is SHUTDOWN COMPACT.
            if (model.getDatabase().isShutdownCompact()) {
                queryString += " COMPACT";
            }
            connection.createStatement().execute(queryString);
        } finally {
            connections.remove(model);
            connection.close();
        }
    }

    @Override
    public Connection getConnection(Model model) throws SQLException {
        return getConnection(model, false);
    }

    @Override
    public Connection getConnection(Model model, boolean ignoreTimeout) throws SQLException {
        // Fails fast, without contacting the server, while the database carries a
        // CONNECTION_TIMED_OUT indicator; callers pass ignoreTimeout true to skip this check.
        if (!ignoreTimeout && DatabaseUtils.hasConnectionTimedOutIndicator(model.getDatabase())) {
            throw new SQLException(gg.ce);
        }
        Connection connection = connections.get(model);
        // A cached but closed connection is treated like a missing one.
        if (connection == null || connection.isClosed()) {
            return openConnection(model);
        }
        return connection;
    }

    @Override
    @SneakyThrows
    public Connection getConnection(OMModel model, boolean ignoreTimeout) {
        return getConnection((Model) model, ignoreTimeout);
    }

    @Override
    public Connection getConnection(OMModel model) {
        return getConnection(model, false);
    }

    public DatabaseOMProcessor getOMProcessor() {
        return omProcessor;
    }

    public DatabaseDataAccessor getDataAccessor() {
        return dataAccessor;
    }

    private Connection openConnection(Model model) throws SQLException {
        // Existence is checked before connecting, so init reflects the state before this call;
        // when it is true, the AL metadata content is created once the connection is open.
        boolean init = !DatabaseUtils.isDatabaseExists(model);
        Connection connection;
        try {
            connection = databaseServer.getConnection(
                model.getJavaPackageName(),
                model.getModelFolder()
            );
            // Cached before the content creation and deserialize below, so the getConnection
            // inside deserialize returns this same connection instead of opening another.
            connections.put(model, connection);
        } catch (SQLException e) {
            // Any SQLException while connecting is treated as a timeout. A dialog result of 0
            // retries by recursion, with no limit, and returns the retry's connection. Any other
            // result records the indicator and rethrows the original exception.
            int dialogResult = MiremexWorkspace.getWorkspace().getUIManager().showConnectionTimedOutDialog(model);
            if (dialogResult == 0) {
                return openConnection(model);
            }
            // Guarded so that repeated failures leave a single CONNECTION_TIMED_OUT indicator on
            // the database.
            if (!DatabaseUtils.hasConnectionTimedOutIndicator(model.getDatabase())) {
                Indicator indicator = new Indicator(
                    model.getDatabase(),
                    null,
                    IndicatorTypeEnum.ERROR,
                    IndicatorReasonEnum.CONNECTION_TIMED_OUT,
                    gg.ce
                );
                model.getDatabase().addIndicator(indicator);
            }
            throw e;
        }

        if (init) {
            DatabaseInitializer.createALContent(connection);
        }
        // The indicator is removed inside the condition, before deserialize runs; otherwise
        // deserialize's getConnection would throw on it. The tree is reloaded only when
        // removeIndicators reports that something was removed.
        if (IndicatorsUtils.removeIndicators(model.getDatabase(), IndicatorReasonEnum.CONNECTION_TIMED_OUT)) {
            deserialize(model, model.getDatabase());
        }
        return connection;
    }

    /**
     * The stop override of the anonymous dm subclass hands the stopped experiment's model to
     * refresh through Display.asyncExec, so the refresh runs later on the SWT UI thread; an
     * SQLException there is logged, not thrown.
     */
    public DatabaseManager() {
        dm listener = new dm() {
            @Override
            public void stop(IExperiment experiment) {
                Display.getDefault().asyncExec(() -> {
                    try {
                        DatabaseManager.this.refresh(experiment.getModel());
                    } catch (SQLException e) {
                        ErrorHandlingUtils.log(e);
                    }

                });
            }
        };
        al.h().l(listener);
    }

    @Override
    protected void endExecutionImpl() {
    }

    @Override
    public void updateAll() {
        // Each model is reloaded on its own; an SQLException for one model is logged and the loop
        // goes on with the next.
        for (Model model : MiremexWorkspace.getWorkspace().getModels()) {
            try {
                deserialize(model, model.getDatabase());
            } catch (SQLException e) {
                ErrorHandlingUtils.log(e);
            }
        }
    }

    @Override
    public void refresh(Model model) throws SQLException {
        DatabasePropertyUpdater.updateDatabaseProperties(model);
    }

    @Override
    public void deserialize(Model model, MireMexDatabase dbTree) throws SQLException {
        // Returns before any connection is requested, so a model without database files gets no
        // connection and its tree is left untouched.
        if (!DatabaseUtils.isDatabaseExists(model)) {
            return;
        }
        Connection connection = getConnection(model);
        // Tables, views and groups must be loaded first, because the loop below attaches columns
        // to the table objects this call stores in dbTree.
        loadDatabaseElements(dbTree, connection);
        Map<String, List<AbstractDatabaseColumn>> columnsPerTable = loadColumns(model, connection);

        // Covers regular and log tables and views alike. Lookup uses the normalized name, the same
        // form loadColumns uses as its map key; for a table with no entry, setColumns is not
        // called.
        for (AbstractDatabaseTable table : (Collection<AbstractDatabaseTable>)new JointCollection<>(
            dbTree.getTables(),
            dbTree.getLogTables(),
            dbTree.getViews(),
            dbTree.getLogViews()
        )) {
            List<AbstractDatabaseColumn> columns = columnsPerTable.get(DatabaseUtils.getDBElementNameFromConnection(table.getName()));
            if (columns != null) {
                // Each column's parent is set to the table before the list is assigned.
                for (AbstractDatabaseColumn column : columns) {
                    column.setParent(table);
                }
                table.setColumns(columns);
            }
        }
    }

    private static void loadDatabaseElements(MireMexDatabase dbTree, Connection connection) throws SQLException {
        // Results are gathered in local lists and written into dbTree only at the end, so an
        // SQLException from any query leaves dbTree's groups, tables and views as they were.
        List<DatabaseTable> tables = new ArrayList<>();
        List<DatabaseView> views = new ArrayList<>();
        List<DatabaseTable> logTables = new ArrayList<>();
        List<DatabaseView> logViews = new ArrayList<>();
        List<DatabaseGroup> groups = new ArrayList<>();

        // Name indexes shared between the passes: tableByName serves the AL table pass, viewByName
        // the AL view pass, groupByName the group assignment.
        Map<String, AbstractDatabaseTable> tableByName = new HashMap<>();
        Map<String, DatabaseView> viewByName = new HashMap<>();
        Map<String, DatabaseGroup> groupByName = new HashMap<>();

        // Lists the tables of the PUBLIC schema, leaving out the AL internal tables by name.
        String tablesQuery = DatabaseSQLBuilder.buildGetTables(
            "PUBLIC",
            DatabaseALInternalTables.getAllNames()
        );
        String viewsQuery = DatabaseSQLBuilder.buildGetALViews();
        String groupsQuery = DatabaseSQLBuilder.buildGetALGroups();
        String alTablesQuery = DatabaseSQLBuilder.buildGetALTables();
        String logViewsStatement = DatabaseSQLBuilder.buildGetIncludedLogViews();

        // All five queries run on one Statement, and each ResultSet is closed by its own
        // try-with-resources before the next query. The order matters because later passes look up
        // names that earlier passes stored.
        try (Statement statement = connection.createStatement()) {
            try (ResultSet resultSet = statement.executeQuery(tablesQuery)) {
                while (resultSet.next()) {
                    // Row layout: name, type, cache option and, for views, the definition. Names
                    // are normalized here so that they match the keys loadColumns produces.
                    String tableName = DatabaseUtils.getDBElementNameFromConnection(resultSet.getString(1));
                    String tableType = resultSet.getString(2);
                    String cacheOption = resultSet.getString(3);

                    boolean logTable = DatabaseUtils.isLogTableName(tableName);

                    AbstractDatabaseTable table = null;
                    // Only TABLE and VIEW rows build an element; for any other type, table stays
                    // null and the row is skipped below.
                    if (tableType.equals("TABLE")) {
                        DatabaseTable databaseTable = hek.l(DatabaseTable.class, dbTree);
                        // The constant is on the left, so a null cache option simply gives false.
                        databaseTable.setCached("CACHED".equals(cacheOption));
                        table = databaseTable;
                        if (logTable) {
                            logTables.add(databaseTable);
                        } else {
                            tables.add(databaseTable);
                        }
                    } else if (tableType.equals("VIEW")) {
                        DatabaseView databaseView = hek.l(DatabaseView.class, dbTree);
                        String definition = resultSet.getString(4);
                        databaseView.setDefinition(definition);
                        if (logTable) {
                            logViews.add(databaseView);
                        } else {
                            views.add(databaseView);
                        }
                        table = databaseView;
                        viewByName.put(tableName, databaseView);
                    }
                    if (table == null) {
                        continue;
                    }
                    table.setLog(logTable);
                    table.setName(tableName);
                    table.setParent(dbTree);
                    tableByName.put(tableName, table);
                }
            }

            // AL view rows carry the stored definition. A stored view the engine lacks is added as
            // an invalid, non-log view so it stays in the tree; for a view that exists, the stored
            // definition replaces the one read from the engine.
            try (ResultSet resultSet = statement.executeQuery(viewsQuery)) {
                while (resultSet.next()) {
                    String viewName = resultSet.getString(1);
                    String definition = resultSet.getString(2);
                    resultSet.getBoolean(3);

                    DatabaseView view = viewByName.get(viewName);
                    if (view == null) {
                        view = hek.l(DatabaseView.class, dbTree);
                        view.setName(viewName);
                        view.setInvalid(true);
                        view.setLog(false);
                        view.setParent(dbTree);
                        views.add(view);
                        tableByName.put(viewName, view);
                        viewByName.put(viewName, view);
                    }
                    view.setDefinition(definition);
                }
            }

            // Groups are read before the AL table rows because those rows refer to groups by name.
            try (ResultSet resultSet = statement.executeQuery(groupsQuery)) {
                while (resultSet.next()) {
                    String groupName = resultSet.getString(1);
                    String groupDescription = resultSet.getString(2);

                    DatabaseGroup group = hek.l(DatabaseGroup.class, dbTree);
                    group.setName(groupName);
                    group.setDescription(groupDescription);
                    groupByName.put(groupName, group);
                    groups.add(group);
                }
            }

            // Applies description and group from AL metadata. Rows naming an unknown table are
            // skipped, and a null column leaves that property unchanged; a group name missing from
            // groupByName sets the group to null.
            try (ResultSet resultSet = statement.executeQuery(alTablesQuery)) {
                while (resultSet.next()) {
                    String tableName = resultSet.getString(1);
                    String groupName = resultSet.getString(2);
                    String tableDescription = resultSet.getString(3);

                    AbstractDatabaseTable table = tableByName.get(tableName);
                    if (table == null) {
                        continue;
                    }
                    if (tableDescription != null) {
                        table.setDescription(tableDescription);
                    }
                    if (groupName != null) {
                        table.setGroup(groupByName.get(groupName));
                    }
                }
            }

            // Log views whose names the query does not return are marked excluded from build; an
            // empty result excludes every log view.
            try (ResultSet resultSet = statement.executeQuery(logViewsStatement)) {
                Set<String> existingLogViews = new HashSet<>();
                while (resultSet.next()) {
                    String viewName = resultSet.getString(1);
                    existingLogViews.add(viewName);
                }

                for (DatabaseView view : logViews) {
                    if (!existingLogViews.contains(view.getName())) {
                        view.setExcludeFromBuild(true);
                    }
                }
            }
        }

        dbTree.setGroups(groups);
        dbTree.setTables(tables);
        dbTree.setViews(views);
        dbTree.setLogTables(logTables);
        dbTree.setLogViews(logViews);
    }

    private static Map<String, List<AbstractDatabaseColumn>> loadColumns(Model model, Connection connection) throws SQLException {
        // Keyed by normalized table name; each list receives columns in the order the rows arrive.
        Map<String, List<AbstractDatabaseColumn>> allColumns = new HashMap<>();

        try (PreparedStatement statement = connection.prepareStatement(ALL_COLUMNS_QUERY)) {
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    String tableName = DatabaseUtils.getDBElementNameFromConnection(resultSet.getString("TABLE_KEY"));
                    String tableType = resultSet.getString("TABLE_TYPE");

                    AbstractDatabaseColumn dbColumn;
                    // Table columns get their full properties from readColumnProperties, while
                    // view columns only get the name and type set below; rows of any other table
                    // type are skipped.
                    if (tableType.equals("TABLE")) {
                        DatabaseColumn column =  hek.l(DatabaseColumn.class, model.getDatabase());
                        readColumnProperties(model, resultSet, column);
                        dbColumn = column;
                    } else if (tableType.equals("VIEW")) {
                        dbColumn = hek.l(DatabaseViewColumn.class, model.getDatabase());
                    } else {
                        continue;
                    }

                    List<AbstractDatabaseColumn> columns = allColumns.get(tableName);
                    if (columns == null) {
                        columns = new ArrayList<>();
                        allColumns.put(tableName, columns);
                    }
                    columns.add(dbColumn);

                    dbColumn.setName(
                        DatabaseUtils.getDBElementNameFromConnection(resultSet.getString("COLUMN_NAME"))
                    );
                    // getInt returns 0 for SQL NULL, so a column without size or decimal digits
                    // passes 0 to createSQLType.
                    int dataType = resultSet.getInt("DATA_TYPE");
                    int columnSize = resultSet.getInt("COLUMN_SIZE");
                    int decimalDigits = resultSet.getInt("DECIMAL_DIGITS");
                    String sqlTypeName = DatabaseUtils.createSQLType(dataType, columnSize, decimalDigits);
                    DatabaseColumnTypeSQL sqlType = new DatabaseColumnTypeSQL(sqlTypeName);
                    dbColumn.setType(sqlType);

                    // A custom type row overrides the plain SQL type. OPTIONS_LIST points at a
                    // class named by NAME in the model's Java package; CODE needs no name; any
                    // other enum value throws UnexpectedTypeException. A TYPE string that names no
                    // constant makes valueOf throw IllegalArgumentException.
                    String customTypeStr = resultSet.getString("TYPE");
                    if (customTypeStr != null) {
                        DatabaseColumnTypeEnum customType = DatabaseColumnTypeEnum.valueOf(customTypeStr);
                        IDatabaseColumnType type;
                        switch (customType) {
                            case OPTIONS_LIST:
                                IReference optionsListRef = new ClassReference(
                                    model.getJavaPackageName(),
                                    resultSet.getString("NAME")
                                );
                                type = new DatabaseColumnTypeOptionsList(optionsListRef);
                                break;
                            case CODE:
                                type = new DatabaseColumnTypeCode();
                                break;
                            default:
                                throw new UnexpectedTypeException("Unsupported column type: " + customType.toString());
                        }
                        dbColumn.setType(type);
                    }
                }
            }
        }
        return allColumns;
    }

    private static void readColumnProperties(Model model, ResultSet resultSet, DatabaseColumn dbColumn) throws SQLException {
        // Only columnNoNulls marks the column NOT NULL; columnNullableUnknown is treated as
        // nullable.
        dbColumn.setNotNull(resultSet.getShort("NULLABLE") == DatabaseMetaData.columnNoNulls);
        String defaultVal = resultSet.getString("COLUMN_DEF");
        if (defaultVal != null) {
            // The default text is normalized for the JDBC data type; a null default leaves the
            // column's default value unset.
            defaultVal = DatabaseUtils.formatValue(defaultVal, resultSet.getInt("DATA_TYPE"));
            dbColumn.setDefaultValue(defaultVal);
        }
        dbColumn.setAutoIncrement(resultSet.getBoolean("IS_AUTOINCREMENT"));

        // wasNull must directly follow getBoolean because it reports on the last column read. A
        // NULL IS_UNIQUE means no index row matched, and then the index and unique flags are not
        // touched; otherwise the column is indexed, and unique when any of its indexes is.
        boolean unique = resultSet.getBoolean("IS_UNIQUE");
        if (!resultSet.wasNull()) {
            dbColumn.setIndex(true);
            dbColumn.setUnique(unique);
        }

        // A non-null PKTABLE_NAME means the column has a foreign key; the reference is built from
        // the model's package and the normalized referenced table and column names.
        String referencedTableName = resultSet.getString("PKTABLE_NAME");
        if (referencedTableName != null) {
            referencedTableName = DatabaseUtils.getDBElementNameFromConnection(referencedTableName);
            String referencedColumnName = DatabaseUtils.getDBElementNameFromConnection(
                resultSet.getString("PKCOLUMN_NAME")
            );
            IReference reference = new ItemReference(
                model.getJavaPackageName(),
                referencedTableName,
                referencedColumnName
            );
            dbColumn.setForeignKey(reference);
        }
    }

    /**
     * AL content is brought up to date first because deserialize reads the AL tables, and dangling
     * references can only be pruned once the tree matches the database.
     */
    @Override
    public void initializeDatabaseIfExists(Model model) throws SQLException {
        if (DatabaseUtils.isDatabaseExists(model)) {
            updateALContent(model);
            deserialize(model, model.getDatabase());
            removeDanglingReferences(model);
        }
    }

    private static void removeDanglingReferences(Model model) {
        MireMexDatabase database = model.getDatabase();
        List<ImportSettings> existingImportSettings = database.getImportSettings();
        if (!existingImportSettings.isEmpty()) {
            // Import settings survive only when their table reference names a regular table
            // exactly, compared with equals; views do not count here. The setter runs only when at
            // least one entry was dropped.
            List<ImportSettings> filteredImportSettings = existingImportSettings.stream()
                    .filter(settings -> database.getTables().stream()
                            .anyMatch(table -> table.getName().equals(settings.getTableReference().getElementName()))
                    )
                    .collect(Collectors.toList());
            if (filteredImportSettings.size() != existingImportSettings.size()) {
                //reference to table was removed in database
                model.getDatabase().setImportSettings(filteredImportSettings);
            }
        }

        List<IReference<AbstractDatabaseTable>> existingReferences = database.getExportedTablesReferences();
        if (!existingReferences.isEmpty()) {
            // Exported references are checked against getAbstractDatabaseTables rather than
            // getTables, with the same exact name comparison.
            List<IReference<AbstractDatabaseTable>> filteredReferences = existingReferences.stream().filter(reference ->
                database.getAbstractDatabaseTables().stream()
                    .anyMatch(table -> table.getName().equals(reference.getElementName()))
            ).collect(Collectors.toList());
            if (filteredReferences.size() != existingReferences.size()) {
                //reference to a table was removed in database
                model.getDatabase().setExportedTablesReferences(filteredReferences);
            }
        }
    }

    /**
     * Skips models without database files, so no connection is opened just to shut it down.
     */
    public void shutdownIfExists(Model model) throws SQLException {
        if (DatabaseUtils.isDatabaseExists(model)) {
            shutdownDatabase(model);
        }
    }

    @Override
    public void copyDatabaseFiles(Model model, String sourceFolder) {
        String path = model.getModelFolder() + "/" + "database";
        File databaseFolder = new File(path);

        // Copies only when the model folder already has a database directory. An IOException is
        // logged, not propagated.
        if (databaseFolder.exists() && databaseFolder.isDirectory()) {
            try {
                FileUtils.copyFolderToFolder(
                    new File(sourceFolder),
                    new File(model.getModelFolder()),
                    "database"
                );
            } catch (IOException e) {
                ErrorHandlingUtils.log(MireMexCorePlugin.getDefault(), e);
            }
        }
    }

    /**
     * Exclusion from build overrides everything else. Otherwise the database counts as used when
     * its files exist or logging is on; for example, no files but logging enabled gives true.
     */
    @Override
    public boolean isDatabaseUsed(Model model) {
        MireMexDatabase database = model.getDatabase();
        if (database.isExcludeFromBuild()) {
            return false;
        }
        if (!DatabaseUtils.isDatabaseExists(model) && !database.isLogging()) {
            return false;
        }
        return true;
    }

    /**
     * Foreign keys are created here, unlike in createElements; all statements go through one
     * transactional batch.
     */
    public void createTable(Model model, DatabaseTable table) throws SQLException {
        List<String> statements = buildCreateTableStatements(model, table, true);
        executeStatements(model, statements);
    }

    @Override
    public void deleteTable(DatabaseTable table) throws SQLException {
        List<String> statements = buildDropTableStatements(table);
        executeStatements(table.getModel(), statements);
    }

    /**
     * With nullID false the caller must bind the ID value to parameter 1; with true the statement
     * has no parameters. Example: tableName orders, IDColumnName id and nullID false prepare
     * DELETE FROM orders WHERE id = ?.
     */
    public static PreparedStatement createDeleteRowStatement(Connection connection, String tableName, String IDColumnName, boolean nullID) throws SQLException {
        String query = String.format(nullID ? DELETE_NULL_ROW_SQL : DELETE_ROW_SQL, tableName, IDColumnName);
        return connection.prepareStatement(query);
    }

    /**
     * The engine rename and the matching AL_CUSTOM_TYPE and AL_TABLES updates run in one
     * transaction.
     */
    @Override
    public void setTableName(DatabaseTable table, String newName) throws SQLException {
        List<String> statements = buildRenameTableStatements(table, newName);
        executeStatements(table.getModel(), statements);
    }

    /**
     * Runs as a single statement outside a transaction; whether it inserts or updates the AL row
     * depends on a lookup made while the statement is built.
     */
    @Override
    public void setTableDescription(AbstractDatabaseTable<?> table, String description) throws SQLException {
        String statement = buildTableDescriptionSql(table, description);
        executeStatement(table.getModel(), statement);
    }

    @Override
    public void setTableGroup(AbstractDatabaseTable<?> table, DatabaseGroup group) throws SQLException {
        String statement = buildTableGroupSql(table, group);
        executeStatement(table.getModel(), statement);
    }

    /**
     * -1 is outside any valid position, so buildInsertColumnStatements passes no next column and
     * the column is appended.
     */
    @Override
    public void createColumn(DatabaseTable table, DatabaseColumn column) throws SQLException {
        createColumn(table, column, -1);
    }

    @Override
    public void createColumn(DatabaseTable table, DatabaseColumn column, int index) throws SQLException {
        List<String> statements = buildInsertColumnStatements(table, column, index);
        executeStatements(table.getModel(), statements);
    }

    @Override
    public void deleteColumn(DatabaseTable table, DatabaseColumn column) throws SQLException {
        List<String> statements = buildDropColumnStatements(table, column);
        executeStatements(table.getModel(), statements);
    }

    /**
     * The column's parent must be a DatabaseTable, and the cast fails for view columns. The
     * AL_CUSTOM_TYPE row is renamed in the same batch.
     */
    @Override
    public void setColumnName(DatabaseColumn column, String newName) throws SQLException {
        List<String> statements = buildColumnRenameStatements((DatabaseTable) column.getParent(), column, newName);
        executeStatements(column.getModel(), statements);
    }

    @Override
    public void setColumnType(DatabaseColumn column, IDatabaseColumnType newType) throws SQLException {
        List<String> statements = buildColumnTypeStatements((DatabaseTable) column.getParent(), column, newType);
        executeStatements(column.getModel(), statements);
    }

    /**
     * The current SQL type is passed so the builder can format the new default for it.
     */
    @Override
    public void setColumnDefaultValue(DatabaseColumn column, String newValue) throws SQLException {
        String statement = DatabaseSQLBuilder.buildSetColumnDefaultValue(
            ((DatabaseTable) column.getParent()).getName(),
            column.getName(),
            column.getType().getSQLType(),
            newValue
        );
        executeStatement(column.getModel(), statement);
    }

    @Override
    public void setColumnNotNull(DatabaseColumn column, boolean newValue) throws SQLException {
        List<String> statements = buildColumnNotNullStatements((DatabaseTable) column.getParent(), column, newValue);
        executeStatements(column.getModel(), statements);
    }

    /**
     * Assumes the count query returns one row; next() is called only to move onto it.
     */
    @Override
    public int getNullValuesCount(DatabaseColumn column) throws SQLException {
        String query = DatabaseSQLBuilder.buildGetNullValuesCount(
            ((DatabaseTable) column.getParent()).getName(),
            column.getName()
        );
        Connection connection = getConnection(column.getModel());
        try (Statement statement = connection.createStatement()) {
            try (ResultSet resultSet = statement.executeQuery(query)) {
                resultSet.next();
                return resultSet.getInt(1);
            }
        }
    }

    @Override
    public int getNotNullValuesCount(DatabaseColumn column) throws SQLException {
        String query = DatabaseSQLBuilder.buildGetNotNullValuesCount(
            ((DatabaseTable) column.getParent()).getName(),
            column.getName()
        );
        Connection connection = getConnection(column.getModel());
        try (Statement statement = connection.createStatement()) {
            try (ResultSet resultSet = statement.executeQuery(query)) {
                resultSet.next();
                return resultSet.getInt(1);
            }
        }
    }

    @Override
    public int getRowCount(DatabaseColumn column) throws SQLException {
        String tableName = ((DatabaseTable) column.getParent()).getName();
        return queryRowCount(column.getModel(), tableName);
    }

    /**
     * Incoming foreign keys are captured before the move, which drops and re-creates the column,
     * and are added again afterwards with new constraint names. That happens in a second batch, so
     * a failure there leaves the move already committed.
     */
    @Override
    public void changeColumnsSequence(DatabaseColumn column, int index) throws SQLException {
        Map<Pair<String, String>, Pair<String, String>> existingReferences = getIncommingForeignKeyReferences(column);
        List<String> statements = buildMoveColumnStatements((DatabaseTable) column.getParent(), column, index);
        executeStatements(column.getModel(), statements);
        statements = buildRestoreForeignKeysStatements(column.getModel(), existingReferences);
        executeStatements(column.getModel(), statements);
    }

    @Override
    public void setColumnUnique(DatabaseColumn column, boolean newValue) throws SQLException {
        List<String> statements = buildColumnUniqueStatements((DatabaseTable) column.getParent(), column, newValue);
        executeStatements(column.getModel(), statements);
    }

    /**
     * Setting unique adds one constraint with a generated name. Clearing it drops the unique
     * constraint the lookup finds; when there is none, it drops the indexes found with false as
     * the isUnique filter.
     */
    private List<String> buildColumnUniqueStatements(DatabaseTable table, DatabaseColumn column, boolean newValue) throws SQLException {
        List<String> statements = new LinkedList<>();
        if (newValue) {
            statements.add(buildAddUniqueSql(table, column));
            return statements;
        } else {
            String dropUniqueSql = buildDropUniqueSql(table, column);
            if (dropUniqueSql != null) {
                statements.add(dropUniqueSql);
                return statements;
            } else {
                //no unique constraint found, drop the column indexes instead
                statements.addAll(buildDropIndexStatements(table, column, false));
                return statements;
            }
        }
    }

    /**
     * Creating adds one index with a generated name; removing drops every index found with a null
     * isUnique filter, in one batch.
     */
    @Override
    public void setColumnIndexed(DatabaseColumn column, boolean newValue) throws SQLException {
        DatabaseTable table = (DatabaseTable) column.getParent();
        if (newValue) {
            String statement = buildCreateIndexSql(table, column);
            executeStatement(column.getModel(), statement);
        } else {
            List<String> statements = buildDropIndexStatements(table, column, null);
            executeStatements(column.getModel(), statements);
        }
    }

    /**
     * Any existing foreign key is dropped first; a null newValue leaves the column without one.
     */
    @Override
    public void setColumnForeignKey(DatabaseColumn column, IReference<DatabaseColumn> newValue) throws SQLException {
        List<String> statements = buildColumnForeignKeyStatements((DatabaseTable) column.getParent(), column, newValue);
        executeStatements(column.getModel(), statements);
    }

    @Override
    public void setCustomTypeName(DatabaseColumn column, String newName) throws SQLException {
        String statement = DatabaseSQLBuilder.buildSetCustomTypeName(
            ((DatabaseTable) column.getParent()).getName(),
            column.getName(),
            newName
        );
        executeStatement(column.getModel(), statement);
    }

    @Override
    public boolean canCastValues(DatabaseColumn column, IDatabaseColumnType newType) throws SQLException {
        String statement = DatabaseSQLBuilder.buildCanCastValues(
            ((DatabaseTable) column.getParent()).getName(),
            column.getName(),
            newType.getSQLType()
        );
        // The probe runs outside a transaction. Only data and syntax exceptions mean the values
        // cannot be cast; other SQLExceptions reach the caller.
        try {
            executeStatement(column.getModel(), statement);
        } catch (SQLDataException | SQLSyntaxErrorException e) {
            return false;
        }

        if (newType instanceof DatabaseColumnTypeOptionsList) {
            // check values validity (values that can be cast may not be a valid options)
            if (!valuesFitOptions(column, (DatabaseColumnTypeOptionsList) newType)) {
                return false;
            }
        }

        return true;
    }

    /**
     * The option list reference must resolve to an OptionsList. Each distinct stored value is
     * compared exactly with the option names, nulls are skipped, and the first mismatch returns
     * false. Example: options LOW and HIGH with stored values LOW, null and MEDIUM return false at
     * MEDIUM.
     */
    private boolean valuesFitOptions(DatabaseColumn column, DatabaseColumnTypeOptionsList newType) throws SQLException {
        DatabaseTable table = (DatabaseTable) column.getParent();
        OptionsList list = (OptionsList) newType.getOptionListRef().getElement();
        List<Option> options = list.getOptions();

        Set<String> optionNames = new HashSet<>();
        for (Option option : options) {
            optionNames.add(option.getName());
        }

        String statement = DatabaseSQLBuilder.buildGetUniqueValues(table.getName(), column.getName());
        try (
            Statement stmnt = getConnection(column.getModel()).createStatement();
            ResultSet resultSet = stmnt.executeQuery(statement);
        ) {
            while (resultSet.next()) {
                String value = resultSet.getString(1);
                if (value == null) {
                    continue;
                }
                if (!optionNames.contains(value)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Each Pair in whereClauseColumns goes to the builder as a column and value restricting the
     * updated rows, the way buildColumnRenameStatements uses them.
     */
    @Override
    public void updateColumnValues(DatabaseColumn column, String newValue, Pair<String, String>... whereClauseColumns) throws SQLException {
        String statement = DatabaseSQLBuilder.buildUpdateTable(
            ((DatabaseTable) column.getParent()).getName(),
            column.getName(),
            newValue,
            whereClauseColumns
        );
        executeStatement(column.getModel(), statement);
    }

    @Override
    public boolean isPrimaryKey(DatabaseColumn column) throws SQLException {
        // True when the constraint lookup finds a PRIMARY KEY constraint on this column.
        List<String> primaryKeyColumns = getColumnConstraintNames((DatabaseTable) column.getParent(), column, "PRIMARY KEY");
        return !primaryKeyColumns.isEmpty();
    }

    @Override
    public void createElements(Model model, Collection<? extends IDatabaseElement> elements) throws SQLException {
        List<DatabaseTable> tables = new LinkedList<>();
        List<DatabaseView> views = new LinkedList<>();
        List<DatabaseGroup> groups = new LinkedList<>();
        // An element that is not a table, view or group throws IllegalArgumentException before any
        // SQL runs.
        for (IDatabaseElement element : elements) {
            if (element instanceof DatabaseTable) {
                tables.add((DatabaseTable) element);
            } else if (element instanceof DatabaseView) {
                views.add((DatabaseView) element);
            } else if (element instanceof DatabaseGroup) {
                groups.add((DatabaseGroup) element);
            } else {
                throw new IllegalArgumentException();
            }
        }
        if (tables.isEmpty() && views.isEmpty() && groups.isEmpty()) {
            return;
        }
        // Groups come first, then tables, then views, so tables can name their group and views
        // follow the tables they may select from. Each element runs on its own, so a failure
        // leaves earlier elements created; the property updater is notified after each success.
        for (DatabaseGroup group : groups) {
            createGroup(model, group);
            DatabasePropertyUpdater.updateDatabaseProperties(model.getDatabase(), "Child added", group);
        }
        for (DatabaseTable table : tables) {
            // Foreign keys are left out here, unlike in createTable; indexes and custom types are
            // still created.
            List<String> statements = DatabaseManager.buildCreateTableStatements(model, table, false);
            executeStatements(model, statements);
            DatabasePropertyUpdater.updateDatabaseProperties(model.getDatabase(), "Child added", table);
        }
        for (DatabaseView view : views) {
            createView(model, view);
            DatabasePropertyUpdater.updateDatabaseProperties(model.getDatabase(), "Child added", view);
        }
    }

    @Override
    public void deleteElements(Collection<? extends IDatabaseElement> elements) throws SQLException {
        List<DatabaseTable> tables = new LinkedList<>();
        List<DatabaseView> views = new LinkedList<>();
        List<DatabaseGroup> groups = new LinkedList<>();
        Model model = null;
        for (IDatabaseElement element : elements) {
            if (element instanceof DatabaseTable) {
                tables.add((DatabaseTable) element);
            } else if (element instanceof DatabaseView) {
                views.add((DatabaseView) element);
            } else if (element instanceof DatabaseGroup) {
                groups.add((DatabaseGroup) element);
            } else {
                throw new IllegalArgumentException();
            }
            // All elements must belong to the same model, compared by identity, or
            // IllegalArgumentException is thrown before anything is deleted. An empty collection
            // leaves model null and returns.
            Model elementModel = ((AbstractModelElement) element).getModel();
            if (model == null) {
                model = elementModel;
            } else if (model != elementModel) {
                throw new IllegalArgumentException();
            }
        }
        if (model == null) {
            return;
        }

        // Views are dropped first and groups last, the reverse of the order in createElements.
        for (DatabaseView view : views) {
            deleteView(view);
            DatabasePropertyUpdater.updateDatabaseProperties(view.getParent(), "Child removed", view);
        }
        for (DatabaseTable table : tables) {
            deleteTable(table);
            DatabasePropertyUpdater.updateDatabaseProperties(table.getParent(), "Child removed", table);
        }
        for (DatabaseGroup group : groups) {
            deleteGroup(group);
            DatabasePropertyUpdater.updateDatabaseProperties(group.getParent(), "Child removed", group);
        }
    }

    /**
     * Drops the AL view and AL table rows and then the view itself with IF EXISTS, so an invalid
     * view that the engine lacks can still be deleted.
     */
    @Override
    public void deleteView(DatabaseView view) throws SQLException {
        List<String> statements = buildDropViewStatements(view, true);
        executeStatements(view.getModel(), statements);
    }

    public void createView(Model model, DatabaseView view) throws SQLException {

        String createViewStatement = DatabaseSQLBuilder.buildCreateView(view.getName(), view.getDefinition());
        Connection connection = getConnection(model);
        try (Statement statement = connection.createStatement()) {
            // The three statements share one transaction. A failing CREATE VIEW is caught and only
            // sets valid to false, so the AL rows are still written and the view is kept as
            // invalid; failures of the AL inserts are rethrown through sneakyThrow.
            DatabaseUtils.executeInTransaction(connection, tmp -> {
                try {
                    boolean valid = true;
                    try {
                        statement.execute(createViewStatement);
                    } catch (SQLException e) {
                        valid = false;
                    }

                    statement.execute(DatabaseSQLBuilder.buildCreateALTable(
                        view.getName(),
                        view.getGroup() == null ? null : view.getGroup().getName(),
                        view.getDescription()
                    ));

                    statement.execute(DatabaseSQLBuilder.buildCreateALView(
                        view.getName(),
                        view.getDefinition(),
                        valid
                    ));
                } catch (SQLException e) {
                    throw sneakyThrow(e);
                }
            });
        }
    }

    @Override
    public void setViewDefinition(DatabaseView view, String newDefinition) throws SQLException {
        List<String> dropViewStatements = buildDropViewStatements(view, true);
        String createViewStatement = DatabaseSQLBuilder.buildCreateView(view.getName(), newDefinition);

        Connection connection = getConnection(view.getModel());
        try (Statement statement = connection.createStatement()){
            DatabaseUtils.executeInTransaction(connection, tmp -> {
                try {
                    boolean valid = true;
                    try {
                        // The drop and the re-create both sit in the inner try, so a failure in
                        // either records valid false instead of aborting. The drop batch also
                        // deletes the AL rows, which the inserts below write again with
                        // newDefinition.
                        for (String dropViewStatement : dropViewStatements) {
                            statement.addBatch(dropViewStatement);
                        }
                        statement.executeBatch();
                        statement.execute(createViewStatement);
                    } catch (SQLException e) {
                        valid = false;
                    }
                    statement.execute(DatabaseSQLBuilder.buildCreateALTable(
                        view.getName(),
                        view.getGroup() == null ? null : view.getGroup().getName(),
                        view.getDescription()
                    ));
                    statement.execute(DatabaseSQLBuilder.buildCreateALView(
                        view.getName(),
                        newDefinition,
                        valid
                    ));
                } catch (SQLException e) {
                    throw sneakyThrow(e);
                }
            });
        }
    }

    @Override
    public void setViewName(DatabaseView view, String newName) throws SQLException {
        List<String> statements = buildRenameViewStatements(view, newName);
        executeStatements(view.getModel(), statements);
    }

    /**
     * Group changes are single AL metadata statements, run without a transaction.
     */
    @Override
    public void createGroup(Model model, DatabaseGroup group) throws SQLException {
        executeStatement(model, DatabaseSQLBuilder.buildCreateALGroup(group.getName(), group.getDescription()));
    }

    @Override
    public void deleteGroup(DatabaseGroup group) throws SQLException {
        String statement = DatabaseSQLBuilder.buidlDeleteALGroup(group.getName());
        executeStatement(group.getModel(), statement);
    }

    @Override
    public void setGroupName(DatabaseGroup group, String newName) throws SQLException {
        String statement = DatabaseSQLBuilder.buildSetALGroupName(group.getName(), newName);
        executeStatement(group.getModel(), statement);
    }

    @Override
    public void setGroupDescription(DatabaseGroup group, String newDescription) throws SQLException {
        String statement = DatabaseSQLBuilder.buildSetALGroupDescription(group.getName(), newDescription);
        executeStatement(group.getModel(), statement);
    }

    @Override
    public boolean containNonUniqueValues(DatabaseColumn column) throws SQLException {
        String tableName = ((DatabaseTable) column.getParent()).getName();
        String columnName = column.getName();
        String query = DatabaseSQLBuilder.buildGetNonUniqueValues(tableName, columnName);
        try (
            Statement statement = getConnection(column.getModel()).createStatement();
            ResultSet resultSet = statement.executeQuery(query);
        ) {
            // True as soon as the duplicate-values query returns any row; the rows themselves are
            // not read.
            return resultSet.next();
        }
    }

    @Override
    public Map<Pair<String, String>, Pair<String, String>> getIncommingForeignKeyReferences(
        Model model,
        Collection<? extends IDatabaseElement> tablesOrGroups
    ) throws SQLException {
        Set<DatabaseTable> allTables = new LinkedHashSet<>();
        Set<String> allTableNames = new LinkedHashSet<>();
        // Collects the selected tables, given directly or through a group's tables; elements of
        // any other type are ignored.
        for (IDatabaseElement element : tablesOrGroups) {
            if (element instanceof DatabaseTable) {
                DatabaseTable table = (DatabaseTable) element;
                allTables.add(table);
                allTableNames.add(table.getName());
            } else if (element instanceof DatabaseGroup) {
                for (DatabaseTable table : ((DatabaseGroup) element).getTables()) {
                    allTables.add(table);
                    allTableNames.add(table.getName());
                }
            }
        }

        Map<Pair<String, String>, Pair<String, String>> fkReferences = getForeignKeyReferences(model);
        // Inverts the source-to-target map so that each referenced column maps to every column
        // pointing at it.
        Map<Pair<String, String>, Set<Pair<String, String>>> reverseReferencesMapping = new LinkedHashMap<>();
        for (Map.Entry<Pair<String, String>, Pair<String, String>> reference : fkReferences.entrySet()) {
            Pair<String, String> from = reference.getKey();
            Pair<String, String> to = reference.getValue();
            Set<Pair<String, String>> mapFrom = reverseReferencesMapping.get(to);
            if (mapFrom == null) {
                mapFrom = new LinkedHashSet<>();
                reverseReferencesMapping.put(to, mapFrom);
            }
            mapFrom.add(from);
        }

        Map<Pair<String, String>, Pair<String, String>> outGoingReferences = new LinkedHashMap<>();
        // Keeps only references from tables outside the selection, keyed from source to target.
        // Example: with the selection orders and items, where items.order_id and invoices.order_id
        // both reference orders.id, only invoices.order_id to orders.id is returned. Keys compare
        // exactly, and the loaded names are lower-cased.
        for (DatabaseTable table : allTables) {
            String tableName = table.getName();
            for (DatabaseColumn column : table.getColumns()) {
                String columnName = column.getName();
                Pair<String, String> to = new Pair<>(tableName, columnName);
                Set<Pair<String, String>> from = reverseReferencesMapping.get(to);
                if (from != null) {
                    for (Pair<String, String> reference : from) {
                        if (!allTableNames.contains(reference.getFirst())) {
                            outGoingReferences.put(reference, to);
                        }
                    }
                }
            }
        }
        return outGoingReferences;
    }

    @Override
    public Map<Pair<String, String>, Pair<String, String>> getIncommingForeignKeyReferences(DatabaseColumn column) throws SQLException {
        Map<Pair<String, String>, Pair<String, String>> result = new LinkedHashMap<>();

        String tableName = ((DatabaseTable) column.getParent()).getName();
        String columnName = column.getName();
        Pair<String, String> to = new Pair<>(tableName, columnName);

        // Names are upper-cased for the query and the returned names lower-cased; the target pair
        // keeps the column's names as they are.
        String query = DatabaseSQLBuilder.buildGetFKReferences(tableName.toUpperCase(), columnName.toUpperCase());
        try (
            Statement statement = getConnection(column.getModel()).createStatement();
            ResultSet resultSet = statement.executeQuery(query);
        ) {
            while (resultSet.next()) {
                String fromTable = resultSet.getString(1).toLowerCase();
                String fromColumn = resultSet.getString(2).toLowerCase();
                Pair<String, String> reference = new Pair<>(fromTable, fromColumn);
                result.put(reference, to);

            }
        }

        return result;
    }

    @Override
    public Map<Pair<String, String>, Pair<String, String>> getIncommingForeignKeyReferences(DatabaseTable table) throws SQLException {
        Map<Pair<String, String>, Pair<String, String>> result = new LinkedHashMap<>();

        String tableName = table.getName();

        // Result columns are the referenced column, then the referencing table and column; every
        // row's target uses this table's name unchanged.
        String query = DatabaseSQLBuilder.buildGetFKReferences(tableName.toUpperCase());
        try (
            Statement statement = getConnection(table.getModel()).createStatement();
            ResultSet resultSet = statement.executeQuery(query);
        ) {
            while (resultSet.next()) {
                String columnName = resultSet.getString(1).toLowerCase();
                String fromTable = resultSet.getString(2).toLowerCase();
                String fromColumn = resultSet.getString(3).toLowerCase();
                Pair<String, String> to = new Pair<>(tableName, columnName);
                Pair<String, String> reference = new Pair<>(fromTable, fromColumn);
                result.put(reference, to);
            }
        }

        return result;
    }

    @Override
    public Map<Pair<String, String>, Pair<String, String>> getForeignKeyReferences(Model model) throws SQLException {
        Map<Pair<String, String>, Pair<String, String>> result = new LinkedHashMap<>();

        String query = DatabaseSQLBuilder.buildGetAllFKReferences();
        try (
            Statement statement = getConnection(model).createStatement();
            ResultSet resultSet = statement.executeQuery(query);
        ) {
            // Columns arrive as target table, target column, source table, source column, all
            // lower-cased. The map is keyed by source, so a source column with several foreign
            // keys keeps only its last row.
            while (resultSet.next()) {
                String toTable = resultSet.getString(1).toLowerCase();
                String toColumn = resultSet.getString(2).toLowerCase();
                String fromTable = resultSet.getString(3).toLowerCase();
                String fromColumn = resultSet.getString(4).toLowerCase();

                Pair<String, String> to = new Pair<>(toTable, toColumn);
                Pair<String, String> from = new Pair<>(fromTable, fromColumn);
                result.put(from, to);
            }
        }

        return result;
    }


    @Override
    public Map<String, List<Pair<String, String>>> getIncommingViewReferences(
        Model model,
        Collection<? extends IDatabaseElement> tablesOrGroups
    ) throws SQLException {
        Set<AbstractDatabaseTable> allTables = new LinkedHashSet<>();
        Set<String> allTableNames = new LinkedHashSet<>();
        // Unlike the foreign key variant, views take part: views passed directly and a group's
        // views join the selection.
        for (IDatabaseElement element : tablesOrGroups) {
            if (element instanceof AbstractDatabaseTable) {
                AbstractDatabaseTable table = (AbstractDatabaseTable) element;
                allTables.add(table);
                allTableNames.add(table.getName());
            } else if (element instanceof DatabaseGroup) {
                DatabaseGroup group = (DatabaseGroup) element;
                for (AbstractDatabaseTable table : group.getTables()) {
                    allTables.add(table);
                    allTableNames.add(table.getName());
                }
                for (AbstractDatabaseTable table : group.getViews()) {
                    allTables.add(table);
                    allTableNames.add(table.getName());
                }
            }
        }

        Map<String, List<Pair<String, String>>> viewReferences = getViewReferences(model);
        Map<Pair<String, String>, Set<String>> reverseReferencesMapping = new LinkedHashMap<>();
        for (Map.Entry<String, List<Pair<String, String>>> reference : viewReferences.entrySet()) {
            String from = reference.getKey();
            for (Pair<String, String> to : reference.getValue()) {
                Set<String> mapFrom = reverseReferencesMapping.get(to);
                if (mapFrom == null) {
                    mapFrom = new LinkedHashSet<>();
                    reverseReferencesMapping.put(to, mapFrom);
                }
                mapFrom.add(from);
            }
        }

        // Groups the selected columns by referencing view and keeps only views outside the
        // selection; a view that references three selected columns gets a list of three pairs.
        Map<String, List<Pair<String, String>>> outGoingReferences = new LinkedHashMap<>();
        for (AbstractDatabaseTable table : allTables) {
            String tableName = table.getName();
            for (AbstractDatabaseColumn column : table.getColumns()) {
                String columnName = column.getName();
                Pair<String, String> to = new Pair<>(tableName, columnName);
                Set<String> from = reverseReferencesMapping.get(to);
                if (from != null) {
                    for (String reference : from) {
                        if (!allTableNames.contains(reference)) {
                            List<Pair<String, String>> referenceList = outGoingReferences.get(reference);
                            if (referenceList == null) {
                                referenceList = new LinkedList<>();
                                outGoingReferences.put(reference, referenceList);
                            }
                            referenceList.add(to);
                        }
                    }
                }
            }
        }
        return outGoingReferences;
    }

    @Override
    public Map<String, List<Pair<String, String>>> getIncommingViewReferences(DatabaseColumn column) throws SQLException {
        Map<String, List<Pair<String, String>>> result = new LinkedHashMap<>();

        String tableName = ((DatabaseTable) column.getParent()).getName();
        String columnName = column.getName();

        String query = DatabaseSQLBuilder
            .buildGetViewReferences(tableName.toUpperCase(), columnName.toUpperCase());
        try (
            Statement statement = getConnection(column.getModel()).createStatement();
            ResultSet resultSet = statement.executeQuery(query);
        ) {
            // Row layout: view name, referenced table, referenced column, all lower-cased and
            // grouped per view in row order.
            while (resultSet.next()) {
                String viewName = resultSet.getString(1).toLowerCase();
                String refTableName = resultSet.getString(2).toLowerCase();
                String refColumnName = resultSet.getString(3).toLowerCase();
                Pair<String, String> reference = new Pair<>(refTableName, refColumnName);

                List<Pair<String, String>> list = result.get(viewName);
                if (list == null) {
                    list = new LinkedList<>();
                    result.put(viewName, list);
                }
                list.add(reference);
            }
        }

        return result;
    }

    @Override
    public Map<String, List<Pair<String, String>>> getIncommingViewReferences(DatabaseTable table) throws SQLException {
        Map<String, List<Pair<String, String>>> result = new LinkedHashMap<>();

        String tableName = table.getName();

        String query = DatabaseSQLBuilder.buildGetViewReferences(tableName.toUpperCase());
        try (
            Statement statement = getConnection(table.getModel()).createStatement();
            ResultSet resultSet = statement.executeQuery(query);
        ) {
            // Same layout as the column variant, here matched on the upper-cased table name alone.
            while (resultSet.next()) {
                String viewName = resultSet.getString(1).toLowerCase();
                String refTableName = resultSet.getString(2).toLowerCase();
                String refColumnName = resultSet.getString(3).toLowerCase();
                Pair<String, String> reference = new Pair<>(refTableName, refColumnName);

                List<Pair<String, String>> list = result.get(viewName);
                if (list == null) {
                    list = new LinkedList<>();
                    result.put(viewName, list);
                }
                list.add(reference);
            }
        }

        return result;
    }

    public Map<String, List<Pair<String, String>>> getViewReferences(Model model) throws SQLException {
        Map<String, List<Pair<String, String>>> result = new LinkedHashMap<>();

        String query = DatabaseSQLBuilder.buildGetAllViewReferences();
        try (
            Statement statement = getConnection(model).createStatement();
            ResultSet resultSet = statement.executeQuery(query);
        ) {
            // Reads every view-to-column reference in the database; the selection-based overload
            // inverts this map.
            while (resultSet.next()) {
                String viewName = resultSet.getString(1).toLowerCase();
                String refTableName = resultSet.getString(2).toLowerCase();
                String refColumnName = resultSet.getString(3).toLowerCase();
                Pair<String, String> reference = new Pair<>(refTableName, refColumnName);

                List<Pair<String, String>> list = result.get(viewName);
                if (list == null) {
                    list = new LinkedList<>();
                    result.put(viewName, list);
                }
                list.add(reference);
            }
        }

        return result;
    }


    @Override
    public void restoreForeignKeys(Model model, Map<Pair<String, String>, Pair<String, String>> references) throws SQLException {
        if (references.isEmpty()) {
            return;
        }
        // Each source-to-target entry becomes a new constraint with a freshly generated name, all
        // in one batch.
        List<String> statements = buildRestoreForeignKeysStatements(model, references);
        executeStatements(model, statements);
    }

    private static List<String> buildRestoreForeignKeysStatements(
        Model model,
        Map<Pair<String, String>, Pair<String, String>> references
    ) {
        if (references.isEmpty()) return Collections.emptyList();
        List<String> statements = new LinkedList<>();
        for (Map.Entry<Pair<String, String>, Pair<String, String>> reference : references.entrySet()) {
            Pair<String, String> from = reference.getKey();
            Pair<String, String> to = reference.getValue();
            String statement = buildForeignKeySql(
                from.getFirst(),
                from.getSecond(),
                to.getFirst(),
                to.getSecond()
            );
            statements.add(statement);
        }
        return statements;
    }

    @Override
    public void restoreViews(Model model, Collection<String> viewNames) throws SQLException {
        if (!DatabaseUtils.isDatabaseExists(model)) {
            //if database does not exist yet, no need to create it
            return;
        }
        ModelDatabase.restoreUsersViews(
            getConnection(model),
            viewNames
        );
    }

    @Override
    public void restoreViews(Model model) throws SQLException {
        if (!DatabaseUtils.isDatabaseExists(model)) {
            //if database does not exist yet, no need to create it
            return;
        }
        ModelDatabase.restoreUsersViews(
            getConnection(model)
        );
    }

    @Override
    public Set<String> selectNotIn(DatabaseColumn column, String otherTableName, String otherColumnName) throws SQLException {
        // A LinkedHashSet keeps each returned value once, in the order of its first row.
        Set<String> result = new LinkedHashSet<>();

        DatabaseTable table = (DatabaseTable) column.getParent();
        String query = DatabaseSQLBuilder.buildSelectNotIn(table.getName(), column.getName(), otherTableName, otherColumnName);
        try (
            Statement statement = getConnection(table.getModel()).createStatement();
            ResultSet resultSet = statement.executeQuery(query);
        ) {
            while (resultSet.next()) {
                String value = resultSet.getString(1);
                result.add(value);
            }
        }

        return result;
    }

    /**
     * Opens a statement on the model's connection; the static overload runs the count query and
     * assumes it returns one row.
     */
    private int queryRowCount(Model model, String tableName) throws SQLException {
        Connection connection = getConnection(model);
        try (Statement statement = connection.createStatement()) {
            return queryRowCount(statement, tableName);
        }
    }

    private static int queryRowCount(Statement statement, String tableName) throws SQLException {
        String query = DatabaseSQLBuilder.buildGetRowCount(tableName);
        try (ResultSet resultSet = statement.executeQuery(query)) {
            resultSet.next();
            return resultSet.getInt(1);
        }
    }

    /**
     * The AL view row, the AL table row and then the engine view; ifExists is passed through to
     * the DROP VIEW.
     */
    private static List<String> buildDropViewStatements(DatabaseView view, boolean ifExists) {
        List<String> statements = new LinkedList<>();
        statements.add(DatabaseSQLBuilder.buildDropALView(view.getName()));
        statements.add(DatabaseSQLBuilder.buildDeleteALTable(view.getName()));
        statements.add(DatabaseSQLBuilder.buildDropView(view.getName(), ifExists));
        return statements;
    }

    private List<String> buildColumnForeignKeyStatements(
        DatabaseTable table,
        DatabaseColumn column,
        IReference<DatabaseColumn> newReference
    ) throws SQLException {
        List<String> statements = new LinkedList<>();

        String dropForeignKeySql = buildDropForeignKeySql(table, column);
        if (dropForeignKeySql != null) {
            statements.add(dropForeignKeySql);
        }
        if (newReference != null) {
            statements.add(buildAddForeignKeySql(table, column, newReference));
        }

        return statements;
    }

    /**
     * When NOT NULL is being set, existing nulls are replaced first so the constraint can be
     * applied, which reads the null count from the database while the list is built. Clearing NOT
     * NULL emits only the ALTER.
     */
    private List<String> buildColumnNotNullStatements(DatabaseTable table, DatabaseColumn column, boolean newValue) throws SQLException {
        List<String> statements = new LinkedList<>();

        if (newValue) {
            String replaceNullSql = buildReplaceNullValuesSql(column);
            if (replaceNullSql != null) {
                statements.add(replaceNullSql);
            }
        }
        String setColumnNotNullSql = DatabaseSQLBuilder.buildSetColumnNotNull(
            ((DatabaseTable) column.getParent()).getName(),
            column.getName(),
            newValue
        );
        statements.add(setColumnNotNullSql);

        return statements;
    }

    /**
     * The ALTER is emitted only when the SQL type text changes. The custom type row is always
     * deleted, and written again for OPTIONS_LIST or CODE. Example: switching a CODE column to a
     * plain type with the same SQL type emits only the delete.
     */
    private static List<String> buildColumnTypeStatements(
        DatabaseTable table,
        DatabaseColumn column,
        IDatabaseColumnType newType
    ) {
        List<String> statements = new LinkedList<>();

        if (!column.getType().getSQLType().equals(newType.getSQLType())) {
            String alterColumnTypeSql = DatabaseSQLBuilder.buildSetColumnType(
                table.getName(),
                column.getName(),
                newType.getSQLType()
            );
            statements.add(alterColumnTypeSql);
        }

        String deleteCustomTypeSql = DatabaseSQLBuilder.buildDeleteCustomType(
            table.getName(),
            column.getName()
        );
        statements.add(deleteCustomTypeSql);

        statements.addAll(buildCustomTypeStatements(table, column, newType));

        return statements;
    }

    /**
     * Only OPTIONS_LIST and CODE write a row, and any other type returns an empty list;
     * OPTIONS_LIST stores the option list's element name, CODE stores null.
     */
    private static List<String> buildCustomTypeStatements(
        DatabaseTable table,
        DatabaseColumn column,
        IDatabaseColumnType newType
    ) {
        List<String> statements = new LinkedList<>();

        DatabaseColumnTypeEnum type = newType.getType();

        switch (type) {
            case OPTIONS_LIST:
                DatabaseColumnTypeOptionsList typeOptionsList = (DatabaseColumnTypeOptionsList) newType;
                IReference optionsListRef = typeOptionsList.getOptionListRef();
                String createCustomTypeSql = DatabaseSQLBuilder.buildCreateCustomType(
                    table.getName(),
                    column.getName(),
                    type.name(),
                    optionsListRef.getElementName()
                );
                statements.add(createCustomTypeSql);
                break;
            case CODE:
                createCustomTypeSql = DatabaseSQLBuilder.buildCreateCustomType(
                    table.getName(),
                    column.getName(),
                    type.name(),
                    null
                );
                statements.add(createCustomTypeSql);
                break;
        }

        return statements;
    }

    /**
     * The AL_CUSTOM_TYPE row is matched on the old normalized table and column names and given the
     * new normalized name, the form the custom type join in ALL_COLUMNS_QUERY keys on.
     */
    private static List<String> buildColumnRenameStatements(DatabaseTable table, DatabaseColumn column, String newName) {
        List<String> statements = new LinkedList<>();

        String alterColumnNameSql = DatabaseSQLBuilder.buildSetColumnName(table.getName(), column.getName(), newName);
        statements.add(alterColumnNameSql);

        String updateCustomTypeSql = DatabaseSQLBuilder.buildUpdateTable(
            "AL_CUSTOM_TYPE",
            "COLUMN_NAME",
            DatabaseUtils.getDBElementNameFromConnection(newName),
            new Pair<>("TABLE_NAME", DatabaseUtils.getDBElementNameFromConnection(table.getName())),
            new Pair<>("COLUMN_NAME", DatabaseUtils.getDBElementNameFromConnection(column.getName()))
        );
        statements.add(updateCustomTypeSql);

        return statements;
    }

    /**
     * Renames the table in the engine, then moves its AL_CUSTOM_TYPE and AL_TABLES rows to the new
     * normalized name.
     */
    private static List<String> buildRenameTableStatements(DatabaseTable table, String newName) {
        List<String> statements = new LinkedList<>();

        String alterTableNameSql = DatabaseSQLBuilder.buildSetTableName(table.getName(), newName);
        statements.add(alterTableNameSql);

        String updateCustomTypeSql = DatabaseSQLBuilder.buildUpdateTable(
            "AL_CUSTOM_TYPE",
            "TABLE_NAME",
            DatabaseUtils.getDBElementNameFromConnection(newName),
            new Pair<>("TABLE_NAME", DatabaseUtils.getDBElementNameFromConnection(table.getName()))
        );
        statements.add(updateCustomTypeSql);

        String updateALTablesSql = DatabaseSQLBuilder.buildUpdateTable(
            "AL_TABLES",
            "TABLE_NAME",
            DatabaseUtils.getDBElementNameFromConnection(newName),
            new Pair<>("TABLE_NAME", DatabaseUtils.getDBElementNameFromConnection(table.getName()))
        );
        statements.add(updateALTablesSql);

        return statements;
    }

    /**
     * hasALTable queries the database while the statement is built: an existing row is updated,
     * otherwise a new row is created that carries the table's current group.
     */
    private String buildTableDescriptionSql(AbstractDatabaseTable<?> table, String newDescription) throws SQLException {
        if (hasALTable(table.getModel(), table.getName())) {
            return DatabaseSQLBuilder.buildSetALTableDescription(table.getName(), newDescription);
        } else {
            return DatabaseSQLBuilder.buildCreateALTable(
                table.getName(),
                table.getGroup() == null ? null : table.getGroup().getName(),
                newDescription
            );
        }
    }

    /**
     * Same pattern as the description; a null group is written as null, and a new row keeps the
     * table's description.
     */
    private String buildTableGroupSql(AbstractDatabaseTable<?> table, DatabaseGroup newGroup) throws SQLException {
        if (hasALTable(table.getModel(), table.getName())) {
            return DatabaseSQLBuilder.buildSetALTableGroup(
                table.getName(),
                newGroup == null ? null : newGroup.getName()
            );
        } else {
            return DatabaseSQLBuilder.buildCreateALTable(
                table.getName(),
                newGroup == null ? null : newGroup.getName(),
                table.getDescription()
            );
        }
    }

    /**
     * The engine rename is emitted only for a valid view, while the AL_VIEWS and AL_TABLES rows
     * are renamed in every case.
     */
    private static List<String> buildRenameViewStatements(DatabaseView view, String newName) {
        List<String> statements = new LinkedList<>();

        if (view.isInvalid()) {
            // view does not exist in DB
        } else {
            String renameViewSql = DatabaseSQLBuilder.buildSetTableName(view.getName(), newName);
            statements.add(renameViewSql);
        }

        String updateViewsSql = DatabaseSQLBuilder.buildUpdateTable(
            "AL_VIEWS",
            "VIEW_NAME",
            DatabaseUtils.getDBElementNameFromConnection(newName),
            new Pair<>("VIEW_NAME", DatabaseUtils.getDBElementNameFromConnection(view.getName()))
        );
        statements.add(updateViewsSql);

        String updateALTablesSql = DatabaseSQLBuilder.buildUpdateTable(
            "AL_TABLES",
            "TABLE_NAME",
            DatabaseUtils.getDBElementNameFromConnection(newName),
            new Pair<>("TABLE_NAME", DatabaseUtils.getDBElementNameFromConnection(view.getName()))
        );
        statements.add(updateALTablesSql);

        return statements;
    }

    /**
     * Drops the table with IF EXISTS, clears its AL_CUSTOM_TYPE and AL_TABLES rows, then adds the
     * builder's AL table delete for the same name.
     */
    private static List<String> buildDropTableStatements(DatabaseTable table) {
        List<String> statements = new LinkedList<>();

        String dropTableSql = DatabaseSQLBuilder.buildDropTable(table.getName(), true);
        statements.add(dropTableSql);

        String deleteCustomTypesSql = DatabaseSQLBuilder.buildDeleteFromTable(
            "AL_CUSTOM_TYPE",
            new Pair<>("TABLE_NAME", DatabaseUtils.getDBElementNameFromConnection(table.getName()))
        );
        statements.add(deleteCustomTypesSql);

        String deleteALTablesSql = DatabaseSQLBuilder.buildDeleteFromTable(
            "AL_TABLES",
            new Pair<>("TABLE_NAME", DatabaseUtils.getDBElementNameFromConnection(table.getName()))
        );
        statements.add(deleteALTablesSql);

        String deleteALTableSql = DatabaseSQLBuilder.buildDeleteALTable(DatabaseUtils.getDBElementNameFromConnection(table.getName()));
        statements.add(deleteALTableSql);

        return statements;
    }

    private static List<String> buildCreateTableStatements(
        Model model,
        DatabaseTable table,
        boolean createForeignKeys
    ) {
        List<String> statements = new LinkedList<>();

        List<DatabaseColumn> columns = table.getColumns();

        // Parallel arrays indexed by column position, passed together to buildCreateTable.
        String[] columnNames = new String[columns.size()];
        String[] types = new String[columns.size()];
        String[] defaultValues = new String[columns.size()];
        boolean[] notNullColumns = new boolean[columns.size()];
        boolean[] uniqueColumns = new boolean[columns.size()];
        boolean[] autoincrementColumns = new boolean[columns.size()];

        for (int i = 0; i < columns.size(); i++) {
            DatabaseColumn column = columns.get(i);
            IDatabaseColumnType type = column.getType();
            columnNames[i] = column.getName();
            types[i] = type.getSQLType();
            defaultValues[i] = column.getDefaultValue();
            notNullColumns[i] = column.isNotNull();
            uniqueColumns[i] = column.isUnique();
            autoincrementColumns[i] = column.isAutoIncrement();

            // A column gets either its foreign key or a separate index, never both, and unique
            // columns get no separate index; with createForeignKeys false, an indexed foreign key
            // column gets the index instead.
            if (createForeignKeys && column.getForeignKey() != null) {
                // foreign key constraints are added here only when requested
                String alterTableSql = buildAddForeignKeySql(table, column, column.getForeignKey());
                statements.add(alterTableSql);
            } else if (column.isIndex() && !column.isUnique()) {
                String alterTableSql = buildCreateIndexSql(table, column);
                statements.add(alterTableSql);
            }

            List<String> customTypeSql = buildCustomTypeStatements(table, column, type);
            statements.addAll(customTypeSql);
        }

        // Built after the loop but inserted with addFirst, so CREATE TABLE precedes the
        // constraint, index and custom type statements that refer to the table; the cast holds
        // because the list was created as a LinkedList. The AL table row comes last.
        String createTableSql = DatabaseSQLBuilder.buildCreateTable(
            table.getName(),
            table.isCached(),
            columnNames,
            types,
            defaultValues,
            notNullColumns,
            uniqueColumns,
            autoincrementColumns
        );
        ((LinkedList<String>) statements).addFirst(createTableSql);

        String insertALTableSql = DatabaseSQLBuilder.buildCreateALTable(
            table.getName(),
            table.getGroup() == null ? null : table.getGroup().getName(),
            table.getDescription()
        );
        statements.add(insertALTableSql);
        return statements;
    }

    /**
     * An index inside the list places the new column before the column now at that index, and any
     * other index appends it. Example: with columns id, name, age, index 1 places it before name,
     * while index 3 or -1 appends it.
     */
    private static List<String> buildInsertColumnStatements(DatabaseTable table, DatabaseColumn column, int index) {
        String nextColumnName = null;
        List<DatabaseColumn> columns = table.getColumns();
        if (index >= 0 && index < columns.size()) {
            nextColumnName = columns.get(index).getName();
        }
        return buildAddColumnStatements(table, column, nextColumnName);
    }

    /**
     * Unlike buildCreateTableStatements there is no flag here: a foreign key on the column is
     * always added.
     */
    private static List<String> buildAddColumnStatements(
        DatabaseTable table,
        DatabaseColumn column,
        String nextColumnName
    ) {
        List<String> statements = new LinkedList<>();

        String addColumnSql = DatabaseSQLBuilder.buildInsertTableColumn(
            table.getName(),
            column.getName(),
            column.getType().getSQLType(),
            column.getDefaultValue(),
            column.isNotNull(),
            column.isUnique(),
            column.isAutoIncrement(),
            nextColumnName
        );
        statements.add(addColumnSql);

        if (column.getForeignKey() != null) {
            String alterTableSql = buildAddForeignKeySql(table, column, column.getForeignKey());
            statements.add(alterTableSql);
        } else if (column.isIndex() && !column.isUnique()) {
            String alterTableSql = buildCreateIndexSql(table, column);
            statements.add(alterTableSql);
        }

        List<String> customTypeSql = buildCustomTypeStatements(table, column, column.getType());
        statements.addAll(customTypeSql);

        return statements;
    }


    /**
     * Drops the column and deletes its AL_CUSTOM_TYPE row by normalized table and column names.
     */
    private static List<String> buildDropColumnStatements(DatabaseTable table, DatabaseColumn column) {
        List<String> statements = new LinkedList<>();

        String alterTableSql = DatabaseSQLBuilder.buildDropColumn(table.getName(), column.getName(), true);
        statements.add(alterTableSql);

        String deleteCustomTypeSql = DatabaseSQLBuilder.buildDeleteFromTable(
            "AL_CUSTOM_TYPE",
            new Pair<>("TABLE_NAME", DatabaseUtils.getDBElementNameFromConnection(table.getName())),
            new Pair<>("COLUMN_NAME", DatabaseUtils.getDBElementNameFromConnection(column.getName()))
        );
        statements.add(deleteCustomTypeSql);

        return statements;
    }

    private static List<String> buildMoveColumnStatements(DatabaseTable table, DatabaseColumn column, int index) {
        List<DatabaseColumn> columns = table.getColumns();
        // An index outside the column list yields no statements, so the move does nothing.
        if (index < 0 || index >= columns.size()) {
            return Collections.emptyList();
        }

        List<String> statements = new LinkedList<>();

        String nextColumnName = null;
        // Moving to the last position appends. When moving forward, the target shifts by one
        // because the column still occupies its old slot. Example: with a, b, c, d, moving a to 2
        // picks d as next, giving b, c, a, d once the old a is dropped; moving d to 1 picks b,
        // giving a, d, b, c.
        if (index != columns.size() - 1) {
            if (index > columns.indexOf(column)) {
                index += 1;
            }
            nextColumnName = columns.get(index).getName();
        }

        String sourceColumnName = column.getName();
        // The original column is renamed to a free temporary name, a new column with the original
        // name and properties is added before the next column, the copy statement for the two
        // names follows, and the temporary column is dropped.
        String tmpColumnName = table.getFreeElementName(sourceColumnName);

        statements.addAll(buildColumnRenameStatements(table, column, tmpColumnName));
        statements.addAll(buildAddColumnStatements(table, column, nextColumnName));

        statements.add(DatabaseSQLBuilder.buildCopyValues(table.getName(), sourceColumnName, tmpColumnName));

        // The name is swapped briefly so that buildDropColumnStatements targets the temporary
        // column and its custom type row, then restored, so the model column keeps its original
        // name.
        column.setName(tmpColumnName);
        statements.addAll(buildDropColumnStatements(table, column));
        column.setName(sourceColumnName);

        return statements;
    }

    /**
     * Returns null when the column holds no nulls. An empty default falls back to the JDBC type's
     * default value, or to null when the type has none.
     */
    private String buildReplaceNullValuesSql(DatabaseColumn column) throws SQLException {
        if (getNullValuesCount(column) == 0) {
            return null;
        }
        String defaultValue = column.getDefaultValue();
        if (defaultValue.isEmpty()) {
            String dataType = column.getType().getSQLType();
            String sqlType = DatabaseUtils.getSQLTypeName(dataType);
            DatabaseJDBCType jdbcType = DatabaseJDBCType.valueOf(sqlType, true);
            defaultValue = jdbcType.getDefaultValue() == null ? null : jdbcType.getDefaultValue().toString();
        }
        return DatabaseSQLBuilder.buildReplaceNullValues(
            ((DatabaseTable) column.getParent()).getName(),
            column.getName(),
            defaultValue
        );
    }

    private static String buildAddForeignKeySql(
        DatabaseTable table,
        DatabaseColumn column,
        IReference<DatabaseColumn> reference
    ) {
        return buildForeignKeySql(
            table.getName(),
            column.getName(),
            DatabaseUtils.getTableName(reference),
            DatabaseUtils.getColumnName(reference)
        );
    }

    private static String buildForeignKeySql(
        String tableName,
        String columnName,
        String referencedTableName,
        String referencedColumnName
    ) {
        // Every call generates a new unique constraint name and passes the referential actions SET
        // NULL and CASCADE to the builder.
        String name = DatabaseSQLBuilder.buildALSystemFKUniqueName();
        return DatabaseSQLBuilder.buildAddForeignKeyConstraint(
            tableName,
            columnName,
            name,
            referencedTableName,
            referencedColumnName,
            "SET NULL",
            "CASCADE"
        );
    }

    /**
     * Drops the names the FOREIGN KEY lookup finds; null when there are none, which
     * buildColumnForeignKeyStatements then skips.
     */
    private String buildDropForeignKeySql(DatabaseTable table, DatabaseColumn column) throws SQLException {
        List<String> existingNames = getColumnConstraintNames(
            table,
            column,
            "FOREIGN KEY"
        );
        if (existingNames.isEmpty()) {
            //has not foreign key
            return null;
        }
        return DatabaseSQLBuilder.buildDropConstraints(
            table.getName(),
            existingNames
        );
    }

    /**
     * A null result makes buildColumnUniqueStatements drop indexes instead.
     */
    private String buildDropUniqueSql(DatabaseTable table, DatabaseColumn column) throws SQLException {
        List<String> existingNames = getColumnConstraintNames(
            table,
            column,
            "UNIQUE"
        );
        if (existingNames.isEmpty()) {
            //is not unique
            return null;
        }
        return DatabaseSQLBuilder.buildDropConstraints(
            table.getName(),
            existingNames
        );
    }

    private String buildDropAllConstraintsSql(DatabaseTable table, DatabaseColumn column) throws SQLException {
        List<String> existingNames = getColumnConstraintNames(
            table,
            column,
            null
        );
        if (existingNames.isEmpty()) {
            //has no constraints
            return null;
        }
        return DatabaseSQLBuilder.buildDropConstraints(
            table.getName(),
            existingNames
        );
    }

    /**
     * Each index found gets its own DROP INDEX with the if-exists flag; when none is found, the
     * immutable empty list is returned.
     */
    private List<String> buildDropIndexStatements(
        DatabaseTable table,
        DatabaseColumn column,
        Boolean isUnique
    ) throws SQLException {
        List<String> existingNames = getColumnIndexNames(
            table,
            column,
            isUnique
        );
        if (existingNames.isEmpty()) {
            //has not index
            return Collections.emptyList();
        }
        List<String> statements = new LinkedList<>();
        for (String existingName : existingNames) {
            String statement = DatabaseSQLBuilder.buildDropIndex(existingName, true);
            statements.add(statement);
        }
        return statements;
    }

    private static String buildAddUniqueSql(DatabaseTable table, DatabaseColumn column) {
        // The constraint name comes from the builder's generator on each call; table and column
        // names go only into the statement.
        String name = DatabaseSQLBuilder.buildALSystemUQUniqueName();
        return DatabaseSQLBuilder.buildAddUniqueConstraint(table.getName(), column.getName(), name);
    }

    private static String buildCreateIndexSql(DatabaseTable table, DatabaseColumn column) {
        // The index name is generated afresh on each call, as for unique constraints.
        String name = DatabaseSQLBuilder.buildALSystemIDXUniqueName();
        return DatabaseSQLBuilder.buildCreateColumnIndex(table.getName(), column.getName(), name);
    }

    /**
     * Reads only the first result row, so the list holds at most one name; callers treat an empty
     * list as no constraint.
     */
    private List<String> getColumnConstraintNames(
        DatabaseTable table,
        DatabaseColumn column,
        String type
    ) throws SQLException {
        String query = DatabaseSQLBuilder.buildGetColumnConstraintNames(
            table.getName(),
            column.getName(),
            type
        );

        try (
            Statement statement = getConnection(table.getModel()).createStatement();
            ResultSet resultSet = statement.executeQuery(query);
        ) {
            List<String> constraints = new LinkedList<>();
            if (resultSet.next()) {
                String name = resultSet.getString(1);
                constraints.add(name);
            }
            return constraints;
        }
    }

    /**
     * Unlike getColumnConstraintNames, every row is read, so all matching index names are
     * returned.
     */
    private List<String> getColumnIndexNames(
        DatabaseTable table,
        DatabaseColumn column,
        Boolean isUnique
    ) throws SQLException {
        String query = DatabaseSQLBuilder.buildGetColumnIndexNames(
            table.getName(),
            column.getName(),
            isUnique
        );

        try (
            Statement statement = getConnection(table.getModel()).createStatement();
            ResultSet resultSet = statement.executeQuery(query);
        ) {
            List<String> indices = new LinkedList<>();
            while (resultSet.next()) {
                String name = resultSet.getString(1);
                indices.add(name);
            }
            return indices;
        }
    }

    /**
     * Runs one statement outside any transaction and closes its Statement; the result is JDBC's
     * execute flag, true when a ResultSet was produced.
     */
    private boolean executeStatement(Model model, String statement) throws SQLException {
        Connection connection = getConnection(model);
        try (Statement jdbcStatement = connection.createStatement()) {
            return jdbcStatement.execute(statement);
        }
    }

    private void executeStatements(Model model, List<String> statements) throws SQLException {
        // An empty list returns before getConnection, so no connection is opened and no timeout
        // check is made.
        if (statements.isEmpty()) {
            return;
        }
        Connection connection = getConnection(model);
        try (Statement jdbcStatement = connection.createStatement()) {
            for (String statement : statements) {
                jdbcStatement.addBatch(statement);
            }
            // All statements are queued first and then run as one batch inside the transaction
            // helper; sneakyThrow carries the SQLException out of the lambda unwrapped.
            DatabaseUtils.executeInTransaction(connection, tmp -> {
                try {
                    jdbcStatement.executeBatch();
                } catch (SQLException e) {
                    throw sneakyThrow(e);
                }
            });
        }
    }

    /**
     * True when the AL table row count for the name is above zero.
     */
    private boolean hasALTable(Model model, String tableName) throws SQLException {
        String statement = DatabaseSQLBuilder.buildGetALTableCount(tableName);
        try (
            Statement jdbcStatement = getConnection(model).createStatement();
            ResultSet resultSet = jdbcStatement.executeQuery(statement);
        ) {
            resultSet.next();
            int count = resultSet.getInt(1);
            return count > 0;
        }
    }

    public static String createSQLViewDefinition(Collection<AbstractDatabaseTable<?>> tables) {

        // An empty selection yields an empty definition.
        if (tables.size() == 0) {
            return "";
        }

        // Only regular tables take part in foreign key detection; views enter the definition as
        // plain FROM entries.
        List<DatabaseTable> regularTables = tables
            .stream()
            .filter((AbstractDatabaseTable<?> t) -> t instanceof DatabaseTable)
            .map((AbstractDatabaseTable<?> t) -> ((DatabaseTable) t))
            .collect(Collectors.toList());
        Map<DatabaseColumn, DatabaseColumn> referencedColumnToColumn = findForeignKeyColumns(regularTables);

        Set<AbstractModelElement> fromTables = new LinkedHashSet<>();
        // buildViewJoinMap fills fromTables with root tables and returns, for each table to join,
        // the pair of its referenced column and the referencing column.
        Map<AbstractModelElement, Pair<DatabaseColumn, DatabaseColumn>> tableToColumns =
            buildViewJoinMap(referencedColumnToColumn, fromTables);

        // tables with no relations shown without 'left join'
        for (AbstractDatabaseTable table : tables) {
            if (!fromTables.contains(table) && !tableToColumns.containsKey(table)) {
                fromTables.add(table);
            }
        }

        // buildViewJoinClause adds each joined table to fromTables, so the alias step after it
        // sees both roots and joined tables; in the other order the joined tables' columns would
        // be missing.
        String joinClause = buildViewJoinClause(fromTables, tableToColumns);

        Map<String, List<Pair<String, String>>> columnAliases = buildViewColumnAliases(referencedColumnToColumn, fromTables);
        return DatabaseSQLBuilder.buildViewDefinitionFromEnginePairs(joinClause, columnAliases);
    }

    private static Map<String, List<Pair<String, String>>> buildViewColumnAliases(
        Map<DatabaseColumn, DatabaseColumn> referencedColumnToColumn,
        Set<AbstractModelElement> fromTables
    ) {
        Map<String, List<Pair<String, String>>> columnAliases = new LinkedHashMap<>();
        Set<String> allAliases = new HashSet<>();
        boolean shouldExportAISerialColumn = DatabaseUtils.isInternalAutoIncrementColumnShown();

        for (AbstractModelElement table : fromTables) {
            List<Pair<String, String>> columns = new ArrayList<>();

            for (AbstractDatabaseColumn column : ((AbstractDatabaseTable<?>) table).getColumns()) {
                // Columns that are keys of the map, the referencing sides of the joins, are left
                // out of the select list.
                if (referencedColumnToColumn.containsKey(column)) {
                    continue;
                }

                // The internal auto-increment column is hidden unless the setting asks for it to
                // be shown.
                if (!shouldExportAISerialColumn
                        && column instanceof DatabaseColumn
                        && DatabaseUtils.isInternalAutoIncrementColumn(column)) {
                    continue;
                }

                String columnName = column.getName();
                String aliasName = null;
                // The first column with a given name keeps it; later ones take an alias from a.l,
                // given the table_column prefix and the names already taken. Example: if orders
                // and then items both have a name column, orders' stays plain and items' is
                // aliased from the prefix items_name.
                if (allAliases.contains(columnName)) {
                    String prefix = table.getName() + "_" + columnName;
                    aliasName = a.l(prefix, allAliases);
                }

                // add name or alias to allaliases.
                // next columns will be aliased if there is a column with the same alias.
                allAliases.add(aliasName == null ? columnName : aliasName);

                Pair<String, String> columnAlias = new Pair<>(columnName, aliasName);
                columns.add(columnAlias);
            }
            // Tables with no remaining columns are not put in the map.
            if (!columns.isEmpty()) {
                columnAliases.put(table.getName(), columns);
            }
        }
        return columnAliases;
    }

    private static String buildViewJoinClause(
        Set<AbstractModelElement> tables,
        Map<AbstractModelElement, Pair<DatabaseColumn, DatabaseColumn>> tableToColumns
    ) {
        StringBuilder joinBuilder = new StringBuilder();
        boolean isFirst = true;
        // Root tables are listed comma-separated, each on its own tab-indented line.
        for (AbstractModelElement element : tables) {
            if (!isFirst) {
                DatabaseSQLBuilder.append(joinBuilder, ",");
            }
            joinBuilder.append(DatabaseSQLBuilder.LINE_SEPARATOR);
            joinBuilder.append("\t");
            joinBuilder.append(element.getName());
            isFirst = false;
        }
        joinBuilder.append(" ");

        while (!tableToColumns.isEmpty()) {
            // one join per pass, then rescan the remaining tables
            for (AbstractModelElement added : new HashSet<>(tableToColumns.keySet())) {
                Pair<DatabaseColumn, DatabaseColumn> tableColumnPair = tableToColumns.get(added);
                // A table is joined only once the table holding its referencing column is present,
                // so chains come out in dependency order. Example: the entry orders with
                // (orders.id, items.order_id) and root items emit LEFT JOIN orders ON
                // items.order_id = orders.id.
                if (!tables.contains(tableColumnPair.getSecond().getParent())) {
                    continue;
                }

                joinBuilder.append(DatabaseSQLBuilder.LINE_SEPARATOR);
                DatabaseSQLBuilder.append(joinBuilder, "LEFT JOIN");
                joinBuilder.append(DatabaseSQLBuilder.LINE_SEPARATOR);
                joinBuilder.append("\t");

                DatabaseSQLBuilder.append(joinBuilder, added.getName());
                joinBuilder.append(DatabaseSQLBuilder.LINE_SEPARATOR);
                joinBuilder.append("\t");
                joinBuilder.append("\t");
                DatabaseSQLBuilder.append(joinBuilder, "ON");

                joinBuilder.append(tableColumnPair.getSecond().getParent().getName());
                joinBuilder.append(".");
                DatabaseSQLBuilder.append(joinBuilder, tableColumnPair.getSecond().getName());
                DatabaseSQLBuilder.append(joinBuilder, "=");
                joinBuilder.append(added.getName());
                joinBuilder.append(".");
                DatabaseSQLBuilder.append(joinBuilder, tableColumnPair.getFirst().getName());

                // Both arguments change: the joined table moves from the map into the set, and the
                // break restarts the scan over a fresh copy of the keys.
                tables.add(added);
                tableToColumns.remove(added);
                break;
            }
        }
        return joinBuilder.toString();
    }

    private static Map<AbstractModelElement, Pair<DatabaseColumn, DatabaseColumn>> buildViewJoinMap(
        Map<DatabaseColumn, DatabaseColumn> referencedColumnToColumn,
        Set<AbstractModelElement> fromTables
    ) {

        Map<AbstractModelElement, Pair<DatabaseColumn, DatabaseColumn>> tableToColumns = new HashMap<>();
        // Entries are visited in HashMap order. A referencing table becomes a root unless it is
        // already a join target; the referenced table becomes a join target keyed by itself,
        // holding the referenced and the referencing column, unless it is a root. Example:
        // items.order_id to orders.id alone gives root items and target orders.
        for (Map.Entry<DatabaseColumn, DatabaseColumn> entry : referencedColumnToColumn.entrySet()) {
            AbstractModelElement table = entry.getKey().getParent();
            AbstractModelElement referencedTable = entry.getValue().getParent();
            Pair<DatabaseColumn, DatabaseColumn> tableColumnPair = tableToColumns.get(table);

            if (tableColumnPair == null) {
                fromTables.add(table);
            } else {
                DatabaseColumn firstColumn = tableColumnPair.getFirst();
                if (firstColumn.getParent() == table) {
                    // table is already joined as a referenced table
                    continue;
                }
            }

            if (fromTables.size() > 1) {
                // root table shall be one
                fromTables.remove(referencedTable);
            }

            // A later entry for the same referenced table replaces the earlier pair.
            if (!fromTables.contains(referencedTable)) {
                tableToColumns.put(
                    referencedTable,
                    new Pair<>(entry.getValue(), entry.getKey())
                );
            }
        }
        return tableToColumns;
    }

    /**
     * Keeps a column only when its foreign key is set, resolved, and points at a column of another
     * selected table; the map goes from the referencing column to the referenced one.
     */
    private static Map<DatabaseColumn, DatabaseColumn> findForeignKeyColumns(Collection<DatabaseTable> tables) {
        Map<DatabaseColumn, DatabaseColumn> referencedColumnToColumn = new HashMap<>();
        for (DatabaseTable table : tables) {
            for (DatabaseColumn column : table.getColumns()) {
                if (column.getForeignKey() == null) {
                    continue;
                }
                if (!column.getForeignKey().isResolved()) {
                    continue;
                }
                if (column.getForeignKey().getElement() == null) {
                    continue;
                }
                if (!tables.contains(column.getForeignKey().getElement().getParent())) {
                    continue;
                }
                if (column.getParent() == column.getForeignKey().getElement().getParent()) {
                    // we don't join one table to itself
                    continue;
                }
                referencedColumnToColumn.put(
                    column,
                    column.getForeignKey().getElement()
                );
            }
        }
        return referencedColumnToColumn;
    }

    /**
     * With delete true the view name is removed from the log view list, otherwise inserted; a
     * single statement without a transaction.
     */
    public void manageLogViewList(DatabaseView view, boolean delete) throws SQLException {
        Connection connection = getConnection(view.getModel());
        try (Statement statement = connection.createStatement()) {
            if (delete) {
                statement.execute(DatabaseSQLBuilder.buildDeleteLogView(view.getName()));
            } else {
                statement.execute(DatabaseSQLBuilder.buildInsertLogView(view.getName()));
            }
        }
    }

    @Override
    public List<Object> getValues(AbstractDatabaseColumn column) throws SQLException {
        return getValues(column, -1);
    }

    @Override
    public List<Object> getValues(AbstractDatabaseColumn column, int limit) throws SQLException {
        List<Object> values = new ArrayList<>();

        // The limit is passed to the builder, and the overload without one passes -1. Values are
        // read with getObject, so their Java types follow the JDBC driver's mapping.
        String query = DatabaseSQLBuilder
            .buildSelectUniqueValuesFromColumn(column.getParent().getName(), column.getName(), limit);

        try {
            Connection connection = getConnection(column.getModel());
            try (Statement statement = connection.createStatement();
                    ResultSet resultSet = statement.executeQuery(query)) {
                while (resultSet.next()) {
                    Object object = resultSet.getObject(1);
                    values.add(object);
                }
            }
        } catch (SQLException e) {
            throw e;
        }

        return values;
    }

    @Override
    public void changeHSQLDBType(DatabaseTable table, boolean newValue) throws SQLException {
        // A table already in the requested cache mode is left alone.
        if (table.isCached() == newValue) {
            return;
        }
        Model model = table.getModel();
        MireMexDatabase database = model.getDatabase();
        // Builds a temporary copy under a free name with cloned columns, the same group and
        // description and the new cache flag, so the original's columns are not touched.
        DatabaseTable tmpTable = hek.l(DatabaseTable.class, database);
        tmpTable.setName(database.getFreeElementName(table.getName()));

        List<DatabaseColumn> columns = new ArrayList<>();
        for (DatabaseColumn column : table.getColumns()) {
            columns.add((DatabaseColumn) column.clone());
        }
        tmpTable.setColumns(columns);
        tmpTable.setGroup(table.getGroup());
        tmpTable.setDescription(table.getDescription());

        tmpTable.setCached(newValue);
        // Foreign keys are created on the copy. The batch then copies rows from the original,
        // drops the original with its AL rows and renames the copy to the original name, all in
        // one transaction.
        List<String> statements = buildCreateTableStatements(model, tmpTable, true);
        tmpTable.setParent(database);

        String insertStatement = DatabaseSQLBuilder.insertIntoNewTableFromOldTable(tmpTable.getName(), table.getName());
        statements.add(insertStatement);
        statements.addAll(buildDropTableStatements(table));
        statements.addAll(buildRenameTableStatements(tmpTable, table.getName()));
        executeStatements(model, statements);
    }

    // rethrows a checked exception from a lambda without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is unchecked and erased, so the original exception object is thrown as is;
        // the RuntimeException return type only lets callers write throw sneakyThrow(e) where a
        // statement must end.
        throw (T) throwable;
    }
}
