/*
 * Collects import settings per database table in insertion order. Adding a table again replaces
 * its settings but keeps its original position.
 */
package com.miremex.database;

import com.miremex.objectmodel.elements.database.DatabaseTable;

import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseImportSettings {
	private final Map<DatabaseTable, TableImportSettings> tableSettings = new LinkedHashMap<>();

	public void addTable(DatabaseTable table, TableImportSettings settings) {
		tableSettings.put(table, settings);
	}

	/**
	 * Returns the backing map itself, so changes made through it alter these settings.
	 */
	public Map<DatabaseTable, TableImportSettings> getTableSettings() {
		return tableSettings;
	}

	public TableImportSettings getTableSettings(DatabaseTable table) {
		return tableSettings.get(table);
	}
}
