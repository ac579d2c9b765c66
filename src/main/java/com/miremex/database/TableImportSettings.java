/*
 * Holds the per-table choices of a database import, stored in DatabaseImportSettings against the
 * temporary table they describe. The importer fills it while scanning the source: the external
 * table name, each column's external identifier and, when an existing table has the same name,
 * that table and a conflict policy. createImportCommand later reads the final name and the policy
 * to rename tables and pick which existing tables to delete. fillTables reads the external name to
 * copy the rows.
 */
package com.miremex.database;

import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseTable;

import java.util.HashMap;
import java.util.Map;

public class TableImportSettings {

	// table name in the source database
	private String externalTableName;
	/**
	 * Stays null when no name conflict was found.
	 */
	private TableConflictPolicy conflictPolicy;
	private DatabaseTable conflictingTable;
	// name that replaces the table name on import, if set
	private String finalName;
	private boolean autoImport;
	//mapping between internal column and external column name
	private final Map<DatabaseColumn, String> columnExternalIdentifiers;

	public TableImportSettings() {
		super();
		this.autoImport = false;
		this.columnExternalIdentifiers = new HashMap<>();
	}

	public String getExternalTableName() {
		return externalTableName;
	}

	public void setExternalTableName(String externalTableName) {
		this.externalTableName = externalTableName;
	}

	public TableConflictPolicy getConflictPolicy() {
		return conflictPolicy;
	}

	public void setConflictPolicy(TableConflictPolicy conflictPolicy) {
		this.conflictPolicy = conflictPolicy;
	}

	public String getFinalName() {
		return finalName;
	}

	/**
	 * A null final name leaves the table name as collected.
	 */
	public void setFinalName(String finalName) {
		this.finalName = finalName;
	}

	public DatabaseTable getConflictingTable() {
		return conflictingTable;
	}

	public void setConflictingTable(DatabaseTable conflictingTable) {
		this.conflictingTable = conflictingTable;
	}

	public void setColumnExternalIdentifier(DatabaseColumn column, String columnName) {
		// A second call for the same column replaces the earlier name.
		this.columnExternalIdentifiers.put(column, columnName);
	}

	public String getColumnExternalIdentifier(DatabaseColumn column) {
		// Returns null for a column that was never registered.
		return this.columnExternalIdentifiers.get(column);
	}

	public boolean isAutoImport() {
		return autoImport;
	}

	public void setAutoImport(boolean autoImport) {
		this.autoImport = autoImport;
	}
}
