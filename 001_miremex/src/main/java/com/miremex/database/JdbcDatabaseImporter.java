package com.miremex.database;

import com.miremex.database.util.DatabaseUtils;
import com.miremex.engine.database.DatabaseDescriptor;
import com.miremex.engine.database.UtilitiesDatabaseBasic;
import com.miremex.engine.presentation.ProgressConsumer;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeSQL;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.ucanaccess.jdbc.UcanaccessDatabaseMetadata;
import net.ucanaccess.jdbc.UcanaccessSQLException;

class JdbcDatabaseImporter implements DatabaseImporter {
	
	protected static final String fetchingMessage = "Fetching tables...";
	private static final String tableTypeName = "TABLE";
	// column names in the ResultSet returned by DatabaseMetaData.getTables()
	private static final String schemaNameLabel = "TABLE_SCHEM";
	// columns in the ResultSet
	private static final String columnSizeLabel = "COLUMN_SIZE";
	private static final String tableNameLabel = "TABLE_NAME";
	private static final String columnNameLabel = "COLUMN_NAME";
	private static final String dataTypeLabel = "DATA_TYPE";

	// Specific for UCanAccess:
	private static final String incorrectPasswordMessage = "Incorrect password";
	private static final String invalidAuthorizationMessage = "invalid authorization";
	
	protected final OMModel model;
	protected final OMMireMexDatabase database;
	protected final DatabaseDescriptor descriptor;
	private final String schemaName;
	protected final IDatabaseManager databaseManager;
	

	private boolean passwordMissing = false;
	private boolean invalidPasswordProvided = false;

	JdbcDatabaseImporter(DatabaseDescriptor descriptor, String schemaName, OMModel model, IDatabaseManager databaseManager) {
		this.descriptor = descriptor;
		this.schemaName = schemaName;
		this.model = model;
		this.database = model.getDatabase();
		this.databaseManager = databaseManager;
	}
	
	@Override
	public DatabaseImportSettings getSettings(ProgressConsumer progressConsumer) {
		if (progressConsumer != null)
			progressConsumer.setMessage(fetchingMessage);
		
		DatabaseImportSettings settings = new DatabaseImportSettings();
		try (Connection conn = descriptor.createConnection()) {
			String quote = UtilitiesDatabaseBasic.getIdentifierQuoteString(conn);
			String database = UtilitiesDatabaseBasic.isMariaDb(conn) ? schemaName : null;
			try (ResultSet tables = conn.getMetaData().getTables(database, null, null, new String[]{tableTypeName}) ) {
				List<String> schemaNames = new ArrayList<>();
				List<String> tableNames = new ArrayList<>();
				while (tables.next()) {
					tableNames.add(tables.getString(tableNameLabel));
					schemaNames.add(tables.getString(schemaNameLabel));
				}
				
				int n = tableNames.size();
				boolean uniform = hasUniformSchema(schemaNames);
				Set<String> modelNames = new HashSet<>();
				for (int i = 0; i < n; i++) {
					String externalTableName = buildQualifiedName(quote, schemaNames.get(i), tableNames.get(i));
					String tableAliasName = uniform ? tableNames.get(i) : externalTableName;
					String internalName = ModelUtilities.getUniqueName(
							DatabaseUtils.getValidInternalTableName(tableAliasName), modelNames);

					importTable(conn, settings, externalTableName, internalName);
					if (progressConsumer !=null)
						progressConsumer.setProgress((int)((i+1)*100.0/n));

					modelNames.add(internalName);
				}
			}
			passwordMissing = false;
			invalidPasswordProvided = false;
		} catch (UcanaccessSQLException ex){
			// Checking whether JdbcDatabaseImporter failed with password needed
			if (ex.getMessage().contains(incorrectPasswordMessage)
				|| ex.getMessage().contains(invalidAuthorizationMessage)) {
				if (descriptor.getConnectionPassword().isEmpty()){
					// if no password entered, asking to provide
					passwordMissing = true;
				}
				else {
					// if entered incorrect password
					passwordMissing = false;
					invalidPasswordProvided = true;
				}
			}
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
		return settings;
	}
	
	private boolean hasUniformSchema(List<String> schemaNames) {
		if (schemaNames.size() == 0)
			return true;
		
		String first = schemaNames.get(0);
		return first != null ? schemaNames.stream().allMatch(s -> first.equals(s)) : schemaNames.stream().allMatch(s -> s == null);
	}

	private String buildQualifiedName(String quote, String schemaName, String tableName) {
		return schemaName != null ? new StringBuilder(String.valueOf(quote))
				.append(schemaName).append(quote).append(".").append(quote).append(tableName).append(quote).toString()
				: new StringBuilder(String.valueOf(quote)).append(tableName).append(quote).toString();
		
	}

	protected void importTable(Connection conn, DatabaseImportSettings settings, String externalTableName, String internalName) {
		OMDatabaseTable externalTable = OM8.newAME(OMDatabaseTable.class, database);
		TableImportSettings tableSettings = new TableImportSettings();
		externalTable.getColumns().add(DatabaseUtils.createLeadUniqueAutoincColumn(externalTable));
		readColumns(conn, externalTable, tableSettings, externalTableName);
		
		if (externalTable.getColumns().size() == 1){
			//skip the table that contains only helper autoinc column
			return;
		}
		// checks whether the table with the same name exists inside database
		OMDatabaseTable tableInDb = null;
		boolean conflict = false;
		boolean needToOverwrite = true;
		for (OMDatabaseTable table: database.getAllTables()) {
			if (table.getName().equals(internalName)) {
				conflict = true;
				needToOverwrite = false;
				tableInDb = table;
				// compares a set of columns in the table
				final List<OMDatabaseColumn> columns = externalTable.getColumns();
				final List<OMDatabaseColumn> dbColumns = table.getColumns();
				final int columnsCount = columns.size();
				if (columnsCount == dbColumns.size()) {
					needToOverwrite = true;
					for (int i = 0; i < columnsCount; i++) {
						needToOverwrite &= columnsMatch(columns.get(i), dbColumns.get(i));
					}
				}
				break;
			}
		}

		if (conflict) {
			tableSettings.setConflictingTable(tableInDb);
			if (needToOverwrite) {
				tableSettings.setConflictPolicy(TableConflictPolicy.OVERWRITE_TABLE);
			} else {
				tableSettings.setConflictPolicy(TableConflictPolicy.KEEP_TABLE);
			}
		}
		
		tableSettings.setExternalTableName(externalTableName);
		externalTable.setName(internalName);
		externalTable.setParent(database);
		settings.addTable(externalTable, tableSettings);
	}

	private boolean columnsMatch(OMDatabaseColumn cleanColumn, OMDatabaseColumn dbColumn) {
		return cleanColumn.getName().equals(dbColumn.getName());
	}

	protected void readColumns(Connection conn, OMDatabaseTable table, TableImportSettings settings,
			String fullyQualifiedExternalTableName) {
		try {
			String quote = UtilitiesDatabaseBasic.getIdentifierQuoteString(conn);
			String[] parts = fullyQualifiedExternalTableName.replaceAll(quote, "").split("[.]", 2);
			String schema = parts.length > 1 ? parts[0] : null;
			String tableName = parts.length > 1 ? parts[1] : parts[0];
			DatabaseMetaData metaData = conn.getMetaData();
			try (ResultSet columns = metaData instanceof UcanaccessDatabaseMetadata
					? ((UcanaccessDatabaseMetadata) metaData).getColumns(null, schema, tableName, null, true)
					: metaData.getColumns(null, schema, tableName, null)) {

				while (columns.next()) {
					final OMDatabaseColumn column = OM8.newAME(OMDatabaseColumn.class, table);
					final String externalColumnName = columns.getString(columnNameLabel);
					final String columnInternalName = table.getFreeElementName(DatabaseUtils.getValidColumnName(externalColumnName));
					
					settings.setColumnExternalIdentifier(column, externalColumnName);
					column.setName(columnInternalName);
					column.setParent(table);
					String sqlTypeStr = DatabaseUtils.createSQLType(
							columns.getInt(dataTypeLabel),
							columns.getInt(columnSizeLabel),
							0);
					// null means type unsupported
					if (sqlTypeStr == null) {
						continue;
					}
					column.setType(new DatabaseColumnTypeSQL(sqlTypeStr));
					table.getColumns().add(column);
				}
			} 
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	@Override
	public void fillTables(ProgressConsumer progressConsumer, DatabaseImportSettings settings) {
		
		List<String> externalTableNames = settings.getTableSettings()
			.values()
			.stream()
			.map(TableImportSettings::getExternalTableName)
			.collect(Collectors.toList());
		
		List<String> localTableNames = settings.getTableSettings()
			.keySet()
			.stream()
			.map(OMAbstractModelElement::getName)
			.collect(Collectors.toList());
		
			try (Connection externalDbConn = descriptor.createConnection()) {
				UtilitiesDatabaseBasic.copyDatabaseTables(progressConsumer, externalDbConn, databaseManager.getConnection(model), externalTableNames,
						localTableNames, true, true);
			} catch (Throwable ex) {
				throw sneakyThrow(ex);
			}
		}

	@Override
	public boolean isPasswordMissed() {
		return passwordMissing;
	}

	@Override
	public boolean isInvalidPasswordProvided() {
		return invalidPasswordProvided;
	}

	// rethrows any exception, including checked ones, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
