/*
 * Enumerates the internal tables, pairing each table name with the creation SQL that
 * DatabaseSQLBuilder builds once when the enum is initialised. DatabaseInitializer creates the
 * tables in declaration order, and getAllNames returns the names in that same order.
 */
package com.miremex.database;

@SuppressWarnings("nls")
public enum DatabaseALInternalTables {
	AL_CONFIGURATION("AL_CONFIGURATION", DatabaseSQLBuilder.buildCreateALConfigurationsTable()),
	AL_GROUPS("AL_GROUPS", DatabaseSQLBuilder.buildCreateALGroupsTable()),
	AL_TABLES("AL_TABLES", DatabaseSQLBuilder.buildCreateALTablesTable()),
	AL_CUSTOM_TYPE("AL_CUSTOM_TYPE", DatabaseSQLBuilder.buildCreateALCustomTypeTable()),
	AL_VIEWS("AL_VIEWS", DatabaseSQLBuilder.buildCreateALViewsTable()),
	AL_SELECTED_LOG_OBJECTS("AL_SELECTED_LOG_OBJECTS", DatabaseSQLBuilder.buildCreateALSelectedLogViewsTable()),
	AL_DB_OBJECTS("AL_DB_OBJECTS", DatabaseSQLBuilder.buildALDbObjectsTable());

	private final String name;
	private final String sqlCreateTable;
	/**
	 * Filled on the first getAllNames call, and the same array is returned on every later call.
	 */
	private static String[] allNames;

	DatabaseALInternalTables(String name, String sqlCreateTable) {
		this.name = name;
		this.sqlCreateTable = sqlCreateTable;
	}

	public String getName() {
		return name;
	}

	public String getSQLCreateTable() {
		return sqlCreateTable;
	}

	public static String[] getAllNames() {
		if (allNames == null) {
			DatabaseALInternalTables[] values = values();
			allNames = new String[values.length];
			for (int i = 0; i < values.length; i++) {
				allNames[i] = values[i].getName();
			}
		}
		return allNames;
	}
}
