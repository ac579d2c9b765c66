/*
 * Builds HSQLDB SQL statements as plain strings through static methods, one method per statement.
 * The statements cover metadata queries against the INFORMATION_SCHEMA system tables, DDL for
 * tables, columns, constraints, indexes and views, and inserts, updates and deletes on the AL_*
 * bookkeeping tables. Most builders fill a fresh StringBuilder through appendToken, which writes a
 * word plus one trailing space. Literals go through the value helpers, and index or constraint
 * names go through buildIdentifier. The only shared state is static final text: keyword constants
 * and INFORMATION_SCHEMA-qualified aliases that the static initializer computes once. The AL_*
 * tables must be created (IF NOT EXISTS) before their insert builders run, and those builders list
 * values in the table's column order, for example name, group, description for AL_TABLES.
 */
package com.miremex.database;

import com.miremex.database.editor.FilterData;
import com.miremex.database.editor.SQLTableStructure;
import com.miremex.database.editor.SelectQueryProperties;
import com.miremex.database.editor.SelectWhere;
import com.miremex.database.util.DatabaseJDBCType;
import com.miremex.engine.database.DatabaseSQLBuilderBasic;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.database.DatabaseQueryConditionOperator;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCondition;
import com.miremex.objectmodel.elements.database.QueryType;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.ReferenceUtil;
import com.miremex.util.EnumMapper;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.javatuples.Pair;

@SuppressWarnings("MagicCharacter")
public class DatabaseSQLBuilder extends DatabaseSQLBuilderBasic {
    /**
     * Keywords
     */
    public static final String SQL_WHITESPACE = " ";
    public static final String SQL_TRUE = "TRUE";
    public static final String SQL_FALSE = "FALSE";
    public static final String SQL_AND = "AND";
    public static final String SQL_OR = "OR";
    public static final String SQL_NOT = "NOT";
    public static final String SQL_NULL = "NULL";
    public static final String SQL_ON = "ON";
    public static final String SQL_IS = "IS";
    public static final String SQL_IN = "IN";
    public static final String SQL_DEFAULT = "DEFAULT";
    public static final String SQL_UNIQUE = "UNIQUE";
    public static final String SQL_OPEN_PARENTHESIS = "(";
    public static final String SQL_CLOSE_PARENTHESIS = ")";
    public static final String SQL_EQUALLY = "=";
    public static final String SQL_CONSTRAINT = "CONSTRAINT";
    public static final String SQL_INDEX = "INDEX";
    public static final String SQL_IF = "IF";
    public static final String SQL_EXISTS = "EXISTS";
    public static final String SQL_COUNT = "COUNT";
    public static final String SQL_FROM = "FROM";
    public static final String SQL_WHERE = "WHERE";
    public static final String SQL_GROUP_BY = "GROUP BY";
    public static final String SQL_ORDER_BY = "ORDER BY";
    public static final String SQL_ASC = "ASC";
    public static final String SQL_DESC = "DESC";
    public static final String SQL_TABLE = "TABLE";
    public static final String SQL_COLUMN = "COLUMN";
    public static final String SQL_ALTER = "ALTER";
    public static final String SQL_SELECT = "SELECT";
    public static final String SQL_DISTINCT = "DISTINCT";
    public static final String SQL_UPDATE = "UPDATE";
    public static final String SQL_ADD = "ADD";
    public static final String SQL_DROP = "DROP";
    public static final String SQL_RENAME_TO = "RENAME TO";
    public static final String SQL_MODIFY = "MODIFY";
    public static final String SQL_SET = "SET";
    public static final String SQL_CREATE = "CREATE";
    public static final String SQL_BEFORE = "BEFORE";
    public static final String SQL_UNDERLINE = "_";
    public static final String SQL_MAX = "MAX";
    public static final String SQL_LIKE = "LIKE";
    public static final String SQL_CHECK = "CHECK";
    public static final String SQL_PRIMARY_KEY = "PRIMARY KEY";
    public static final String SQL_FOREIGN_KEY = "FOREIGN KEY";
    public static final String SQL_REFERENCES = "REFERENCES";
    public static final String SQL_JOIN = "JOIN";
    public static final String SQL_LEFT = "LEFT";
    public static final String SQL_INNER = "INNER";
    public static final String SQL_COMMA = ",";
    public static final String SQL_DOT = ".";
    public static final String SQL_CASCADE = "CASCADE";
    public static final String SQL_DELETE = "DELETE";
    public static final String SQL_INSERT_INTO = "INSERT INTO";
    public static final String SQL_VALUES = "VALUES";
    public static final String SQL_CAST = "CAST";
    public static final String SQL_AS = "AS";
    public static final String SQL_VIEW = "VIEW";
    /**
     * Replaces the declared type of an auto-increment column in buildCreateTable and
     * buildInsertTableColumn, and those builders then write no DEFAULT, NULL/NOT NULL or UNIQUE
     * for that column; an HSQLDB IDENTITY column generates its own values.
     */
    public static final String SQL_UNIQUE_AUTOINC_COLUMN_TYPE = "INT IDENTITY";
    public static final String SQL_HAVING = "HAVING";
    public static final String SQL_GREATER = ">";
    public static final String SQL_SINGLE_QUOTE = "'";
    public static final String SQL_DOUBLE_QUOTE = "\"";
    /**
     * Written, followed by the number, by buildSelectUniqueValuesFromColumn only when its limit is
     * above zero.
     */
    public static final String SQL_LIMIT = "LIMIT";
    // specific strings
    public static final String SQL_NOT_NULL = "NOT NULL";
    /**
     * Used for the excluded-names filter in buildGetTables and for the subquery test in
     * buildSelectNotIn.
     */
    public static final String SQL_NOT_IN = "NOT IN";
    public static final String SQL_IS_NOT_NULL = "IS NOT NULL";
    public static final String SQL_IF_EXISTS = "IF EXISTS";
    public static final String SQL_IF_NOT_EXISTS = "IF NOT EXISTS";
    /**
     * COUNT(*) counts every row, NULLs included, whereas buildGetNonUniqueValues counts a column
     * and so skips NULLs.
     */
    public static final String SQL_COUNT_RECORDS = "COUNT(*)";
    public static final String SQL_ALTER_TABLE = "ALTER TABLE";
    public static final String SQL_ALTER_COLUMN = "ALTER COLUMN";
    public static final String SQL_ADD_COLUMN = "ADD COLUMN";
    public static final String SQL_ADD_CONSTRAINT = "ADD CONSTRAINT";
    public static final String SQL_DROP_TABLE = "DROP TABLE";
    public static final String SQL_DROP_COLUMN = "DROP COLUMN";
    public static final String SQL_DROP_DEFAULT = "DROP DEFAULT"; // "DROP COLUMN"-like
    public static final String SQL_DROP_CONSTRAINT = "DROP CONSTRAINT";
    public static final String SQL_DROP_INDEX = "DROP INDEX";
    public static final String SQL_DROP_VIEW = "DROP VIEW";
    public static final String SQL_SET_DEFAULT = "SET DEFAULT"; // "ALTER COLUMN"-like
    public static final String SQL_CREATE_TABLE = "CREATE TABLE";
    public static final String SQL_CREATE_INDEX = "CREATE INDEX";
    public static final String SQL_CREATE_VIEW = "CREATE VIEW";
    public static final String SQL_INNER_JOIN = "INNER JOIN";
    /**
     * Prefixes for the optional referential rules of buildAddForeignKeyConstraint; the rule words
     * themselves, for which SQL_CASCADE or SQL_SET_NULL can serve, come in as that method's
     * arguments.
     */
    public static final String SQL_ON_DELETE = "ON DELETE";
    public static final String SQL_ON_UPDATE = "ON UPDATE";
    public static final String SQL_SET_NULL = "SET NULL";
    public static final String SQL_LEFT_JOIN = "LEFT JOIN";
    /**
     * Mapping of query condition operators to their SQL representation
     */
    public static final EnumMapper<String> dbQueryConditionOperator2SQL = new EnumMapper<>(new Object[][] {
            { DatabaseQueryConditionOperator.EQUALS, SQL_EQUALLY },
            { DatabaseQueryConditionOperator.NOT_EQUAL, "<>" },
            { DatabaseQueryConditionOperator.GREATER, SQL_GREATER },
            { DatabaseQueryConditionOperator.GREATER_OR_EQUAL, ">=" },
            { DatabaseQueryConditionOperator.LESS, "<" },
            { DatabaseQueryConditionOperator.LESS_OR_EQUAL, "<=" },
            { DatabaseQueryConditionOperator.LIKE, SQL_LIKE }
    });
    /**
     * A zero-length Pair array. Passed as the varargs of buildUpdateTable, it makes that builder
     * write no WHERE clause, because the clause is added only when at least one pair is given. It
     * is created from the raw array type because Java cannot create a generic array directly.
     */
    public static final Pair<String, String>[] NO_WHERE = new Pair[0];
    /**
     * Type names matched after lower-casing in appendDefaultValue: a default for a column typed
     * exactly real, float or double is written as a bare number, and any other type uses the value
     * form. Only exact names match, so DOUBLE PRECISION or DECIMAL(10,2) fall to the value form.
     */
    public final static Set<String> HSQLDB_FLOATING_POINT_TYPES = Set.of("real", "float", "double");
    /**
     * Information schema name
     */
    public static final String HSQLDB_INFORMATION_SCHEMA = "INFORMATION_SCHEMA";
    /**
     * Column name in "SYSTEM_TABLES" database table
     */
    public static final String HSQLDB_TABLE_NAME = "TABLE_NAME";

    /**
     * Column name in "SYSTEM_INDEXINFO" table
     */
    public static final String HSQLDB_COLUMN_NAME = "COLUMN_NAME";
    public static final String HSQLDB_INDEX_NAME = "INDEX_NAME";
    public static final String HSQLDB_CONSTRAINT_NAME = "CONSTRAINT_NAME";
    public static final String HSQLDB_CONSTRAINT_TYPE = "CONSTRAINT_TYPE";
    /**
     * SYSTEM_TABLES and SYSTEM_CROSSREFERENCE spell the schema column TABLE_SCHEM / PKTABLE_SCHEM,
     * while VIEWS and VIEW_COLUMN_USAGE use TABLE_SCHEMA, so both spellings are kept and must not
     * be swapped.
     */
    public static final String HSQLDB_TABLE_SCHEM = "TABLE_SCHEM";
    public static final String HSQLDB_TABLE_SCHEMA = "TABLE_SCHEMA";
    /**
     * Compared in buildGetColumnIndexNames with the text of a Boolean, true or false.
     */
    public static final String HSQLDB_NON_UNIQUE = "NON_UNIQUE";
    /**
     * System tables aliases for HSQLDB
     */
    private static final String systemTablesName;
    /**
     * Each alias below is assigned once in the static initializer, as INFORMATION_SCHEMA.<table>
     * or as that name plus .<column>; for example, systemTablesTableNameColumn becomes
     * INFORMATION_SCHEMA.SYSTEM_TABLES.TABLE_NAME.
     */
    private static final String systemTablesTableNameColumn;
    private static final String systemTablesTableTypeColumn;
    private static final String systemTablesHsqldbTypeColumn;
    private static final String systemTablesTableSchemaColumn;
    private static final String viewsName;
    private static final String viewsTableSchemaColumn;
    private static final String viewsTableNameColumn;
    private static final String viewsViewDefinitionColumn;
    private static final String systemIndexInfoName;
    private static final String constraintColumnUsageName;
    private static final String tableConstraintsName;
    private static final String viewColumnUsageName;
    private static final String systemCrossReferenceName;

    static {
        // The initializer reads constants such as HSQLDB_TABLES that are declared further down.
        // This works because those are compile-time string constants, which are inlined; a
        // constant computed at run time and declared later would still be null here.
        systemTablesName = DatabaseSQLBuilder.HSQLDB_INFORMATION_SCHEMA + '.' + DatabaseSQLBuilder.HSQLDB_TABLES;
        systemTablesTableNameColumn = systemTablesName + '.' + DatabaseSQLBuilder.HSQLDB_TABLE_NAME;
        systemTablesTableTypeColumn = systemTablesName + '.' + DatabaseSQLBuilder.HSQLDB_TABLE_TYPE;
        systemTablesHsqldbTypeColumn = systemTablesName + '.' + DatabaseSQLBuilder.HSQLDB_TYPE;
        systemTablesTableSchemaColumn = systemTablesName + '.' + DatabaseSQLBuilder.HSQLDB_TABLE_SCHEM;

        // The VIEWS aliases feed the LEFT JOIN in buildGetTables, which matches a system-table row
        // to its view definition by schema and name.
        viewsName = DatabaseSQLBuilder.HSQLDB_INFORMATION_SCHEMA + '.' + DatabaseSQLBuilder.HSQLDB_VIEWS;
        viewsTableSchemaColumn = viewsName + '.' + DatabaseSQLBuilder.HSQLDB_TABLE_SCHEMA;
        viewsTableNameColumn = viewsName + '.' + DatabaseSQLBuilder.HSQLDB_TABLE_NAME;
        viewsViewDefinitionColumn = viewsName + '.' + DatabaseSQLBuilder.HSQLDB_VIEW_DEFINITION;

        // Fully qualified names of the index, constraint, view-usage and cross-reference system
        // tables; the constraint lookup adds its own short aliases tc and ccu on top of these.
        systemIndexInfoName = HSQLDB_INFORMATION_SCHEMA + '.' + DatabaseSQLBuilder.HSQLDB_SYSTEM_INDEXINFO;
        constraintColumnUsageName = HSQLDB_INFORMATION_SCHEMA + '.' + DatabaseSQLBuilder.HSQLDB_CONSTRAINT_COLUMN_USAGE;

        tableConstraintsName = HSQLDB_INFORMATION_SCHEMA + '.' + DatabaseSQLBuilder.HSQLDB_TABLE_CONSTRAINTS;

        viewColumnUsageName = HSQLDB_INFORMATION_SCHEMA + '.' + DatabaseSQLBuilder.HSQLDB_VIEW_COLUMN_USAGE;

        systemCrossReferenceName = HSQLDB_INFORMATION_SCHEMA + '.' + DatabaseSQLBuilder.HSQLDB_SYSTEM_CROSSREFERENCE;
    }

    /**
     * System Views
     */
    public static final String HSQLDB_VIEWS = "VIEWS";
    /**
     * First column returned by the view-reference queries, naming the view that uses a table
     * column.
     */
    public static final String HSQLDB_VIEW_NAME = "VIEW_NAME";
    public static final String HSQLDB_VIEW_DEFINITION = "VIEW_DEFINITION";
    /**
     * Column in "SYSTEM_TABLES" table, which signifies the table's type
     */
    public static final String HSQLDB_TABLE_TYPE = "TABLE_TYPE";
    /**
     * Column in "SYSTEM_TABLES" table, which signifies the table's hsqldb role
     */
    public static final String HSQLDB_TYPE = "HSQLDB_TYPE";
    /**
     * System tables and columns
     */
    public static final String HSQLDB_TABLES = "SYSTEM_TABLES";
    public static final String HSQLDB_SYSTEM_INDEXINFO = "SYSTEM_INDEXINFO";
    public static final String HSQLDB_CONSTRAINT_COLUMN_USAGE = "CONSTRAINT_COLUMN_USAGE";
    public static final String HSQLDB_TABLE_CONSTRAINTS = "TABLE_CONSTRAINTS";
    public static final String HSQLDB_VIEW_COLUMN_USAGE = "VIEW_COLUMN_USAGE";
    public static final String HSQLDB_SYSTEM_CROSSREFERENCE = "SYSTEM_CROSSREFERENCE";
    /**
     * Values a caller can give as typeName to buildGetAllTableNames to list only base tables or
     * only views.
     */
    public static final String HSQLDB_BASE_TABLE = "TABLE";
    public static final String HSQLDB_VIEW = "VIEW";
    public static final String HSQLDB_DATA_TYPE = "DATA_TYPE";
    public static final String HSQLDB_COLUMN_SIZE = "COLUMN_SIZE";
    public static final String HSQLDB_DECIMAL_DIGITS = "DECIMAL_DIGITS";
    public static final String HSQLDB_IS_AUTOINCREMENT = "IS_AUTOINCREMENT";
    public static final String HSQLDB_COLUMN_DEF = "COLUMN_DEF";
    public static final String HSQLDB_NULLABLE = "NULLABLE";
    public static final String HSQLDB_IS_UNIQUE = "IS_UNIQUE";
    public static final String HSQLDB_TABLE_KEY = "TABLE_KEY";
    public static final String HSQLDB_FKTABLE_NAME = "FKTABLE_NAME";
    public static final String HSQLDB_FKCOLUMN_NAME = "FKCOLUMN_NAME";
    public static final String HSQLDB_PKTABLE_NAME = "PKTABLE_NAME";
    public static final String HSQLDB_PKCOLUMN_NAME = "PKCOLUMN_NAME";
    public static final String HSQLDB_PKTABLE_SCHEM = "PKTABLE_SCHEM";
    /**
     * Words for the maintenance statements of buildShutdownQuery and buildBackupQuery; SHUTDOWN
     * COMPACT and BACKUP DATABASE TO ... BLOCKING are HSQLDB commands.
     */
    public static final String HSQLDB_SHUTDOWN = "SHUTDOWN";
    public static final String HSQLDB_COMPACT = "COMPACT";
    public static final String HSQLDB_BACKUP_DATABASE_TO = "BACKUP DATABASE TO";
    public static final String HSQLDB_BLOCKING = "BLOCKING";
    /**
     * Meta tables
     */
    public static final String AL_CONFIGURATION_TABLE_NAME = "AL_CONFIGURATION";
    /**
     * Columns of AL_CONFIGURATION as created by buildCreateALConfigurationsTable;
     * buildCreateALVersionProperty writes the row whose PROPERTY_NAME is AL_VERSION.
     */
    public static final String AL_PROPERTY_NAME = "PROPERTY_NAME";
    public static final String AL_PROPERTY_VALUE = "PROPERTY_VALUE";
    public static final String AL_SYSTEM = "AL_SYSTEM";
    /**
     * AL_TABLES holds one row per registered table, keyed by TABLE_NAME, with its group and
     * description.
     */
    public static final String AL_TABLES_TABLE_NAME = "AL_TABLES";
    public static final String AL_TABLE_NAME = "TABLE_NAME";
    /**
     * AL_CUSTOM_TYPE stores a TYPE and a NAME for each table column. Its columns carry no key, and
     * rows are found by TABLE_NAME and COLUMN_NAME together.
     */
    public static final String AL_CUSTOM_TYPE_TABLE_NAME = "AL_CUSTOM_TYPE";
    public static final String AL_COLUMN_NAME = "COLUMN_NAME";
    public static final String AL_CUSTOM_TYPE = "TYPE";
    public static final String AL_CUSTOM_NAME = "NAME";
    /**
     * AL_GROUPS holds the names that GROUP_NAME in AL_TABLES refers to; buildSetALGroupName
     * updates both tables so that the names stay in step.
     */
    public static final String AL_GROUPS_TABLE_NAME = "AL_GROUPS";
    public static final String AL_GROUP_NAME = "GROUP_NAME";
    public static final String AL_DESCRIPTION = "DESCRIPTION";
    /**
     * AL_VIEWS keeps each view's name, its definition text and an IS_VALID flag that the view
     * listings can filter on.
     */
    public static final String AL_VIEWS_TABLE_NAME = "AL_VIEWS";
    public static final String AL_VIEW_NAME = "VIEW_NAME";
    public static final String AL_VIEW_DEFINITION = "VIEW_DEFINITION";
    /**
     * AL_SELECTED_LOG_OBJECTS rows pair a NAME with a TYPE; the log-view builders write and filter
     * on TYPE equal to AL_LOG_TYPE_VIEW.
     */
    public static final String AL_SELECTED_LOG_OBJECTS = "AL_SELECTED_LOG_OBJECTS";
    public static final String AL_SELECTED_LOG_OBJECT_NAME = "NAME";
    public static final String AL_SELECTED_LOG_OBJECT_TYPE = "TYPE";
    public static final String AL_LOG_TYPE_TABLE = "TABLE";
    public static final String AL_LOG_TYPE_VIEW = "VIEW";
    // Database objects
    public static final String AL_DB_OBJECTS = "AL_DB_OBJECTS";
    public static final String AL_OBJECT_NAME = "NAME";
    public static final String AL_OBJECT_TYPE = "TYPE";
    public static final String AL_OBJECT_USAGE = "USAGE";
    /**
     * IS_VALID is the BOOLEAN column of AL_VIEWS; AL_VERSION is the PROPERTY_NAME under which the
     * version row is stored.
     */
    public static final String AL_IS_VALID = "IS_VALID";
    public static final String AL_VERSION = "VERSION";
    /**
     * Group names that are inserted only by the deprecated buildCreateALDefaultGroups.
     */
    public static final String AL_INPUT_GROUP_NAME = "input"; //$NON-NLS-1$
    public static final String AL_OUTPUT_GROUP_NAME = "output"; //$NON-NLS-1$
    /**
     * Prefixes for generated index, foreign-key and unique-constraint names; the
     * build...UniqueName methods append an underscore and a random suffix to them.
     */
    public static final String AL_SYSTEM_IDX = "AL_SYSTEM_IDX";
    public static final String AL_SYSTEM_FK = "AL_SYSTEM_FK";
    public static final String AL_SYSTEM_UQ = "AL_SYSTEM_UQ";
    /**
     * Read from the JVM when the class loads, so view text built with it uses the running system's
     * line ending, LF or CRLF; SQL treats either as whitespace.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator"); //$NON-NLS-1$
    public static final String TAB = "\t"; //$NON-NLS-1$
    /**
     * Empty string array
     */
    public static final String[] EMPTY = new String[0];
    /**
     * Lists the tables and views of one schema, each with TABLE_TYPE, HSQLDB_TYPE and, for a view,
     * its VIEW_DEFINITION. The LEFT JOIN keeps rows that match no view, and their definition
     * column is then NULL. With no excluded names the NOT IN filter is left out entirely, since an
     * empty IN list is not valid SQL.
     */
    public static String buildGetTables(final String schemaName, final String... excludedTableNames) {
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_SELECT);
        appendToken(b, systemTablesTableNameColumn);
        appendToken(b, SQL_COMMA);
        appendToken(b, systemTablesTableTypeColumn);
        appendToken(b, SQL_COMMA);
        appendToken(b, systemTablesHsqldbTypeColumn);
        appendToken(b, SQL_COMMA);
        appendToken(b, viewsViewDefinitionColumn);
        appendToken(b, SQL_FROM);
        appendToken(b, systemTablesName);
        appendToken(b, SQL_LEFT_JOIN);
        appendToken(b, viewsName);
        appendToken(b, SQL_ON);
        // The join matches on schema and table name together, so a view of the same name in
        // another schema is not picked up.
        appendToken(b, systemTablesTableSchemaColumn);
        appendToken(b, SQL_EQUALLY);
        appendToken(b, viewsTableSchemaColumn);
        appendToken(b, SQL_AND);
        appendToken(b, systemTablesTableNameColumn);
        appendToken(b, SQL_EQUALLY);
        appendToken(b, viewsTableNameColumn);
        appendToken(b, SQL_WHERE);
        appendToken(b, HSQLDB_TABLE_SCHEM);
        appendToken(b, SQL_EQUALLY);
        appendValue(b, schemaName);
        if (excludedTableNames.length > 0) {
            appendToken(b, SQL_AND);
            appendToken(b, HSQLDB_TABLE_NAME);
            appendToken(b, SQL_NOT_IN);
            appendToken(b, SQL_OPEN_PARENTHESIS);
            // A comma goes before every name but the first, so two names give NOT IN ( A , B ),
            // with each name written by appendValue.
            for (int i = 0; i < excludedTableNames.length; ++i) {
                if (i > 0) {
                    appendToken(b, SQL_COMMA);
                }
                appendValue(b, excludedTableNames[i]);
            }
            appendToken(b, SQL_CLOSE_PARENTHESIS);
        }
        return b.toString();
    }
    /**
     * Reads all of AL_TABLES in the column order TABLE_NAME, GROUP_NAME, DESCRIPTION, so a reader
     * can take the columns by position.
     */
    public static String buildGetALTables() {
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_SELECT);
        appendToken(b, AL_TABLE_NAME);
        appendToken(b, SQL_COMMA);
        appendToken(b, AL_GROUP_NAME);
        appendToken(b, SQL_COMMA);
        appendToken(b, AL_DESCRIPTION);
        appendToken(b, SQL_FROM);
        appendToken(b, AL_TABLES_TABLE_NAME);
        return b.toString();
    }
    /**
     * Reads every group name and description from AL_GROUPS.
     */
    public static String buildGetALGroups() {
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_SELECT);
        appendToken(b, AL_GROUP_NAME);
        appendToken(b, SQL_COMMA);
        appendToken(b, AL_DESCRIPTION);
        appendToken(b, SQL_FROM);
        appendToken(b, AL_GROUPS_TABLE_NAME);
        return b.toString();
    }
    /**
     * Counts the AL_TABLES rows for one table name. TABLE_NAME is the primary key there, so the
     * result is 0 or 1 and tells whether the table is registered.
     */
    public static String buildGetALTableCount(final String tableName) {
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_SELECT);
        appendToken(b, SQL_COUNT_RECORDS);
        appendToken(b, SQL_FROM);
        appendToken(b, AL_TABLES_TABLE_NAME);
        appendToken(b, SQL_WHERE);
        appendToken(b, AL_TABLE_NAME);
        appendToken(b, SQL_EQUALLY);
        appendValue(b, tableName);
        return b.toString();
    }
    /**
     * Lists every AL_VIEWS row; the null flag leaves the IS_VALID filter out.
     */
    public static String buildGetALViews() {
        return buildGetALViews(null);
    }
    /**
     * A non-null isValid adds WHERE IS_VALID = TRUE or FALSE; null returns every view whatever its
     * flag.
     */
    public static String buildGetALViews(Boolean isValid) {
        StringBuilder b = new StringBuilder();
        appendToken(b, SQL_SELECT);
        appendToken(b, AL_VIEW_NAME);
        appendToken(b, SQL_COMMA);
        appendToken(b, AL_VIEW_DEFINITION);
        appendToken(b, SQL_COMMA);
        appendToken(b, AL_IS_VALID);
        appendToken(b, SQL_FROM);
        appendToken(b, AL_VIEWS_TABLE_NAME);
        if (isValid != null) {
            appendToken(b, SQL_WHERE);
            appendToken(b, AL_IS_VALID);
            appendToken(b, SQL_EQUALLY);
            // The flag is written as a bare boolean literal, not through the value form, so it
            // compares directly with the BOOLEAN column.
            appendToken(b, buildTrueOrFalse(isValid));
        }
        return b.toString();
    }
    /**
     * Creates AL_CUSTOM_TYPE if it is missing. All four columns use the default VARCHAR definition
     * and none has a key or NOT NULL, so buildCreateCustomType can add a second row for the same
     * table column.
     */
    public static String buildCreateALCustomTypeTable() {
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_CREATE_TABLE);
        appendToken(b, SQL_IF_NOT_EXISTS);
        appendToken(b, AL_CUSTOM_TYPE_TABLE_NAME);
        appendToken(b, SQL_OPEN_PARENTHESIS);
        appendToken(b, AL_TABLE_NAME);
        appendToken(b, DatabaseJDBCType.VARCHAR.getDefaultSQLTypeDefinition());
        appendToken(b, SQL_COMMA);
        appendToken(b, AL_COLUMN_NAME);
        appendToken(b, DatabaseJDBCType.VARCHAR.getDefaultSQLTypeDefinition());
        appendToken(b, SQL_COMMA);
        appendToken(b, AL_CUSTOM_TYPE);
        appendToken(b, DatabaseJDBCType.VARCHAR.getDefaultSQLTypeDefinition());
        appendToken(b, SQL_COMMA);
        appendToken(b, AL_CUSTOM_NAME);
        appendToken(b, DatabaseJDBCType.VARCHAR.getDefaultSQLTypeDefinition());
        appendToken(b, SQL_CLOSE_PARENTHESIS);
        return b.toString();
    }
    /**
     * Creates AL_TABLES if it is missing, with TABLE_NAME as the NOT NULL primary key, then
     * GROUP_NAME and a long-text DESCRIPTION; buildCreateALTable supplies its values in this
     * column order.
     */
    public static String buildCreateALTablesTable() {
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_CREATE_TABLE);
        appendToken(b, SQL_IF_NOT_EXISTS);
        appendToken(b, AL_TABLES_TABLE_NAME);
        appendToken(b, SQL_OPEN_PARENTHESIS);
        appendToken(b, AL_TABLE_NAME);
        appendToken(b, DatabaseJDBCType.VARCHAR.getDefaultSQLTypeDefinition());
        appendToken(b, SQL_NOT_NULL);
        appendToken(b, SQL_PRIMARY_KEY);
        appendToken(b, SQL_COMMA);
        appendToken(b, AL_GROUP_NAME);
        appendToken(b, DatabaseJDBCType.VARCHAR.getDefaultSQLTypeDefinition());
        appendToken(b, SQL_COMMA);
        appendToken(b, AL_DESCRIPTION);
        appendToken(b, DatabaseJDBCType.LONGVARCHAR.getDefaultSQLTypeDefinition());
        appendToken(b, SQL_CLOSE_PARENTHESIS);
        return b.toString();
    }
    /**
     * Creates AL_GROUPS if it is missing, keyed by GROUP_NAME, so inserting an existing group name
     * through buildCreateALGroup violates that key.
     */
    public static String buildCreateALGroupsTable() {
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_CREATE_TABLE);
        appendToken(b, SQL_IF_NOT_EXISTS);
        appendToken(b, AL_GROUPS_TABLE_NAME);
        appendToken(b, SQL_OPEN_PARENTHESIS);
        appendToken(b, AL_GROUP_NAME);
        appendToken(b, DatabaseJDBCType.VARCHAR.getDefaultSQLTypeDefinition());
        appendToken(b, SQL_NOT_NULL);
        appendToken(b, SQL_PRIMARY_KEY);
        appendToken(b, SQL_COMMA);
        appendToken(b, AL_DESCRIPTION);
        appendToken(b, DatabaseJDBCType.LONGVARCHAR.getDefaultSQLTypeDefinition());
        appendToken(b, SQL_CLOSE_PARENTHESIS);
        return b.toString();
    }
    /**
     * Creates AL_CONFIGURATION if it is missing. PROPERTY_NAME is UNIQUE, so a second run of
     * buildCreateALVersionProperty breaks that constraint instead of adding a duplicate row.
     */
    public static String buildCreateALConfigurationsTable() {
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_CREATE_TABLE);
        appendToken(b, SQL_IF_NOT_EXISTS);
        appendToken(b, AL_CONFIGURATION_TABLE_NAME);
        appendToken(b, SQL_OPEN_PARENTHESIS);
        appendToken(b, AL_PROPERTY_NAME);
        appendToken(b, DatabaseJDBCType.VARCHAR.getDefaultSQLTypeDefinition());
        appendToken(b, SQL_NOT_NULL);
        appendToken(b, SQL_UNIQUE);
        appendToken(b, SQL_COMMA);
        appendToken(b, AL_PROPERTY_VALUE);
        appendToken(b, DatabaseJDBCType.LONGVARCHAR.getDefaultSQLTypeDefinition());
        appendToken(b, SQL_CLOSE_PARENTHESIS);
        return b.toString();
    }
    /**
     * Inserts the pair AL_VERSION and a fixed version string as one row. AL_CONFIGURATION must
     * already exist, which buildCreateALConfigurationsTable ensures.
     */
    public static String buildCreateALVersionProperty() {
        final StringBuilder b = new StringBuilder();
        // INSERT INTO AL_CONFIGURATION VALUES ('VERSION', '7.2.0')
        appendToken(b, SQL_INSERT_INTO);
        appendToken(b, AL_CONFIGURATION_TABLE_NAME);
        appendToken(b, SQL_VALUES);
        appendToken(b, SQL_OPEN_PARENTHESIS);
        appendValue(b, AL_VERSION);
        appendToken(b, SQL_COMMA);
        appendValue(b, "7.2.0"); //$NON-NLS-1$
        appendToken(b, SQL_CLOSE_PARENTHESIS);
        return b.toString();
    }
    /**
     * Adds the groups input and output with empty descriptions in one multi-row VALUES list, ( a ,
     * b ) , ( c , d ). AL_GROUPS must exist and must hold neither name yet, because GROUP_NAME is
     * its primary key.
     */
    @Deprecated
    public static String buildCreateALDefaultGroups() {
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_INSERT_INTO);
        appendToken(b, AL_GROUPS_TABLE_NAME);
        appendToken(b, SQL_VALUES);
        appendToken(b, SQL_OPEN_PARENTHESIS);
        appendValue(b, AL_INPUT_GROUP_NAME);
        appendToken(b, SQL_COMMA);
        appendValue(b, ""); //$NON-NLS-1$
        appendToken(b, SQL_CLOSE_PARENTHESIS);
        appendToken(b, SQL_COMMA);
        appendToken(b, SQL_OPEN_PARENTHESIS);
        appendValue(b, AL_OUTPUT_GROUP_NAME);
        appendToken(b, SQL_COMMA);
        appendValue(b, ""); //$NON-NLS-1$
        appendToken(b, SQL_CLOSE_PARENTHESIS);
        return b.toString();
    }
    /**
     * Creates AL_VIEWS if it is missing. VIEW_NAME is unique and IS_VALID is BOOLEAN, which
     * buildGetALViews and buildGetAllALViewNames compare with a TRUE or FALSE literal.
     */
    public static String buildCreateALViewsTable() {
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_CREATE_TABLE);
        appendToken(b, SQL_IF_NOT_EXISTS);
        appendToken(b, AL_VIEWS_TABLE_NAME);
        appendToken(b, SQL_OPEN_PARENTHESIS);
        appendToken(b, AL_VIEW_NAME);
        appendToken(b, DatabaseJDBCType.VARCHAR.getDefaultSQLTypeDefinition());
        appendToken(b, SQL_NOT_NULL);
        appendToken(b, SQL_UNIQUE);
        appendToken(b, SQL_COMMA);
        appendToken(b, AL_VIEW_DEFINITION);
        appendToken(b, DatabaseJDBCType.LONGVARCHAR.getDefaultSQLTypeDefinition());
        appendToken(b, SQL_COMMA);
        appendToken(b, AL_IS_VALID);
        appendToken(b, DatabaseJDBCType.BOOLEAN.getDefaultSQLTypeDefinition());
        appendToken(b, SQL_CLOSE_PARENTHESIS);
        return b.toString();
    }
    /**
     * Creates AL_DB_OBJECTS if it is missing, with a unique NAME and free-text TYPE and USAGE
     * columns.
     */
    public static String buildALDbObjectsTable() {
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_CREATE_TABLE);
        appendToken(b, SQL_IF_NOT_EXISTS);
        appendToken(b, AL_DB_OBJECTS);
        appendToken(b, SQL_OPEN_PARENTHESIS);
        appendToken(b, AL_OBJECT_NAME);
        appendToken(b, DatabaseJDBCType.VARCHAR.getDefaultSQLTypeDefinition());
        appendToken(b, SQL_NOT_NULL);
        appendToken(b, SQL_UNIQUE);
        appendToken(b, SQL_COMMA);
        appendToken(b, AL_OBJECT_TYPE);
        appendToken(b, DatabaseJDBCType.VARCHAR.getDefaultSQLTypeDefinition());
        appendToken(b, SQL_COMMA);
        appendToken(b, AL_OBJECT_USAGE);
        appendToken(b, DatabaseJDBCType.VARCHAR.getDefaultSQLTypeDefinition());
        appendToken(b, SQL_CLOSE_PARENTHESIS);
        return b.toString();
    }
    /**
     * Creates AL_SELECTED_LOG_OBJECTS if it is missing. NAME is unique across all types, so one
     * name cannot be stored twice under different TYPE values.
     */
    public static String buildCreateALSelectedLogViewsTable() {
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_CREATE_TABLE);
        appendToken(b, SQL_IF_NOT_EXISTS);
        appendToken(b, AL_SELECTED_LOG_OBJECTS);
        appendToken(b, SQL_OPEN_PARENTHESIS);
        appendToken(b, AL_SELECTED_LOG_OBJECT_NAME);
        appendToken(b, DatabaseJDBCType.VARCHAR.getDefaultSQLTypeDefinition());
        appendToken(b, SQL_NOT_NULL);
        appendToken(b, SQL_UNIQUE);
        appendToken(b, SQL_COMMA);
        appendToken(b, AL_SELECTED_LOG_OBJECT_TYPE);
        appendToken(b, DatabaseJDBCType.VARCHAR.getDefaultSQLTypeDefinition());
        appendToken(b, SQL_CLOSE_PARENTHESIS);
        return b.toString();
    }
    /**
     * Both names go in as raw tokens, so a name that needs double quotes must arrive already
     * quoted.
     */
    public static String buildSetTableName(String tableName, String newTableName) {
//        ALTER TABLE "test"
//        RENAME TO "test1"
        StringBuilder b = new StringBuilder();
        appendToken(b, SQL_ALTER_TABLE);
        appendToken(b, tableName);
        appendToken(b, SQL_RENAME_TO);
        appendToken(b, newTableName);
        return b.toString();
    }
    /**
     * Builds one CREATE TABLE from parallel arrays: index i of every array describes column i, so
     * each array must be at least as long as columnNames. For example, names {ID, NAME}, types
     * {INT, VARCHAR(20)}, autoIncrement {true, false} and notNull {-, true}, with no defaults,
     * give CREATE TABLE T ( ID INT IDENTITY , NAME VARCHAR(20) NOT NULL ).
     */
    public static String buildCreateTable(
            String tableName, boolean isCached, String[] columnNames, String[] columnTypes,
            String[] columnDefaultValues, boolean[] columnNotNullFlags, boolean[] columnUniqueFlags,
            boolean[] columnAutoIncrementFlags
    ) {
//        CREATE [CACHED] TABLE <schema object name> (
//          <column definition 1>[,
//          <column definition 2>...])
//        <column definition>::= <column name> <data type> [ <column constraint definition> ]
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_CREATE);
        // CACHED makes HSQLDB keep the table's rows on disk and load only part into memory;
        // without it the statement creates the database's default table type.
        if (isCached) {
            appendToken(b, "CACHED"); //$NON-NLS-1$
        }
        appendToken(b, SQL_TABLE);
        appendToken(b, tableName);
        appendToken(b, SQL_OPEN_PARENTHESIS);
        for (int i = 0; i < columnNames.length; i++) {
            if (i != 0) {
                appendToken(b, SQL_COMMA);
            }
            appendToken(b, columnNames[i]);
            appendToken(b, columnAutoIncrementFlags[i] ? SQL_UNIQUE_AUTOINC_COLUMN_TYPE : columnTypes[i]);
            if (!columnAutoIncrementFlags[i]) { // Default properties won't be used anyway, so use them only for not auto incremented columns
                // A null or empty default writes no DEFAULT clause; a non-empty default is written
                // by appendDefaultValue according to this column's declared type.
                if ((columnDefaultValues[i] != null) && !columnDefaultValues[i].isEmpty()) {
                    appendToken(b, SQL_DEFAULT);
                    appendDefaultValue(b, columnTypes[i], columnDefaultValues[i]);
                }
                // For a column that is not auto-increment, nullability is always spelled out as
                // NULL or NOT NULL rather than left to the database default.
                appendToken(b, buildNullOrNotNull(columnNotNullFlags[i]));
                if (columnUniqueFlags[i]) {
                    appendToken(b, SQL_UNIQUE);
                }
            }
        }
        appendToken(b, SQL_CLOSE_PARENTHESIS);
        return b.toString();
    }
    /**
     * With cascade, objects that depend on the table, such as views and foreign keys that
     * reference it, are dropped along with it.
     */
    public static String buildDropTable(String name, boolean cascade) {
        // DROP TABLE <schema object name> [CASCADE | RESTRICT]
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_DROP_TABLE);
        appendToken(b, name);
        if (cascade) {
            appendToken(b, SQL_CASCADE);
        }
        return b.toString();
    }
    /**
     * Delegates to buildInsertTableColumn with no BEFORE column, so the new column is placed after
     * the existing ones.
     */
    public static String buildAddTableColumn(String tableName, String columnName, String columnType,
                                             String defaultValue, boolean notNull, boolean unique,
                                             boolean autoincrement) {
        return buildInsertTableColumn(tableName, columnName, columnType, defaultValue, notNull, unique, autoincrement, null);
    }
    /**
     * Writes one ALTER TABLE ... ADD COLUMN. An auto-increment column gets INT IDENTITY and
     * nothing more. Any other column gets its type, then an optional DEFAULT, then NULL or NOT
     * NULL, then an optional UNIQUE, following the same rules as buildCreateTable.
     */
    public static String buildInsertTableColumn(String tableName, String columnName, String columnType,
                                                String defaultValue, boolean notNull, boolean unique,
                                                boolean autoincrement, String insertedBeforeColumn) {
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_ALTER_TABLE);
        appendToken(b, tableName);
        appendToken(b, SQL_ADD_COLUMN);
        appendToken(b, columnName);
        appendToken(b,
                autoincrement ? SQL_UNIQUE_AUTOINC_COLUMN_TYPE :
                        columnType
        );
        if (!autoincrement) { // Default properties won't be used anyway, so use them only for not auto incremented columns
            if ((defaultValue != null) && !defaultValue.isEmpty()) {
                appendToken(b, SQL_DEFAULT);
                appendDefaultValue(b, columnType, defaultValue);
            }
            appendToken(b, buildNullOrNotNull(notNull));
            if (unique) {
                appendToken(b, SQL_UNIQUE);
            }
        }
        // BEFORE <column> is HSQLDB syntax that places the new column ahead of an existing one;
        // null leaves the clause out.
        if (insertedBeforeColumn != null) {
            appendToken(b, SQL_BEFORE);
            appendToken(b, insertedBeforeColumn);
        }
        return b.toString();
    }
    /**
     * With cascade, constraints and views that use the column are dropped with it.
     */
    public static String buildDropColumn(String table, String column, boolean cascade) {
        // ALTER TABLE <table name> DROP [COLUMN] <column name> [CASCADE |RESTRICT]
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_ALTER_TABLE);
        appendToken(b, table);
        appendToken(b, SQL_DROP_COLUMN);
        appendToken(b, column);
        if (cascade) {
            appendToken(b, SQL_CASCADE);
        }
        return b.toString();
    }
    /**
     * Renames the column in place, so its data is kept under the new name.
     */
    public static String buildSetColumnName(String table, String column, String newColumn) {
//          ALTER TABLE <table name>
//          { ALTER | ALTER COLUMN} <column name> <alter column ddl>
//        <alter column ddl> := RENAME TO <new column name>
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_ALTER_TABLE);
        appendToken(b, table);
        appendToken(b, SQL_ALTER_COLUMN);
        appendToken(b, column);
        appendToken(b, SQL_RENAME_TO);
        appendToken(b, newColumn);
        return b.toString();
    }
    /**
     * newType is raw type text such as VARCHAR(100). Existing values must convert to it, and
     * buildCanCastValues can test that first.
     */
    public static String buildSetColumnType(String table, String column, String newType) {
//        ALTER TABLE <table> ALTER COLUMN <column> SET <new column type>
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_ALTER_TABLE);
        appendToken(b, table);
        appendToken(b, SQL_ALTER_COLUMN);
        appendToken(b, column);
        appendToken(b, SQL_SET);
        appendToken(b, newType);
        return b.toString();
    }
    /**
     * Sets or removes a column default. A null or empty newDefaultValue produces DROP DEFAULT;
     * anything else produces SET DEFAULT followed by the value as appendDefaultValue writes it for
     * columnType. For example, type DOUBLE with 1.5 gives ALTER TABLE T ALTER COLUMN C SET DEFAULT
     * 1.5.
     */
    public static String buildSetColumnDefaultValue(String table, String column, String columnType, String newDefaultValue) {
//        ALTER TABLE <table> ALTER COLUMN <column> SET DEFAULT <expression>
//        ALTER TABLE <table> ALTER COLUMN <column> DROP DEFAULT
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_ALTER_TABLE);
        appendToken(b, table);
        appendToken(b, SQL_ALTER_COLUMN);
        appendToken(b, column);
        if ((newDefaultValue != null) && !newDefaultValue.isEmpty()) {
            appendToken(b, SQL_SET_DEFAULT);
            appendDefaultValue(b, columnType, newDefaultValue);
        } else {
            appendToken(b, SQL_DROP_DEFAULT);
        }
        return b.toString();
    }
    /**
     * columnType must be non-null because it is lower-cased before the lookup. For example, DOUBLE
     * becomes double and matches, so a default of 2.5 is written as the bare token 2.5, while
     * VARCHAR(10) does not match and its default goes through the value form.
     */
    private static void appendDefaultValue(StringBuilder b, String columnType, String newDefaultValue) {
        // Only floating point default values are left unquoted, all other values are passed as quoted strings
        if (HSQLDB_FLOATING_POINT_TYPES.contains(columnType.toLowerCase())) {
            appendToken(b, newDefaultValue);
        } else {
            appendValue(b, newDefaultValue);
        }
    }
    /**
     * Switches a column between nullable and NOT NULL. Setting NOT NULL breaks on rows that still
     * hold NULL, which buildGetNullValuesCount can count and buildReplaceNullValues can fill
     * beforehand.
     */
    public static String buildSetColumnNotNull(String table, String column, boolean notNull) {
        // ALTER TABLE <table name> { ALTER [COLUMN] | MODIFY [COLUMN] } <column name> { SET NOT NULL | SET NULL }
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_ALTER_TABLE);
        appendToken(b, table);
        appendToken(b, SQL_ALTER_COLUMN);
        appendToken(b, column);
        appendToken(b, SQL_SET);
        appendToken(b, buildNullOrNotNull(notNull));
        return b.toString();
    }
    /**
     * The index name is written as a quoted identifier, so its exact case is kept, while the table
     * and column go in as raw tokens; buildALSystemIDXUniqueName gives names of the expected
     * shape.
     */
    public static String buildCreateColumnIndex(String table, String column, String indexName) {
        // CREATE INDEX <index name> ON <table name> (<column name> [ASC | DESC])
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_CREATE_INDEX);
        appendQuotedIdentifier(b, indexName);
        appendToken(b, SQL_ON);
        appendToken(b, table);
        appendToken(b, SQL_OPEN_PARENTHESIS);
        appendToken(b, column);
        appendToken(b, SQL_CLOSE_PARENTHESIS);
        return b.toString();
    }
    /**
     * Drops the index without IF EXISTS, so a missing index makes the statement report an error.
     */
    public static String buildDropIndex(String indexName) {
        return buildDropIndex(indexName, false);
    }
    /**
     * IF EXISTS comes after the index name, in HSQLDB's order, and makes a missing index no error.
     */
    public static String buildDropIndex(String indexName, boolean ifExist) {
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_DROP_INDEX);
        appendQuotedIdentifier(b, indexName);
        if (ifExist) {
            appendToken(b, SQL_IF_EXISTS);
        }
        return b.toString();
    }
    /**
     * Lists every index on the column, unique or not, because no NON_UNIQUE filter is added.
     */
    public static String buildGetColumnIndexNames(final String table, final String column) {
        return buildGetColumnIndexNames(table, column, null);
    }
    /**
     * Finds the names of indexes that cover one column. The table and column are upper-cased
     * because HSQLDB stores unquoted identifiers in upper case. A non-null nonUnique adds a
     * NON_UNIQUE filter using the Boolean's text, true or false.
     */
    public static String buildGetColumnIndexNames(final String table, final String column, final Boolean nonUnique) {
        final StringBuilder b = new StringBuilder();
        // SELECT INDEX_NAME FROM INFORMATION_SCHEMA.SYSTEM_INDEXINFO
        // WHERE TABLE_NAME = 'X' AND COLUMN_NAME = 'Y' [AND NON_UNIQUE = 'false']
        appendToken(b, SQL_SELECT);
        appendToken(b, HSQLDB_INDEX_NAME);
        appendToken(b, SQL_FROM);
        appendToken(b, systemIndexInfoName);
        appendToken(b, SQL_WHERE);
        appendToken(b, HSQLDB_TABLE_NAME);
        appendToken(b, SQL_EQUALLY);
        // toUpperCase throws on a null table or column, so both are required.
        appendValue(b, table.toUpperCase());
        appendToken(b, SQL_AND);
        appendToken(b, HSQLDB_COLUMN_NAME);
        appendToken(b, SQL_EQUALLY);
        appendValue(b, column.toUpperCase());
        if (nonUnique != null) {
            appendToken(b, SQL_AND);
            appendToken(b, HSQLDB_NON_UNIQUE);
            appendToken(b, SQL_EQUALLY);
            appendValue(b, nonUnique.toString());
        }
        return b.toString();
    }
    /**
     * Passing null as the type leaves the CONSTRAINT_TYPE filter out, so constraints of every kind
     * are returned.
     */
    public static String buildGetColumnConstraintNames(final String table, final String column) {
        return buildGetColumnConstraintNames(table, column, null);
    }
    /**
     * Finds the names of constraints that use one column by joining TABLE_CONSTRAINTS (alias tc)
     * to CONSTRAINT_COLUMN_USAGE (alias ccu) on the constraint name. The table and column are
     * upper-cased as in buildGetColumnIndexNames. A non-null constraintType, for example UNIQUE,
     * limits the result to that kind.
     */
    public static String buildGetColumnConstraintNames(
            final String table, final String column, final String constraintType
    ) {
        final StringBuilder b = new StringBuilder();
//        SELECT tc.CONSTRAINT_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS tc
//        INNER JOIN INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE ccu ON tc.CONSTRAINT_NAME = ccu.CONSTRAINT_NAME
//        WHERE ccu.TABLE_NAME = 'X' AND ccu.COLUMN_NAME = 'Y' [AND tc.CONSTRAINT_TYPE = 'Z']
        appendToken(b, SQL_SELECT);
        // The alias prefix is appended without a space, so it joins the column name that follows
        // and forms tc.CONSTRAINT_NAME.
        b.append("tc.");
        appendToken(b, HSQLDB_CONSTRAINT_NAME);
        appendToken(b, SQL_FROM);
        appendToken(b, tableConstraintsName);
        // The alias follows the table name, set apart by the trailing space of the previous token.
        appendToken(b, "tc"); //$NON-NLS-1$
        appendToken(b, SQL_INNER_JOIN);
        appendToken(b, constraintColumnUsageName);
        appendToken(b, "ccu"); //$NON-NLS-1$
        appendToken(b, SQL_ON);
        b.append("tc.");
        appendToken(b, HSQLDB_CONSTRAINT_NAME);
        appendToken(b, SQL_EQUALLY);
        b.append("ccu.");
        appendToken(b, HSQLDB_CONSTRAINT_NAME);
        appendToken(b, SQL_WHERE);
        b.append("ccu.");
        appendToken(b, HSQLDB_TABLE_NAME);
        appendToken(b, SQL_EQUALLY);
        appendValue(b, table.toUpperCase());
        appendToken(b, SQL_AND);
        b.append("ccu.");
        appendToken(b, HSQLDB_COLUMN_NAME);
        appendToken(b, SQL_EQUALLY);
        appendValue(b, column.toUpperCase());
        if (constraintType != null) {
            appendToken(b, SQL_AND);
            b.append("tc.");
            appendToken(b, HSQLDB_CONSTRAINT_TYPE);
            appendToken(b, SQL_EQUALLY);
            appendValue(b, constraintType);
        }
        return b.toString();
    }
    /**
     * Adds a named single-column UNIQUE constraint. It cannot be added while the column holds
     * duplicate values, which buildGetNonUniqueValues lists.
     */
    public static String buildAddUniqueConstraint(String table, String column, String constraintName) {
//        ALTER TABLE <table name>
//        ADD
//        [ CONSTRAINT <constraint name> ] UNIQUE (<column name> [, <column name>...])
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_ALTER_TABLE);
        appendToken(b, table);
        appendToken(b, SQL_ADD_CONSTRAINT);
        appendQuotedIdentifier(b, constraintName);
        appendToken(b, SQL_UNIQUE);
        appendToken(b, SQL_OPEN_PARENTHESIS);
        appendToken(b, column);
        appendToken(b, SQL_CLOSE_PARENTHESIS);
        return b.toString();
    }
    /**
     * Adds a named single-column foreign key from table.column to refTable.refColumn. onDelete and
     * onUpdate are raw rule words such as CASCADE or SET NULL, and a null leaves that clause out.
     * Values with no match in refColumn block the constraint, and buildSelectNotIn finds them.
     */
    public static String buildAddForeignKeyConstraint(String table, String column, String constraintName,
                                                      String refTable, String refColumn,
                                                      String onDelete, String onUpdate) {
//        ALTER TABLE <table name>
//        ADD
//        [ CONSTRAINT <constraint name> ] FOREIGN KEY (<column name> [, <column name>...])
//        REFERENCES <table name> (<column name> [,<column name>...])
//        [ ON DELETE { CASCADE | SET NULL | SET DEFAULT | NO ACTION } ]
//        [ ON UPDATE { CASCADE | SET NULL | SET DEFAULT | NO ACTION } ]
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_ALTER_TABLE);
        appendToken(b, table);
        appendToken(b, SQL_ADD_CONSTRAINT);
        appendQuotedIdentifier(b, constraintName);
        appendToken(b, SQL_FOREIGN_KEY);
        appendToken(b, SQL_OPEN_PARENTHESIS);
        appendToken(b, column);
        appendToken(b, SQL_CLOSE_PARENTHESIS);
        appendToken(b, SQL_REFERENCES);
        appendToken(b, refTable);
        appendToken(b, SQL_OPEN_PARENTHESIS);
        appendToken(b, refColumn);
        appendToken(b, SQL_CLOSE_PARENTHESIS);
        if (onDelete != null) {
            appendToken(b, SQL_ON_DELETE);
            appendToken(b, onDelete);
        }
        if (onUpdate != null) {
            appendToken(b, SQL_ON_UPDATE);
            appendToken(b, onUpdate);
        }
        return b.toString();
    }
    /**
     * Wraps the name in a single-element list and reuses buildDropConstraints, giving for example
     * ALTER TABLE T DROP CONSTRAINT "UQ1" .
     */
    public static String buildDropConstraint(String table, String constraintName) {
        return buildDropConstraints(table, Collections.singletonList(constraintName));
    }
    /**
     * Each name is written as a quoted identifier with its trailing space, directly after DROP
     * CONSTRAINT.
     */
    public static String buildDropConstraints(String table, Collection<String> constraintNames) {
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_ALTER_TABLE);
        appendToken(b, table);
        appendToken(b, SQL_DROP_CONSTRAINT);
        for (String name : constraintNames) {
            appendQuotedIdentifier(b, name);
        }
        return b.toString();
    }
    /**
     * Counts the rows where the column is NULL; a result above zero means that
     * buildSetColumnNotNull would meet NULLs.
     */
    public static String buildGetNullValuesCount(String table, String column) {
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_SELECT);
        appendToken(b, SQL_COUNT_RECORDS);
        appendToken(b, SQL_FROM);
        appendToken(b, table);
        appendToken(b, SQL_WHERE);
        appendToken(b, column);
        appendToken(b, "IS NULL"); //$NON-NLS-1$
        return b.toString();
    }
    /**
     * Counts the rows that hold a value in the column.
     */
    public static String buildGetNotNullValuesCount(String table, String column) {
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_SELECT);
        appendToken(b, SQL_COUNT_RECORDS);
        appendToken(b, SQL_FROM);
        appendToken(b, table);
        appendToken(b, SQL_WHERE);
        appendToken(b, column);
        appendToken(b, SQL_IS_NOT_NULL);
        return b.toString();
    }
    /**
     * Counts all rows of the table.
     */
    public static String buildGetRowCount(String table) {
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_SELECT);
        appendToken(b, SQL_COUNT_RECORDS);
        appendToken(b, SQL_FROM);
        appendToken(b, table);
        return b.toString();
    }
    /**
     * Fills every NULL in the column with one value written through the value form; rows that
     * already hold a value are not touched.
     */
    public static String buildReplaceNullValues(String table, String column, String newValue) {
//        UPDATE <table name>
//        SET <column name> = <new value>
//        WHERE <column name> IS NULL
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_UPDATE);
        appendToken(b, table);
        appendToken(b, SQL_SET);
        appendToken(b, column);
        appendToken(b, SQL_EQUALLY);
        appendValue(b, newValue);
        appendToken(b, SQL_WHERE);
        appendToken(b, column);
        appendToken(b, "IS NULL"); //$NON-NLS-1$
        return b.toString();
    }
    /**
     * Copies one column into another across all rows, since there is no WHERE clause. The source
     * goes in as a raw token, so it is read as a column reference, not as a string literal.
     */
    public static String buildCopyValues(String table, String targetColumn, String sourceColumn) {
//        UPDATE <table name>
//        SET <column name> = <column name>
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_UPDATE);
        appendToken(b, table);
        appendToken(b, SQL_SET);
        appendToken(b, targetColumn);
        appendToken(b, SQL_EQUALLY);
        appendToken(b, sourceColumn);
        return b.toString();
    }
    /**
     * Returns AL_SYSTEM_IDX_ followed by a random UUID whose hyphens are turned into underscores:
     * 13 characters of prefix, 1 underscore and 36 of UUID, 50 in all.
     */
    public static String buildALSystemIDXUniqueName() {
        final StringBuilder b = new StringBuilder();
        appendUnderscored(b, AL_SYSTEM_IDX).append(generateUniqueSuffix());
        return b.toString();
    }
    /**
     * Same pattern with AL_SYSTEM_FK, giving 12 + 1 + 36 = 49 characters.
     */
    public static String buildALSystemFKUniqueName() {
        final StringBuilder b = new StringBuilder();
        appendUnderscored(b, AL_SYSTEM_FK).append(generateUniqueSuffix());
        return b.toString();
    }
    /**
     * Same pattern with AL_SYSTEM_UQ, giving 12 + 1 + 36 = 49 characters.
     */
    public static String buildALSystemUQUniqueName() {
        final StringBuilder b = new StringBuilder();
        appendUnderscored(b, AL_SYSTEM_UQ).append(generateUniqueSuffix());
        return b.toString();
    }
    /**
     * UUID.toString gives 36 characters that include four hyphens; replacing them leaves only
     * letters, digits and underscores in the suffix.
     */
    private static String generateUniqueSuffix() {
        return UUID.randomUUID().toString().replace('-', '_');
    }
    /**
     * Gives the nullability words for column definitions and for the SET clause of
     * buildSetColumnNotNull.
     */
    public static String buildNullOrNotNull(boolean notNull) {
        return notNull ? SQL_NOT_NULL : "NULL"; //$NON-NLS-1$
    }
    /**
     * Gives bare SQL boolean literals, which are written unquoted so they compare with BOOLEAN
     * columns.
     */
    public static String buildTrueOrFalse(boolean b) {
        return b ? SQL_TRUE : SQL_FALSE;
    }
    /**
     * Appends the text and an underscore with no trailing space, so the unique-name builders can
     * attach the suffix directly.
     */
    private static StringBuilder appendUnderscored(StringBuilder b, String value) {
        return b.append(value).append(SQL_UNDERLINE);
    }
    /**
     * Writes a quoted identifier that already ends in a space, so no appendToken is needed after
     * it.
     */
    private static StringBuilder appendQuotedIdentifier(StringBuilder b, String value) {
        return b.append(buildIdentifier(value));
    }
    /**
     * Wraps the text in double quotes and adds a space, so idx1 becomes "idx1" followed by a
     * space; HSQLDB keeps the exact case of a double-quoted name.
     */
    public static String buildIdentifier(String value) {
        final StringBuilder b = new StringBuilder();
        b.append(SQL_DOUBLE_QUOTE).append(value).append(SQL_DOUBLE_QUOTE).append(SQL_WHITESPACE);
        return b.toString();
    }
    /**
     * Basic step of most builders: the token, then one space, so consecutive calls never run words
     * together.
     */
    private static StringBuilder appendToken(StringBuilder b, String token) {
        return b.append(token).append(SQL_WHITESPACE);
    }
    /**
     * Concatenates the parts with no separator and then adds one space, turning a qualified name
     * such as SCHEMA.TABLE.COLUMN into a single token.
     */
    private static StringBuilder appendAll(StringBuilder b, String... arr) {
        for (String elem : arr) {
            b.append(elem);
        }
        return b.append(SQL_WHITESPACE);
    }
    /**
     * Deletes the custom-type rows of a table, passing null as the column name to the two-column
     * form.
     */
    public static String buildDeleteCustomType(String tableName) {
        return buildDeleteCustomType(tableName, null);
    }
    /**
     * Renames the custom type of one table column by setting NAME on the row where TABLE_NAME and
     * COLUMN_NAME both match.
     */
    public static String buildSetCustomTypeName(final String tableName, final String columnName, final String newName) {
        return buildUpdateTable(
                AL_CUSTOM_TYPE_TABLE_NAME, AL_CUSTOM_NAME, newName,
                new Pair<>(AL_TABLE_NAME, tableName),
                new Pair<>(AL_COLUMN_NAME, columnName)
        );
    }
    /**
     * Each inner array is a column name followed by the value it must equal, one array for the
     * table and one for the column.
     */
    public static String buildDeleteCustomType(String tableName, String columnName) {
        return buildDeleteFromTable(AL_CUSTOM_TYPE_TABLE_NAME,
                new String[][] { new String[] { AL_TABLE_NAME, tableName }, new String[] { AL_COLUMN_NAME, columnName } }
        );
    }
    /**
     * Values follow AL_CUSTOM_TYPE's column order: table, column, type, name.
     */
    public static String buildCreateCustomType(final String tableName, final String columnName, final String type, final String name) {
        return buildInsertInto(AL_CUSTOM_TYPE_TABLE_NAME, tableName, columnName, type, name);
    }
    /**
     * Builds an UPDATE of one column with optional equality conditions joined by AND. A null
     * newValue is written as the bare word NULL, so the column is cleared rather than set to a
     * string. No pairs means no WHERE, so every row is updated, and NO_WHERE serves as that empty
     * argument. For example, (AL_TABLES, DESCRIPTION, x, (TABLE_NAME, T)) gives UPDATE AL_TABLES
     * SET DESCRIPTION = x WHERE TABLE_NAME = T, with both values written by appendValue.
     */
    @SafeVarargs
    public static String buildUpdateTable(
            String tableName, String column, String newValue, Pair<String, String>... colVals
    ) {
//        UPDATE <table name>
//        SET <column name> = <new value>
//        [WHERE <column name1> = <given value1> [AND...]]
        StringBuilder b = new StringBuilder();
        appendToken(b, SQL_UPDATE);
        appendToken(b, tableName);
        appendToken(b, SQL_SET);
        appendToken(b, column);
        appendToken(b, SQL_EQUALLY);
        if (newValue == null) {
            appendToken(b, SQL_NULL);
        } else {
            appendValue(b, newValue);
        }
        if (colVals.length > 0) {
            appendToken(b, SQL_WHERE);
            for (int i = 0; i < colVals.length; ++i) {
                if (i > 0) {
                    appendToken(b, SQL_AND);
                }
                Pair<String, String> p = colVals[i];
                appendToken(b, p.getValue0());
                appendToken(b, SQL_EQUALLY);
                appendValue(b, p.getValue1());
            }
        }
        return b.toString();
    }
    /**
     * Runs CAST over the whole column, so executing the query makes the database convert every
     * value, and a value that cannot be converted stops the query with an error. COUNT skips
     * NULLs, so the number returned is the count of non-null values.
     */
    public static String buildCanCastValues(String tableName, String fromColumn, String toType) {
//        SELECT COUNT(CAST(<col name> AS <type>)) FROM <table name>
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_SELECT);
        appendToken(b, SQL_COUNT);
        appendToken(b, SQL_OPEN_PARENTHESIS);
        appendToken(b, SQL_CAST);
        appendToken(b, SQL_OPEN_PARENTHESIS);
        appendToken(b, fromColumn);
        appendToken(b, SQL_AS);
        appendToken(b, toType);
        appendToken(b, SQL_CLOSE_PARENTHESIS);
        appendToken(b, SQL_CLOSE_PARENTHESIS);
        appendToken(b, SQL_FROM);
        appendToken(b, tableName);
        return b.toString();
    }
    /**
     * Drops the view without IF EXISTS, so a missing view makes the statement report an error.
     */
    public static String buildDropView(String name) {
        return buildDropView(name, false);
    }
    /**
     * CASCADE is always appended, so views built on this view are dropped with it; ifExists adds
     * IF EXISTS after the name.
     */
    public static String buildDropView(String name, final boolean ifExists) {
//        DROP VIEW <schema object name> [IF EXISTS] CASCADE
        StringBuilder b = new StringBuilder();
        appendToken(b, SQL_DROP_VIEW);
        appendToken(b, name);
        if (ifExists) {
            appendToken(b, SQL_IF_EXISTS);
        }
        appendToken(b, SQL_CASCADE);
        return b.toString();
    }
    /**
     * Removes the view's AL_VIEWS row; the view itself is dropped separately with buildDropView.
     */
    public static String buildDropALView(String name) {
        return buildDeleteFromTable(AL_VIEWS_TABLE_NAME, new String[][] { new String[] { AL_VIEW_NAME, name } });
    }
    /**
     * Values follow AL_GROUPS column order: name, then description.
     */
    public static String buildCreateALGroup(String name, String description) {
        return buildInsertInto(AL_GROUPS_TABLE_NAME, name, description);
    }
    /**
     * Values follow AL_TABLES column order: table name, group, description.
     */
    public static String buildCreateALTable(String tableName, String group, String description) {
        return buildInsertInto(AL_TABLES_TABLE_NAME, tableName, group, description);
    }
    /**
     * Removes the AL_TABLES row keyed by the table name.
     */
    public static String buildDeleteALTable(String tableName) {
        return buildDeleteFromTable(AL_TABLES_TABLE_NAME, new String[][] { new String[] { AL_TABLE_NAME, tableName } });
    }
    /**
     * Sets the description of one registered table; a null description is stored as NULL.
     */
    public static String buildSetALTableDescription(String tableName, String description) {
        return buildUpdateTable(AL_TABLES_TABLE_NAME, AL_DESCRIPTION, description, new Pair<>(AL_TABLE_NAME, tableName));
    }
    /**
     * Sets the description of one group; a null description is stored as NULL.
     */
    public static String buildSetALGroupDescription(String name, String description) {
        return buildUpdateTable(AL_GROUPS_TABLE_NAME, AL_DESCRIPTION, description, new Pair<>(AL_GROUP_NAME, name));
    }
    /**
     * Renames the group in AL_GROUPS and moves every AL_TABLES row of the old group to the new
     * name; the two UPDATE statements are joined back to back in one string.
     */
    public static String buildSetALGroupName(String oldName, String newName) {
        final StringBuilder b = new StringBuilder();
        b.append(buildUpdateTable(AL_GROUPS_TABLE_NAME, AL_GROUP_NAME, newName, new Pair<>(AL_GROUP_NAME, oldName)));
        b.append(buildUpdateTable(AL_TABLES_TABLE_NAME, AL_GROUP_NAME, newName, new Pair<>(AL_GROUP_NAME, oldName)));
        return b.toString();
    }
    /**
     * Sets the GROUP_NAME of one registered table to the given group.
     */
    public static String buildSetALTableGroup(String tableName, String groupName) {
        return buildUpdateTable(AL_TABLES_TABLE_NAME, AL_GROUP_NAME, groupName, new Pair<>(AL_TABLE_NAME, tableName));
    }
    /**
     * Deletes the group's AL_GROUPS row; AL_TABLES rows that name the group are left as they are.
     */
    public static String buidlDeleteALGroup(String groupName) {
        return buildDeleteFromTable(AL_GROUPS_TABLE_NAME, new String[][] { new String[] { AL_GROUP_NAME, groupName } });
    }
    /**
     * Values follow AL_VIEWS column order: name, definition, then TRUE or FALSE for IS_VALID.
     */
    public static String buildCreateALView(String viewName, String viewDefinition, boolean isValid) {
        return buildInsertInto(AL_VIEWS_TABLE_NAME, viewName, viewDefinition, buildTrueOrFalse(isValid));
    }
    /**
     * viewDefinition is placed verbatim after AS, for example text produced by
     * buildViewDefinition.
     */
    public static String buildCreateView(final String viewName, final String viewDefinition) {
//        CREATE VIEW <schema object name>
//        AS viewDefinition
//        <schema object name> ::= [<schema name>.]<object name>
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_CREATE_VIEW);
        appendToken(b, viewName);
        appendToken(b, SQL_AS);
        appendToken(b, viewDefinition);
        return b.toString();
    }
    /**
     * Builds a FROM list of tables followed by LEFT JOINs, and changes both arguments: each joined
     * table is added to tables and its entry removed from joins, which is empty on return. Each
     * entry maps a table to (its own column, the referenced column), and the table is joined once
     * the referenced column's table is already in tables. Every referenced table must be in the
     * set, or reachable through earlier joins.
     */
    public static String getJoinedTablesSQLDefinition(Set<OMAbstractModelElement> tables,
            Map<OMAbstractModelElement, Pair<OMDatabaseColumn, OMDatabaseColumn>> joins) {
//        <table1>, <table2> LEFT JOIN <table3> ON <table1>.<column> = <table3>.<column> ...
        final StringBuilder b = new StringBuilder();
        int counter = 0;
        // Tables are written tab-indented on their own lines, separated by commas, in the set's
        // iteration order.
        for (OMAbstractModelElement table : tables) {
            if (counter != 0) {
                appendToken(b, SQL_COMMA);
            }
            // LINE_SEPARATOR and TAB only lay the text out for reading; SQL treats them as
            // whitespace.
            b.append(LINE_SEPARATOR).append(TAB);
            b.append(table.getName());
            counter++;
        }
        b.append(SQL_WHITESPACE);
        // A table is joined only once the table it refers to is already part of the definition
        while (!joins.isEmpty()) {
            // Each pass walks a snapshot of the keys, joins the first table whose referenced table
            // is present, then breaks so that the next pass sees the enlarged set. For example,
            // with tables {A} and joins {C -> (C.bId, B.id), B -> (B.aId, A.id)}, pass one skips C
            // and joins B, and pass two joins C.
            for (OMAbstractModelElement table : new LinkedHashSet<>(joins.keySet())) {
                final Pair<OMDatabaseColumn, OMDatabaseColumn> join = joins.get(table);
                final OMDatabaseColumn referencedColumn = join.getValue1();
                if (tables.contains(referencedColumn.getParent())) {
                    b.append(LINE_SEPARATOR);
                    appendToken(b, SQL_LEFT_JOIN);
                    b.append(LINE_SEPARATOR).append(TAB);
                    appendToken(b, table.getName());
                    b.append(LINE_SEPARATOR).append(TAB).append(TAB);
                    appendToken(b, SQL_ON);
                    // The ON clause puts the referenced table.column on the left and the joined
                    // table.column on the right, for example ON A.id = B.aId.
                    b.append(referencedColumn.getParent().getName()).append(SQL_DOT);
                    appendToken(b, referencedColumn.getName());
                    appendToken(b, SQL_EQUALLY);
                    b.append(table.getName()).append(SQL_DOT);
                    appendToken(b, join.getValue0().getName());
                    // Adding the table lets later entries that refer to it be joined in the next
                    // pass.
                    tables.add(table);
                    joins.remove(table);
                    break;
                }
            }
        }
        return b.toString();
    }
    /**
     * @param typeName table type; the schema is "PUBLIC"
     */
    public static String buildGetAllTableNames(final String typeName) {
        return buildGetAllTableNames("PUBLIC", typeName); //$NON-NLS-1$
    }
    /**
     * Lists table names from SYSTEM_TABLES. Each filter is added only when its argument is
     * non-null, and AND only when both are, so null and null gives no WHERE at all.
     */
    public static String buildGetAllTableNames(final String schemaName, String typeName) {
//        SELECT TABLE_NAME FROM INFORMATION_SCHEMA.SYSTEM_TABLES
//        WHERE TABLE_SCHEM = 'PUBLIC' AND TABLE_TYPE = 'TABLE'
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_SELECT);
        appendToken(b, HSQLDB_TABLE_NAME);
        appendToken(b, SQL_FROM);
        appendToken(b, systemTablesName);
        if ((schemaName != null) || (typeName != null)) {
            appendToken(b, SQL_WHERE);
        }
        if (schemaName != null) {
            appendToken(b, HSQLDB_TABLE_SCHEM);
            appendToken(b, SQL_EQUALLY);
            appendValue(b, schemaName);
        }
        if (typeName != null) {
            if (schemaName != null) {
                appendToken(b, SQL_AND);
            }
            appendToken(b, HSQLDB_TABLE_TYPE);
            appendToken(b, SQL_EQUALLY);
            appendValue(b, typeName);
        }
        return b.toString();
    }
    /**
     * Get all AL tables (AL_TABLES cache table)
     */
    public static String buildGetAllALTableNames() {
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_SELECT);
        appendToken(b, AL_TABLE_NAME);
        appendToken(b, SQL_FROM);
        appendToken(b, AL_TABLES_TABLE_NAME);
        return b.toString();
    }
    /**
     * Names of the AL_VIEWS rows with the given IS_VALID flag; unlike buildGetALViews, this filter
     * cannot be left out.
     */
    public static String buildGetAllALViewNames(boolean isValid) {
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_SELECT);
        appendToken(b, AL_VIEW_NAME);
        appendToken(b, SQL_FROM);
        appendToken(b, AL_VIEWS_TABLE_NAME);
        appendToken(b, SQL_WHERE);
        appendToken(b, AL_IS_VALID);
        appendToken(b, SQL_EQUALLY);
        appendToken(b, buildTrueOrFalse(isValid));
        return b.toString();
    }
    /**
     * Builds SELECT table.column [alias], ... FROM from, where each map entry is a table with its
     * (column, alias) pairs. For example, {T: [(A, X), (B, null)]} gives SELECT T.A X, T.B FROM f,
     * apart from line breaks. Columns follow the iteration order of the map and the lists. from is
     * raw text and can hold joins such as getJoinedTablesSQLDefinition produces.
     */
    public static String buildViewDefinition(String from, Map<String, List<Pair<String, String>>> tableColumnsName) {
//        SELECT <tablename>.<columnname> [<alias>], ... FROM <tablename>
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_SELECT);
        int counter = 0;
        for (Map.Entry<String, List<Pair<String, String>>> entry : tableColumnsName.entrySet()) {
            String tableName = entry.getKey();
            List<Pair<String, String>> columns = entry.getValue();
            for (Pair<String, String> column : columns) {
                if (counter != 0) {
                    appendToken(b, SQL_COMMA);
                }
                b.append(LINE_SEPARATOR).append(TAB);
                String columnName = column.getValue0();
                b.append(tableName).append(SQL_DOT).append(columnName);
                String columnAlias = column.getValue1();
                // A null alias writes just the qualified column, so the result column keeps that
                // column's name.
                if (columnAlias != null) {
                    b.append(SQL_WHITESPACE).append(columnAlias);
                }
                counter++;
            }
        }
        b.append(SQL_WHITESPACE);
        b.append(LINE_SEPARATOR);
        appendToken(b, SQL_FROM);
        appendToken(b, from);
        return b.toString();
    }
    /**
     * Lists values that occur in more than one row. COUNT(column) ignores NULLs, so a group of
     * NULLs counts 0 and is never listed.
     */
    public static String buildGetNonUniqueValues(String table, String column) {
//        SELECT <column name> FROM <table name> GROUP BY <column name> HAVING COUNT(column name) > 1
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_SELECT);
        appendToken(b, column);
        appendToken(b, SQL_FROM);
        appendToken(b, table);
        appendToken(b, SQL_GROUP_BY);
        appendToken(b, column);
        appendToken(b, SQL_HAVING);
        appendToken(b, SQL_COUNT);
        appendToken(b, SQL_OPEN_PARENTHESIS);
        appendToken(b, column);
        appendToken(b, SQL_CLOSE_PARENTHESIS);
        appendToken(b, SQL_GREATER);
        appendToken(b, "1"); //$NON-NLS-1$
        return b.toString();
    }
    /**
     * GROUP BY returns each distinct value once, with all NULLs forming one group.
     */
    public static String buildGetUniqueValues(String table, String column) {
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_SELECT);
        appendToken(b, column);
        appendToken(b, SQL_FROM);
        appendToken(b, table);
        appendToken(b, SQL_GROUP_BY);
        appendToken(b, column);
        return b.toString();
    }
    /**
     * Marks a view as selected for the log by inserting its name with TYPE VIEW; inserting the
     * same name again violates the unique NAME.
     */
    public static String buildInsertLogView(String logViewName) {
        return buildInsertInto(AL_SELECTED_LOG_OBJECTS, logViewName, AL_LOG_TYPE_VIEW);
    }
    /**
     * Removes the name's row only when it is stored with TYPE VIEW.
     */
    public static String buildDeleteLogView(final String name) {
//        DELETE FROM <schema object name>
//        [ <where clause> ]
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_DELETE);
        appendToken(b, SQL_FROM);
        appendToken(b, AL_SELECTED_LOG_OBJECTS);
        appendToken(b, SQL_WHERE);
        appendToken(b, AL_SELECTED_LOG_OBJECT_NAME);
        appendToken(b, SQL_EQUALLY);
        appendValue(b, name);
        appendToken(b, SQL_AND);
        appendToken(b, AL_SELECTED_LOG_OBJECT_TYPE);
        appendToken(b, SQL_EQUALLY);
        appendValue(b, AL_LOG_TYPE_VIEW);
        return b.toString();
    }
    /**
     * Lists the names of all log objects stored with TYPE VIEW.
     */
    public static String buildGetIncludedLogViews() {
//        SELECT <column name>
//        FROM <table name>
//        [ WHERE <where clause> ]
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_SELECT);
        appendToken(b, AL_SELECTED_LOG_OBJECT_NAME);
        appendToken(b, SQL_FROM);
        appendToken(b, AL_SELECTED_LOG_OBJECTS);
        appendToken(b, SQL_WHERE);
        appendToken(b, AL_SELECTED_LOG_OBJECT_TYPE);
        appendToken(b, SQL_EQUALLY);
        appendValue(b, AL_LOG_TYPE_VIEW);
        return b.toString();
    }
    /**
     * Inserts one row with its values given inline, handing the work to insertInto with an empty
     * column-name list.
     */
    public static String buildInsertInto(final String table, final String... values) {
        return insertInto(table, EMPTY, ValuesAre.INLINED_IN_QUOTES, values);
    }
    /**
     * Lists the foreign keys in other tables that point at one primary-key column. The schema is
     * fixed to PUBLIC, and the table and column names are compared as given, without upper-casing.
     */
    public static String buildGetFKReferences(final String tableName, final String primaryKeyColumn) {
//        SELECT "FKTABLE_NAME", "FKCOLUMN_NAME" FROM "INFORMATION_SCHEMA"."SYSTEM_CROSSREFERENCE"
//        WHERE "PKTABLE_SCHEM" = 'PUBLIC' AND "PKTABLE_NAME" = 'Roundabout' AND "PKCOLUMN_NAME" = 'Name'
        return buildSelectFrom(
                new String[] { HSQLDB_FKTABLE_NAME, HSQLDB_FKCOLUMN_NAME }, systemCrossReferenceName,
                new String[][] {
                        new String[] { HSQLDB_PKTABLE_SCHEM, "PUBLIC" }, //$NON-NLS-1$
                        new String[] { HSQLDB_PKTABLE_NAME, tableName },
                        new String[] { HSQLDB_PKCOLUMN_NAME, primaryKeyColumn }
                }
        );
    }
    /**
     * Same as the two-argument form but covers every key column of the table, returning
     * PKCOLUMN_NAME first so rows can be grouped by referenced column.
     */
    public static String buildGetFKReferences(final String tableName) {
//        SELECT "PKCOLUMN_NAME", "FKTABLE_NAME", "FKCOLUMN_NAME" FROM "INFORMATION_SCHEMA"."SYSTEM_CROSSREFERENCE"
//        WHERE "PKTABLE_SCHEM" = 'PUBLIC' AND "PKTABLE_NAME" = 'Simulation'
        return buildSelectFrom(
                new String[] { HSQLDB_PKCOLUMN_NAME, HSQLDB_FKTABLE_NAME, HSQLDB_FKCOLUMN_NAME }, systemCrossReferenceName,
                new String[][] {
                        new String[] { HSQLDB_PKTABLE_SCHEM, "PUBLIC" }, //$NON-NLS-1$
                        new String[] { HSQLDB_PKTABLE_NAME, tableName }
                }
        );
    }
    /**
     * Lists every foreign-key reference in the PUBLIC schema, one row per referencing and
     * referenced column pair.
     */
    public static String buildGetAllFKReferences() {
//        SELECT "PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_NAME", "FKCOLUMN_NAME" FROM "INFORMATION_SCHEMA"."SYSTEM_CROSSREFERENCE" WHERE "PKTABLE_SCHEM" = 'PUBLIC'
        return buildSelectFrom(
                new String[] {
                        HSQLDB_PKTABLE_NAME, HSQLDB_PKCOLUMN_NAME, HSQLDB_FKTABLE_NAME, HSQLDB_FKCOLUMN_NAME
                }, systemCrossReferenceName,
                new String[][] { new String[] { HSQLDB_PKTABLE_SCHEM, "PUBLIC" } } //$NON-NLS-1$
        );
    }
    /**
     * Lists the views in PUBLIC that use one given table column, read from VIEW_COLUMN_USAGE.
     */
    public static String buildGetViewReferences(final String tableName, final String columnName) {
//        SELECT "VIEW_NAME", "TABLE_NAME", "COLUMN_NAME" FROM "INFORMATION_SCHEMA"."VIEW_COLUMN_USAGE"
//        WHERE "TABLE_SCHEMA" = 'PUBLIC' AND "TABLE_NAME" = 'myTable' AND "COLUMN_NAME" = 'myColumn'
        return buildSelectFrom(
                new String[] { HSQLDB_VIEW_NAME, HSQLDB_TABLE_NAME, HSQLDB_COLUMN_NAME }, viewColumnUsageName,
                new String[][] {
                        new String[] { HSQLDB_TABLE_SCHEMA, "PUBLIC" }, //$NON-NLS-1$
                        new String[] { HSQLDB_TABLE_NAME, tableName },
                        new String[] { HSQLDB_COLUMN_NAME, columnName }
                }
        );
    }
    /**
     * Same as the two-argument form for every column of the table.
     */
    public static String buildGetViewReferences(final String tableName) {
//        SELECT "VIEW_NAME", "TABLE_NAME", "COLUMN_NAME" FROM "INFORMATION_SCHEMA"."VIEW_COLUMN_USAGE"
//        WHERE "TABLE_SCHEMA" = 'PUBLIC' AND "TABLE_NAME" = 'myTable'
        return buildSelectFrom(
                new String[] { HSQLDB_VIEW_NAME, HSQLDB_TABLE_NAME, HSQLDB_COLUMN_NAME }, viewColumnUsageName,
                new String[][] {
                        new String[] { HSQLDB_TABLE_SCHEMA, "PUBLIC" }, //$NON-NLS-1$
                        new String[] { HSQLDB_TABLE_NAME, tableName }
                }
        );
    }
    /**
     * Lists every view-to-column usage in PUBLIC.
     */
    public static String buildGetAllViewReferences() {
//        SELECT "VIEW_NAME", "TABLE_NAME", "COLUMN_NAME" FROM "INFORMATION_SCHEMA"."VIEW_COLUMN_USAGE" WHERE "TABLE_SCHEMA" = 'PUBLIC'
        return buildSelectFrom(
                new String[] { HSQLDB_VIEW_NAME, HSQLDB_TABLE_NAME, HSQLDB_COLUMN_NAME }, viewColumnUsageName,
                new String[][] { new String[] { HSQLDB_TABLE_SCHEMA, "PUBLIC" } } //$NON-NLS-1$
        );
    }
    /**
     * Hands all arguments to SelectFromQueryBuilder, whose constructor takes formatting before
     * conditionValuesAre and the limit last, so the argument order differs between the two.
     */
    public static String selectFrom(
            final String columns, final String table, final Collection<OMDatabaseQueryCondition> where,
            final ValuesAre conditionValuesAre, final String limit, final PrettyFormatting formatting
    ) {
        return new SelectFromQueryBuilder(columns, table, where, formatting, conditionValuesAre, limit).toString();
    }
    /**
     * Turns a user query type into a SELECT with ? placeholders for condition values and line
     * breaks for reading. The first switch picks what to select: the column for value queries,
     * COUNT(*) for a count, * for record queries. The second switch picks the row limit.
     */
    public static String prepareSelectQueryForUser(
            final String tableName, final QueryType queryType, final IReference<OMAbstractDatabaseColumn> queriedColumn,
            final Collection<OMDatabaseQueryCondition> conditions
    ) {
        final String queriedColumns;
        switch (queryType) {
            case SELECT_UNIQUE_VALUE:
            case SELECT_FIRST_VALUE:
            case SELECT_LIST_OF_VALUES:
                // When the column reference is not OK, the query falls back to all columns instead
                // of failing.
                queriedColumns = ReferenceUtil.isOK(queriedColumn) ? ReferenceUtil.getReferenceStringCodeValue(queriedColumn) : "*"; //$NON-NLS-1$
                break;
            case SELECT_COUNT:
                queriedColumns = SQL_COUNT_RECORDS;
                break;
            case CHECK_EXISTS:
            case SELECT_RECORDS:
            case ITERATE_OVER_RECORDS:
                queriedColumns = "*"; //$NON-NLS-1$
                break;
            default:
                // Reached only if QueryType gains a constant that is not listed here, so an
                // unhandled type fails at once instead of building a query.
                throw new IncompatibleClassChangeError();
        }
        final String limit;
        switch (queryType) {
            case SELECT_UNIQUE_VALUE:
                // Two rows are enough to tell a single match from several; 1 for a first value, no
                // limit for the rest.
                limit = "2";
                break;
            case SELECT_FIRST_VALUE:
                limit = "1";
                break;
            case SELECT_LIST_OF_VALUES:
            case SELECT_COUNT:
            case CHECK_EXISTS:
            case SELECT_RECORDS:
            case ITERATE_OVER_RECORDS:
                limit = null;
                break;
            default:
                throw new IncompatibleClassChangeError();
        }
        return selectFrom(queriedColumns, tableName, conditions, ValuesAre.PREPARED_WITH_QUESTION, limit, PrettyFormatting.INSERT_LF_BREAKS);
    }
    /**
     * Lists values of columnName1 that have no equal value in columnName2, such as rows whose
     * foreign-key target is missing. If columnName2 holds any NULL, NOT IN is never true and no
     * row is returned.
     */
    public static String buildSelectNotIn(final String tableName1, final String columnName1, final String tableName2, final String columnName2) {
//        SELECT <column name1> FROM <table name1> WHERE <column name1> NOT IN (SELECT <column name2> FROM <table name2>)
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_SELECT);
        appendToken(b, columnName1);
        appendToken(b, SQL_FROM);
        appendToken(b, tableName1);
        appendToken(b, SQL_WHERE);
        appendToken(b, columnName1);
        appendToken(b, SQL_NOT_IN);
        appendToken(b, SQL_OPEN_PARENTHESIS);
        appendToken(b, SQL_SELECT);
        appendToken(b, columnName2);
        appendToken(b, SQL_FROM);
        appendToken(b, tableName2);
        appendToken(b, SQL_CLOSE_PARENTHESIS);
        return b.toString();
    }
    /**
     * Finds the column used by a named constraint. The WHERE column is fully qualified as one
     * token through appendAll, and the name is compared as given.
     */
    public static String buildSelectColumnNameByConstraintName(final String constraintName) {
//        SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE WHERE INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE.CONSTRAINT_NAME = 'constraintName'
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_SELECT);
        appendToken(b, HSQLDB_COLUMN_NAME);
        appendToken(b, SQL_FROM);
        appendToken(b, constraintColumnUsageName);
        appendToken(b, SQL_WHERE);
        appendAll(b, constraintColumnUsageName, ".", HSQLDB_CONSTRAINT_NAME); //$NON-NLS-1$
        appendToken(b, SQL_EQUALLY);
        appendValue(b, constraintName);
        return b.toString();
    }
    /**
     * A limit of 0 or less omits LIMIT and returns every distinct value; 10 adds LIMIT 10.
     */
    public static String buildSelectUniqueValuesFromColumn(String tableName, String columnName, int limit) {
//        SELECT DISTINCT <column name> FROM <table name> [LIMIT <limit value>]
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_SELECT);
        appendToken(b, SQL_DISTINCT);
        appendToken(b, columnName);
        appendToken(b, SQL_FROM);
        appendToken(b, tableName);
        if (limit > 0) {
            appendToken(b, SQL_LIMIT);
            appendToken(b, String.valueOf(limit));
        }
        return b.toString();
    }
    /**
     * Copies all rows with SELECT *, so columns are matched by position, and the new table must
     * list compatible columns in the same order as the old one.
     */
    public static String insertIntoNewTableFromOldTable(final String newTableName, final String oldTableName) {
//        INSERT INTO <new table name> SELECT * FROM <old table name>
        final StringBuilder b = new StringBuilder();
        appendToken(b, SQL_INSERT_INTO);
        appendToken(b, newTableName);
        appendToken(b, SQL_SELECT);
        appendToken(b, "*"); //$NON-NLS-1$
        appendToken(b, SQL_FROM);
        appendToken(b, oldTableName);
        return b.toString();
    }
    /**
     * Builds DELETE FROM table WHERE key, followed by the condition that where supplies through
     * prepare. The double braces create an anonymous QueryBuilder subclass whose instance
     * initializer makes the calls in order; toString then gives the statement.
     */
    public static String prepareDeleteRowStatement(final String tableName, final String primaryKeyColumnName, final Where where) {
//        DELETE FROM <table name> WHERE <PK column name> <prepared condition>
        return new QueryBuilder() {{
            $("DELETE FROM").$(tableName); //$NON-NLS-1$
            $(SQL_WHERE).$(primaryKeyColumnName).prepare(where);
        }}.toString();
    }
    /**
     * Builds one SelectWhere per filter entry. The key is a column index into table, resolved to
     * that column's name and type, and the value is the filter itself. Order follows the map's
     * iteration, and an empty map gives an empty array.
     */
    public static SelectWhere[] createWhereConditions(SQLTableStructure table, Map<Integer, FilterData> filters) {
        return filters.entrySet().stream()
                .map(entry -> new SelectWhere(
                        table.getColumnName(entry.getKey()),
                        table.getColumnType(entry.getKey()),
                        entry.getValue()
                )).toArray(SelectWhere[]::new);
    }
    /**
     * Delegates to SelectRangeQueryBuilder, with from as the offset and count as the number of
     * rows, applied to the query that selectQueryProperties describes.
     */
    public static String buildSelectRange(final SelectQueryProperties selectQueryProperties, final int from, final int count) {
        return new SelectRangeQueryBuilder(count, selectQueryProperties, from).toString();
    }
    /**
     * Construct statement in the following form:
     * DELETE FROM [schema.]<table> WHERE [primary key column] IN (<select range statement>)
     *
     * @param selectQueryProperties describes where clause, order and user query, when [from] and [count] will be used.
     * @param from                  offset from initial select statement
     * @param count                 count of records to be selected for delete
     * @return statement to query records to be deleted
     */
    public static String buildDeleteFromWhere(final String tableName, final String primaryKeyColumnName, final SelectQueryProperties selectQueryProperties, final int from, final int count) {
        // The range select is nested as a subquery, so the rows are matched by primary key; the
        // table and key column go in as raw tokens.
        return new QueryBuilder() {{
            $("DELETE FROM").$(tableName); //$NON-NLS-1$
            $(SQL_WHERE).$(primaryKeyColumnName).$(SQL_IN);
            $(SQL_OPEN_PARENTHESIS);
            $(buildSelectRange(selectQueryProperties, from, count));
            $(SQL_CLOSE_PARENTHESIS);
        }}.toString();
    }
    /**
     * True when the filter lets every value through: type ALL, or ALL_EXCEPT_SPECIFIED with an
     * empty list of exceptions. The switch expression has no default, so a new filter type stops
     * compilation here until it is handled.
     */
    static boolean isAllSelected(final SelectWhere where) {
        final FilterData filter = where.filter();
        return switch (filter.getType()) {
            case ALL -> true;
            case NONE, ONLY_SPECIFIED -> false;
            case ALL_EXCEPT_SPECIFIED -> filter.getValues().isEmpty();
        };
    }
    /**
     * Mirror of isAllSelected: true for NONE, or for ONLY_SPECIFIED with no values listed, since
     * such a filter admits nothing.
     */
    static boolean isNoneSelected(final SelectWhere where) {
        final FilterData filter = where.filter();
        return switch (filter.getType()) {
            case ALL, ALL_EXCEPT_SPECIFIED -> false;
            case NONE -> true;
            case ONLY_SPECIFIED -> filter.getValues().isEmpty();
        };
    }
    /**
     * Writes a value as an SQL literal for the column's JDBC type. DATE, TIME and TIMESTAMP become
     * CAST( value AS type ). The three character types go through the value form. All other types,
     * numbers and booleans included, are written bare, so their text must already be a valid
     * literal; for example, INTEGER with 42 gives 42 followed by a space.
     */
    public static StringBuilder appendValue(StringBuilder b, DatabaseJDBCType columnType, String value) {
        switch (columnType) {
            case DATE:
            case TIME:
            case TIMESTAMP:
                appendToken(b, SQL_CAST);
                appendToken(b, SQL_OPEN_PARENTHESIS);
                appendValue(b, value);
                appendToken(b, SQL_AS);
                appendToken(b, columnType.getDefaultSQLTypeDefinition());
                appendToken(b, SQL_CLOSE_PARENTHESIS);
                return b;
            case CHAR:
            case VARCHAR:
            case LONGVARCHAR:
                return appendValue(b, value);
            default:
                return appendToken(b, value);
        }
    }
    /**
     * Gives SHUTDOWN, or SHUTDOWN COMPACT when compact is true; COMPACT makes HSQLDB rewrite its
     * data files while closing the database.
     */
    public static String buildShutdownQuery(boolean compact) {
        return new QueryBuilder() {{
            $(HSQLDB_SHUTDOWN);
            if (compact) {
                $(HSQLDB_COMPACT);
            }
        }}.toString();
    }
    /**
     * Builds BACKUP DATABASE TO folder BLOCKING, with the folder passed to the builder's value
     * method; BLOCKING makes HSQLDB hold other work until the backup is written.
     */
    public static String buildBackupQuery(String targetFolder) {
        return new QueryBuilder() {{
            $(HSQLDB_BACKUP_DATABASE_TO);
            value(targetFolder);
            $(HSQLDB_BLOCKING);
        }}.toString();
    }
    /**
     * Concatenations of compile-time constants are constants themselves: SQL_IS_NULL is IS NULL
     * and SQL_DELETE_FROM is DELETE FROM, and the SelfContained builders read them.
     */
    public static final String SQL_IS_NULL = SQL_IS + SQL_WHITESPACE + SQL_NULL;
    public static final String SQL_DELETE_FROM = SQL_DELETE + SQL_WHITESPACE + SQL_FROM;
    /**
     * Qualified system-table names of the form SCHEMA.TABLE or SCHEMA.TABLE.COLUMN, the same texts
     * as the private aliases from the static initializer, for example
     * INFORMATION_SCHEMA.SYSTEM_TABLES.TABLE_NAME; SelfContained refers to these.
     */
    public static final String HSQLDB_INFORMATION_SCHEMA__TABLES = HSQLDB_INFORMATION_SCHEMA + SQL_DOT + HSQLDB_TABLES;
    public static final String HSQLDB_INFORMATION_SCHEMA__TABLES__TABLE_NAME = HSQLDB_INFORMATION_SCHEMA__TABLES
            + SQL_DOT + HSQLDB_TABLE_NAME;
    public static final String HSQLDB_INFORMATION_SCHEMA__TABLES__TABLE_TYPE = HSQLDB_INFORMATION_SCHEMA__TABLES
            + SQL_DOT + HSQLDB_TABLE_TYPE;
    public static final String HSQLDB_INFORMATION_SCHEMA__TABLES__HSQLDB_TYPE = HSQLDB_INFORMATION_SCHEMA__TABLES + SQL_DOT
            + HSQLDB_TYPE;
    public static final String HSQLDB_INFORMATION_SCHEMA__TABLES__TABLE_SCHEMA = HSQLDB_INFORMATION_SCHEMA__TABLES
            + SQL_DOT + HSQLDB_TABLE_SCHEM;
    public static final String HSQLDB_INFORMATION_SCHEMA__VIEWS = HSQLDB_INFORMATION_SCHEMA + SQL_DOT + HSQLDB_VIEWS;
    public static final String HSQLDB_INFORMATION_SCHEMA__VIEWS__TABLE_SCHEMA = HSQLDB_INFORMATION_SCHEMA__VIEWS + SQL_DOT
            + HSQLDB_TABLE_SCHEMA;
    public static final String HSQLDB_INFORMATION_SCHEMA__VIEWS__TABLE_NAME = HSQLDB_INFORMATION_SCHEMA__VIEWS + SQL_DOT
            + HSQLDB_TABLE_NAME;
    public static final String HSQLDB_INFORMATION_SCHEMA__VIEWS__VIEW_DEFINITION = HSQLDB_INFORMATION_SCHEMA__VIEWS + SQL_DOT
            + HSQLDB_VIEW_DEFINITION;
    public static final String HSQLDB_INFORMATION_SCHEMA__SYSTEM_INDEXINFO = HSQLDB_INFORMATION_SCHEMA + SQL_DOT
            + HSQLDB_SYSTEM_INDEXINFO;
    public static final String HSQLDB_INFORMATION_SCHEMA__CONSTRAINT_COLUMN_USAGE = HSQLDB_INFORMATION_SCHEMA + SQL_DOT
            + HSQLDB_CONSTRAINT_COLUMN_USAGE;
    public static final String HSQLDB_INFORMATION_SCHEMA__TABLE_CONSTRAINTS = HSQLDB_INFORMATION_SCHEMA + SQL_DOT
            + HSQLDB_TABLE_CONSTRAINTS;
    public static final String HSQLDB_INFORMATION_SCHEMA__VIEW_COLUMN_USAGE = HSQLDB_INFORMATION_SCHEMA + SQL_DOT
            + HSQLDB_VIEW_COLUMN_USAGE;
    public static final String HSQLDB_INFORMATION_SCHEMA__SYSTEM_CROSSREFERENCE = HSQLDB_INFORMATION_SCHEMA + SQL_DOT
            + HSQLDB_SYSTEM_CROSSREFERENCE;

    /**
     * Like the four-argument form but without a column type, so a non-empty default goes through
     * the value form even for floating-point columns; null or empty gives DROP DEFAULT.
     */
    public static String buildSetColumnDefaultValue(final String table, final String columnName,
            final String newDefValue) {
        final StringBuilder sb = new StringBuilder();
        appendToken(sb, SQL_ALTER_TABLE);
        appendToken(sb, table);
        appendToken(sb, SQL_ALTER_COLUMN);
        appendToken(sb, columnName);
        if (newDefValue != null && !newDefValue.isEmpty()) {
            appendToken(sb, SQL_SET_DEFAULT);
            appendValue(sb, newDefValue);
        } else {
            appendToken(sb, SQL_DROP_DEFAULT);
        }
        return sb.toString();
    }

    /**
     * Turns a string into an SQL literal. null becomes the bare word NULL; anything else is
     * wrapped in single quotes with each inner quote doubled, so it's becomes 'it''s'. replaceAll
     * reads its first argument as a regular expression, and a lone quote matches itself there.
     */
    public static String buildValue(final String value) {
        final StringBuilder sb = new StringBuilder();
        if (value == null) {
            sb.append(SQL_NULL);
        } else {
            sb.append(SQL_SINGLE_QUOTE);
            sb.append(value.replaceAll(SQL_SINGLE_QUOTE, "''"));
            sb.append(SQL_SINGLE_QUOTE);
        }

        return sb.toString();
    }

    /**
     * Same output as appendUnderscored; it is used by the SelfContained unique-name builders.
     */
    private static StringBuilder appendWithUnderscore(final StringBuilder sb, final String str) {
        return sb.append(str).append(SQL_UNDERLINE);
    }

    /**
     * Same output as appendQuotedIdentifier, going through this class's buildIdentifier.
     */
    private static StringBuilder appendIdentifier(final StringBuilder sb, final String identifier) {
        return sb.append(buildIdentifier(identifier));
    }

    /**
     * Concatenates the parts first and then writes the result as one value, so parts a and b give
     * the single value ab.
     */
    private static StringBuilder appendJoinedValue(final StringBuilder sb, final String... args) {
        final StringBuilder argsSB = new StringBuilder();
        for (final String str : args) {
            argsSB.append(str);
        }
        return appendValue(sb, argsSB.toString());
    }

    /**
     * Public counterpart of appendAll: the parts are joined without separators, then one space
     * follows.
     */
    public static StringBuilder append(final StringBuilder sb, final String... args) {
        for (String str : args) {
            sb.append(str);
        }
        return sb.append(SQL_WHITESPACE);
    }

    /**
     * Deletes the rows that match all given column = value pairs joined by AND. WHERE is written
     * before the loop whatever the count, so at least one pair is needed for a complete statement.
     */
    @SafeVarargs
    public static String buildDeleteFromTable(final String tableName, final com.miremex.engine.Pair<String, String>... wherePairs) {
        final StringBuilder sb = new StringBuilder();
        appendToken(sb, SQL_DELETE_FROM);
        appendToken(sb, tableName);
        appendToken(sb, SQL_WHERE);
        for (int i = 0; i < wherePairs.length; ++i) {
            if (i > 0) {
                appendToken(sb, SQL_AND);
            }
            com.miremex.engine.Pair<String, String> pair = wherePairs[i];
            appendToken(sb, pair.getFirst());
            appendToken(sb, SQL_EQUALLY);
            appendValue(sb, pair.getSecond());
        }
        return sb.toString();
    }

    /**
     * Same UPDATE as the javatuples overload but takes the engine Pair, with getFirst as the
     * column and getSecond as the value; calls that pass engine pairs, as in SelfContained,
     * resolve here.
     */
    @SafeVarargs
    public static String buildUpdateTable(final String tableName, final String fieldName, final String fieldValue,
            final com.miremex.engine.Pair<String, String>... wherePairs) {
        final StringBuilder sb = new StringBuilder();
        appendToken(sb, SQL_UPDATE);
        appendToken(sb, tableName);
        appendToken(sb, SQL_SET);
        appendToken(sb, fieldName);
        appendToken(sb, SQL_EQUALLY);
        if (fieldValue == null) {
            appendToken(sb, SQL_NULL);
        } else {
            appendValue(sb, fieldValue);
        }
        if (wherePairs.length > 0) {
            appendToken(sb, SQL_WHERE);
            for (int i = 0; i < wherePairs.length; ++i) {
                if (i > 0) {
                    appendToken(sb, SQL_AND);
                }
                com.miremex.engine.Pair<String, String> pair = wherePairs[i];
                appendToken(sb, pair.getFirst());
                appendToken(sb, SQL_EQUALLY);
                appendValue(sb, pair.getSecond());
            }
        }
        return sb.toString();
    }

    /**
     * Same output as buildViewDefinition, reading each column name from getFirst and the optional
     * text written after it from getSecond.
     */
    public static String buildViewDefinitionFromEnginePairs(final String root,
            final Map<String, List<com.miremex.engine.Pair<String, String>>> tableFieldMap) {
        final StringBuilder sb = new StringBuilder();
        appendToken(sb, SQL_SELECT);
        int i = 0;
        for (Map.Entry<String, List<com.miremex.engine.Pair<String, String>>> entry : tableFieldMap.entrySet()) {
            final String tableName = entry.getKey();
            final List<com.miremex.engine.Pair<String, String>> fields = entry.getValue();
            for (com.miremex.engine.Pair<String, String> field : fields) {
                if (i != 0) {
                    appendToken(sb, SQL_COMMA);
                }
                sb.append(LINE_SEPARATOR);
                sb.append(TAB);
                final String fieldName = field.getFirst();
                sb.append(tableName).append(SQL_DOT).append(fieldName);
                final String fieldType = field.getSecond();
                // A null second element writes only the qualified column name.
                if (fieldType != null) {
                    sb.append(SQL_WHITESPACE).append(fieldType);
                }
                ++i;
            }
        }
        sb.append(SQL_WHITESPACE);
        sb.append(LINE_SEPARATOR);
        appendToken(sb, SQL_FROM);
        appendToken(sb, root);
        return sb.toString();
    }

    /**
     * Builds SELECT columns FROM table WHERE pairs, where columns is raw text such as A, B. WHERE
     * is written unconditionally, so callers pass at least one pair.
     */
    public static String buildSelectFrom(final String columns, final String from,
            final com.miremex.engine.Pair<String, String>... wherePairs) {
        final StringBuilder sb = new StringBuilder();
        appendToken(sb, SQL_SELECT);
        appendToken(sb, columns);
        appendToken(sb, SQL_FROM);
        appendToken(sb, from);
        appendToken(sb, SQL_WHERE);
        for (int i = 0; i < wherePairs.length; ++i) {
            if (i > 0) {
                appendToken(sb, SQL_AND);
            }
            com.miremex.engine.Pair<String, String> pair = wherePairs[i];
            appendToken(sb, pair.getFirst());
            appendToken(sb, SQL_EQUALLY);
            appendValue(sb, pair.getSecond());
        }
        return sb.toString();
    }
    /**
     * The self-contained forms of the builders above, from the plug-in's database part before it was based on
     * {@link DatabaseSQLBuilderBasic}. Every caller uses the forms above; these stay beside them.
     */
    @SuppressWarnings("unused")
    static final class SelfContained {
        /**
         * SelfContained's own copies of the keyword texts. Inside this class they take precedence
         * over the outer constants of the same names, and the outer constants they do not
         * redefine, such as SQL_IS_NULL, remain visible.
         */
        public static final String SQL_WHITESPACE = " ";
        public static final String SQL_TRUE = "TRUE";
        public static final String SQL_FALSE = "FALSE";
        public static final String SQL_AND = "AND";
        public static final String SQL_NOT = "NOT";
        public static final String SQL_NULL = "NULL";
        public static final String SQL_ON = "ON";
        public static final String SQL_IS = "IS";
        public static final String SQL_IN = "IN";
        public static final String SQL_DEFAULT = "DEFAULT";
        public static final String SQL_UNIQUE = "UNIQUE";
        public static final String SQL_OPEN_PARENTHESIS = "(";
        public static final String SQL_CLOSE_PARENTHESIS = ")";
        public static final String SQL_EQUALLY = "=";
        public static final String SQL_CONSTRAINT = "CONSTRAINT";
        public static final String SQL_INDEX = "INDEX";
        public static final String SQL_IF = "IF";
        public static final String SQL_EXISTS = "EXISTS";
        public static final String SQL_COUNT = "COUNT";
        public static final String SQL_FROM = "FROM";
        public static final String SQL_WHERE = "WHERE";
        public static final String SQL_GROUP_BY = "GROUP BY";
        public static final String SQL_ORDER_BY = "ORDER BY";
        public static final String SQL_TABLE = "TABLE";
        public static final String SQL_COLUMN = "COLUMN";
        public static final String SQL_ALTER = "ALTER";
        public static final String SQL_SELECT = "SELECT";
        public static final String SQL_DISTINCT = "DISTINCT";
        public static final String SQL_UPDATE = "UPDATE";
        public static final String SQL_ADD = "ADD";
        public static final String SQL_DROP = "DROP";
        public static final String SQL_RENAME_TO = "RENAME TO";
        public static final String SQL_MODIFY = "MODIFY";
        public static final String SQL_SET = "SET";
        public static final String SQL_CREATE = "CREATE";
        public static final String SQL_BEFORE = "BEFORE";
        public static final String SQL_UNDERLINE = "_";
        public static final String SQL_MAX = "MAX";
        public static final String SQL_LIKE = "LIKE";
        public static final String SQL_CHECK = "CHECK";
        public static final String SQL_PRIMARY_KEY = "PRIMARY KEY";
        public static final String SQL_FOREIGN_KEY = "FOREIGN KEY";
        public static final String SQL_REFERENCES = "REFERENCES";
        public static final String SQL_JOIN = "JOIN";
        public static final String SQL_LEFT = "LEFT";
        public static final String SQL_INNER = "INNER";
        public static final String SQL_COMMA = ",";
        public static final String SQL_DOT = ".";
        public static final String SQL_CASCADE = "CASCADE";
        public static final String SQL_DELETE = "DELETE";
        public static final String SQL_INSERT_INTO = "INSERT INTO";
        public static final String SQL_VALUES = "VALUES";
        public static final String SQL_CAST = "CAST";
        public static final String SQL_AS = "AS";
        public static final String SQL_VIEW = "VIEW";
        public static final String SQL_UNIQUE_AUTOINC_COLUMN_TYPE = "INT IDENTITY";
        public static final String SQL_HAVING = "HAVING";
        public static final String SQL_GREATER = ">";
        public static final String SQL_SINGLE_QUOTE = "'";
        public static final String SQL_DOUBLE_QUOTE = "\"";
        public static final String SQL_LIMIT = "LIMIT";

        /**
         * Composite keywords here are built from their parts, so SQL_NOT_NULL is NOT NULL and
         * SQL_IS_NOT_NULL is IS NOT NULL, all compile-time constants.
         */
        public static final String SQL_NOT_NULL = SQL_NOT + SQL_WHITESPACE + SQL_NULL;
        public static final String SQL_NOT_IN = SQL_NOT + SQL_WHITESPACE + SQL_IN;

        public static final String SQL_IS_NOT_NULL = SQL_IS + SQL_WHITESPACE + SQL_NOT_NULL;

        public static final String SQL_IF_EXISTS = SQL_IF + SQL_WHITESPACE + SQL_EXISTS;
        public static final String SQL_IF_NOT_EXISTS = SQL_IF + SQL_WHITESPACE + SQL_NOT + SQL_WHITESPACE + SQL_EXISTS;

        /**
         * Joins COUNT and (*) without a space, giving COUNT(*).
         */
        public static final String SQL_COUNT_RECORDS = SQL_COUNT + "(*)";

        public static final String SQL_ALTER_TABLE = SQL_ALTER + SQL_WHITESPACE + SQL_TABLE;
        public static final String SQL_ALTER_COLUMN = SQL_ALTER + SQL_WHITESPACE + SQL_COLUMN;
        public static final String SQL_ADD_COLUMN = SQL_ADD + SQL_WHITESPACE + SQL_COLUMN;
        public static final String SQL_ADD_CONSTRAINT = SQL_ADD + SQL_WHITESPACE + SQL_CONSTRAINT;
        public static final String SQL_DROP_TABLE = SQL_DROP + SQL_WHITESPACE + SQL_TABLE;
        public static final String SQL_DROP_COLUMN = SQL_DROP + SQL_WHITESPACE + SQL_COLUMN;
        public static final String SQL_DROP_DEFAULT = SQL_DROP + SQL_WHITESPACE + SQL_DEFAULT;
        public static final String SQL_DROP_CONSTRAINT = SQL_DROP + SQL_WHITESPACE + SQL_CONSTRAINT;
        public static final String SQL_DROP_INDEX = SQL_DROP + SQL_WHITESPACE + SQL_INDEX;
        public static final String SQL_DROP_VIEW = SQL_DROP + SQL_WHITESPACE + SQL_VIEW;
        public static final String SQL_SET_DEFAULT = SQL_SET + SQL_WHITESPACE + SQL_DEFAULT;
        public static final String SQL_CREATE_TABLE = SQL_CREATE + SQL_WHITESPACE + SQL_TABLE;
        public static final String SQL_CREATE_INDEX = SQL_CREATE + SQL_WHITESPACE + SQL_INDEX;
        public static final String SQL_CREATE_VIEW = SQL_CREATE + SQL_WHITESPACE + SQL_VIEW;
        public static final String SQL_INNER_JOIN = SQL_INNER + SQL_WHITESPACE + SQL_JOIN;
        public static final String SQL_ON_DELETE = SQL_ON + SQL_WHITESPACE + SQL_DELETE;
        public static final String SQL_ON_UPDATE = SQL_ON + SQL_WHITESPACE + SQL_UPDATE;
        public static final String SQL_SET_NULL = SQL_SET + SQL_WHITESPACE + SQL_NULL;
        public static final String SQL_LEFT_JOIN = SQL_LEFT + SQL_WHITESPACE + SQL_JOIN;

        /**
         * System-table and AL_* names with the same values as in the outer class.
         */
        public static final String HSQLDB_INFORMATION_SCHEMA = "INFORMATION_SCHEMA";
        public static final String HSQLDB_TABLE_NAME = "TABLE_NAME";
        public static final String HSQLDB_COLUMN_NAME = "COLUMN_NAME";
        public static final String HSQLDB_INDEX_NAME = "INDEX_NAME";
        public static final String HSQLDB_CONSTRAINT_NAME = "CONSTRAINT_NAME";
        public static final String HSQLDB_CONSTRAINT_TYPE = "CONSTRAINT_TYPE";
        public static final String HSQLDB_TABLE_SCHEM = "TABLE_SCHEM";
        public static final String HSQLDB_TABLE_SCHEMA = "TABLE_SCHEMA";
        public static final String HSQLDB_NON_UNIQUE = "NON_UNIQUE";
        public static final String HSQLDB_TABLES = "SYSTEM_TABLES";
        public static final String HSQLDB_VIEWS = "VIEWS";
        public static final String HSQLDB_SYSTEM_INDEXINFO = "SYSTEM_INDEXINFO";
        public static final String HSQLDB_CONSTRAINT_COLUMN_USAGE = "CONSTRAINT_COLUMN_USAGE";
        public static final String HSQLDB_TABLE_CONSTRAINTS = "TABLE_CONSTRAINTS";
        public static final String HSQLDB_VIEW_NAME = "VIEW_NAME";
        public static final String HSQLDB_VIEW_DEFINITION = "VIEW_DEFINITION";
        public static final String HSQLDB_TABLE_TYPE = "TABLE_TYPE";
        public static final String HSQLDB_TYPE = "HSQLDB_TYPE";
        public static final String HSQLDB_BASE_TABLE = "TABLE";
        public static final String HSQLDB_VIEW = "VIEW";
        public static final String HSQLDB_DATA_TYPE = "DATA_TYPE";
        public static final String HSQLDB_COLUMN_SIZE = "COLUMN_SIZE";
        public static final String HSQLDB_DECIMAL_DIGITS = "DECIMAL_DIGITS";
        public static final String HSQLDB_IS_AUTOINCREMENT = "IS_AUTOINCREMENT";
        public static final String HSQLDB_COLUMN_DEF = "COLUMN_DEF";
        public static final String HSQLDB_NULLABLE = "NULLABLE";
        public static final String HSQLDB_IS_UNIQUE = "IS_UNIQUE";
        public static final String HSQLDB_TABLE_KEY = "TABLE_KEY";
        public static final String HSQLDB_VIEW_COLUMN_USAGE = "VIEW_COLUMN_USAGE";
        public static final String HSQLDB_FKTABLE_NAME = "FKTABLE_NAME";
        public static final String HSQLDB_FKCOLUMN_NAME = "FKCOLUMN_NAME";
        public static final String HSQLDB_PKTABLE_NAME = "PKTABLE_NAME";
        public static final String HSQLDB_PKCOLUMN_NAME = "PKCOLUMN_NAME";
        public static final String HSQLDB_PKTABLE_SCHEM = "PKTABLE_SCHEM";
        public static final String HSQLDB_SYSTEM_CROSSREFERENCE = "SYSTEM_CROSSREFERENCE";

        public static final String AL_CONFIGURATION_TABLE_NAME = "AL_CONFIGURATION";
        public static final String AL_PROPERTY_NAME = "PROPERTY_NAME";
        public static final String AL_PROPERTY_VALUE = "PROPERTY_VALUE";

        public static final String AL_SYSTEM = "AL_SYSTEM";

        public static final String AL_TABLES_TABLE_NAME = "AL_TABLES";
        public static final String AL_TABLE_NAME = "TABLE_NAME";

        public static final String AL_CUSTOM_TYPE_TABLE_NAME = "AL_CUSTOM_TYPE";
        public static final String AL_COLUMN_NAME = "COLUMN_NAME";
        public static final String AL_CUSTOM_TYPE = "TYPE";
        public static final String AL_CUSTOM_NAME = "NAME";

        public static final String AL_GROUPS_TABLE_NAME = "AL_GROUPS";
        public static final String AL_GROUP_NAME = "GROUP_NAME";
        public static final String AL_DESCRIPTION = "DESCRIPTION";

        public static final String AL_VIEWS_TABLE_NAME = "AL_VIEWS";
        public static final String AL_VIEW_NAME = "VIEW_NAME";
        public static final String AL_VIEW_DEFINITION = "VIEW_DEFINITION";

        public static final String AL_SELECTED_LOG_OBJECTS = "AL_SELECTED_LOG_OBJECTS";
        public static final String AL_SELECTED_LOG_OBJECT_NAME = "NAME";
        public static final String AL_SELECTED_LOG_OBJECT_TYPE = "TYPE";

        public static final String AL_DB_OBJECTS = "AL_DB_OBJECTS";
        public static final String AL_OBJECT_NAME = "NAME";
        public static final String AL_OBJECT_TYPE = "TYPE";
        public static final String AL_OBJECT_USAGE = "USAGE";

        public static final String AL_IS_VALID = "IS_VALID";
        public static final String AL_VERSION = "VERSION";

        public static final String AL_INPUT_GROUP_NAME = "input";
        public static final String AL_OUTPUT_GROUP_NAME = "output";

        public static final String AL_SYSTEM_IDX = "AL_SYSTEM_IDX";
        public static final String AL_SYSTEM_FK = "AL_SYSTEM_FK";
        public static final String AL_SYSTEM_UQ = "AL_SYSTEM_UQ";

        public static final String LINE_SEPARATOR = System.getProperty("line.separator");
        public static final String TAB = "\t";

        /**
         * Same query as the outer buildGetTables, naming the system tables through the outer
         * class's public qualified constants instead of the private aliases.
         */
        public static String buildGetTables(final String schema, final String... tableNameExceptions) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_SELECT);
            appendToken(sb, HSQLDB_INFORMATION_SCHEMA__TABLES__TABLE_NAME);
            appendToken(sb, SQL_COMMA);
            appendToken(sb, HSQLDB_INFORMATION_SCHEMA__TABLES__TABLE_TYPE);
            appendToken(sb, SQL_COMMA);
            appendToken(sb, HSQLDB_INFORMATION_SCHEMA__TABLES__HSQLDB_TYPE);
            appendToken(sb, SQL_COMMA);
            appendToken(sb, HSQLDB_INFORMATION_SCHEMA__VIEWS__VIEW_DEFINITION);
            appendToken(sb, SQL_FROM);
            appendToken(sb, HSQLDB_INFORMATION_SCHEMA__TABLES);
            appendToken(sb, SQL_LEFT_JOIN);
            appendToken(sb, HSQLDB_INFORMATION_SCHEMA__VIEWS);
            appendToken(sb, SQL_ON);
            appendToken(sb, HSQLDB_INFORMATION_SCHEMA__TABLES__TABLE_SCHEMA);
            appendToken(sb, SQL_EQUALLY);
            appendToken(sb, HSQLDB_INFORMATION_SCHEMA__VIEWS__TABLE_SCHEMA);
            appendToken(sb, SQL_AND);
            appendToken(sb, HSQLDB_INFORMATION_SCHEMA__TABLES__TABLE_NAME);
            appendToken(sb, SQL_EQUALLY);
            appendToken(sb, HSQLDB_INFORMATION_SCHEMA__VIEWS__TABLE_NAME);
            appendToken(sb, SQL_WHERE);
            appendToken(sb, HSQLDB_TABLE_SCHEM);
            appendToken(sb, SQL_EQUALLY);
            appendValue(sb, schema);
            if (tableNameExceptions.length > 0) {
                appendToken(sb, SQL_AND);
                appendToken(sb, HSQLDB_TABLE_NAME);
                appendToken(sb, SQL_NOT_IN);
                appendToken(sb, SQL_OPEN_PARENTHESIS);
                for (int i = 0; i < tableNameExceptions.length; ++i) {
                    if (i > 0) {
                        appendToken(sb, SQL_COMMA);
                    }
                    appendValue(sb, tableNameExceptions[i]);
                }
                appendToken(sb, SQL_CLOSE_PARENTHESIS);
            }
            return sb.toString();
        }

        /**
         * Same query as the outer builder, written with this class's own appendToken.
         */
        public static String buildGetALTables() {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_SELECT);
            appendToken(sb, AL_TABLE_NAME);
            appendToken(sb, SQL_COMMA);
            appendToken(sb, AL_GROUP_NAME);
            appendToken(sb, SQL_COMMA);
            appendToken(sb, AL_DESCRIPTION);
            appendToken(sb,  SQL_FROM);
            appendToken(sb, AL_TABLES_TABLE_NAME);
            return sb.toString();
        }

        public static String buildGetALGroups() {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_SELECT);
            appendToken(sb, AL_GROUP_NAME);
            appendToken(sb, SQL_COMMA);
            appendToken(sb, AL_DESCRIPTION);
            appendToken(sb, SQL_FROM);
            appendToken(sb, AL_GROUPS_TABLE_NAME);
            return sb.toString();
        }

        public static String buildGetALTableCount(final String table) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_SELECT);
            appendToken(sb, SQL_COUNT_RECORDS);
            appendToken(sb, SQL_FROM);
            appendToken(sb, AL_TABLES_TABLE_NAME);
            appendToken(sb, SQL_WHERE);
            appendToken(sb, AL_TABLE_NAME);
            appendToken(sb, SQL_EQUALLY);
            appendValue(sb, table);
            return sb.toString();
        }

        public static String buildGetALViews() {
            return buildGetALViews(null);
        }

        public static String buildGetALViews(final Boolean isValid) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_SELECT);
            appendToken(sb, AL_VIEW_NAME);
            appendToken(sb, SQL_COMMA);
            appendToken(sb, AL_VIEW_DEFINITION);
            appendToken(sb, SQL_COMMA);
            appendToken(sb, AL_IS_VALID);
            appendToken(sb, SQL_FROM);
            appendToken(sb, AL_VIEWS_TABLE_NAME);
            if (isValid != null) {
                appendToken(sb, SQL_WHERE);
                appendToken(sb, AL_IS_VALID);
                appendToken(sb, SQL_EQUALLY);
                appendToken(sb, buildTrueOrFalse(isValid));
            }
            return sb.toString();
        }

        public static String buildCreateALCustomTypeTable() {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_CREATE_TABLE);
            appendToken(sb, SQL_IF_NOT_EXISTS);
            appendToken(sb, AL_CUSTOM_TYPE_TABLE_NAME);
            appendToken(sb, SQL_OPEN_PARENTHESIS);
            appendToken(sb, AL_TABLE_NAME);
            appendToken(sb, DatabaseJDBCType.VARCHAR.getDefaultSQLTypeDefinition());
            appendToken(sb, SQL_COMMA);
            appendToken(sb, AL_COLUMN_NAME);
            appendToken(sb, DatabaseJDBCType.VARCHAR.getDefaultSQLTypeDefinition());
            appendToken(sb, SQL_COMMA);
            appendToken(sb, AL_CUSTOM_TYPE);
            appendToken(sb, DatabaseJDBCType.VARCHAR.getDefaultSQLTypeDefinition());
            appendToken(sb, SQL_COMMA);
            appendToken(sb, AL_CUSTOM_NAME);
            appendToken(sb, DatabaseJDBCType.VARCHAR.getDefaultSQLTypeDefinition());
            appendToken(sb, SQL_CLOSE_PARENTHESIS);
            return sb.toString();
        }

        public static String buildCreateALTablesTable() {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_CREATE_TABLE);
            appendToken(sb, SQL_IF_NOT_EXISTS);
            appendToken(sb, AL_TABLES_TABLE_NAME);
            appendToken(sb, SQL_OPEN_PARENTHESIS);
            appendToken(sb, AL_TABLE_NAME);
            appendToken(sb, DatabaseJDBCType.VARCHAR.getDefaultSQLTypeDefinition());
            appendToken(sb, SQL_NOT_NULL);
            appendToken(sb, SQL_PRIMARY_KEY);
            appendToken(sb, SQL_COMMA);
            appendToken(sb, AL_GROUP_NAME);
            appendToken(sb, DatabaseJDBCType.VARCHAR.getDefaultSQLTypeDefinition());
            appendToken(sb, SQL_COMMA);
            appendToken(sb, AL_DESCRIPTION);
            appendToken(sb, DatabaseJDBCType.LONGVARCHAR.getDefaultSQLTypeDefinition());
            appendToken(sb, SQL_CLOSE_PARENTHESIS);
            return  sb.toString();
        }

        public static String buildCreateALGroupsTable() {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_CREATE_TABLE);
            appendToken(sb, SQL_IF_NOT_EXISTS);
            appendToken(sb, AL_GROUPS_TABLE_NAME);
            appendToken(sb, SQL_OPEN_PARENTHESIS);
            appendToken(sb, AL_GROUP_NAME);
            appendToken(sb, DatabaseJDBCType.VARCHAR.getDefaultSQLTypeDefinition());
            appendToken(sb, SQL_NOT_NULL);
            appendToken(sb, SQL_PRIMARY_KEY);
            appendToken(sb, SQL_COMMA);
            appendToken(sb, AL_DESCRIPTION);
            appendToken(sb, DatabaseJDBCType.LONGVARCHAR.getDefaultSQLTypeDefinition());
            appendToken(sb, SQL_CLOSE_PARENTHESIS);
            return sb.toString();
        }

        public static String buildCreateALConfigurationsTable() {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_CREATE_TABLE);
            appendToken(sb, SQL_IF_NOT_EXISTS);
            appendToken(sb, AL_CONFIGURATION_TABLE_NAME);
            appendToken(sb, SQL_OPEN_PARENTHESIS);
            appendToken(sb, AL_PROPERTY_NAME);
            appendToken(sb, DatabaseJDBCType.VARCHAR.getDefaultSQLTypeDefinition());
            appendToken(sb, SQL_NOT_NULL);
            appendToken(sb, SQL_UNIQUE);
            appendToken(sb, SQL_COMMA);
            appendToken(sb, AL_PROPERTY_VALUE);
            appendToken(sb, DatabaseJDBCType.LONGVARCHAR.getDefaultSQLTypeDefinition());
            appendToken(sb, SQL_CLOSE_PARENTHESIS);
            return sb.toString();
        }

        /**
         * Writes the same fixed version row as the outer builder, with each value single-quoted by
         * buildValue through this class's appendValue.
         */
        public static String buildCreateALVersionProperty() {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_INSERT_INTO);
            appendToken(sb, AL_CONFIGURATION_TABLE_NAME);
            appendToken(sb, SQL_VALUES);
            appendToken(sb, SQL_OPEN_PARENTHESIS);
            appendValue(sb, AL_VERSION);
            appendToken(sb, SQL_COMMA);
            appendValue(sb, "7.2.0");
            appendToken(sb, SQL_CLOSE_PARENTHESIS);
            return sb.toString();
        }

        @Deprecated
        public static String buildCreateALDefaultGroups() {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_INSERT_INTO);
            appendToken(sb, AL_GROUPS_TABLE_NAME);
            appendToken(sb, SQL_VALUES);
            appendToken(sb, SQL_OPEN_PARENTHESIS);
            appendValue(sb, AL_INPUT_GROUP_NAME);
            appendToken(sb, SQL_COMMA);
            appendValue(sb, "");
            appendToken(sb, SQL_CLOSE_PARENTHESIS);
            appendToken(sb, SQL_COMMA);
            appendToken(sb, SQL_OPEN_PARENTHESIS);
            appendValue(sb, AL_OUTPUT_GROUP_NAME);
            appendToken(sb, SQL_COMMA);
            appendValue(sb, "");
            appendToken(sb, SQL_CLOSE_PARENTHESIS);

            return sb.toString();
        }

        public static String buildCreateALViewsTable() {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_CREATE_TABLE);
            appendToken(sb, SQL_IF_NOT_EXISTS);
            appendToken(sb, AL_VIEWS_TABLE_NAME);
            appendToken(sb, SQL_OPEN_PARENTHESIS);
            appendToken(sb, AL_VIEW_NAME);
            appendToken(sb, DatabaseJDBCType.VARCHAR.getDefaultSQLTypeDefinition());
            appendToken(sb, SQL_NOT_NULL);
            appendToken(sb, SQL_UNIQUE);
            appendToken(sb, SQL_COMMA);
            appendToken(sb, AL_VIEW_DEFINITION);
            appendToken(sb, DatabaseJDBCType.LONGVARCHAR.getDefaultSQLTypeDefinition());
            appendToken(sb, SQL_COMMA);
            appendToken(sb, AL_IS_VALID);
            appendToken(sb, DatabaseJDBCType.BOOLEAN.getDefaultSQLTypeDefinition());
            appendToken(sb, SQL_CLOSE_PARENTHESIS);
            return sb.toString();
        }

        public static String buildALDbObjectsTable() {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_CREATE_TABLE);
            appendToken(sb, SQL_IF_NOT_EXISTS);
            appendToken(sb, AL_DB_OBJECTS);
            appendToken(sb, SQL_OPEN_PARENTHESIS);
            appendToken(sb, AL_OBJECT_NAME);
            appendToken(sb, DatabaseJDBCType.VARCHAR.getDefaultSQLTypeDefinition());
            appendToken(sb, SQL_NOT_NULL);
            appendToken(sb, SQL_UNIQUE);
            appendToken(sb, SQL_COMMA);
            appendToken(sb, AL_OBJECT_TYPE);
            appendToken(sb, DatabaseJDBCType.VARCHAR.getDefaultSQLTypeDefinition());
            appendToken(sb, SQL_COMMA);
            appendToken(sb, AL_OBJECT_USAGE);
            appendToken(sb, DatabaseJDBCType.VARCHAR.getDefaultSQLTypeDefinition());
            appendToken(sb, SQL_CLOSE_PARENTHESIS);
            return sb.toString();
        }

        public static String buildCreateALSelectedLogViewsTable() {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_CREATE_TABLE);
            appendToken(sb, SQL_IF_NOT_EXISTS);
            appendToken(sb, AL_SELECTED_LOG_OBJECTS);
            appendToken(sb, SQL_OPEN_PARENTHESIS);
            appendToken(sb, AL_SELECTED_LOG_OBJECT_NAME);
            appendToken(sb, DatabaseJDBCType.VARCHAR.getDefaultSQLTypeDefinition());
            appendToken(sb, SQL_NOT_NULL);
            appendToken(sb, SQL_UNIQUE);
            appendToken(sb, SQL_COMMA);
            appendToken(sb, AL_SELECTED_LOG_OBJECT_TYPE);
            appendToken(sb, DatabaseJDBCType.VARCHAR.getDefaultSQLTypeDefinition());
            appendToken(sb, SQL_CLOSE_PARENTHESIS);
            return sb.toString();
        }

        public static String buildSetTableName(final String prevTableName, final String newTableName) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_ALTER_TABLE);
            appendToken(sb, prevTableName);
            appendToken(sb, SQL_RENAME_TO);
            appendToken(sb, newTableName);
            return sb.toString();
        }

        /**
         * Same layout as the outer buildCreateTable with one difference: a non-empty default
         * always goes through this class's appendValue, and is therefore single-quoted, whatever
         * the column type.
         */
        public static String buildCreateTable(final String tableName, final boolean isCached, final String[] columnNames,
                final String[] types, final String[] defaultValues, final boolean[] notNulls, final boolean[] uniques,
                final boolean[] autoincrements) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_CREATE);
            if (isCached) {
                appendToken(sb, "CACHED");
            }
            appendToken(sb, SQL_TABLE);
            appendToken(sb, tableName);
            appendToken(sb, SQL_OPEN_PARENTHESIS);
            for (int i = 0; i < columnNames.length; ++i) {
                if (i != 0) {
                    appendToken(sb, SQL_COMMA);
                }
                appendToken(sb, columnNames[i]);
                appendToken(sb, autoincrements[i] ? SQL_UNIQUE_AUTOINC_COLUMN_TYPE : types[i]);
                if (!autoincrements[i]) {
                    if (defaultValues[i] != null && !defaultValues[i].isEmpty()) {
                        appendToken(sb, SQL_DEFAULT);
                        appendValue(sb, defaultValues[i]);
                    }
                    appendToken(sb, buildNullOrNotNull(notNulls[i]));
                    if (uniques[i]) {
                        appendToken(sb, SQL_UNIQUE);
                    }
                }
            }
            appendToken(sb, SQL_CLOSE_PARENTHESIS);
            return sb.toString();
        }

        public static String buildDropTable(final String table, final boolean cascadeRule) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_DROP_TABLE);
            appendToken(sb, table);
            if (cascadeRule) {
                appendToken(sb, SQL_CASCADE);
            }
            return sb.toString();
        }

        public static String buildAddTableColumn(final String table, final String columnName, final String columnType,
                final String defaultValue, final boolean isNotNull, final boolean isUnique, final boolean isAutoincrement) {
            return buildInsertTableColumn(table, columnName, columnType, defaultValue, isNotNull, isUnique, isAutoincrement,
                    null);
        }

        /**
         * Matches the outer buildInsertTableColumn, except that a non-empty default is always
         * single-quoted by buildValue.
         */
        public static String buildInsertTableColumn(final String table, final String columnName, final String columnType,
                final String defaultValue, final boolean isNotNull, final boolean isUnique, final boolean isAutoincrement,
                final String beforeColumnName) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_ALTER_TABLE);
            appendToken(sb, table);
            appendToken(sb, SQL_ADD_COLUMN);
            appendToken(sb, columnName);
            appendToken(sb, isAutoincrement ? SQL_UNIQUE_AUTOINC_COLUMN_TYPE : columnType);
            if (!isAutoincrement) {
                if (defaultValue != null && !defaultValue.isEmpty()) {
                    appendToken(sb, SQL_DEFAULT);
                    appendValue(sb, defaultValue);
                }
                appendToken(sb, buildNullOrNotNull(isNotNull));
                if (isUnique) {
                    appendToken(sb, SQL_UNIQUE);
                }
            }
            if (beforeColumnName != null) {
                appendToken(sb, SQL_BEFORE);
                appendToken(sb, beforeColumnName);
            }
            return sb.toString();
        }

        public static String buildDropColumn(final String table, final String columnName, final boolean cascadeRule) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_ALTER_TABLE);
            appendToken(sb, table);
            appendToken(sb, SQL_DROP_COLUMN);
            appendToken(sb, columnName);
            if (cascadeRule) {
                appendToken(sb, SQL_CASCADE);
            }
            return sb.toString();
        }

        public static String buildSetColumnName(final String table, final String prevColumnName,
                final String newColumnName) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_ALTER_TABLE);
            appendToken(sb, table);
            appendToken(sb, SQL_ALTER_COLUMN);
            appendToken(sb, prevColumnName);
            appendToken(sb, SQL_RENAME_TO);
            appendToken(sb, newColumnName);
            return sb.toString();
        }

        public static String buildSetColumnType(final String table, final String columnName, final String newType) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_ALTER_TABLE);
            appendToken(sb, table);
            appendToken(sb, SQL_ALTER_COLUMN);
            appendToken(sb, columnName);
            appendToken(sb, SQL_SET);
            appendToken(sb, newType);
            return sb.toString();
        }

        public static String buildSetColumnNotNull(final String table, final String columnName, final boolean notNull) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_ALTER_TABLE);
            appendToken(sb, table);
            appendToken(sb, SQL_ALTER_COLUMN);
            appendToken(sb, columnName);
            appendToken(sb, SQL_SET);
            appendToken(sb, buildNullOrNotNull(notNull));
            return sb.toString();
        }

        public static String buildCreateColumnIndex(final String table, final String columnName, final String indexName) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_CREATE_INDEX);
            // appendIdentifier is an outer-class helper, so it calls the outer buildIdentifier
            // rather than the quote-doubling one declared in this class.
            appendIdentifier(sb, indexName);
            appendToken(sb, SQL_ON);
            appendToken(sb, table);
            appendToken(sb, SQL_OPEN_PARENTHESIS);
            appendToken(sb, columnName);
            appendToken(sb, SQL_CLOSE_PARENTHESIS);
            return sb.toString();
        }

        public static String buildDropIndex(final String indexName) {
            return buildDropIndex(indexName, false);
        }

        public static String buildDropIndex(final String indexName, final boolean ifExists) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_DROP_INDEX);
            appendIdentifier(sb, indexName);
            if (ifExists) {
                appendToken(sb, SQL_IF_EXISTS);
            }
            return sb.toString();
        }

        public static String buildGetColumnIndexNames(final String table, final String columnName) {
            return buildGetColumnIndexNames(table, columnName, null);
        }

        public static String buildGetColumnIndexNames(final String table, final String columnName,
                final Boolean isNonUnique) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_SELECT);
            appendToken(sb, HSQLDB_INDEX_NAME);
            appendToken(sb, SQL_FROM);
            appendToken(sb, HSQLDB_INFORMATION_SCHEMA__SYSTEM_INDEXINFO);
            appendToken(sb, SQL_WHERE);
            appendToken(sb, HSQLDB_TABLE_NAME);
            appendToken(sb, SQL_EQUALLY);
            appendValue(sb, table.toUpperCase());
            appendToken(sb, SQL_AND);
            appendToken(sb, HSQLDB_COLUMN_NAME);
            appendToken(sb, SQL_EQUALLY);
            appendValue(sb, columnName.toUpperCase());
            if (isNonUnique != null) {
                appendToken(sb, SQL_AND);
                appendToken(sb, HSQLDB_NON_UNIQUE);
                appendToken(sb, SQL_EQUALLY);
                appendValue(sb, isNonUnique.toString());
            }
            return sb.toString();
        }

        public static String buildGetColumnConstraintNames(final String table, final String columnName) {
            return buildGetColumnConstraintNames(table, columnName, null);
        }

        public static String buildGetColumnConstraintNames(final String table, final String columnName,
                final String constraintType) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_SELECT);
            sb.append("tc.");
            appendToken(sb, HSQLDB_CONSTRAINT_NAME);
            appendToken(sb, SQL_FROM);
            appendToken(sb, HSQLDB_INFORMATION_SCHEMA__TABLE_CONSTRAINTS);
            appendToken(sb, "tc");
            appendToken(sb, SQL_INNER_JOIN);
            appendToken(sb, HSQLDB_INFORMATION_SCHEMA__CONSTRAINT_COLUMN_USAGE);
            appendToken(sb, "ccu");
            appendToken(sb, SQL_ON);
            sb.append("tc.");
            appendToken(sb, HSQLDB_CONSTRAINT_NAME);
            appendToken(sb, SQL_EQUALLY);
            sb.append("ccu.");
            appendToken(sb, HSQLDB_CONSTRAINT_NAME);
            appendToken(sb, SQL_WHERE);
            sb.append("ccu.");
            appendToken(sb, HSQLDB_TABLE_NAME);
            appendToken(sb, SQL_EQUALLY);
            appendValue(sb, table.toUpperCase());
            appendToken(sb, SQL_AND);
            sb.append("ccu.");
            appendToken(sb, HSQLDB_COLUMN_NAME);
            appendToken(sb, SQL_EQUALLY);
            appendValue(sb, columnName.toUpperCase());
            if (constraintType != null) {
                appendToken(sb, SQL_AND);
                sb.append("tc.");
                appendToken(sb, HSQLDB_CONSTRAINT_TYPE);
                appendToken(sb, SQL_EQUALLY);
                appendValue(sb, constraintType);
            }
            return sb.toString();
        }

        public static String buildAddUniqueConstraint(final String table, final String columnName,
                final String constraintName) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_ALTER_TABLE);
            appendToken(sb, table);
            appendToken(sb, SQL_ADD_CONSTRAINT);
            appendIdentifier(sb, constraintName);
            appendToken(sb, SQL_UNIQUE);
            appendToken(sb, SQL_OPEN_PARENTHESIS);
            appendToken(sb, columnName);
            appendToken(sb, SQL_CLOSE_PARENTHESIS);
            return sb.toString();
        }

        public static String buildAddForeignKeyConstraint(final String table, final String columnName,
                final String constraintName, final String referencedTable, final String referencedColumnName,
                final String onDeleteRule, final String onUpdateRule) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_ALTER_TABLE);
            appendToken(sb, table);
            appendToken(sb, SQL_ADD_CONSTRAINT);
            appendIdentifier(sb, constraintName);
            appendToken(sb, SQL_FOREIGN_KEY);
            appendToken(sb, SQL_OPEN_PARENTHESIS);
            appendToken(sb, columnName);
            appendToken(sb, SQL_CLOSE_PARENTHESIS);
            appendToken(sb, SQL_REFERENCES);
            appendToken(sb, referencedTable);
            appendToken(sb, SQL_OPEN_PARENTHESIS);
            appendToken(sb, referencedColumnName);
            appendToken(sb, SQL_CLOSE_PARENTHESIS);
            if (onDeleteRule != null) {
                appendToken(sb, SQL_ON_DELETE);
                appendToken(sb, onDeleteRule);
            }
            if (onUpdateRule != null) {
                appendToken(sb, SQL_ON_UPDATE);
                appendToken(sb, onUpdateRule);
            }
            return sb.toString();
        }

        public static String buildDropConstraint(final String table, final String constraintName) {
            return buildDropConstraints(table, Collections.singletonList(constraintName));
        }

        /**
         * forEach writes each name as a quoted identifier, as the loop in the outer version does.
         */
        public static String buildDropConstraints(final String table, final Collection<String> constraintNames) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_ALTER_TABLE);
            appendToken(sb, table);
            appendToken(sb, SQL_DROP_CONSTRAINT);
            constraintNames.forEach((constraintName) -> {
                appendIdentifier(sb, constraintName);
            });
            return sb.toString();
        }

        public static String buildGetNullValuesCount(final String table, final String columnName) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_SELECT);
            appendToken(sb, SQL_COUNT_RECORDS);
            appendToken(sb, SQL_FROM);
            appendToken(sb, table);
            appendToken(sb, SQL_WHERE);
            appendToken(sb, columnName);
            // SQL_IS_NULL is the outer composite constant IS NULL, the same words the outer method
            // writes as a literal.
            appendToken(sb, SQL_IS_NULL);
            return sb.toString();
        }

        public static String buildGetNotNullValuesCount(final String table, final String columnName) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_SELECT);
            appendToken(sb, SQL_COUNT_RECORDS);
            appendToken(sb, SQL_FROM);
            appendToken(sb, table);
            appendToken(sb, SQL_WHERE);
            appendToken(sb, columnName);
            appendToken(sb, SQL_IS_NOT_NULL);
            return sb.toString();
        }

        public static String buildGetRowCount(final String table) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_SELECT);
            appendToken(sb, SQL_COUNT_RECORDS);
            appendToken(sb, SQL_FROM);
            appendToken(sb, table);
            return sb.toString();
        }

        public static String buildReplaceNullValues(final String table, final String columnName, final String newValue) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_UPDATE);
            appendToken(sb, table);
            appendToken(sb, SQL_SET);
            appendToken(sb, columnName);
            appendToken(sb, SQL_EQUALLY);
            appendValue(sb, newValue);
            appendToken(sb, SQL_WHERE);
            appendToken(sb, columnName);
            appendToken(sb, SQL_IS_NULL);
            return sb.toString();
        }

        public static String buildCopyValues(final String table, final String newColumnName, final String oldColumnName) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_UPDATE);
            appendToken(sb, table);
            appendToken(sb, SQL_SET);
            appendToken(sb, newColumnName);
            appendToken(sb, SQL_EQUALLY);
            appendToken(sb, oldColumnName);
            return sb.toString();
        }

        public static String buildALSystemIDXUniqueName() {
            final StringBuilder sb = new StringBuilder();
            appendWithUnderscore(sb, AL_SYSTEM_IDX).append(generateUniqueSuffix());
            return sb.toString();
        }

        public static String buildALSystemFKUniqueName() {
            final StringBuilder sb = new StringBuilder();
            appendWithUnderscore(sb, AL_SYSTEM_FK).append(generateUniqueSuffix());
            return sb.toString();
        }

        public static String buildALSystemUQUniqueName() {
            final StringBuilder sb = new StringBuilder();
            appendWithUnderscore(sb, AL_SYSTEM_UQ).append(generateUniqueSuffix());
            return sb.toString();
        }

        private static String generateUniqueSuffix() {
            return UUID.randomUUID().toString().replace('-', '_');
        }

        /**
         * Returns NOT NULL or NULL, the same words as the outer version.
         */
        public static String buildNullOrNotNull(final boolean notNull) {
            return notNull ? SQL_NOT_NULL : SQL_NULL;
        }

        public static String buildTrueOrFalse(final boolean condition) {
            return condition ? SQL_TRUE : SQL_FALSE;
        }

        /**
         * Unlike the outer buildIdentifier, doubles any double quote inside the name, so a"b
         * becomes "a""b" followed by a space, which the database reads back as a"b.
         */
        public static String buildIdentifier(final String identifier) {
            final StringBuilder sb = new StringBuilder();
            sb.append(SQL_DOUBLE_QUOTE);
            sb.append(identifier.replace(SQL_DOUBLE_QUOTE, SQL_DOUBLE_QUOTE + SQL_DOUBLE_QUOTE));
            sb.append(SQL_DOUBLE_QUOTE);
            sb.append(SQL_WHITESPACE);
            return sb.toString();
        }

        /**
         * Writes buildValue's literal plus a space: null as NULL, and other text single-quoted
         * with inner quotes doubled. It is private to this class and serves only SelfContained's
         * builders; the outer builders use a two-argument appendValue from the superclass.
         */
        private static StringBuilder appendValue(final StringBuilder sb, final String value) {
            sb.append(buildValue(value));
            return sb.append(SQL_WHITESPACE);
        }

        /**
         * The token then one space, as in the outer class; it takes precedence over the outer
         * helper within SelfContained.
         */
        private static StringBuilder appendToken(final StringBuilder sb, final String token) {
            return sb.append(token).append(SQL_WHITESPACE);
        }

        public static String buildDeleteCustomType(final String tableName) {
            return buildDeleteCustomType(tableName, null);
        }

        public static String buildSetCustomTypeName(final String tableName, final String columnName,
                final String customName) {
            // Calls the outer engine-Pair buildUpdateTable, so its values are written by the outer
            // value helper, not by this class's appendValue.
            return buildUpdateTable(AL_CUSTOM_TYPE_TABLE_NAME, AL_CUSTOM_NAME, customName,
                    new com.miremex.engine.Pair<String, String>(AL_TABLE_NAME, tableName),
                    new com.miremex.engine.Pair<String, String>(AL_COLUMN_NAME, columnName));

        }

        public static String buildDeleteCustomType(final String tableName, final String columnName) {
            // Calls the outer engine-Pair buildDeleteFromTable, so both conditions are written by
            // the outer value helper.
            return buildDeleteFromTable(AL_CUSTOM_TYPE_TABLE_NAME, new com.miremex.engine.Pair<String, String>(AL_TABLE_NAME, tableName),
                    new com.miremex.engine.Pair<String, String>(AL_COLUMN_NAME, columnName));
        }

        public static String buildCreateCustomType(final String tableName, final String columnName,
                final String customType, final String customName) {
            return buildInsertInto(AL_CUSTOM_TYPE_TABLE_NAME, tableName, columnName, customType, customName);
        }

        public static String buildCanCastValues(final String tableName, final String columnName, final String targetType) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_SELECT);
            appendToken(sb, SQL_COUNT);
            appendToken(sb, SQL_OPEN_PARENTHESIS);
            appendToken(sb, SQL_CAST);
            appendToken(sb, SQL_OPEN_PARENTHESIS);
            appendToken(sb, columnName);
            appendToken(sb, SQL_AS);
            appendToken(sb, targetType);
            appendToken(sb, SQL_CLOSE_PARENTHESIS);
            appendToken(sb, SQL_CLOSE_PARENTHESIS);
            appendToken(sb, SQL_FROM);
            appendToken(sb, tableName);
            return sb.toString();
        }

        public static String buildDropView(final String viewName) {
            return buildDropView(viewName, false);
        }

        public static String buildDropView(final String viewName, final boolean ifExists) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_DROP_VIEW);
            appendToken(sb, viewName);
            if (ifExists) {
                appendToken(sb, SQL_IF_EXISTS);
            }
            appendToken(sb, SQL_CASCADE);
            return sb.toString();
        }

        public static String buildDropALView(final String viewName) {
            return buildDeleteFromTable(AL_VIEWS_TABLE_NAME, new com.miremex.engine.Pair<String, String>(AL_VIEW_NAME, viewName));
        }

        public static String buildCreateALGroup(final String groupName, final String groupDescription) {
            return buildInsertInto(AL_GROUPS_TABLE_NAME, groupName, groupDescription);
        }

        public static String buildCreateALTable(final String tableName, final String groupName,
                final String tableDescription) {
            return buildInsertInto(AL_TABLES_TABLE_NAME, tableName, groupName, tableDescription);
        }

        public static String buildDeleteALTable(final String tableName) {
            return buildDeleteFromTable(AL_TABLES_TABLE_NAME, new com.miremex.engine.Pair<String, String>(AL_TABLE_NAME, tableName));
        }

        public static String buildSetALTableDescription(final String tableName, final String description) {
            return buildUpdateTable(AL_TABLES_TABLE_NAME, AL_DESCRIPTION, description,
                    new com.miremex.engine.Pair<String, String>(AL_TABLE_NAME, tableName));
        }

        public static String buildSetALGroupDescription(final String groupName, final String description) {
            return buildUpdateTable(AL_GROUPS_TABLE_NAME, AL_DESCRIPTION, description,
                    new com.miremex.engine.Pair<String, String>(AL_GROUP_NAME, groupName));
        }

        /**
         * Two UPDATE statements appended back to back, as in the outer version: the group is
         * renamed, then its tables are moved.
         */
        public static String buildSetALGroupName(final String prevGroupName, final String newGroupName) {
            final StringBuilder sb = new StringBuilder();
            sb.append(buildUpdateTable(AL_GROUPS_TABLE_NAME, AL_GROUP_NAME, newGroupName,
                    new com.miremex.engine.Pair<String, String>(AL_GROUP_NAME, prevGroupName)));
            sb.append(buildUpdateTable(AL_TABLES_TABLE_NAME, AL_GROUP_NAME, newGroupName,
                    new com.miremex.engine.Pair<String, String>(AL_GROUP_NAME, prevGroupName)));
            return sb.toString();
        }

        public static String buildSetALTableGroup(final String tableName, final String newGroupName) {
            return buildUpdateTable(AL_TABLES_TABLE_NAME, AL_GROUP_NAME, newGroupName,
                    new com.miremex.engine.Pair<String, String>(AL_TABLE_NAME, tableName));
        }

        public static String buidlDeleteALGroup(final String groupName) {
            return buildDeleteFromTable(AL_GROUPS_TABLE_NAME, new com.miremex.engine.Pair<String, String>(AL_GROUP_NAME, groupName));
        }

        public static String buildCreateALView(final String viewName, final String viewDefinition, final boolean isValid) {
            return buildInsertInto(AL_VIEWS_TABLE_NAME, viewName, viewDefinition, buildTrueOrFalse(isValid));
        }

        public static String buildCreateView(final String viewName, final String viewDefinition) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_CREATE_VIEW);
            appendToken(sb, viewName);
            appendToken(sb, SQL_AS);
            appendToken(sb, viewDefinition);
            return sb.toString();
        }

        public static String buildGetAllTableNames(final String tableType) {
            return buildGetAllTableNames("PUBLIC", tableType);
        }

        public static String buildGetAllTableNames(final String schemaName, final String tableType) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_SELECT);
            appendToken(sb, HSQLDB_TABLE_NAME);
            appendToken(sb, SQL_FROM);
            appendToken(sb, HSQLDB_INFORMATION_SCHEMA__TABLES);
            if (schemaName != null || tableType != null) {
                appendToken(sb, SQL_WHERE);
            }
            if (schemaName != null) {
                appendToken(sb, HSQLDB_TABLE_SCHEM);
                appendToken(sb, SQL_EQUALLY);
                appendValue(sb, schemaName);
            }
            if (tableType != null) {
                if (schemaName != null) {
                    appendToken(sb, SQL_AND);
                }
                appendToken(sb, HSQLDB_TABLE_TYPE);
                appendToken(sb, SQL_EQUALLY);
                appendValue(sb, tableType);
            }
            return sb.toString();
        }

        public static String buildGetAllALTableNames() {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_SELECT);
            appendToken(sb, AL_TABLE_NAME);
            appendToken(sb, SQL_FROM);
            appendToken(sb, AL_TABLES_TABLE_NAME);
            return sb.toString();
        }

        public static String buildGetAllALViewNames(final boolean isValid) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_SELECT);
            appendToken(sb, AL_VIEW_NAME);
            appendToken(sb, SQL_FROM);
            appendToken(sb, AL_VIEWS_TABLE_NAME);
            appendToken(sb, SQL_WHERE);
            appendToken(sb, AL_IS_VALID);
            appendToken(sb, SQL_EQUALLY);
            appendToken(sb, buildTrueOrFalse(isValid));
            return sb.toString();
        }

        public static String buildGetNonUniqueValues(final String tableName, final String columnName) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_SELECT);
            appendToken(sb, columnName);
            appendToken(sb, SQL_FROM);
            appendToken(sb, tableName);
            appendToken(sb, SQL_GROUP_BY);
            appendToken(sb, columnName);
            appendToken(sb, SQL_HAVING);
            appendToken(sb, SQL_COUNT);
            appendToken(sb, SQL_OPEN_PARENTHESIS);
            appendToken(sb, columnName);
            appendToken(sb, SQL_CLOSE_PARENTHESIS);
            appendToken(sb, SQL_GREATER);
            appendToken(sb, "1");
            return sb.toString();
        }

        public static String buildGetUniqueValues(final String tableName, final String columnName) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_SELECT);
            appendToken(sb, columnName);
            appendToken(sb, SQL_FROM);
            appendToken(sb, tableName);
            appendToken(sb, SQL_GROUP_BY);
            appendToken(sb, columnName);
            return sb.toString();
        }

        /**
         * Stores TYPE as SQL_VIEW, whose text VIEW equals AL_LOG_TYPE_VIEW, so these rows also
         * match the outer log-view filters.
         */
        public static String buildInsertLogView(final String viewName) {
            return buildInsertInto(AL_SELECTED_LOG_OBJECTS, viewName, SQL_VIEW);
        }

        public static String buildDeleteLogView(final String viewName) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_DELETE_FROM);
            appendToken(sb, AL_SELECTED_LOG_OBJECTS);
            appendToken(sb, SQL_WHERE);
            appendToken(sb, AL_SELECTED_LOG_OBJECT_NAME);
            appendToken(sb, SQL_EQUALLY);
            appendValue(sb, viewName);
            appendToken(sb, SQL_AND);
            appendToken(sb, AL_SELECTED_LOG_OBJECT_TYPE);
            appendToken(sb, SQL_EQUALLY);
            appendValue(sb, SQL_VIEW);
            return sb.toString();
        }

        public static String buildGetIncludedLogViews() {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_SELECT);
            appendToken(sb, AL_SELECTED_LOG_OBJECT_NAME);
            appendToken(sb, SQL_FROM);
            appendToken(sb, AL_SELECTED_LOG_OBJECTS);
            appendToken(sb, SQL_WHERE);
            appendToken(sb, AL_SELECTED_LOG_OBJECT_TYPE);
            appendToken(sb, SQL_EQUALLY);
            appendValue(sb, SQL_VIEW);
            return sb.toString();
        }

        /**
         * An INSERT with values only and no column list, so the values fill the table's columns by
         * position, each single-quoted or NULL by buildValue; for example, (T, a, null) gives
         * INSERT INTO T VALUES ( 'a' , NULL ).
         */
        public static String buildInsertInto(final String tableName, final String... values) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_INSERT_INTO);
            appendToken(sb, tableName);
            appendToken(sb, SQL_VALUES);
            appendToken(sb, SQL_OPEN_PARENTHESIS);
            for (int i = 0; i < values.length; ++i) {
                if (i != 0) {
                    appendToken(sb, SQL_COMMA);
                }
                appendValue(sb, values[i]);
            }
            appendToken(sb, SQL_CLOSE_PARENTHESIS);
            return sb.toString();
        }

        /**
         * Builds the column list as its own token string, FKTABLE_NAME , FKCOLUMN_NAME with
         * spaces, and passes it to the outer buildSelectFrom as raw column text.
         */
        public static String buildGetFKReferences(final String keyTable, final String keyField) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, HSQLDB_FKTABLE_NAME);
            appendToken(sb, SQL_COMMA);
            appendToken(sb, HSQLDB_FKCOLUMN_NAME);
            return buildSelectFrom(sb.toString(), HSQLDB_INFORMATION_SCHEMA__SYSTEM_CROSSREFERENCE,
                    new com.miremex.engine.Pair<String, String>(HSQLDB_PKTABLE_SCHEM, "PUBLIC"),
                    new com.miremex.engine.Pair<String, String>(HSQLDB_PKTABLE_NAME, keyTable),
                    new com.miremex.engine.Pair<String, String>(HSQLDB_PKCOLUMN_NAME, keyField));
        }

        public static String buildGetFKReferences(final String keyTable) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, HSQLDB_PKCOLUMN_NAME);
            appendToken(sb, SQL_COMMA);
            appendToken(sb, HSQLDB_FKTABLE_NAME);
            appendToken(sb, SQL_COMMA);
            appendToken(sb, HSQLDB_FKCOLUMN_NAME);
            return buildSelectFrom(sb.toString(), HSQLDB_INFORMATION_SCHEMA__SYSTEM_CROSSREFERENCE,
                    new com.miremex.engine.Pair<String, String>(HSQLDB_PKTABLE_SCHEM, "PUBLIC"),
                    new com.miremex.engine.Pair<String, String>(HSQLDB_PKTABLE_NAME, keyTable));
        }

        public static String buildGetAllFKReferences() {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, HSQLDB_PKTABLE_NAME);
            appendToken(sb, SQL_COMMA);
            appendToken(sb, HSQLDB_PKCOLUMN_NAME);
            appendToken(sb, SQL_COMMA);
            appendToken(sb, HSQLDB_FKTABLE_NAME);
            appendToken(sb, SQL_COMMA);
            appendToken(sb, HSQLDB_FKCOLUMN_NAME);
            return buildSelectFrom(sb.toString(), HSQLDB_INFORMATION_SCHEMA__SYSTEM_CROSSREFERENCE,
                    new com.miremex.engine.Pair<String, String>(HSQLDB_PKTABLE_SCHEM, "PUBLIC"));
        }

        /**
         * Column list without spaces, VIEW_NAME,TABLE_NAME,COLUMN_NAME; SQL accepts either spacing
         * around commas.
         */
        public static String buildGetViewReferences(final String tableName, final String columnName) {
            final StringBuilder sb = new StringBuilder();
            sb.append(HSQLDB_VIEW_NAME);
            sb.append(",");
            sb.append(HSQLDB_TABLE_NAME);
            sb.append(",");
            sb.append(HSQLDB_COLUMN_NAME);
            return buildSelectFrom(sb.toString(), HSQLDB_INFORMATION_SCHEMA__VIEW_COLUMN_USAGE,
                    new com.miremex.engine.Pair<String, String>(HSQLDB_TABLE_SCHEMA, "PUBLIC"),
                    new com.miremex.engine.Pair<String, String>(HSQLDB_TABLE_NAME, tableName),
                    new com.miremex.engine.Pair<String, String>(HSQLDB_COLUMN_NAME, columnName));
        }

        public static String buildGetViewReferences(final String tableName) {
            final StringBuilder sb = new StringBuilder();
            sb.append(HSQLDB_VIEW_NAME);
            sb.append(",");
            sb.append(HSQLDB_TABLE_NAME);
            sb.append(",");
            sb.append(HSQLDB_COLUMN_NAME);
            return buildSelectFrom(sb.toString(), HSQLDB_INFORMATION_SCHEMA__VIEW_COLUMN_USAGE,
                    new com.miremex.engine.Pair<String, String>(HSQLDB_TABLE_SCHEMA, "PUBLIC"),
                    new com.miremex.engine.Pair<String, String>(HSQLDB_TABLE_NAME, tableName));
        }

        public static String buildGetAllViewReferences() {
            final StringBuilder sb = new StringBuilder();
            sb.append(HSQLDB_VIEW_NAME);
            sb.append(",");
            sb.append(HSQLDB_TABLE_NAME);
            sb.append(",");
            sb.append(HSQLDB_COLUMN_NAME);
            return buildSelectFrom(sb.toString(), HSQLDB_INFORMATION_SCHEMA__VIEW_COLUMN_USAGE,
                    new com.miremex.engine.Pair<String, String>(HSQLDB_TABLE_SCHEMA, "PUBLIC"));
        }

        public static String buildSelectNotIn(final String fromTable, final String selectField, final String notInTable,
                final String notInField) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_SELECT);
            appendToken(sb, selectField);
            appendToken(sb, SQL_FROM);
            appendToken(sb, fromTable);
            appendToken(sb, SQL_WHERE);
            appendToken(sb, selectField);
            appendToken(sb, SQL_NOT_IN);
            appendToken(sb, SQL_OPEN_PARENTHESIS);
            appendToken(sb, SQL_SELECT);
            appendToken(sb, notInField);
            appendToken(sb, SQL_FROM);
            appendToken(sb, notInTable);
            appendToken(sb, SQL_CLOSE_PARENTHESIS);
            return sb.toString();
        }

        public static String buildSelectColumnNameByConstraintName(final String constraintName) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_SELECT);
            appendToken(sb, HSQLDB_COLUMN_NAME);
            appendToken(sb, SQL_FROM);
            appendToken(sb, HSQLDB_INFORMATION_SCHEMA__CONSTRAINT_COLUMN_USAGE);
            appendToken(sb, SQL_WHERE);
            // append is the outer public helper, which joins the qualified name into one token as
            // appendAll does.
            append(sb, HSQLDB_INFORMATION_SCHEMA__CONSTRAINT_COLUMN_USAGE, SQL_DOT, HSQLDB_CONSTRAINT_NAME);
            appendToken(sb, SQL_EQUALLY);
            appendValue(sb, constraintName);
            return sb.toString();
        }

        /**
         * An outs value of 0 or less leaves LIMIT out and returns every distinct value.
         */
        public static String buildSelectUniqueValuesFromColumn(final String tableName, final String columnName,
                final int outs) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_SELECT);
            appendToken(sb, SQL_DISTINCT);
            appendToken(sb, columnName);
            appendToken(sb, SQL_FROM);
            appendToken(sb, tableName);
            if (outs > 0) {
                appendToken(sb, SQL_LIMIT);
                appendToken(sb, String.valueOf(outs));
            }
            return sb.toString();
        }

        /**
         * Rows are copied by column position, as in the outer version, so both tables need the
         * same column order.
         */
        public static String insertIntoNewTableFromOldTable(final String newTableName, final String tableName) {
            final StringBuilder sb = new StringBuilder();
            appendToken(sb, SQL_INSERT_INTO);
            appendToken(sb, newTableName);
            appendToken(sb, SQL_SELECT);
            appendToken(sb, "*");
            appendToken(sb, SQL_FROM);
            appendToken(sb, tableName);
            return sb.toString();
        }
    }
}
