/*
 * Maps an HSQLDB user database to and from the object-model database tree. It reads tables, views,
 * groups and columns, with nullability, defaults, indexes, foreign keys and custom types, into
 * model elements, and it turns model edits into SQL run on the model's connection. Reading goes
 * through readDatabaseStructure, then readColumnsByTable, and then column lists are attached to
 * tables by name; the sync methods read into a detached database and pass it, with the live one,
 * to DatabaseModelSync. Each edit builds an ordered statement list from DatabaseSQLBuilder, some
 * of which first query the database for constraint, index or null counts, and executeBatch runs
 * that list in one transaction. Besides the schema, the create, rename and drop paths keep the
 * internal AL_* tables in step; these hold groups, descriptions, view definitions and custom
 * column types. SQLExceptions caught here leave through rethrow unchanged and undeclared.
 */
package com.miremex.database;

import com.miremex.database.util.DatabaseJDBCType;
import com.miremex.database.util.DatabaseUtils;
import com.miremex.engine.database.ModelDBUserViews;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeCode;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeEnum;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeSQL;
import com.miremex.objectmodel.elements.database.IDatabaseChildObject;
import com.miremex.objectmodel.elements.database.IDatabaseColumnType;
import com.miremex.objectmodel.elements.database.IDatabaseElement;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMDatabaseColumnTypeOptionsList;
import com.miremex.objectmodel.elements.database.OMDatabaseGroup;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseView;
import com.miremex.objectmodel.elements.database.OMDatabaseViewColumn;
import com.miremex.objectmodel.elements.database.OMImportSettings;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.CloneSupport;
import com.miremex.util.CollectionUtils;
import com.miremex.util.ExceptionUtil;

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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.javatuples.Pair;

/**
 * This class handles all operations with OM model database objects such as tables and columns.
 * Operations to be executed via this class include:
 * 1. deserialize existing database into OM model proto objects;
 * 2. sync database objects with model applying corresponding commands (add / delete columns and etc);
 * 3. export custom table structures to model including complex column types, constraints and indexes.
 */
public class DatabaseOMProcessor {

    /**
     * Supplies the connection for a model. Every database access in this class goes through
     * getConnection, directly or by a connection handed down from it.
     */
    private final IDatabaseManager databaseManager;

    /**
     * Lists one row per column of every table and view outside the INFORMATION_SCHEMA and
     * SYSTEM_LOBS schemas, in schema, table and ordinal order. The key column joins schema, table
     * and column with dots, for example PUBLIC.ORDERS.ID, and the other subqueries join on it.
     * TABLE_KEY is the bare table name that readColumnsByTable groups by, and IS_AUTOINCREMENT
     * turns the YES/NO text into a boolean.
     */
    private static final String columnsQuery = "SELECT c.TABLE_SCHEM + '.' + c.TABLE_NAME + '.' + c.COLUMN_NAME key" +
            ", c.TABLE_NAME TABLE_KEY, c.COLUMN_NAME, c.DATA_TYPE, c.COLUMN_SIZE, c.DECIMAL_DIGITS, c.NULLABLE, c.COLUMN_DEF, t.TABLE_TYPE" +
            ", c.IS_AUTOINCREMENT = 'YES' IS_AUTOINCREMENT" +
            " FROM INFORMATION_SCHEMA.SYSTEM_COLUMNS c JOIN INFORMATION_SCHEMA.SYSTEM_TABLES t" +
            " ON t.TABLE_SCHEM = c.TABLE_SCHEM AND t.TABLE_NAME = c.TABLE_NAME" +
            " WHERE TABLE_SCHEM NOT IN ('INFORMATION_SCHEMA', 'SYSTEM_LOBS')" +
            " ORDER BY TABLE_SCHEM, TABLE_NAME, ORDINAL_POSITION";

    /**
     * Gives, for each foreign-key column, the table and column it references, under the same
     * schema.table.column key that columnsQuery builds.
     */
    private static final String foreignKeysQuery = "SELECT FKTABLE_SCHEM + '.' + FKTABLE_NAME + '.' + FKCOLUMN_NAME key" +
            ", PKTABLE_NAME, PKCOLUMN_NAME" +
            " FROM INFORMATION_SCHEMA.SYSTEM_CROSSREFERENCE";

    /**
     * Collapses all indexes on a column into one row. NON_UNIQUE is true for non-unique indexes,
     * so NOT MIN(NON_UNIQUE) is true as soon as one index on the column is unique: a column in one
     * unique and one non-unique index gives MIN false and IS_UNIQUE true. A column in no index has
     * no row here at all.
     */
    private static final String uniqueIndexesQuery = "SELECT index_info.TABLE_SCHEM + '.' + index_info.TABLE_NAME + '.' + index_info.COLUMN_NAME key" +
            ", NOT MIN(index_info.NON_UNIQUE) IS_UNIQUE" +
            " FROM INFORMATION_SCHEMA.SYSTEM_INDEXINFO index_info" +
            " WHERE index_info.TABLE_SCHEM != 'SYSTEM_LOBS'" +
            " GROUP BY TABLE_SCHEM, TABLE_NAME, COLUMN_NAME";

    /**
     * Reads custom column types from AL_CUSTOM_TYPE. The key is built with a fixed PUBLIC schema,
     * so only entries for tables in that schema can equal a columnsQuery key.
     */
    private static final String customTypesQuery = "SELECT 'PUBLIC.' + TABLE_NAME + '.' + COLUMN_NAME key" +
            ", TYPE, NAME" +
            " FROM AL_CUSTOM_TYPE";

    /**
     * Combines the four queries. The LEFT JOINs keep every row of columnsQuery, and missing index,
     * foreign-key or custom-type data shows up as NULL, which readColumnMetadata and
     * readColumnsByTable test for. The custom-type join compares both keys upper-cased, so a row
     * stored in a different case still matches the catalog names.
     */
    private static final String allColumnsQuery = "SELECT all_columns.TABLE_KEY, all_columns.TABLE_TYPE" +
            ", all_columns.COLUMN_NAME, all_columns.DATA_TYPE, all_columns.COLUMN_SIZE, all_columns.DECIMAL_DIGITS, all_columns.NULLABLE, all_columns.COLUMN_DEF" +
            ", all_columns.IS_AUTOINCREMENT" +
            ", unic_fields.IS_UNIQUE" +
            ", foreign_keys.PKTABLE_NAME, foreign_keys.PKCOLUMN_NAME" +
            ", custom_types.TYPE, custom_types.NAME" +
            " FROM (" + columnsQuery + ") all_columns" +
            " LEFT JOIN (" + uniqueIndexesQuery + ") unic_fields" +
            " ON all_columns.key = unic_fields.key" +
            " LEFT JOIN (" + foreignKeysQuery + ") foreign_keys" +
            " ON all_columns.key = foreign_keys.key" +
            " LEFT JOIN (" + customTypesQuery + ") custom_types" +
            " ON UCASE(all_columns.key) = UCASE(custom_types.key) ";

    /**
     * SQL type names that buildCreateTableStatements replaces before CREATE TABLE. Lookup is by
     * exact string, so NUMERIC(0) matches only that text, and a name not in the map, such as
     * VARCHAR(20), passes through unchanged. buildInsertColumnStatements does not consult this
     * map.
     */
    private static final Map<String, String> typeAliases = CollectionUtils.toUnmodifiableMap(
            new String[][] {
                    new String[] { "NVARCHAR", "LONGVARCHAR" },
                    new String[] { "VARBINARY", "LONGVARBINARY" },
                    new String[] { "NUMERIC(0)", "INTEGER" },
                    new String[] { "SQLXML", "LONGVARCHAR" }
            }
    );

    /**
     * Package-private, so only code in this package creates instances, each bound to the manager
     * that hands out connections.
     */
    DatabaseOMProcessor(IDatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
    }

    /**
     * Always asks the manager with false as the second argument. The connection is never closed in
     * this class; only the Statements created on it are.
     */
    private Connection getConnection(OMModel model) {
        return databaseManager.getConnection(model, false);
    }

    /**
     * Drops import settings and exported-table references whose table name no longer matches after
     * a reload, comparing exact names. Import settings are checked only against getTables, while
     * exported references are checked against getAbstractDatabaseTables.
     */
    private static void removeStaleReferences(OMModel model) {
        OMMireMexDatabase database = model.getDatabase();
        List<OMImportSettings> importSettings = database.getImportSettings();
        if (!importSettings.isEmpty()) {
            List<OMImportSettings> tableSettings = importSettings.stream()
                    .filter(settings -> database.getTables().stream().anyMatch(
                            table -> table.getName().equals(settings.getTableReference().getElementName())
                    ))
                    .collect(Collectors.toList());
            // The setter runs only when something was filtered out, so an unchanged list is not
            // replaced.
            if (tableSettings.size() != importSettings.size()) {
                model.getDatabase().setImportSettings(tableSettings);
            }
        }
        List<DatabaseTableNameReference> exportedTablesReferences = database.getExportedTablesReferences();
        if (!exportedTablesReferences.isEmpty()) {
            List<DatabaseTableNameReference> validExportedTablesReferences = exportedTablesReferences.stream()
                    .filter(reference -> database.getAbstractDatabaseTables().stream()
                            .anyMatch(table -> table.getName().equals(reference.getElementName())))
                    .collect(Collectors.toList());
            if (validExportedTablesReferences.size() != exportedTablesReferences.size()) {
                model.getDatabase().setExportedTablesReferences(validExportedTablesReferences);
            }
        }
    }

    /**
     * Order matters here. The internal content is updated before deserialize reads from it, and
     * stale references are pruned only after the tables have been reread, because pruning compares
     * against those fresh tables.
     */
    public void reloadFromExistingDB(OMModel model) {
        initializeDatabase(model);
        deserialize(model, model.getDatabase());
        removeStaleReferences(model);
    }

    /**
     * Any SQLException from the update leaves unchanged through rethrow.
     */
    private void initializeDatabase(OMModel model) {
        try {
            DatabaseInitializer.updateALContent(getConnection(model));
        } catch (SQLException ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Recreate database objects (AME OM classes) with existing tables and columns on user database into the provided OM model.
     * The method creates all objects, but does not propagate any changes to user database.
     */
    public void deserialize(OMModel model, OMMireMexDatabase database) {
        // Structure comes first: readDatabaseStructure replaces the table, view, log and group
        // lists, and the column map read next is matched to those new elements.
        Connection connection = getConnection(model);
        readDatabaseStructure(database, connection);

        Map<String, List<OMAbstractDatabaseColumn>> columns = readColumnsByTable(model, connection);

        // Regular tables, log tables, views and log views are walked as one sequence. A table
        // whose name has no entry in the column map, such as a registered view missing from the
        // database, keeps the columns it already had.
        JointCollection<OMAbstractDatabaseTable> tables = new JointCollection<>(
                database.getTables(),
                database.getLogTables(),
                database.getViews(),
                database.getLogViews());
        for (OMAbstractDatabaseTable table : tables) {
            // The name goes through getDBElementNameFromConnection, the same normalization
            // readColumnsByTable applied to its map keys, so both sides have the same form.
            List<OMAbstractDatabaseColumn> tableColumns = columns.get(DatabaseUtils.getDBElementNameFromConnection(table.getName()));
            if (tableColumns != null) {
                // Columns were created with the database as their parent; here they are
                // re-parented to their table before the list is attached.
                for (OMAbstractDatabaseColumn column : tableColumns) {
                    column.setParent(table);
                }
                table.setColumns(tableColumns);
            }
        }
    }

    /**
     * Synchronizes model objects with physical database.
     * Physical database is considered a source of truth, model tree will be aligned to it.
     * @see DatabaseModelSync
     */
    public void syncDatabaseToOM(OMModel model) {
        // The live model database is the target. The database read from the physical schema serves
        // only as the reference and is never attached to the model.
        OMMireMexDatabase targetDatabase = model.getDatabase();
        OMMireMexDatabase alignDatabase = createDatabaseFromModel(model);
        DatabaseModelSync.syncDatabases(targetDatabase, alignDatabase);
    }

    /**
     * Same flow as syncDatabaseToOM, but the changed element, the property name and the old value
     * are passed on to DatabaseModelSync together with both databases.
     */
    public void syncDatabaseToOMAssumingChangeEvent(OMAbstractModelElement source, String propertyName, Object oldValue) {
        OMModel model = source.getModel();
        OMMireMexDatabase targetDatabase = model.getDatabase();
        OMMireMexDatabase alignDatabase = createDatabaseFromModel(model);
        DatabaseModelSync.syncDatabasesWithChange(targetDatabase, alignDatabase, source, propertyName, oldValue);
    }

    /**
     * Returns a detached database filled by deserialize from the physical database, not from the
     * model tree. The sync methods use it as the source of truth.
     */
    private OMMireMexDatabase createDatabaseFromModel(OMModel model) {
        OMMireMexDatabase alignDatabase = OM8.newAME(OMMireMexDatabase.class);
        deserialize(model, alignDatabase);
        return alignDatabase;
    }

    /**
     * Tables and views are read into local lists and name maps and then decorated from the
     * internal tables. The database element's lists are replaced only after all queries have
     * succeeded, so a failing query is rethrown before the model is touched.
     */
    private static void readDatabaseStructure(OMMireMexDatabase database, Connection connection) {
        List<OMDatabaseTable> tables = new ArrayList<>();
        List<OMDatabaseView> views = new ArrayList<>();
        List<OMDatabaseTable> logTables = new ArrayList<>();
        List<OMDatabaseView> logViews = new ArrayList<>();
        List<OMDatabaseGroup> groups = new ArrayList<>();
        Map<String, OMAbstractDatabaseTable> tablesByName = new LinkedHashMap<>();

        Map<String, OMDatabaseView> viewsByName = new LinkedHashMap<>();
        Map<String, OMDatabaseGroup> groupsByName = new LinkedHashMap<>();

        String getTablesQuery = DatabaseSQLBuilder.buildGetTables("PUBLIC",
                DatabaseALInternalTables.getAllNames());
        String getViewsQuery = DatabaseSQLBuilder.buildGetALViews();
        String getGroupsQuery = DatabaseSQLBuilder.buildGetALGroups();
        String getTableGroupsQuery = DatabaseSQLBuilder.buildGetALTables();
        String getLogViewsQuery = DatabaseSQLBuilder.buildGetIncludedLogViews();

        // One Statement serves all five queries. Each ResultSet is closed by its own try block
        // before the next query runs on the same Statement.
        try (Statement statement = connection.createStatement()) {
            try (ResultSet res = statement.executeQuery(getTablesQuery)) {
                while (res.next()) {
                    // The columns are the name, the table type, the extended type and, for views,
                    // the definition in column four. The name is normalized once here and used for
                    // every later lookup.
                    String tableName = DatabaseUtils.getDBElementNameFromConnection(res.getString(1));
                    String tableType = res.getString(2);
                    String extendedType = res.getString(3);

                    // Log status comes from the name alone, so a log table and a log view differ
                    // only in their table type.
                    boolean isLogTable = DatabaseUtils.isLogTableName(tableName);

                    OMAbstractDatabaseTable table = null;

                    // Only TABLE and VIEW rows become elements. Any other type leaves table null,
                    // and the row is skipped below.
                    if (tableType.equals("TABLE")) {
                        OMDatabaseTable dbTable = OM8.newAME(OMDatabaseTable.class, database);
                        // An extended type of CACHED marks an HSQLDB cached table. Any other
                        // value, including null, gives false.
                        dbTable.setCached("CACHED".equals(extendedType));
                        table = dbTable;

                        if (isLogTable) {
                            logTables.add(dbTable);
                        } else {
                            tables.add(dbTable);
                        }
                    } else if (tableType.equals("VIEW")) {
                        OMDatabaseView dbView = OM8.newAME(OMDatabaseView.class, database);
                        String viewDefinition = res.getString(4);
                        dbView.setDefinition(viewDefinition);
                        table = dbView;
                        if (isLogTable) {
                            logViews.add(dbView);
                        } else {
                            views.add(dbView);
                        }
                        // Every view, including log views, is indexed by name so that the
                        // registered-views query below can find it.
                        viewsByName.put(tableName, dbView);
                    }

                    if (table == null) {
                        continue;
                    }

                    // These settings are shared by tables and views. tablesByName then serves the
                    // group query, whose rows can name either kind.
                    table.setLog(isLogTable);
                    table.setName(tableName);
                    table.setParent(database);

                    tablesByName.put(tableName, table);
                }
            }

            // views registered in the internal MireMex tables; those missing in the database are marked invalid
            try (ResultSet res = statement.executeQuery(getViewsQuery)) {
                while (res.next()) {
                    // A registered view missing from the database is created as an invalid,
                    // non-log view, so it still appears in the model. buildRenameViewStatements
                    // later skips the physical rename for such views.
                    String viewName = res.getString(1);
                    String viewDefinition = res.getString(2);
                    boolean invalid = res.getBoolean(3);
                    OMDatabaseView view = viewsByName.get(viewName);
                    if (view == null) {
                        view = OM8.newAME(OMDatabaseView.class, database);
                        view.setName(viewName);
                        view.setInvalid(true);
                        view.setLog(false);
                        view.setParent(database);
                        views.add(view);
                        tablesByName.put(viewName, view);
                        viewsByName.put(viewName, view);
                    }
                    // The registered definition replaces the one read from the catalog for every
                    // view listed here, not only for invalid ones.
                    view.setDefinition(viewDefinition);
                }
            }

            try (ResultSet res = statement.executeQuery(getGroupsQuery)) {
                while (res.next()) {
                    String groupName = res.getString(1);
                    String groupDescription = res.getString(2);
                    // Groups are plain name and description entries. Tables are attached to them
                    // by name in the next query.
                    OMDatabaseGroup dbGroup = OM8.newAME(OMDatabaseGroup.class, database);
                    dbGroup.setName(groupName);
                    dbGroup.setDescription(groupDescription);
                    groupsByName.put(groupName, dbGroup);
                    groups.add(dbGroup);
                }
            }

            try (ResultSet res = statement.executeQuery(getTableGroupsQuery)) {
                while (res.next()) {
                    String tableName = res.getString(1);
                    String groupName = res.getString(2);
                    String description = res.getString(3);
                    // Rows naming a table or view that was not read above are ignored.
                    OMAbstractDatabaseTable table = tablesByName.get(tableName);
                    if (table == null) {
                        continue;
                    }
                    // A null description keeps the value already on the element.
                    if (description != null) {
                        table.setDescription(description);
                    }
                    if (groupName != null) {
                        // A group name that did not come back from the groups query gives null
                        // from the map, and setGroup receives that null.
                        OMDatabaseGroup group = groupsByName.get(groupName);
                        table.setGroup(group);
                    }
                }
            }

            // Names of included log views. Matching below is by exact name.
            Set<String> includedLogViews = new HashSet<>();
            try (ResultSet res = statement.executeQuery(getLogViewsQuery)) {
                while (res.next()) {
                    includedLogViews.add(res.getString(1));
                }
            }

            // Only log views are checked, and regular views are never marked excluded here. Any
            // log view whose name is not in the set gets excludeFromBuild true.
            for (OMDatabaseView logView : logViews) {
                if (!includedLogViews.contains(logView.getName())) {
                    logView.setExcludeFromBuild(true);
                }
            }
        } catch (SQLException throwables) {
            throw rethrow(throwables);
        }

        // The list setters are called through MireMexDatabase, so the passed database must be one.
        // Any other implementation fails with a ClassCastException after all the queries have
        // already run.
        MireMexDatabase db = (MireMexDatabase) database;
        db.setGroups(groups);
        db.setTables(tables);
        db.setViews(views);
        db.setLogTables(logTables);
        db.setLogViews(logViews);
    }

    /**
     * Maps each normalized table name to its columns in the order the rows arrive. The
     * LinkedHashMap keeps that order for tables, and each ArrayList keeps it for columns.
     */
    private static Map<String, List<OMAbstractDatabaseColumn>> readColumnsByTable(OMModel model, Connection connection) {
        Map<String, List<OMAbstractDatabaseColumn>> columns = new LinkedHashMap<>();

        // A single query returns everything, one row per column. TABLE_TYPE decides whether the
        // row becomes a table column or a view column.
        try (PreparedStatement pStatement = connection.prepareStatement(allColumnsQuery)) {
            try (ResultSet rs = pStatement.executeQuery()) {

                while (rs.next()) {
                    String tableName = rs.getString("TABLE_KEY");
                    tableName = DatabaseUtils.getDBElementNameFromConnection(tableName);
                    String tableType = rs.getString("TABLE_TYPE");

                    OMAbstractDatabaseColumn column;
                    // Only table columns get nullability, default, index, autoincrement and
                    // foreign-key data. View columns keep just their name and type, and rows of
                    // other table types are skipped.
                    if (tableType.equals("TABLE")) {
                        OMDatabaseColumn dbColumn = OM8.newAME(OMDatabaseColumn.class, model.getDatabase());
                        readColumnMetadata(model, rs, dbColumn);
                        column = dbColumn;
                    } else if (tableType.equals("VIEW")) {
                        column = OM8.newAME(OMDatabaseViewColumn.class, model.getDatabase());
                    } else {
                        continue;
                    }

                    // A table's list is created when its first column arrives.
                    List<OMAbstractDatabaseColumn> tableColumns = columns.get(tableName);
                    if (tableColumns == null) {
                        tableColumns = new ArrayList<>();
                        columns.put(tableName, tableColumns);
                    }
                    tableColumns.add(column);

                    String columnName = rs.getString("COLUMN_NAME");
                    columnName = DatabaseUtils.getDBElementNameFromConnection(columnName);
                    column.setName(columnName);

                    // DatabaseUtils.createSQLType combines type, size and scale into one SQL type
                    // string. getInt returns 0 when the size or scale is SQL NULL.
                    int sqlType = rs.getInt("DATA_TYPE");
                    int size = rs.getInt("COLUMN_SIZE");
                    int scale = rs.getInt("DECIMAL_DIGITS");
                    String sqlTypeName = DatabaseUtils.createSQLType(sqlType, size, scale);
                    column.setType(new DatabaseColumnTypeSQL(sqlTypeName));

                    // A non-null TYPE from AL_CUSTOM_TYPE replaces the plain SQL type set just
                    // above. valueOf throws IllegalArgumentException for a name that is not a
                    // DatabaseColumnTypeEnum constant.
                    String cTypeName = rs.getString("TYPE");
                    if (cTypeName != null) {
                        DatabaseColumnTypeEnum cType = DatabaseColumnTypeEnum.valueOf(cTypeName);
                        IDatabaseColumnType columnType;
                        switch (cType) {
                        case CODE:
                            columnType = new DatabaseColumnTypeCode();
                            break;
                        case OPTIONS_LIST:
                            // An options-list type refers to a class named by the NAME column,
                            // inside the model's Java package.
                            String optionsListName = rs.getString("NAME");
                            ClassReference classReference = new ClassReference(model.getJavaPackageName(), optionsListName);
                            OMDatabaseColumnTypeOptionsList columnTypeOptions = OM8.newAME(OMDatabaseColumnTypeOptionsList.class);
                            columnTypeOptions.setOptionListRef(classReference);
                            columnType = columnTypeOptions;
                            break;
                        // An SQL entry in AL_CUSTOM_TYPE is rejected. The SQLException is caught
                        // below and rethrown, which aborts the whole column read.
                        case SQL:
                        default:
                            throw new SQLException("Unsupported column type: " + cType.toString());
                        }

                        column.setType(columnType);
                    }
                }
            }
        }
        catch (SQLException throwables) {
            throw rethrow(throwables);
        }

        return columns;
    }

    /**
     * Populate OM model column with data about its state on user database.
     */
    private static void readColumnMetadata(OMModel model, ResultSet rs, OMDatabaseColumn column) {
        try {
            // Only columnNoNulls counts as NOT NULL. columnNullable and columnNullableUnknown both
            // leave the column nullable.
            short nullable = rs.getShort("NULLABLE");
            column.setNotNull(nullable == DatabaseMetaData.columnNoNulls);

            // A stored default is reformatted for its SQL type before being kept. A null default
            // leaves the model column's default untouched.
            String defaultValue = rs.getString("COLUMN_DEF");
            if (defaultValue != null) {
                int sqlType = rs.getInt("DATA_TYPE");
                defaultValue = DatabaseUtils.formatValue(defaultValue, sqlType);
                column.setDefaultValue(defaultValue);
            }

            boolean autoincrement = rs.getBoolean("IS_AUTOINCREMENT");
            column.setAutoIncrement(autoincrement);

            // getBoolean returns false for SQL NULL, so wasNull is what separates the two cases. A
            // column in no index gets NULL from the left join and keeps its flags. A column found
            // only in non-unique indexes gets index true and unique false.
            boolean isUnique = rs.getBoolean("IS_UNIQUE");
            if (!rs.wasNull()) {
                column.setIndex(true);
                column.setUnique(isUnique);
            }

            // A NULL referenced table means the column has no foreign key. Otherwise both names
            // are normalized and wrapped in an ItemReference in the model's Java package.
            String referenceTableName = rs.getString("PKTABLE_NAME");

            if (referenceTableName != null) {
                referenceTableName = DatabaseUtils.getDBElementNameFromConnection(referenceTableName);

                String referenceColumnName = rs.getString("PKCOLUMN_NAME");
                referenceColumnName = DatabaseUtils.getDBElementNameFromConnection(referenceColumnName);

                ItemReference foreignKeyRef = new ItemReference(
                        model.getJavaPackageName(),
                        referenceTableName,
                        referenceColumnName);

                column.setForeignKey(foreignKeyRef);
            }
        } catch (SQLException throwables) {
            throw rethrow(throwables);
        }
    }

    /**
     * Foreign keys are created together with the table here; createElements passes false instead.
     */
    public void createTable(final OMModel model, final OMDatabaseTable table) {
        boolean withForeignKeys = true;
        List<String> queries = buildCreateTableStatements(model, table, withForeignKeys);
        executeBatch(model, queries);
    }

    /**
     * The table drop and the removal of its internal rows run in one executeBatch call.
     */
    public void deleteTable(OMDatabaseTable table) {
        List<String> statements = buildDropTableStatements(table);
        executeBatch(table.getModel(), statements);
    }

    /**
     * Renames the table and repoints its AL_CUSTOM_TYPE and AL_TABLES rows in the same batch.
     */
    public void setTableName(OMDatabaseTable table, String value) {
        List<String> statements = buildRenameTableStatements(table, value);
        executeBatch(table.getModel(), statements);
    }

    /**
     * buildTableDescriptionSQL first queries for an existing internal row. This means one lookup,
     * followed by either an update or an insert.
     */
    public void setTableDescription(OMAbstractDatabaseTable<?> table, String desc) {
        String sql = buildTableDescriptionSQL(table, desc);
        executeStatement(table.getModel(), sql);
    }

    /**
     * Uses the same lookup as setTableDescription. A null group is written as a null group name.
     */
    public void setTableGroup(OMAbstractDatabaseTable<?> table, OMDatabaseGroup group) {
        String sql = buildTableGroupSQL(table, group);
        executeStatement(table.getModel(), sql);
    }

    /**
     * Position -1 lies outside every column list, so the new column gets no following column name.
     */
    public void createColumn(OMDatabaseTable table, OMDatabaseColumn column) {
        createColumn(table, column, -1);
    }

    /**
     * The position indexes the table's current model columns, as resolved by
     * buildInsertColumnStatementsAt.
     */
    public void createColumn(OMDatabaseTable table, OMDatabaseColumn column, int position) {
        List<String> statements = buildInsertColumnStatementsAt(
                table,
                column,
                position);
        executeBatch(table.getModel(), statements);
    }

    /**
     * Drops the physical column and its AL_CUSTOM_TYPE row in one batch.
     */
    public void deleteColumn(OMDatabaseTable table, OMDatabaseColumn column) {
        List<String> statements = buildDropColumnStatements(table, column);
        executeBatch(table.getModel(), statements);
    }

    /**
     * The physical rename and the AL_CUSTOM_TYPE update are keyed by the column's current model
     * name, so this must run before the model column is renamed.
     */
    public void setColumnName(OMDatabaseColumn column, String value) {
        List<String> statements = buildRenameColumnStatements(
                ((OMDatabaseTable)column.getParent()),
                column,
                value
                );

        executeBatch(column.getModel(), statements);
    }

    /**
     * The builder compares the column's current type with the new one, so this must run before the
     * model column takes the new type. Otherwise no ALTER is produced.
     */
    public void setColumnType(OMDatabaseColumn column, IDatabaseColumnType columnType) {
        OMDatabaseTable table = ((OMDatabaseTable)column.getParent());

        List<String> dbUpdateStatements = buildColumnTypeStatements(table, column, columnType);
        executeBatch(column.getModel(), dbUpdateStatements);
    }

    /**
     * The value is built with the SQL type the model column holds at the time of the call.
     */
    public void setColumnDefaultValue(OMDatabaseColumn column, String value) {
        String sql = DatabaseSQLBuilder.buildSetColumnDefaultValue(
                ((OMDatabaseTable)column.getParent()).getName(),
                column.getName(),
                column.getType().getSQLType(),
                value);
        executeStatement(column.getModel(), sql);
    }

    /**
     * Setting NOT NULL first replaces any existing nulls, as done in buildNotNullStatements. The
     * count query for that runs while the statements are being built.
     */
    public void setColumnNotNull(OMDatabaseColumn column, boolean notNull) {
        List<String> statements = buildNotNullStatements(
                ((OMDatabaseTable)column.getParent()),
                column,
                notNull);
        executeBatch(column.getModel(), statements);
    }

    /**
     * rs.next() is not checked, so the count query must return a row; its first column is the
     * count.
     */
    public int getNullValuesCount(OMDatabaseColumn column) {
        String sql = DatabaseSQLBuilder.buildGetNullValuesCount(
                ((OMDatabaseTable)column.getParent()).getName(),
                column.getName());

        try (Statement statement = getConnection(column.getModel()).createStatement()) {
            try (ResultSet rs = statement.executeQuery(sql)) {
                rs.next();
                return rs.getInt(1);
            }
        } catch (SQLException throwables) {
            throw rethrow(throwables);
        }
    }

    /**
     * Same contract as getNullValuesCount, but counting non-null values.
     */
    public int getNotNullValuesCount(OMDatabaseColumn column) {
        String sql = DatabaseSQLBuilder.buildGetNotNullValuesCount(
                ((OMDatabaseTable)column.getParent()).getName(),
                column.getName());

        try (Statement statement = getConnection(column.getModel()).createStatement()) {
            try (ResultSet rs = statement.executeQuery(sql)) {
                rs.next();
                return rs.getInt(1);
            }
        } catch (SQLException throwables) {
            throw rethrow(throwables);
        }
    }

    /**
     * The move replaces the column with a new one of the same name, so foreign keys pointing at it
     * are read first and re-added afterwards. The two executeBatch calls run in separate
     * transactions.
     */
    public void changeColumnsSequence(OMDatabaseColumn column, int newLocation) {
        Map<Pair<String, String>, Pair<String, String>> fkReferences = getIncomingForeignKeyReferences(column);
        List<String> statements = buildMoveColumnStatements(
                ((OMDatabaseTable)column.getParent()),
                column,
                newLocation);
        executeBatch(column.getModel(), statements);

        List<String> fkRestoreStatements = buildRestoreForeignKeyStatements(column.getModel(), fkReferences);
        executeBatch(column.getModel(), fkRestoreStatements);
    }

    public void setColumnUnique(OMDatabaseColumn column, boolean unique) {
        List<String> statements = buildUniqueStatements(
                ((OMDatabaseTable)column.getParent()),
                column,
                unique);
        executeBatch(column.getModel(), statements);
    }

    /**
     * Both branches query the database for existing constraint or index names while building,
     * before any statement is executed.
     */
    private List<String> buildUniqueStatements(OMDatabaseTable table, OMDatabaseColumn column, boolean unique) {
        List<String> statements = new LinkedList<>();

        if (unique) {
            // A fresh generated constraint name is used on each call.
            statements.add(addUniqueConstraint(table, column));
        } else {
            String dropUniqueConstraintQuery = dropUniqueConstraint(table, column);
            if (dropUniqueConstraintQuery != null) {
                statements.add(dropUniqueConstraintQuery);
            } else { // no unique constraint to drop, drop the column's indexes instead
                // false is passed as the uniqueness filter of the index-name query;
                // setColumnIndexed passes null here instead.
                statements.addAll(buildDropIndexStatements(table, column, false));
            }
        }

        return statements;
    }

    /**
     * Indexing runs one statement. Unindexing drops every index the name query returns for a null
     * uniqueness filter; when none is found the list is empty and executeBatch sends nothing.
     */
    public void setColumnIndexed(OMDatabaseColumn column, boolean indexed) {
        OMDatabaseTable table = (OMDatabaseTable)column.getParent();
        if (indexed) {
            String sql = createColumnIndex(table, column);
            executeStatement(column.getModel(), sql);
        } else {
            List<String> statements = buildDropIndexStatements(table, column, null);
            executeBatch(column.getModel(), statements);
        }
    }

    /**
     * Any existing foreign-key constraint is dropped first. A null foreignKey therefore only
     * removes the old one, while a non-null one is added under a new generated name.
     */
    public void setColumnForeignKey(OMDatabaseColumn column, IReference<OMDatabaseColumn> foreignKey) {
        List<String> statements = buildForeignKeyStatements(
                ((OMDatabaseTable)column.getParent()),
                column,
                foreignKey);

        executeBatch(column.getModel(), statements);
    }

    /**
     * Writes only the custom type name through a single builder statement. Unlike setColumnType,
     * it makes no physical type change.
     */
    public void setCustomTypeName(OMDatabaseColumn column, String typeName) {
        String sql = DatabaseSQLBuilder.buildSetCustomTypeName(
                ((OMDatabaseTable)column.getParent()).getName(),
                column.getName(),
                typeName);
        executeStatement(column.getModel(), sql);
    }

    /**
     * Checks if existing values in column on user database can be cast to new column type.
     * @param column column which will have physical type updated
     * @param columnType new column type
     * @return true if all values in column can be cast to new type, otherwise false
     */
    public boolean canCastValues(OMDatabaseColumn column, IDatabaseColumnType columnType) {
        // The check is an SQL statement built for the target SQL type; running it without error is
        // taken to mean the stored values convert.
        String sql = DatabaseSQLBuilder.buildCanCastValues(
                ((OMDatabaseTable)column.getParent()).getName(),
                column.getName(),
                columnType.getSQLType());
        try {
            executeStatement(column.getModel(), sql);
        } catch (Exception ex) {
            // SQL errors are rethrown by executeStatement without being declared
            if (ex instanceof SQLDataException || ex instanceof SQLSyntaxErrorException) {
                // rethrow keeps the original exception class, so data and syntax errors can be
                // told apart from other failures here. Those two mean the cast is not possible;
                // any other exception propagates.
                return false;
            }
            throw ex;
        }

        // An options-list target also requires every stored non-null value to be one of the option
        // names.
        if (columnType instanceof OMDatabaseColumnTypeOptionsList) {
            if (!canCastToOptions(column, (OMDatabaseColumnTypeOptionsList)columnType)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Nulls are allowed, and the first non-null value that is not an option name returns false.
     * For example, options A and B with stored values A, null and C fail on C. The reference must
     * resolve to an OMOptionsList, or the cast throws.
     */
    private boolean canCastToOptions(OMDatabaseColumn column, OMDatabaseColumnTypeOptionsList columnType) {
        OMDatabaseTable table = ((OMDatabaseTable)column.getParent());

        Set<String> values = ((OMOptionsList)columnType.getOptionListRef().getElement())
                .getOptions().stream()
                .map(OMAbstractModelElement::getName)
                .collect(Collectors.toSet());

        String sql = DatabaseSQLBuilder.buildGetUniqueValues(
                table.getName(),
                column.getName());

        try (Statement statement = getConnection(column.getModel()).createStatement()) {
            try (ResultSet rs = statement.executeQuery(sql)) {
                while (rs.next()) {
                    String val = rs.getString(1);
                    if (val != null && !values.contains(val)) {
                        return false;
                    }
                }
            }
        } catch (SQLException throwables) {
            throw rethrow(throwables);
        }

        return true;
    }

    /**
     * Each condition pair is handed to buildUpdateTable with the new value. The rename builders
     * call the same method with (column name, value) pairs as conditions.
     */
    public void updateColumnValues(OMDatabaseColumn column, String value, Pair<String, String>... conditions) {
        String sql = DatabaseSQLBuilder.buildUpdateTable(
            ((OMDatabaseTable)column.getParent()).getName(),
            column.getName(),
            value,
            conditions);

        executeStatement(column.getModel(), sql);
    }

    /**
     * True when the name query finds a PRIMARY KEY constraint on the column.
     */
    public boolean isPrimaryKey(OMDatabaseColumn column) {
        List<String> constraints = getColumnConstraintNames(
                ((OMDatabaseTable)column.getParent()),
                column,
                "PRIMARY KEY");
        return !constraints.isEmpty();
    }

    /**
     * Creation order is groups, then tables, then views, so views come after the tables they may
     * select from. Tables are created without foreign keys. After creation, the model children are
     * aligned with a freshly read database.
     */
    public void createElements(OMModel model, Collection<? extends IDatabaseChildObject> objects) {
        CollectionUtils.forEachOfClass(objects, OMDatabaseGroup.class,
                ExceptionUtil.rethrowConsumer(g -> createGroup(model, g)));
        CollectionUtils.forEachOfClass(objects, OMDatabaseTable.class,
                ExceptionUtil.rethrowConsumer(t -> {
                    // With withFK false, a foreign-key column that is indexed and not unique gets
                    // a plain index instead, following the branch in buildCreateTableStatements.
                    boolean withFK = false;
                    List<String> queries = buildCreateTableStatements(model, t, withFK);
                    executeBatch(model, queries);
                }));
        CollectionUtils.forEachOfClass(objects, OMDatabaseView.class,
                ExceptionUtil.rethrowConsumer(v -> createView(model, v)));

        OMMireMexDatabase targetDatabase = model.getDatabase();
        OMMireMexDatabase alignDatabase = createDatabaseFromModel(model);
        DatabaseModelSync.syncDatabaseChildren(targetDatabase, alignDatabase, objects);
    }

    public void deleteElements(Collection<? extends IDatabaseChildObject> objects) {
        // Deletion runs in reverse order: views, then tables, then groups. Each distinct model of
        // the deleted objects is then synchronized once.
        CollectionUtils.forEachOfClass(objects, OMDatabaseView.class,
                ExceptionUtil.rethrowConsumer(this::deleteView));
        CollectionUtils.forEachOfClass(objects, OMDatabaseTable.class,
                ExceptionUtil.rethrowConsumer(this::deleteTable));
        CollectionUtils.forEachOfClass(objects, OMDatabaseGroup.class,
                ExceptionUtil.rethrowConsumer(this::deleteGroup));
        // align model tree
        objects.stream()
                .map(object -> ModelUtilities.getModel((OMAbstractModelElement) object))
                .distinct()
                .forEach(ExceptionUtil.rethrowConsumer(this::syncDatabaseToOM));
    }

    /**
     * Besides dropping the view, this removes its rows from the internal view and table lists.
     * true is passed as the builder's flag for dependent views.
     */
    public void deleteView(OMDatabaseView view) {
        boolean removeAlEntries = true;
        List<String> statements = buildDropViewStatements(view, removeAlEntries);
        executeBatch(view.getModel(), statements);
    }

    /**
     * The view and its internal rows are written in one transaction. A failing CREATE VIEW does
     * not abort it; the view is recorded as invalid, so the definition is still stored.
     */
    public void createView(OMModel model, OMDatabaseView view) {
        String createViewStatement = DatabaseSQLBuilder.buildCreateView(view.getName(), view.getDefinition());

        Connection connection = getConnection(model);
        try (Statement statement = connection.createStatement()) {
             DatabaseUtils.executeInTransaction(connection, conn -> {
                boolean validView = true;
                try {
                    statement.execute(createViewStatement);
                } catch (SQLException e) {
                    validView = false;
                }

                // The internal table row carries the group and description; a view without a group
                // gets a null group name.
                statement.execute(DatabaseSQLBuilder.buildCreateALTable(view.getName(),
                        view.getGroup() == null ? null : view.getGroup().getName(),
                        view.getDescription()));

                statement.execute(DatabaseSQLBuilder.buildCreateALView(view.getName(), view.getDefinition(), validView));
            });
        } catch (SQLException ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Drops the view with its internal rows and recreates it with the new definition, all in one
     * transaction. A failure in the drop batch or in the create sets validView to false, and the
     * internal rows are rewritten either way, so the new definition is stored even when it does
     * not compile.
     */
    public void setViewDefinition(OMDatabaseView view, String definition) {
        List<String> dropStatements = buildDropViewStatements(view, true);
        String createViewStatement = DatabaseSQLBuilder.buildCreateView(view.getName(), definition);

        Connection connection = getConnection(view.getModel());
        try (Statement statement = connection.createStatement()) {
            DatabaseUtils.executeInTransaction(connection, conn -> {
                boolean validView = true;
                try {
                    for (String query : dropStatements) {
                        statement.addBatch(query);
                    }
                    statement.executeBatch();
                    statement.execute(createViewStatement);
                } catch (SQLException e) {
                    validView = false;
                }

                statement.execute(DatabaseSQLBuilder.buildCreateALTable(view.getName(),
                        view.getGroup() == null ? null : view.getGroup().getName(),
                        view.getDescription()));

                statement.execute(DatabaseSQLBuilder.buildCreateALView(view.getName(), definition, validView));
            });
        } catch (SQLException ex) {
            throw rethrow(ex);
        }
    }

    public void setViewName(OMDatabaseView view, String name) {
        // The physical view is renamed only when it is valid; both internal lists are updated
        // either way, as buildRenameViewStatements shows.
        List<String> statements = buildRenameViewStatements(view, name);
        executeBatch(view.getModel(), statements);
    }

    public void createGroup(OMModel model, OMDatabaseGroup g) {
        // Groups exist only in the internal tables. Creating, renaming, describing or deleting one
        // runs a single statement and touches no schema object.
        executeStatement(model, DatabaseSQLBuilder.buildCreateALGroup(g.getName(), g.getDescription()));
    }

    public void deleteGroup(OMDatabaseGroup g) {
        // A single statement against the internal group table, keyed by the group's current name.
        String sql = DatabaseSQLBuilder.buidlDeleteALGroup(g.getName());
        executeStatement(g.getModel(), sql);
    }

    public void setGroupName(OMDatabaseGroup g, String name) {
        // The current name selects the row, so this must run before the model group is renamed.
        String sql = DatabaseSQLBuilder.buildSetALGroupName(g.getName(), name);
        executeStatement(g.getModel(), sql);
    }

    public void setGroupDescription(OMDatabaseGroup g, String description) {
        // The row is keyed by the group's current name.
        String sql = DatabaseSQLBuilder.buildSetALGroupDescription(g.getName(), description);
        executeStatement(g.getModel(), sql);
    }

    /**
     * Checks table column for duplicates.
     * @param column column of interest
     * @return true if values of specified column contain duplicates, otherwise false
     */
    public boolean containNonUniqueValues(OMDatabaseColumn column) {
        String sql = DatabaseSQLBuilder.buildGetNonUniqueValues(
                ((OMDatabaseTable)column.getParent()).getName(),
                column.getName());

        try (Statement statement = getConnection(column.getModel()).createStatement()) {
            try (ResultSet rs = statement.executeQuery(sql)) {
                // Any returned row means duplicates exist, so only the first row is looked at.
                return rs.next();
            }
        } catch (SQLException throwables) {
            throw rethrow(throwables);
        }
    }

    /**
     * @param elements elements of interest.
     * @return Map<Pair<String, String>, Pair<String, String>> item of pair1 references by fk in pair2, pair - (table name, column name).
     */
    public Map<Pair<String, String>, Pair<String, String>> getIncomingForeignKeyReferences(
            OMModel model, Collection<? extends IDatabaseElement> elements) {
        // gather tables and column of interest
        Set<OMDatabaseTable> tables = new LinkedHashSet<>();
        // Groups are expanded to their tables. tableNames is used below to leave out references
        // coming from tables inside the selection.
        Set<String> tableNames = new LinkedHashSet<>();
        for (IDatabaseElement el : elements) {
            if (el instanceof OMDatabaseTable) {
                OMDatabaseTable table = (OMDatabaseTable) el;
                tables.add(table);
                tableNames.add(table.getName());
            } else if (el instanceof OMDatabaseGroup) {
                OMDatabaseGroup group = (OMDatabaseGroup) el;
                for (OMDatabaseTable table : group.getTables()) {
                    tables.add(table);
                    tableNames.add(table.getName());
                }
            }
        }

        // query table references
        Map<Pair<String, String>, Pair<String, String>> fullReferenceMap = getForeignKeyReferences(model);

        // invert source-target table references
        Map<Pair<String, String>, Set<Pair<String, String>>> fullReferenceInvMap = new LinkedHashMap<>();
        // Inverts the map from referencing to referenced columns into referenced column → set of
        // referencing columns. For example, (lines,order_id)→(orders,id) and
        // (notes,order_id)→(orders,id) give (orders,id)→{(lines,order_id),(notes,order_id)}.
        for (Map.Entry<Pair<String, String>, Pair<String, String>> e : fullReferenceMap.entrySet()) {
            Pair<String, String> src = e.getKey();
            Pair<String, String> trg = e.getValue();
            Set<Pair<String, String>> referencedBy = fullReferenceInvMap.get(trg);
            if (referencedBy == null) {
                referencedBy = new LinkedHashSet<>();
                fullReferenceInvMap.put(trg, referencedBy);
            }
            referencedBy.add(src);
        }

        // resolve incoming references
        Map<Pair<String, String>, Pair<String, String>> foreignKeyReferences = new LinkedHashMap<>();
        // Lookups compare exact strings against names that getForeignKeyReferences lowercased, so
        // a column matches only when its model table and column names are in lower case.
        // Continuing the example, selecting orders returns both entries; selecting orders and
        // lines keeps only the notes entry.
        for (OMDatabaseTable table : tables) {
            String tableName = table.getName();
            for (OMDatabaseColumn column : table.getColumns()) {

                String columnName = column.getName();
                Pair<String, String> target = new Pair<>(tableName, columnName);
                Set<Pair<String, String>> sources = fullReferenceInvMap.get(target);
                if (sources == null) {
                    continue;
                }

                for (Pair<String, String> source : sources) {
                    if (tableNames.contains(source.getValue0())) {
                        continue;
                    }

                    foreignKeyReferences.put(source, target);
                }
            }
        }

        return foreignKeyReferences;
    }

    /**
     * @param column column of interest.
     * @return Map<Pair<String, String>, Pair<String, String>> item of pair1 references by fk in pair2, pair - (table name, column name).
     */
    public Map<Pair<String, String>, Pair<String, String>> getIncomingForeignKeyReferences(OMDatabaseColumn column) {
        // Returns referencing (table, column) → the given column. The target keeps the model's own
        // spelling, while the keys are lowercased.
        Map<Pair<String, String>, Pair<String, String>> foreignKeyReferences = new LinkedHashMap<>();
        String tableName = ((OMDatabaseTable)column.getParent()).getName();
        String columnName = column.getName();
        Pair<String, String> target = new Pair<>(tableName, columnName);

        // table and column names are passed in uppercase
        String sql = DatabaseSQLBuilder.buildGetFKReferences(
                tableName.toUpperCase(),
                columnName.toUpperCase());

        try (Statement statement = getConnection(column.getModel()).createStatement()) {
            try (ResultSet rs = statement.executeQuery(sql)) {
                while (rs.next()) {
                    String keyTableName = rs.getString(1).toLowerCase(); // converting names back to lowercase
                    String keyColumnName = rs.getString(2).toLowerCase();
                    Pair<String, String> key = new Pair<>(keyTableName, keyColumnName);
                    foreignKeyReferences.put(key, target);
                }
            }
        } catch (SQLException throwables) {
            throw rethrow(throwables);
        }

        return foreignKeyReferences;
    }

    public Map<Pair<String, String>, Pair<String, String>> getIncomingForeignKeyReferences(OMDatabaseTable table) {
        Map<Pair<String, String>, Pair<String, String>> foreignKeyReferences = new LinkedHashMap<>();
        // The result columns are the referenced column of this table, then the referencing table
        // and column. Each referencing column appears once, and a later row replaces an earlier
        // one.
        String tableName = table.getName();

        // table name is passed in uppercase
        String sql = DatabaseSQLBuilder.buildGetFKReferences(tableName.toUpperCase());

        try (Statement statement = getConnection(table.getModel()).createStatement()) {
            try (ResultSet rs = statement.executeQuery(sql)) {
                // converting names back to lowercase
                while (rs.next()) {
                    String columnName = rs.getString(1).toLowerCase();
                    String keyTableName = rs.getString(2).toLowerCase();
                    String keyColumnName = rs.getString(3).toLowerCase();

                    Pair<String, String> target = new Pair<>(tableName, columnName);
                    Pair<String, String> key = new Pair<>(keyTableName, keyColumnName);
                    foreignKeyReferences.put(key, target);
                }
            }
        } catch (SQLException throwables) {
            throw rethrow(throwables);
        }

        return foreignKeyReferences;
    }

    /**
     * Obtains set foreign key references for entire database
     * @return Map<Pair<String, String>, Pair<String, String>> foreign key reference and column (table name, column name) by foreign key (key table name, key column name)
     */
    public Map<Pair<String, String>, Pair<String, String>> getForeignKeyReferences(OMModel model) {
        // Keyed by the referencing column and valued by the referenced one, all in lower case.
        // Columns 1 and 2 are the referenced table and column, and columns 3 and 4 the referencing
        // ones; a referencing column with several rows keeps the last.
        Map<Pair<String, String>, Pair<String, String>> foreignKeyReferences = new LinkedHashMap<>();
        String sql = DatabaseSQLBuilder.buildGetAllFKReferences();

        try (Statement statement = getConnection(model).createStatement()) {
            try (ResultSet rs = statement.executeQuery(sql)) {
                while (rs.next()) {
                    // converting names back to lowercase
                    String tableName = rs.getString(1).toLowerCase();
                    String columnName = rs.getString(2).toLowerCase();
                    String keyTableName = rs.getString(3).toLowerCase();
                    String keyColumnName = rs.getString(4).toLowerCase();

                    Pair<String, String> target = new Pair<>(tableName, columnName);
                    Pair<String, String> key = new Pair<>(keyTableName, keyColumnName);
                    foreignKeyReferences.put(key, target);
                }
            }
        } catch (SQLException throwables) {
            throw rethrow(throwables);
        }

        return foreignKeyReferences;
    }

    /**
     * @param elements elements of interest.
     * @return Map<String, List<Pair<String, String>>> item of pair1 references by dependent views in pair2, pair - (table name, column name).
     */
    public Map<String, List<Pair<String, String>>> getIncomingViewReferences(
            OMModel model, Collection<? extends IDatabaseElement> elements) {

        // Same selection as the foreign-key variant, except that any table or view element counts,
        // and a group contributes both its tables and its views.
        Set<OMAbstractDatabaseTable> tables = new LinkedHashSet<>();
        Set<String> tableNames = new LinkedHashSet<>();
        for (IDatabaseElement el : elements) {
            if (el instanceof OMAbstractDatabaseTable) {
                OMAbstractDatabaseTable table = (OMAbstractDatabaseTable) el;
                tables.add(table);
                tableNames.add(table.getName());
            } else if (el instanceof OMDatabaseGroup) {
                OMDatabaseGroup group = (OMDatabaseGroup) el;
                for (OMAbstractDatabaseTable view : group.getTables()) {
                    tables.add(view);
                    tableNames.add(view.getName());
                }
                for (OMAbstractDatabaseTable table : group.getViews()) {
                    tables.add(table);
                    tableNames.add(table.getName());
                }
            }
        }

        Map<String, List<Pair<String, String>>> fullReferenceMap = getViewReferences(model);

        // Inverts view → used columns into column → views using it. For example, v1 using
        // (orders,id) and (orders,total) and v2 using (orders,id) give (orders,id)→{v1,v2} and
        // (orders,total)→{v1}.
        Map<Pair<String, String>, Set<String>> fullInverseReferenceMap = new LinkedHashMap<>();
        for (Map.Entry<String, List<Pair<String, String>>> e : fullReferenceMap.entrySet()) {
            String view = e.getKey();
            for (Pair<String, String> trg : e.getValue()) {
                Set<String> referencedBy = fullInverseReferenceMap.get(trg);
                if (referencedBy == null) {
                    referencedBy = new LinkedHashSet<>();
                    fullInverseReferenceMap.put(trg, referencedBy);
                }
                referencedBy.add(view);
            }
        }

        Map<String, List<Pair<String, String>>> dependentViews = new LinkedHashMap<>();
        // Views that are themselves selected are skipped. With orders selected in the example, the
        // result is v1→[(orders,id),(orders,total)] and v2→[(orders,id)], in column order. The
        // same lower-case matching rule as in the foreign-key variant applies.
        for (OMAbstractDatabaseTable table : tables) {
            String tableName = table.getName();
            for (OMAbstractDatabaseColumn column : table.getColumns()) {

                String columnName = column.getName();
                Pair<String, String> target = new Pair<>(tableName, columnName);
                Set<String> sources = fullInverseReferenceMap.get(target);
                if (sources == null) {
                    continue;
                }

                for (String view : sources) {
                    if (tableNames.contains(view)) {
                        continue;
                    }

                    List<Pair<String, String>> columns = dependentViews.get(view);
                    if (columns == null) {
                        columns = new LinkedList<>();
                        dependentViews.put(view, columns);
                    }
                    columns.add(target);
                }
            }
        }

        return dependentViews;
    }

    /**
     * @param column column of interest.
     * @return Map<String, List<Pair<String, String>>> item of pair1 references by dependent views in pair2, pair - (table name, column name).
     */
    public Map<String, List<Pair<String, String>>> getIncomingViewReferences(OMDatabaseColumn column) {
        // The result columns are view name, table and column, all lowercased. A view that lists
        // the column in several rows gets the pair several times.
        Map<String, List<Pair<String, String>>> dependentViews = new LinkedHashMap<>();

        // table and column names are passed in uppercase
        String sql = DatabaseSQLBuilder.buildGetViewReferences(((OMDatabaseTable)column.getParent()).getName().toUpperCase(), column.getName().toUpperCase());

        try (Statement statement = getConnection(column.getModel()).createStatement()) {
            try (ResultSet rs = statement.executeQuery(sql)) {
                while (rs.next()) {
                    String viewName = rs.getString(1).toLowerCase();
                    String tableName = rs.getString(2).toLowerCase();
                    String columnName = rs.getString(3).toLowerCase();
                    Pair<String, String> tableColumn = new Pair<>(tableName, columnName);
                    List<Pair<String, String>> columns = dependentViews.get(viewName);
                    if (columns == null) {
                        columns = new LinkedList<>();
                        dependentViews.put(viewName, columns);
                    }
                    columns.add(tableColumn);
                }
            }
        } catch (SQLException throwables) {
            throw rethrow(throwables);
        }

        return dependentViews;
    }

    public Map<String, List<Pair<String, String>>> getIncomingViewReferences(OMDatabaseTable table) {
        // Same as the column variant, but covering every column of the table.
        Map<String, List<Pair<String, String>>> dependentViews = new LinkedHashMap<>();

        // table name is passed in uppercase
        String sql = DatabaseSQLBuilder.buildGetViewReferences(table.getName().toUpperCase());

        try (Statement statement = getConnection(table.getModel()).createStatement()) {
            try (ResultSet rs = statement.executeQuery(sql)) {
                while (rs.next()) {
                    String viewName = rs.getString(1).toLowerCase();
                    String tableName = rs.getString(2).toLowerCase();
                    String columnName = rs.getString(3).toLowerCase();
                    Pair<String, String> tableColumn = new Pair<>(tableName, columnName);
                    List<Pair<String, String>> columns = dependentViews.get(viewName);
                    if (columns == null) {
                        columns = new LinkedList<>();
                        dependentViews.put(viewName, columns);
                    }
                    columns.add(tableColumn);
                }
            }
        } catch (SQLException throwables) {
            throw rethrow(throwables);
        }

        return dependentViews;
    }

    public Map<String, List<Pair<String, String>>> getViewReferences(OMModel model) {
        // Maps each view name to every (table, column) it uses, lowercased and in row order.
        // Duplicates are kept.
        Map<String, List<Pair<String, String>>> viewReferences = new LinkedHashMap<>();
        String sql = DatabaseSQLBuilder.buildGetAllViewReferences();

        try (Statement statement = getConnection(model).createStatement()) {
            try (ResultSet rs = statement.executeQuery(sql)) {
                while (rs.next()) {
                    String viewName = rs.getString(1).toLowerCase();
                    String tableName = rs.getString(2).toLowerCase();
                    String columnName = rs.getString(3).toLowerCase();
                    Pair<String, String> tableColumn = new Pair<>(tableName, columnName);
                    List<Pair<String, String>> columns = viewReferences.get(viewName);
                    if (columns == null) {
                        columns = new LinkedList<>();
                        viewReferences.put(viewName, columns);
                    }
                    columns.add(tableColumn);
                }
            }
        } catch (SQLException throwables) {
            throw rethrow(throwables);
        }

        return viewReferences;
    }

    /**
     * Restores new foreign keys on column
     */
    public void restoreForeignKeys(OMModel model, Map<Pair<String, String>, Pair<String, String>> foreignKeyReferences) {
        // Does nothing for an empty map. Otherwise it runs one constraint statement per entry in a
        // single batch.
        if (foreignKeyReferences.isEmpty()) {
            return;
        }
        List<String> statements = buildRestoreForeignKeyStatements(model, foreignKeyReferences);
        executeBatch(model, statements);
    }

    /**
     * Each entry becomes a new constraint from the key, the referencing column, to the value, the
     * referenced column, through buildForeignKeyConstraintSQL. Each constraint gets a freshly
     * generated name.
     */
    private static List<String> buildRestoreForeignKeyStatements(
            OMModel model, Map<Pair<String, String>, Pair<String, String>> foreignKeyReferences) {
        if (foreignKeyReferences.isEmpty()) {
            return Collections.emptyList();
        }

        List<String> statements = new LinkedList<>();

        for (Map.Entry<Pair<String, String>, Pair<String, String>> e : foreignKeyReferences.entrySet()) {
            Pair<String, String> key = e.getKey();
            Pair<String, String> target = e.getValue();
            String statement = buildForeignKeyConstraintSQL(key.getValue0(), key.getValue1(),
                    target.getValue0(), target.getValue1());
            statements.add(statement);
        }

        return statements;
    }

    public void restoreViews(OMModel model, Set<String> viewNames) {
        // Recreation is delegated to ModelDBUserViews, with the model's connection and the given
        // view names.
        Connection connection = getConnection(model);
        ModelDBUserViews.restoreUsersViews(connection, viewNames);
    }

    /**
     * The internal rows are removed first and the physical view is dropped last. The flag is
     * passed unchanged to buildDropView.
     */
    private static List<String> buildDropViewStatements(OMDatabaseView view, boolean removeDependentViews) {
        List<String> statements = new LinkedList<>();

        statements.add(DatabaseSQLBuilder.buildDropALView(view.getName()));
        statements.add(DatabaseSQLBuilder.buildDeleteALTable(view.getName()));
        statements.add(DatabaseSQLBuilder.buildDropView(view.getName(), removeDependentViews));

        return statements;
    }

    /**
     * The drop comes before the add in the batch. Each part is left out when there is nothing to
     * drop or when foreignKey is null.
     */
    private List<String> buildForeignKeyStatements(OMDatabaseTable table, OMDatabaseColumn column, IReference<OMDatabaseColumn> foreignKey) {
        List<String> statements = new LinkedList<>();

        String dropForeignKeyQuery = dropForeignKeyConstraint(table, column);
        if (dropForeignKeyQuery != null) {
            statements.add(dropForeignKeyQuery);
        }

        if (foreignKey != null) {
            String foreignKeyClause = buildForeignKeyClause(table, column, foreignKey);
            statements.add(foreignKeyClause);
        }

        return statements;
    }

    /**
     * Setting NOT NULL fails while null values remain, so nulls are overwritten first when the
     * count query finds any. Clearing NOT NULL sends only the ALTER statement.
     */
    private List<String> buildNotNullStatements(OMDatabaseTable table, OMDatabaseColumn column, boolean notNull) {
        List<String> statements = new LinkedList<>();

        if (notNull) {
            String replaceNullValuesQuery = buildReplaceNullStatement(column);
            if (replaceNullValuesQuery != null) {
                statements.add(replaceNullValuesQuery);
            }
        }

        String setNotNullQuery = DatabaseSQLBuilder.buildSetColumnNotNull(
                ((OMDatabaseTable)column.getParent()).getName(),
                column.getName(),
                notNull);
        statements.add(setNotNullQuery);

        return statements;
    }

    /**
     * An ALTER is built only when the SQL type strings differ, but the AL_CUSTOM_TYPE delete is
     * always emitted. For example, when old and new types report the same SQL type string, only
     * the custom type rows change: the old row is deleted and, for a code or options-list type, a
     * new row is inserted.
     */
    private static List<String> buildColumnTypeStatements(OMDatabaseTable table,
                                                   OMDatabaseColumn column,
                                                   IDatabaseColumnType columnType) {
        List<String> statements = new LinkedList<>();

        if (!column.getType().getSQLType().equals(columnType.getSQLType())) {
            String sql = DatabaseSQLBuilder.buildSetColumnType(
                    table.getName(),
                    column.getName(),
                    columnType.getSQLType());
            statements.add(sql);
        }

        String deleteOldTypeQuery = DatabaseSQLBuilder.buildDeleteCustomType(
                table.getName(),
                column.getName()
        );
        statements.add(deleteOldTypeQuery);

        statements.addAll(buildCustomTypeStatements(table, column, columnType));

        return statements;
    }

    /**
     * Only CODE and OPTIONS_LIST get an AL_CUSTOM_TYPE row, the options list by its reference's
     * element name. SQL types yield an empty list. Both returned lists are immutable Collections
     * lists, so callers only add them to their own lists.
     */
    private static List<String> buildCustomTypeStatements(OMDatabaseTable table,
                                                   OMDatabaseColumn column,
                                                   IDatabaseColumnType columnType) {
        DatabaseColumnTypeEnum cType = columnType.getType();
        List<String> statements;

        switch (cType) {
        case CODE:
            statements = Collections.singletonList(DatabaseSQLBuilder.buildCreateCustomType(
                    table.getName(),
                    column.getName(),
                    cType.name(),
                    null
            ));
            break;
        case OPTIONS_LIST:
            IReference<?> optListRef = ((OMDatabaseColumnTypeOptionsList) columnType).getOptionListRef();
            statements = Collections.singletonList(DatabaseSQLBuilder.buildCreateCustomType(
                    table.getName(),
                    column.getName(),
                    cType.name(),
                    optListRef.getElementName()
            ));
            break;

        case SQL:
        default:
            statements = Collections.emptyList();
        }

        return statements;
    }

    private static List<String> buildRenameColumnStatements(OMDatabaseTable table, OMDatabaseColumn column, String value) {
        List<String> statements = new LinkedList<>();

        // Both statements are keyed by the old table and column names. The custom type row is
        // renamed along with the physical column, using names normalized by
        // getDBElementNameFromConnection.
        String renameQuery = DatabaseSQLBuilder.buildSetColumnName(table.getName(), column.getName(), value);
        statements.add(renameQuery);

        String renameCustomTypeQuery = DatabaseSQLBuilder.buildUpdateTable(
                "AL_CUSTOM_TYPE",
                "COLUMN_NAME",
                DatabaseUtils.getDBElementNameFromConnection(value),
                new Pair<>("TABLE_NAME", DatabaseUtils.getDBElementNameFromConnection(table.getName())),
                new Pair<>("COLUMN_NAME", DatabaseUtils.getDBElementNameFromConnection(column.getName()))
        );

        statements.add(renameCustomTypeQuery);

        return statements;
    }

    /**
     * Renames the table and updates its entries in the internal tables.
     */
    private static List<String> buildRenameTableStatements(OMDatabaseTable table, String value) {
        List<String> statements = new LinkedList<>();

        // The AL_CUSTOM_TYPE and AL_TABLES rows are selected by the old name, so the model table
        // must still carry that name when this is built.
        String renameQuery = DatabaseSQLBuilder.buildSetTableName(table.getName(), value);
        statements.add(renameQuery);

        String renameCustomTypeQuery = DatabaseSQLBuilder.buildUpdateTable(
                "AL_CUSTOM_TYPE",
                "TABLE_NAME",
                DatabaseUtils.getDBElementNameFromConnection(value),
                new Pair<>("TABLE_NAME", DatabaseUtils.getDBElementNameFromConnection(table.getName()))
        );

        statements.add(renameCustomTypeQuery);

        String updateAlTableQuery = DatabaseSQLBuilder.buildUpdateTable(
                "AL_TABLES",
                "TABLE_NAME",
                DatabaseUtils.getDBElementNameFromConnection(value),
                new Pair<>("TABLE_NAME", DatabaseUtils.getDBElementNameFromConnection(table.getName()))
        );

        statements.add(updateAlTableQuery);

        return statements;
    }

    private String buildTableDescriptionSQL(OMAbstractDatabaseTable<?> table, String value) {
        // When an internal row exists, only its description changes. Otherwise a row is created
        // with the table's current group and the new description.
        if (hasALTable(table.getModel(), table.getName())) {
            return DatabaseSQLBuilder.buildSetALTableDescription(table.getName(), value);
        } else {
            return DatabaseSQLBuilder.buildCreateALTable(table.getName()
                    , table.getGroup() == null ? null : table.getGroup().getName()
                    , value);
        }
    }

    private String buildTableGroupSQL(OMAbstractDatabaseTable<?> table, OMDatabaseGroup group) {
        // Mirror of buildTableDescriptionSQL: the group is updated when the row exists; otherwise
        // a row is inserted carrying the current description.
        if (hasALTable(table.getModel(), table.getName())) {
            return DatabaseSQLBuilder.buildSetALTableGroup(
                    table.getName(), group == null ? null : group.getName());
        } else {
            return DatabaseSQLBuilder.buildCreateALTable(table.getName()
                    , group == null ? null : group.getName()
                    , table.getDescription());
        }
    }

    private static List<String> buildRenameViewStatements(OMDatabaseView view, String value) {
        List<String> statements = new LinkedList<>();

        // An invalid view has no physical counterpart, so only its AL_VIEWS and AL_TABLES rows are
        // renamed.
        if (!view.isInvalid()) {
            String renameQuery = DatabaseSQLBuilder.buildSetTableName(view.getName(), value);
            statements.add(renameQuery);
        }

        String updateAlViewsQuery = DatabaseSQLBuilder.buildUpdateTable(
                "AL_VIEWS",
                "VIEW_NAME",
                DatabaseUtils.getDBElementNameFromConnection(value),
                new Pair<>("VIEW_NAME", DatabaseUtils.getDBElementNameFromConnection(view.getName()))
        );

        statements.add(updateAlViewsQuery);

        String updateAlTablesQuery = DatabaseSQLBuilder.buildUpdateTable(
                "AL_TABLES",
                "TABLE_NAME",
                DatabaseUtils.getDBElementNameFromConnection(value),
                new Pair<>("TABLE_NAME", DatabaseUtils.getDBElementNameFromConnection(view.getName()))
        );

        statements.add(updateAlTablesQuery);

        return statements;
    }

    private static List<String> buildDropTableStatements(OMDatabaseTable table) {
        List<String> statements = new LinkedList<>();

        // Drops the table with the builder's flag set to true. It then removes the table's
        // AL_CUSTOM_TYPE and AL_TABLES rows and runs the builder's internal-table delete, all
        // keyed by the normalized name.
        statements.add(DatabaseSQLBuilder.buildDropTable(table.getName(), true));

        statements.add(DatabaseSQLBuilder.buildDeleteFromTable(
                "AL_CUSTOM_TYPE",
                new String[] [] {
                        {
                                "TABLE_NAME", DatabaseUtils.getDBElementNameFromConnection(table.getName())
                        }
                }));

        statements.add(DatabaseSQLBuilder.buildDeleteFromTable(
                "AL_TABLES",
                new String[] [] {
                        {
                                "TABLE_NAME", DatabaseUtils.getDBElementNameFromConnection(table.getName())
                        }
                }));

        statements.add(DatabaseSQLBuilder.buildDeleteALTable(DatabaseUtils.getDBElementNameFromConnection(table.getName())));

        return statements;
    }

    private static List<String> buildCreateTableStatements(OMModel model, OMDatabaseTable table, boolean buildForeignKeys) {
        LinkedList<String> statements = new LinkedList<>();

        // Per-column data goes into parallel arrays indexed like table.getColumns(). Extra
        // statements are collected during the walk, and CREATE TABLE is put at the front
        // afterwards so it runs before the index, foreign-key and custom-type statements that need
        // the table. The internal table row comes last.
        List<OMDatabaseColumn> columns = table.getColumns();
        String[] columnNames = new String[columns.size()];
        String[] sqlTypes = new String[columns.size()];
        String[] defaultValues = new String[columns.size()];
        boolean[] notNulls = new boolean[columns.size()];
        boolean[] uniques = new boolean[columns.size()];
        boolean[] autoincrements = new boolean[columns.size()];

        for (int i = 0; i < columns.size(); i++) {
            final OMDatabaseColumn column = columns.get(i);
            final IDatabaseColumnType type = column.getType();

            columnNames[i] = column.getName();

            String sqlType = type.getSQLType();
            sqlTypes[i] = sqlType;
            // Rewrites the plain SQL type through typeAliases; names missing from the map stay as
            // they are.
            sqlType = typeAliases.getOrDefault(sqlType, sqlType);
            sqlTypes[i] = sqlType;

            defaultValues[i] = column.getDefaultValue();

            notNulls[i] = column.isNotNull();
            uniques[i] = column.isUnique();
            autoincrements[i] = column.isAutoIncrement();

            // A foreign-key column gets a constraint rather than a separate index; other columns
            // get an index only when indexed and not unique. For example, with foreign keys on,
            // columns id (unique), code (indexed) and ref (foreign key, indexed) give CREATE
            // TABLE, an index on code, a constraint on ref and then the internal table row.
            if (buildForeignKeys && column.getForeignKey() != null) {
                String foreignKeyClause = buildForeignKeyClause(table, column, column.getForeignKey());
                statements.add(foreignKeyClause);
            } else if (column.isIndex() && !column.isUnique()) {
                String createIndexStatement = createColumnIndex(table, column);
                statements.add(createIndexStatement);
            }

            statements.addAll(buildCustomTypeStatements(table, column, type));
        }

        statements.addFirst(DatabaseSQLBuilder.buildCreateTable(
                table.getName()
                , table.isCached()
                , columnNames
                , sqlTypes
                , defaultValues
                , notNulls
                , uniques
                , autoincrements));

        statements.add(DatabaseSQLBuilder.buildCreateALTable(table.getName()
                , table.getGroup() == null ? null : table.getGroup().getName()
                , table.getDescription()));

        return statements;
    }

    private static List<String> buildInsertColumnStatementsAt(final OMDatabaseTable table, final OMDatabaseColumn column,
                                                       int position) {
        // For example, with columns a, b and c, position 1 inserts before b, while position 3 or
        // -1 gives no following column.
        String nextColumnName = null;

        final List<OMDatabaseColumn> columns = table.getColumns();
        if (position >= 0 && position < columns.size()) {
            nextColumnName = columns.get(position).getName();
        }

        return buildInsertColumnStatements(table, column, nextColumnName);
    }

    private static List<String> buildInsertColumnStatements(final OMDatabaseTable table
            , final OMDatabaseColumn column
            , final String beforeColumnName) {
        // The order is: insert the column, then add either its foreign key or a non-unique index,
        // then its custom type row. The SQL type is passed as is, without typeAliases.
        List<String> statements = new LinkedList<>();

        String createColumnQuery = DatabaseSQLBuilder.buildInsertTableColumn(
                table.getName(),
                column.getName(),
                column.getType().getSQLType(),
                column.getDefaultValue(),
                column.isNotNull(),
                column.isUnique(),
                column.isAutoIncrement(),
                beforeColumnName
                );

        statements.add(createColumnQuery);

        if (column.getForeignKey() != null) {
            String foreignKeyClause = buildForeignKeyClause(table, column, column.getForeignKey());
            statements.add(foreignKeyClause);
        } else if (column.isIndex() && !column.isUnique()) {
            String createIndexStatement = createColumnIndex(table, column);
            statements.add(createIndexStatement);
        }

        statements.addAll(buildCustomTypeStatements(table, column, column.getType()));

        return statements;
    }

    private static List<String> buildDropColumnStatements(final OMDatabaseTable table, final OMDatabaseColumn column) {
        List<String> statements = new LinkedList<>();

        // Drops the column with the builder's flag set to true and removes its AL_CUSTOM_TYPE row
        // by normalized table and column name.
        String dropColumnQuery = DatabaseSQLBuilder.buildDropColumn(table.getName(), column.getName(), true);
        statements.add(dropColumnQuery);

        String deleteCustomTypeQuery = DatabaseSQLBuilder.buildDeleteFromTable(
                "AL_CUSTOM_TYPE",
                new String[][] {
                        {
                                "TABLE_NAME", DatabaseUtils.getDBElementNameFromConnection(table.getName())
                        },
                        {
                                "COLUMN_NAME", DatabaseUtils.getDBElementNameFromConnection(column.getName())
                        }
                }
        );
        statements.add(deleteCustomTypeQuery);

        return statements;
    }

    private static List<String> buildMoveColumnStatements(final OMDatabaseTable table, final OMDatabaseColumn column,
                                                   int newPosition) {
        final List<OMDatabaseColumn> columns = table.getColumns();
        // A target outside the column list produces no statements.
        if (newPosition < 0 || newPosition >= columns.size()) {
            return Collections.emptyList();
        }

        List<String> statements = new LinkedList<>();
        String nextColumnName = null;

        // Finds the column that the moved one must precede. Moving down, the index is bumped by
        // one because the column still occupies its old slot. For example, with a, b, c, d, moving
        // b from 1 to 2 makes the index 3 and the next column d, giving a, c, b, d; moving c to 0
        // gives next column a. Moving to the last index leaves nextColumnName null.
        if (newPosition != columns.size() - 1) {
            int oldPosition = columns.indexOf(column);
            if (newPosition > oldPosition) {
                ++newPosition;
            }
            nextColumnName = columns.get(newPosition).getName();
        }

        final String columnName = column.getName();
        // A name that is free within the table holds the old column while the new one is filled.
        final String uniqueTempName = table.getFreeElementName(columnName);

        /*
         * The column is moved by renaming it to a free temporary name, inserting a new column with
         * the original name before the next column, copying the values into it and then dropping
         * the column with the temporary name.
         */

        statements.addAll(buildRenameColumnStatements(table, column, uniqueTempName));
        statements.addAll(buildInsertColumnStatements(table, column, nextColumnName));

        String copyQuery = DatabaseSQLBuilder.buildCopyValues(table.getName(), columnName, uniqueTempName);
        statements.add(copyQuery);

        // The model name is switched to the temporary one only so that buildDropColumnStatements
        // targets the temporary column and its AL_CUSTOM_TYPE row. It is set back right after, and
        // nothing is executed in between.
        column.setName(uniqueTempName);
        statements.addAll(buildDropColumnStatements(table, column));

        column.setName(columnName);

        return statements;
    }

    private String buildReplaceNullStatement(OMDatabaseColumn column) {
        // Runs the null-count query while the statement list is being built. No statement is
        // produced when there are no nulls.
        if (getNullValuesCount(column) == 0) {
            return null;
        }

        String defaultValue = column.getDefaultValue();

        // An empty default falls back to the default defined for the column's JDBC type in
        // DatabaseJDBCType, or to null when that type has none.
        if (defaultValue.isEmpty()) {
            DatabaseJDBCType jdbcType = DatabaseJDBCType.valueOf(
                    DatabaseUtils.getSQLTypeName(column.getType().getSQLType()), true);

            defaultValue = jdbcType.getDefaultValue() == null
                    ? null : jdbcType.getDefaultValue().toString();
        }

        return DatabaseSQLBuilder.buildReplaceNullValues(
                ((OMDatabaseTable)column.getParent()).getName(),
                column.getName(),
                defaultValue);
    }

    private static String buildForeignKeyClause(OMDatabaseTable table, OMDatabaseColumn column,
                                         IReference<OMDatabaseColumn> foreignKey) {
        // Target names are read from the reference through DatabaseUtils. The constraint gets a
        // freshly generated name on each call.
        String sourceTableName = table.getName();
        String sourceColumnName = column.getName();

        String targetTableName = DatabaseUtils.getTableName(foreignKey);
        String targetColumnName = DatabaseUtils.getColumnName(foreignKey);

        return buildForeignKeyConstraintSQL(sourceTableName, sourceColumnName, targetTableName, targetColumnName);
    }

    private static String buildForeignKeyConstraintSQL(String sourceTableName, String sourceColumnName,
            String targetTableName, String targetColumnName) {
        // SET NULL and CASCADE are passed as the two referential actions, in that order, after the
        // generated constraint name.
        String constraintName = DatabaseSQLBuilder.buildALSystemFKUniqueName();
        return DatabaseSQLBuilder.buildAddForeignKeyConstraint(sourceTableName, sourceColumnName,
                constraintName, targetTableName, targetColumnName,
                "SET NULL",
                "CASCADE");
    }

    private String dropForeignKeyConstraint(OMDatabaseTable table, OMDatabaseColumn column) {
        // Returns null when the column has no foreign-key constraint, which callers take to mean
        // nothing needs dropping.
        List<String> constraints = getColumnConstraintNames(table, column,
                "FOREIGN KEY");

        if (constraints.isEmpty()) {
            return null;
        }

        return DatabaseSQLBuilder.buildDropConstraints(table.getName(), constraints);
    }

    private String dropUniqueConstraint(OMDatabaseTable table, OMDatabaseColumn column) {
        // Returns null when no UNIQUE constraint is found, which is the case buildUniqueStatements
        // handles by dropping indexes instead.
        List<String> constraints = getColumnConstraintNames(table, column,
                "UNIQUE");

        if (constraints.isEmpty()) {
            return null;
        }

        return DatabaseSQLBuilder.buildDropConstraints(table.getName(), constraints);
    }

    private String dropAllConstraints(OMDatabaseTable table, OMDatabaseColumn column) {
        // Same as the two methods above, but passes null as the constraint type to the name query.
        List<String> constraints = getColumnConstraintNames(table, column, null);

        if (constraints.isEmpty()) {
            return null;
        }

        return DatabaseSQLBuilder.buildDropConstraints(table.getName(), constraints);
    }

    private List<String> buildDropIndexStatements(OMDatabaseTable table, OMDatabaseColumn column, Boolean unique) {
        // Produces one drop statement per index name, each with the builder's flag set to true, or
        // an empty list when there are none.
        List<String> indexes = getColumnIndexNames(table, column, unique);

        if (indexes.isEmpty()) {
            return Collections.emptyList();
        }

        List<String> statements = new LinkedList<>();

        for (String indexName : indexes) {
            String dropIndexQuery = DatabaseSQLBuilder.buildDropIndex(indexName, true);
            statements.add(dropIndexQuery);
        }

        return statements;
    }

    private static String addUniqueConstraint(OMDatabaseTable table, OMDatabaseColumn column) {
        // The name comes from the builder's generator for unique-constraint names.
        String name = DatabaseSQLBuilder.buildALSystemUQUniqueName();
        return DatabaseSQLBuilder.buildAddUniqueConstraint(table.getName(), column.getName(), name);
    }

    private static String createColumnIndex(OMDatabaseTable table, OMDatabaseColumn column) {
        // The name comes from the builder's generator for index names.
        String name = DatabaseSQLBuilder.buildALSystemIDXUniqueName();
        return DatabaseSQLBuilder.buildCreateColumnIndex(table.getName(), column.getName(), name);
    }

    private List<String> getColumnConstraintNames(OMDatabaseTable table, OMDatabaseColumn column, String constraintType) {
        // Only the first result row is read, so the list holds zero or one name. A null
        // constraintType is passed through to the query builder.
        String sql = DatabaseSQLBuilder.buildGetColumnConstraintNames(
                table.getName(),
                column.getName(),
                constraintType);

        try (Statement statement = getConnection(table.getModel()).createStatement()) {
            List<String> constraints;
            try (ResultSet rs = statement.executeQuery(sql)) {
                constraints = new LinkedList<>();
                if (rs.next()) {
                    constraints.add(rs.getString(1));
                }
            }
            return constraints;
        } catch (SQLException throwables) {
            throw rethrow(throwables);
        }
    }

    private List<String> getColumnIndexNames(OMDatabaseTable table, OMDatabaseColumn column, Boolean isUnique) {
        // Unlike getColumnConstraintNames, this collects every row.
        String sql = DatabaseSQLBuilder.buildGetColumnIndexNames(
                table.getName(),
                column.getName(),
                isUnique);

        try (Statement statement = getConnection(table.getModel()).createStatement()) {
            List<String> constraints;
            try (ResultSet rs = statement.executeQuery(sql)) {
                constraints = new LinkedList<>();
                while (rs.next()) {
                    constraints.add(rs.getString(1));
                }
            }
            return constraints;
        } catch (SQLException throwables) {
            throw rethrow(throwables);
        }
    }

    private boolean hasALTable(OMModel model, String tableName) {
        // rs.next() is not checked, so the count query must return a row. Any count above zero
        // means the internal row exists.
        String sql = DatabaseSQLBuilder.buildGetALTableCount(tableName);

        try (Statement statement = getConnection(model).createStatement()) {
            try (ResultSet rs = statement.executeQuery(sql)) {
                rs.next();
                return rs.getInt(1) > 0;
            }
        } catch (SQLException e) {
            throw rethrow(e);
        }
    }

    private void executeBatch(OMModel model, List<String> queries) {
        // An empty list returns before a connection is even requested. All statements go into one
        // batch, and executeInTransaction runs that batch, so the statements are sent together in
        // list order.
        if (queries.isEmpty()) {
            return;
        }

        Connection connection = getConnection(model);
        try (Statement statement = connection.createStatement()) {

            for (String query : queries) {
                statement.addBatch(query);
            }

            DatabaseUtils.executeInTransaction(connection, conn -> statement.executeBatch());

        } catch (SQLException e) {
            throw rethrow(e);
        }
    }

    private boolean executeStatement(OMModel model, String query) {
        // Returns the result of Statement.execute, which is true when the first result is a
        // ResultSet. The callers in this class ignore it.
        Connection connection = getConnection(model);
        try (Statement statement = connection.createStatement()) {
            return statement.execute(query);
        } catch (SQLException e) {
            throw rethrow(e);
        }
    }

    public String createSQLViewDefinition(Collection<OMAbstractDatabaseTable<?>> tableList,
                                                  boolean preserveIdColumns) {
        // Builds a SELECT over the given tables, joined along foreign keys that stay inside the
        // selection. Foreign keys are taken only from OMDatabaseTable members, so views join only
        // as plain entries of the FROM set; an empty input returns an empty string.
        if (tableList.size() == 0) {
            return "";
        }

        List<OMDatabaseTable> selection = tableList.stream().filter(e -> e instanceof OMDatabaseTable)
                .map(e -> (OMDatabaseTable)e).collect(Collectors.toList());

        Map<OMDatabaseColumn, OMDatabaseColumn> foreignKeyRelations = collectForeignKeysWithinTables(selection);

        Set<OMAbstractModelElement> keyFrom = new LinkedHashSet<>();
        Map<OMAbstractModelElement, Pair<OMDatabaseColumn, OMDatabaseColumn>> keyFromTo =
                mapTablesToForeignKeys(foreignKeyRelations, keyFrom);

        // add the rest of tables to join
        for (OMAbstractDatabaseTable table : tableList) {
            // Tables that are neither a join source nor joined through a key become further
            // entries of the FROM set.
            if (keyFrom.contains(table) || keyFromTo.containsKey(table)) {
                continue;
            }
            keyFrom.add(table);
        }

        // create join expression
        String fullFrom = DatabaseSQLBuilder.getJoinedTablesSQLDefinition(keyFrom, keyFromTo);

        // assign unique aliases for selected columns
        Map<String, List<Pair<String, String>>> aliases =
                buildViewColumnAliases(foreignKeyRelations, keyFrom, preserveIdColumns);

        return DatabaseSQLBuilder.buildViewDefinition(fullFrom, aliases);
    }

    private static Map<String, List<Pair<String, String>>> buildViewColumnAliases(
            Map<OMDatabaseColumn, OMDatabaseColumn> foreignKeyRelations,
            Set<OMAbstractModelElement> keyFrom,
            boolean preserveIdColumns) {

        // Only tables in keyFrom are visited. Foreign-key columns used for a join and, unless
        // preserveIdColumns is set, the internal id columns are left out. A repeated name is
        // aliased as table_column, made unique; for example, orders.name then customers.name gives
        // name without an alias and customers_name. Tables left with no columns are omitted.
        Map<String, List<Pair<String, String>>> aliases = new LinkedHashMap<>();
        Set<String> aliasNames = new HashSet<>();

        // add columns that will not be covered using fk. columnN [as columnN_Ni]
        for (OMAbstractModelElement tb : keyFrom) {
            List<Pair<String, String>> columns = new ArrayList<>();

            for (OMAbstractDatabaseColumn<?> column : ((OMAbstractDatabaseTable<?>)tb).getColumns()) {
                if (foreignKeyRelations.containsKey(column))
                    continue;

                if (!preserveIdColumns && column instanceof OMDatabaseColumn && DatabaseUtils.isAlIdColumn(column)) {
                    continue;
                }

                String columnName = column.getName();
                String alias = null;
                if (aliasNames.contains(columnName)) {
                    alias = tb.getName() + "_" + columnName;
                    alias = ModelUtilities.getUniqueName(alias, aliasNames);
                }

                // The name actually exposed is recorded, so later clashes are checked against
                // aliases too.
                aliasNames.add(alias == null ? columnName : alias);

                // Each pair is (column name, alias), with a null alias when the name is used as
                // is.
                columns.add(new Pair<>(columnName, alias));
            }

            if (!columns.isEmpty()) {
                aliases.put(tb.getName(), columns);
            }
        }

        return aliases;
    }

    private static Map<OMAbstractModelElement, Pair<OMDatabaseColumn, OMDatabaseColumn>> mapTablesToForeignKeys(
            Map<OMDatabaseColumn, OMDatabaseColumn> foreignKeyRelations,
            Set<OMAbstractModelElement> keyFrom) {

        // Each relation runs from a foreign-key column in table A, the key, to the referenced
        // column in table B, the value. A becomes a join source in keyFrom unless A is already a
        // joined table, in which case the relation is skipped. When keyFrom holds more than one
        // table, B is taken out of it, and a B outside keyFrom is mapped to (its referenced
        // column, A's key column). For example, lines.order_id → orders.id gives keyFrom {lines}
        // and orders → (orders.id, lines.order_id).
        Map<OMAbstractModelElement, Pair<OMDatabaseColumn, OMDatabaseColumn>> keyFromTo =
                new LinkedHashMap<>();

        // reduce tables with equal join direction and join tables
        for (Map.Entry<OMDatabaseColumn, OMDatabaseColumn> relation : foreignKeyRelations.entrySet()) {
            OMAbstractModelElement col0Parent = relation.getKey().getParent();
            OMAbstractModelElement col1Parent = relation.getValue().getParent();

            Pair<OMDatabaseColumn, OMDatabaseColumn> existingJoin = keyFromTo.get(col0Parent);

            if (existingJoin == null) {
                keyFrom.add(col0Parent);
            } else if (existingJoin.getValue0().getParent() == col0Parent) {
                // table is already joined, ignore
                continue;
            }

            // choose one table as main
            if (keyFrom.size() > 1) {
                keyFrom.remove(col1Parent);
            }

            if (!keyFrom.contains(col1Parent)) {
                keyFromTo.put(col1Parent, new Pair<>(relation.getValue(), relation.getKey()));
            }
        }

        return keyFromTo;
    }

    private static Map<OMDatabaseColumn, OMDatabaseColumn> collectForeignKeysWithinTables(
            Collection<OMDatabaseTable> tables) {
        // Maps each referencing column to the column it references, keeping only references that
        // resolve to a column of another table in the same collection. Unresolved,
        // self-referencing and outside references are dropped.
        Map<OMDatabaseColumn, OMDatabaseColumn> foreignKeyRelations = new LinkedHashMap<>();

        for (OMDatabaseTable table : tables) {
            for (OMDatabaseColumn column : table.getColumns()) {
                if (column.getForeignKey() == null
                        || !column.getForeignKey().isResolved()
                        || column.getForeignKey().getElement() == null
                        || !tables.contains(((OMDatabaseColumn)column.getForeignKey().getElement()).getParent())
                        || column.getParent() == ((OMDatabaseColumn)column.getForeignKey().getElement()).getParent()) {
                    continue;
                }

                foreignKeyRelations.put(column, (OMDatabaseColumn)column.getForeignKey().getElement());
            }
        }

        return foreignKeyRelations;
    }

    public void manageLogViewList(OMDatabaseView view, boolean delete) {
        // Adds the view's name to the log-view list, or removes it when delete is true, through
        // the builder's insert and delete statements, one per call.
        try (Statement statement = getConnection(view.getModel()).createStatement()) {
            if (delete) {
                statement.execute(DatabaseSQLBuilder.buildDeleteLogView(view.getName()));
            } else {
                statement.execute(DatabaseSQLBuilder.buildInsertLogView(view.getName()));
            }
        } catch (SQLException ex) {
            throw rethrow(ex);
        }
    }

    public void changeHSQLDBType(OMDatabaseTable table, boolean cached) {
        // Switches a table between HSQLDB cached and non-cached storage by copying it, and does
        // nothing when the flag already matches. A temporary table with a free name, cloned
        // columns, the same group and description and the new flag is created with foreign keys
        // and filled from the old table. The old table and its internal rows are then dropped and
        // the temporary table is renamed to the old name, all in one batch.
        if (table.isCached() == cached) {
            return;
        }

        OMModel model = table.getModel();
        OMMireMexDatabase database = model.getDatabase();
        OMDatabaseTable tempTable = OM8.newAME(OMDatabaseTable.class, database);
        tempTable.setName(database.getFreeElementName(table.getName()));

        List<OMDatabaseColumn> newColumns = new ArrayList<>();
        for (OMDatabaseColumn c : table.getColumns()) {
            newColumns.add((OMDatabaseColumn) CloneSupport.clone(c));
        }
        tempTable.setColumns(newColumns);
        tempTable.setGroup(table.getGroup());
        tempTable.setDescription(table.getDescription());
        tempTable.setCached(cached);
        List<String> statements = buildCreateTableStatements(model, tempTable, true);
        // The parent is set only after the statements are built, since buildCreateTableStatements
        // reads the table's own fields and never its parent.
        tempTable.setParent(database);

        statements.add(DatabaseSQLBuilder.insertIntoNewTableFromOldTable(tempTable.getName(), table.getName()));

        statements.addAll(buildDropTableStatements(table));
        // The rename keys its internal row updates on the temporary name, the same name the
        // temporary table's CREATE statements wrote.
        statements.addAll(buildRenameTableStatements(tempTable, table.getName()));

        executeBatch(model, statements);
    }

    public String findColumnNameByConstraintName(OMAbstractDatabaseTable<?> table, String constraintName) {
        // When the constraint has no row, an SQLException is raised and leaves through rethrow.
        // Otherwise the first column of the first row is returned as the column name.
        try (Statement statement = getConnection(table.getModel()).createStatement()) {
            try (ResultSet rs = statement.executeQuery(DatabaseSQLBuilder.buildSelectColumnNameByConstraintName(constraintName))) {
                if (!rs.next()) {
                    throw new SQLException(String.format("Constraint not found: %s", constraintName));
                }
                return rs.getString(1);
            }
        } catch (SQLException throwables) {
            throw rethrow(throwables);
        }
    }

    /**
     * Rethrows the given exception unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so no throws clause is needed while
        // the original exception is thrown with its class intact. The RuntimeException return type
        // only lets callers write throw rethrow(e) so the compiler sees the branch end.
        throw (T) thrown;
    }
}
