package com.miremex.database;

import com.miremex.database.util.DatabaseJDBCType;
import com.miremex.engine.Pair;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DatabaseSQLBuilder {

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

	public static final String SQL_NOT_NULL = SQL_NOT + SQL_WHITESPACE + SQL_NULL;
	public static final String SQL_NOT_IN = SQL_NOT + SQL_WHITESPACE + SQL_IN;

	public static final String SQL_IS_NULL = SQL_IS + SQL_WHITESPACE + SQL_NULL;
	public static final String SQL_IS_NOT_NULL = SQL_IS + SQL_WHITESPACE + SQL_NOT_NULL;

	public static final String SQL_IF_EXISTS = SQL_IF + SQL_WHITESPACE + SQL_EXISTS;
	public static final String SQL_IF_NOT_EXISTS = SQL_IF + SQL_WHITESPACE + SQL_NOT + SQL_WHITESPACE + SQL_EXISTS;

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
	public static final String SQL_DELETE_FROM = SQL_DELETE + SQL_WHITESPACE + SQL_FROM;
	public static final String SQL_LEFT_JOIN = SQL_LEFT + SQL_WHITESPACE + SQL_JOIN;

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

	public static String buildNullOrNotNull(final boolean notNull) {
		return notNull ? SQL_NOT_NULL : SQL_NULL;
	}

	public static String buildTrueOrFalse(final boolean condition) {
		return condition ? SQL_TRUE : SQL_FALSE;
	}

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

	private static StringBuilder appendWithUnderscore(final StringBuilder sb, final String str) {
		return sb.append(str).append(SQL_UNDERLINE);
	}

	private static StringBuilder appendIdentifier(final StringBuilder sb, final String identifier) {
		return sb.append(buildIdentifier(identifier));
	}

	public static String buildIdentifier(final String identifier) {
		final StringBuilder sb = new StringBuilder();
		sb.append(SQL_DOUBLE_QUOTE);
		sb.append(identifier.replace(SQL_DOUBLE_QUOTE, SQL_DOUBLE_QUOTE + SQL_DOUBLE_QUOTE));
		sb.append(SQL_DOUBLE_QUOTE);
		sb.append(SQL_WHITESPACE);
		return sb.toString();
	}

	private static StringBuilder appendValue(final StringBuilder sb, final String value) {
		sb.append(buildValue(value));
		return sb.append(SQL_WHITESPACE);
	}

	private static StringBuilder appendJoinedValue(final StringBuilder sb, final String... args) {
		final StringBuilder argsSB = new StringBuilder();
		for (final String str : args) {
			argsSB.append(str);
		}
		return appendValue(sb, argsSB.toString());
	}

	private static StringBuilder appendToken(final StringBuilder sb, final String token) {
		return sb.append(token).append(SQL_WHITESPACE);
	}

	public static StringBuilder append(final StringBuilder sb, final String... args) {
		for (String str : args) {
			sb.append(str);
		}
		return sb.append(SQL_WHITESPACE);
	}

	public static String buildDeleteCustomType(final String tableName) {
		return buildDeleteCustomType(tableName, null);
	}

	public static String buildSetCustomTypeName(final String tableName, final String columnName,
			final String customName) {
		return buildUpdateTable(AL_CUSTOM_TYPE_TABLE_NAME, AL_CUSTOM_NAME, customName,
				new Pair<String, String>(AL_TABLE_NAME, tableName),
				new Pair<String, String>(AL_COLUMN_NAME, columnName));

	}

	public static String buildDeleteCustomType(final String tableName, final String columnName) {
		return buildDeleteFromTable(AL_CUSTOM_TYPE_TABLE_NAME, new Pair<String, String>(AL_TABLE_NAME, tableName),
				new Pair<String, String>(AL_COLUMN_NAME, columnName));
	}

	public static String buildCreateCustomType(final String tableName, final String columnName,
			final String customType, final String customName) {
		return buildInsertInto(AL_CUSTOM_TYPE_TABLE_NAME, tableName, columnName, customType, customName);
	}

	@SafeVarargs
	public static String buildDeleteFromTable(final String tableName, final Pair<String, String>... wherePairs) {
		final StringBuilder sb = new StringBuilder();
		appendToken(sb, SQL_DELETE_FROM);
		appendToken(sb, tableName);
		appendToken(sb, SQL_WHERE);
		for (int i = 0; i < wherePairs.length; ++i) {
			if (i > 0) {
				appendToken(sb, SQL_AND);
			}
			Pair<String, String> pair = wherePairs[i];
			appendToken(sb, pair.getFirst());
			appendToken(sb, SQL_EQUALLY);
			appendValue(sb, pair.getSecond());
		}
		return sb.toString();
	}

	@SafeVarargs
	public static String buildUpdateTable(final String tableName, final String fieldName, final String fieldValue,
			final Pair<String, String>... wherePairs) {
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
				Pair<String, String> pair = wherePairs[i];
				appendToken(sb, pair.getFirst());
				appendToken(sb, SQL_EQUALLY);
				appendValue(sb, pair.getSecond());
			}
		}
		return sb.toString();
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
		return buildDeleteFromTable(AL_VIEWS_TABLE_NAME, new Pair<String, String>(AL_VIEW_NAME, viewName));
	}

	public static String buildCreateALGroup(final String groupName, final String groupDescription) {
		return buildInsertInto(AL_GROUPS_TABLE_NAME, groupName, groupDescription);
	}

	public static String buildCreateALTable(final String tableName, final String groupName,
			final String tableDescription) {
		return buildInsertInto(AL_TABLES_TABLE_NAME, tableName, groupName, tableDescription);
	}

	public static String buildDeleteALTable(final String tableName) {
		return buildDeleteFromTable(AL_TABLES_TABLE_NAME, new Pair<String, String>(AL_TABLE_NAME, tableName));
	}

	public static String buildSetALTableDescription(final String tableName, final String description) {
		return buildUpdateTable(AL_TABLES_TABLE_NAME, AL_DESCRIPTION, description,
				new Pair<String, String>(AL_TABLE_NAME, tableName));
	}

	public static String buildSetALGroupDescription(final String groupName, final String description) {
		return buildUpdateTable(AL_GROUPS_TABLE_NAME, AL_DESCRIPTION, description,
				new Pair<String, String>(AL_GROUP_NAME, groupName));
	}

	public static String buildSetALGroupName(final String prevGroupName, final String newGroupName) {
		final StringBuilder sb = new StringBuilder();
		sb.append(buildUpdateTable(AL_GROUPS_TABLE_NAME, AL_GROUP_NAME, newGroupName,
				new Pair<String, String>(AL_GROUP_NAME, prevGroupName)));
		sb.append(buildUpdateTable(AL_TABLES_TABLE_NAME, AL_GROUP_NAME, newGroupName,
				new Pair<String, String>(AL_GROUP_NAME, prevGroupName)));
		return sb.toString();
	}

	public static String buildSetALTableGroup(final String tableName, final String newGroupName) {
		return buildUpdateTable(AL_TABLES_TABLE_NAME, AL_GROUP_NAME, newGroupName,
				new Pair<String, String>(AL_TABLE_NAME, tableName));
	}

	public static String buidlDeleteALGroup(final String groupName) {
		return buildDeleteFromTable(AL_GROUPS_TABLE_NAME, new Pair<String, String>(AL_GROUP_NAME, groupName));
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

	public static String buildViewDefinition(final String root,
			final Map<String, List<Pair<String, String>>> tableFieldMap) {
		final StringBuilder sb = new StringBuilder();
		appendToken(sb, SQL_SELECT);
		int i = 0;
		for (Map.Entry<String, List<Pair<String, String>>> entry : tableFieldMap.entrySet()) {
			final String tableName = entry.getKey();
			final List<Pair<String, String>> fields = entry.getValue();
			for (Pair<String, String> field : fields) {
				if (i != 0) {
					appendToken(sb, SQL_COMMA);
				}
				sb.append(LINE_SEPARATOR);
				sb.append(TAB);
				final String fieldName = field.getFirst();
				sb.append(tableName).append(SQL_DOT).append(fieldName);
				final String fieldType = field.getSecond();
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

	public static String buildGetFKReferences(final String keyTable, final String keyField) {
		final StringBuilder sb = new StringBuilder();
		appendToken(sb, HSQLDB_FKTABLE_NAME);
		appendToken(sb, SQL_COMMA);
		appendToken(sb, HSQLDB_FKCOLUMN_NAME);
		return buildSelectFrom(sb.toString(), HSQLDB_INFORMATION_SCHEMA__SYSTEM_CROSSREFERENCE,
				new Pair<String, String>(HSQLDB_PKTABLE_SCHEM, "PUBLIC"),
				new Pair<String, String>(HSQLDB_PKTABLE_NAME, keyTable),
				new Pair<String, String>(HSQLDB_PKCOLUMN_NAME, keyField));
	}

	public static String buildGetFKReferences(final String keyTable) {
		final StringBuilder sb = new StringBuilder();
		appendToken(sb, HSQLDB_PKCOLUMN_NAME);
		appendToken(sb, SQL_COMMA);
		appendToken(sb, HSQLDB_FKTABLE_NAME);
		appendToken(sb, SQL_COMMA);
		appendToken(sb, HSQLDB_FKCOLUMN_NAME);
		return buildSelectFrom(sb.toString(), HSQLDB_INFORMATION_SCHEMA__SYSTEM_CROSSREFERENCE,
				new Pair<String, String>(HSQLDB_PKTABLE_SCHEM, "PUBLIC"),
				new Pair<String, String>(HSQLDB_PKTABLE_NAME, keyTable));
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
				new Pair<String, String>(HSQLDB_PKTABLE_SCHEM, "PUBLIC"));
	}

	public static String buildGetViewReferences(final String tableName, final String columnName) {
		final StringBuilder sb = new StringBuilder();
		sb.append(HSQLDB_VIEW_NAME);
		sb.append(",");
		sb.append(HSQLDB_TABLE_NAME);
		sb.append(",");
		sb.append(HSQLDB_COLUMN_NAME);
		return buildSelectFrom(sb.toString(), HSQLDB_INFORMATION_SCHEMA__VIEW_COLUMN_USAGE,
				new Pair<String, String>(HSQLDB_TABLE_SCHEMA, "PUBLIC"),
				new Pair<String, String>(HSQLDB_TABLE_NAME, tableName),
				new Pair<String, String>(HSQLDB_COLUMN_NAME, columnName));
	}

	public static String buildGetViewReferences(final String tableName) {
		final StringBuilder sb = new StringBuilder();
		sb.append(HSQLDB_VIEW_NAME);
		sb.append(",");
		sb.append(HSQLDB_TABLE_NAME);
		sb.append(",");
		sb.append(HSQLDB_COLUMN_NAME);
		return buildSelectFrom(sb.toString(), HSQLDB_INFORMATION_SCHEMA__VIEW_COLUMN_USAGE,
				new Pair<String, String>(HSQLDB_TABLE_SCHEMA, "PUBLIC"),
				new Pair<String, String>(HSQLDB_TABLE_NAME, tableName));
	}

	public static String buildGetAllViewReferences() {
		final StringBuilder sb = new StringBuilder();
		sb.append(HSQLDB_VIEW_NAME);
		sb.append(",");
		sb.append(HSQLDB_TABLE_NAME);
		sb.append(",");
		sb.append(HSQLDB_COLUMN_NAME);
		return buildSelectFrom(sb.toString(), HSQLDB_INFORMATION_SCHEMA__VIEW_COLUMN_USAGE,
				new Pair<String, String>(HSQLDB_TABLE_SCHEMA, "PUBLIC"));
	}

	public static String buildSelectFrom(final String columns, final String from,
			final Pair<String, String>... wherePairs) {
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
			Pair<String, String> pair = wherePairs[i];
			appendToken(sb, pair.getFirst());
			appendToken(sb, SQL_EQUALLY);
			appendValue(sb, pair.getSecond());
		}
		return sb.toString();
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
		append(sb, HSQLDB_INFORMATION_SCHEMA__CONSTRAINT_COLUMN_USAGE, SQL_DOT, HSQLDB_CONSTRAINT_NAME);
		appendToken(sb, SQL_EQUALLY);
		appendValue(sb, constraintName);
		return sb.toString();
	}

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
