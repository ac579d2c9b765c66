/*
 * Imports tables from a JDBC source into the model's database in three steps. getSettings reads
 * the source's table list and each table's column metadata into temporary model tables. Each table
 * gets a unique, valid internal name and a record of whether an existing target table of that name
 * would be overwritten or kept. createImportCommand turns the settings into one transactional
 * command that first deletes the overwritten tables and then creates every imported table.
 * fillTables copies the rows into the model's HSQLDB database; it reads table names as they stand,
 * so final names reach the copy only after createImportCommand has renamed the tables.
 */
package com.miremex.database;

import com.miremex.database.util.DatabaseUtils;
import com.miremex.engine.database.DatabaseDescriptor;
import com.miremex.engine.database.DatabaseDescriptorFactory;
import com.miremex.engine.database.UtilitiesDatabase;
import com.miremex.engine.presentation.ProgressConsumer;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.database.AbstractDatabaseCommand;
import com.miremex.objectmodel.commands.database.CreateTableCommand;
import com.miremex.objectmodel.commands.database.DatabaseTransactionalCompoundCommand;
import com.miremex.objectmodel.commands.database.DeleteManyDatabaseElementCommand;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeSQL;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.hek;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import net.ucanaccess.jdbc.UcanaccessSQLException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;

public class JdbcDatabaseImporter implements DatabaseImporter {

	/**
	 * Progress message shown while tables are read; ExcelDatabaseImporter uses it too.
	 */
	protected final static String FETCHING_TABLES = "Fetching tables...";

	// constants for Jdbc database info extraction
	private static final String TABLE_TYPE = "TABLE";
	/**
	 * Labels in the result sets returned by DatabaseMetaData.getTables and getColumns, read by
	 * name.
	 */
	private static final String SCHEMA_COLUMN = "TABLE_SCHEM";
	private static final String SIZE_COLUMN = "COLUMN_SIZE";
	private static final String DECIMAL_DIGITS_COLUMN = "DECIMAL_DIGITS";
	private static final String TABLE_NAME_COLUMN = "TABLE_NAME";
	private static final String COLUMN_NAME_COLUMN = "COLUMN_NAME";
	private static final String DATA_TYPE_COLUMN = "DATA_TYPE";
	
	/**
	 * These repeat the text of the constants above.
	 */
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
	/**
	 * A UCanAccess error message containing either text is treated as a password failure in
	 * getSettings.
	 */
	private static final String invalidAuthorizationMessage = "invalid authorization";
	
	protected final OMModel model;
	protected final OMMireMexDatabase database;
	protected final DatabaseDescriptor descriptor;
	/**
	 * Null when built through the public constructor.
	 */
	private final String schemaName;
	protected final IDatabaseManager databaseManager;
	

	/**
	 * Password flags reported through isPasswordMissed and isInvalidPasswordProvided; both are
	 * cleared after a successful table scan.
	 */
	private boolean passwordMissing = false;
	private boolean invalidPasswordProvided = false;

	/**
	 * Both constructors make targetDatabase the same object as database, and sourceDatabase the
	 * same as descriptor.
	 */
	protected final MireMexDatabase targetDatabase;
	protected final DatabaseDescriptor sourceDatabase;

	/**
	 * Derives the model from the target database; the schema name and database manager stay null.
	 */
	public JdbcDatabaseImporter(DatabaseDescriptor sourceDatabase, MireMexDatabase targetDatabase) {
		super();
		this.sourceDatabase = sourceDatabase;
		this.targetDatabase = targetDatabase;
		this.descriptor = sourceDatabase;
		this.schemaName = null;
		this.model = targetDatabase.getModel();
		this.database = targetDatabase;
		this.databaseManager = null;
	}

	/**
	 * Takes the target from model.getDatabase(), so the cast to MireMexDatabase throws
	 * ClassCastException when the model's database is of another type.
	 */
	JdbcDatabaseImporter(DatabaseDescriptor descriptor, String schemaName, OMModel model, IDatabaseManager databaseManager) {
		this.descriptor = descriptor;
		this.schemaName = schemaName;
		this.model = model;
		this.database = model.getDatabase();
		this.targetDatabase = (MireMexDatabase) database;
		this.sourceDatabase = descriptor;
		this.databaseManager = databaseManager;
	}

	/**
	 * Builds one settings entry per source table of type TABLE, across all catalogs and schemas.
	 * On a UCanAccess password error it sets one password flag and returns the settings built so
	 * far. Any other exception propagates unchecked.
	 */
	@Override
	@SneakyThrows
	public DatabaseImportSettings getSettings(ProgressConsumer pc) {
		pc.setMessage(FETCHING_TABLES);
		DatabaseImportSettings settings = new DatabaseImportSettings();
		try (Connection con = sourceDatabase.createConnection()) {

			String escapeString = UtilitiesDatabase.getIdentifierQuoteString(con);

			// Null catalog, schema and name patterns select every table the driver exposes, and
			// the TABLE type limit leaves out views and system tables.
			try (ResultSet metaTables = con.getMetaData().getTables(null, null, null, new String[] { TABLE_TYPE })) {

				List<String> schemas = new ArrayList<>();
				List<String> tableNames = new ArrayList<>();

				while (metaTables.next()) {
					tableNames.add(metaTables.getString(TABLE_NAME_COLUMN));
					schemas.add(metaTables.getString(SCHEMA_COLUMN));
				}

				int count = tableNames.size();

				// If every table shares one schema, or none has a schema, the bare table name
				// serves as the internal name. Otherwise the internal name keeps the schema. For
				// example, schemas PUBLIC and PUBLIC give ORDERS, while schemas A and B give
				// "A"."ORDERS" (with a double-quote quote string) before sanitizing.
				boolean allSchemasEqual = allSchemasEqual(schemas);

				for (int i = 0; i < count; i++) {
					String fullTableName = qualifiedName(escapeString, schemas.get(i), tableNames.get(i));
					String internalName = allSchemasEqual ? tableNames.get(i) : fullTableName;
					String validInternalTableName = DatabaseUtils.getValidInternalTableName(internalName);
					addTableToSettings(con, settings, fullTableName, validInternalTableName);

					// Progress is the share of tables handled; 1 of 4 gives 25.
					pc.setProgress((int) (((i + 1) * 100.0) / tableNames.size()));
				}
			}
			// Reaching here means the connection opened, so earlier password failures no longer
			// apply.
			passwordMissing = false;
			invalidPasswordProvided = false;
		} catch (UcanaccessSQLException ex){
			// Checking whether JdbcDatabaseImporter failed with password needed
			if (ex.getMessage().contains(incorrectPasswordMessage)
				|| ex.getMessage().contains(invalidAuthorizationMessage)) {
				// An empty stored password means none was given; otherwise the given one was
				// rejected.
				if (descriptor.getConnectionPassword().isEmpty()){
					// if no password entered, asking to provide
					passwordMissing = true;
				}
				else {
					// if entered incorrect password
					passwordMissing = false;
					invalidPasswordProvided = true;
				}
			} else {
				// Any other UCanAccess error is rethrown unchecked through @SneakyThrows.
				throw ex;
			}
		}

		return settings;
	}

	/**
	 * True for an empty list, or when all entries equal the first; a null first entry requires
	 * every entry to be null.
	 */
	private boolean allSchemasEqual(List<String> schemas) {
		if (schemas.size() == 0)
			return true;

		String first = schemas.get(0);

		if (first != null)
			return schemas.stream().allMatch(s -> first.equals(s));
		else
			return schemas.stream().allMatch(s -> s == null);
	}

	/**
	 * Example with quote string " and schema dbo: "dbo"."T"; without a schema, only "T".
	 */
	private String qualifiedName(String escapeString, String schema, String fullName) {
		if (schema != null) {
			return escapeString + schema + escapeString + "." + escapeString + fullName + escapeString;
		} else {
			return escapeString + fullName + escapeString;
		}
	}

	/**
	 * Collects the columns of one source table into a new temporary table and registers it with
	 * its import settings, unless no column was found. A table whose name matches an existing
	 * target table is marked as conflicting. The policy is OVERWRITE_TABLE when both tables have
	 * the same column count and the same names in the same order, and KEEP_TABLE otherwise.
	 */
	protected void addTableToSettings(Connection con, DatabaseImportSettings settings, String fullTableName,
			String validInternalTableName) {
		// unique among the tables of this import
		validInternalTableName = ModelUtilities.getUniqueName(validInternalTableName,
				settings.getTableSettings().keySet().stream().map(t -> t.getName()).collect(Collectors.toList()));
		// temporary table to collect the columns in
		DatabaseTable table = hek.l(DatabaseTable.class, targetDatabase);
		TableImportSettings tableSettings = new TableImportSettings();
		// One column is added before collecting, so a count of 1 afterwards means collectColumns
		// added nothing.
		table.getColumns().add(hek.l(table));
		collectColumns(con, table, tableSettings, fullTableName);

		// table should not be empty
		if (table.getColumns().size() == 1) {
			return;
		}

		DatabaseTable conflict = null;
		boolean conflictDetected = false;

		// analyze conflicts with existing tables
		boolean sameColumns = false;
		// The name was made unique only among the imported tables, so it can still equal an
		// existing target table; only the first such match is examined.
		for (DatabaseTable other : targetDatabase.getAllTables()) {
			if (other.getName().equals(validInternalTableName)) {
				conflictDetected = true;
				conflict = other;
				// detect the table conflict policy
				sameColumns = false;

				List<DatabaseColumn> columns = table.getColumns();
				List<DatabaseColumn> columnsOther = other.getColumns();

				int size = columns.size();
				// Example: new columns [x, a, b] against existing [x, a, b] give OVERWRITE_TABLE;
				// [x, a, c], or a different count, give KEEP_TABLE.
				if (size == columnsOther.size()) {
					sameColumns = true;
					for (int i = 0; i < size; i++) {
						sameColumns &= sameColumnName(columns.get(i), columnsOther.get(i));
					}
				}
				break;
			}
		}

		if (conflictDetected) {
			tableSettings.setConflictingTable(conflict);
			if (sameColumns) {
				tableSettings.setConflictPolicy(TableConflictPolicy.OVERWRITE_TABLE);
			} else {
				tableSettings.setConflictPolicy(TableConflictPolicy.KEEP_TABLE);
			}
		}

		tableSettings.setExternalTableName(fullTableName);

		table.setName(validInternalTableName);
		table.setParent(targetDatabase);

		settings.addTable(table, tableSettings);
	}

	/**
	 * Names are compared exactly, so a difference in case counts as a different column.
	 */
	private boolean sameColumnName(DatabaseColumn dc1, DatabaseColumn dc2) {
		return dc1.getName().equals(dc2.getName());
	}

	/**
	 * Strips the driver's quote string from the qualified name and splits it at the dot, so
	 * "dbo"."Orders" becomes schema dbo and table Orders; a name without a dot is looked up with
	 * no schema filter. Each reported column gets a valid name that is free within the table, its
	 * raw name as external identifier, and an SQL type built from DATA_TYPE, COLUMN_SIZE and
	 * DECIMAL_DIGITS.
	 */
	@SneakyThrows
	protected void collectColumns(Connection con, DatabaseTable table, TableImportSettings settings,
			String fullTableName) {

		String[] tokens = fullTableName.replaceAll(UtilitiesDatabase.getIdentifierQuoteString(con), "").split("[.]");

		try (ResultSet rsMetaData = con.getMetaData().getColumns(null, tokens.length > 1 ? tokens[0] : null,
				tokens.length > 1 ? tokens[1] : tokens[0], null)) {

			while (rsMetaData.next()) {

				DatabaseColumn column = hek.l(DatabaseColumn.class, table);
				String rawName = rsMetaData.getString(COLUMN_NAME_COLUMN);
				String validName = table.getFreeElementName(DatabaseUtils.getValidColumnName(rawName));

				settings.setColumnExternalIdentifier(column, rawName);

				column.setName(validName);
				column.setParent(table);

				String type = DatabaseUtils.createSQLType(rsMetaData.getInt(DATA_TYPE_COLUMN),
						rsMetaData.getInt(SIZE_COLUMN), rsMetaData.getInt(DECIMAL_DIGITS_COLUMN));
				column.setType(new DatabaseColumnTypeSQL(type));
				table.getColumns().add(column);
			}
		}

	}

	/**
	 * Applies any final names directly to the table objects, outside the command. It then
	 * assembles one transactional command: a single delete of every existing table whose settings
	 * chose OVERWRITE_TABLE, followed by one create command per imported table, whatever its
	 * policy. The delete comes first, so a replaced table is gone before its same-named successor
	 * is created.
	 */
	@Override
	public ICommand createImportCommand(DatabaseImportSettings settings) {

		DatabaseTransactionalCompoundCommand importCommand = new DatabaseTransactionalCompoundCommand(
				"Importing command", targetDatabase.getModel());

		// overwrite table names
		List<AbstractDatabaseCommand> insertCommands = new ArrayList<>();
		for (DatabaseTable table : settings.getTableSettings().keySet()) {
			TableImportSettings tableSetting = settings.getTableSettings(table);
			if (tableSetting.getFinalName() != null) {
				table.setName(tableSetting.getFinalName());
			}
		}

		List<DatabaseTable> conflictingTables = settings.getTableSettings().values().stream()
				.filter(s -> s.getConflictingTable() != null
						&& s.getConflictPolicy() == TableConflictPolicy.OVERWRITE_TABLE)
				.map(s -> s.getConflictingTable()).collect(Collectors.toList());

		if (!conflictingTables.isEmpty()) {
			importCommand.addCommand(new DeleteManyDatabaseElementCommand(conflictingTables));
		}

		for (int i = 0, insertCount = insertCommands.size(); i < insertCount; i++) {
			insertCommands.get(i).setUpdating(false);
			importCommand.addCommand(insertCommands.get(i));
		}

		List<AbstractDatabaseCommand> createTableCommands = new ArrayList<>();
		for (DatabaseTable table : settings.getTableSettings().keySet()) {
			createTableCommands.add(new CreateTableCommand(targetDatabase, table));
		}

		for (int i = 0, createCount = createTableCommands.size(); i < createCount; i++) {
			createTableCommands.get(i).setUpdating(false);
			importCommand.addCommand(createTableCommands.get(i));
		}

		return importCommand;
	}

	/**
	 * Opens the source connection and a connection to the model's HSQLDB database, built from the
	 * model's Java package name and folder with user sa and an empty password. It then copies
	 * every table held in the settings. External and internal names are paired by position, which
	 * relies on the map's values and keySet iterating in the same order.
	 */
	@Override
	@SneakyThrows
	public void fillTables(ProgressConsumer pc, DatabaseImportSettings settings) {
		List<String> sourceNames = settings.getTableSettings().values().stream()
				.map(s -> s.getExternalTableName())
				.collect(Collectors.toList());
		List<String> internalNames = settings.getTableSettings().keySet().stream().map(s -> s.getName())
				.collect(Collectors.toList());
		
		Model model = targetDatabase.getModel();
		DatabaseDescriptor destinationDatabase = DatabaseDescriptorFactory.createCustomDescriptor("org.hsqldb.jdbc.JDBCDriver", 
				MireMexDatabaseServer.getConnectionURL(model.getJavaPackageName(), model.getModelFolder()),"sa", "");
		
		try (Connection con = sourceDatabase.createConnection();
				Connection con2 = destinationDatabase.createConnection()) {
			
			settings.getTableSettings();
			
			
			// Both connections close when the copy returns or fails.
			UtilitiesDatabase.copyDatabaseTables(pc, con, con2, sourceNames, internalNames, true, true);
		}
			
	}

	/**
	 * Returns the canonical path of the bundle's "classes" folder, or of the given
	 * path inside the bundle if that folder does not exist.
	 **/
	@SneakyThrows
	private static String getBundleClassPath(String pluginId, String path) {
		File pluginFile;
		pluginFile = FileLocator.getBundleFile(Platform.getBundle(pluginId));
		File pluginClassesFolder = new File(pluginFile, "classes");
		if (pluginClassesFolder.exists()) {
			// Backslashes become forward slashes, so the path uses / on every platform.
			return pluginClassesFolder.getCanonicalPath().replace('\\', '/');
		} else {
			pluginClassesFolder = new File(pluginFile, path);
			return pluginClassesFolder.getCanonicalPath().replace('\\', '/');
		}
	}

	
	/**
	 * Applies the same rule as allSchemasEqual.
	 */
	private boolean hasUniformSchema(List<String> schemaNames) {
		if (schemaNames.size() == 0)
			return true;
		
		String first = schemaNames.get(0);
		return first != null ? schemaNames.stream().allMatch(s -> first.equals(s)) : schemaNames.stream().allMatch(s -> s == null);
	}

	/**
	 * Produces the same output as qualifiedName.
	 */
	private String buildQualifiedName(String quote, String schemaName, String tableName) {
		return schemaName != null ? quote + schemaName + quote + "." + quote + tableName + quote
				: quote + tableName + quote;
		
	}

	/**
	 * Compares only the names, exactly.
	 */
	private boolean columnsMatch(OMDatabaseColumn cleanColumn, OMDatabaseColumn dbColumn) {
		return cleanColumn.getName().equals(dbColumn.getName());
	}

	@Override
	public boolean isPasswordMissed() {
		// Changes only inside getSettings.
		return passwordMissing;
	}

	@Override
	public boolean isInvalidPasswordProvided() {
		return invalidPasswordProvided;
	}

	// rethrows any exception, including checked ones, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to T lets a checked throwable escape without a throws clause.
		throw (T) thrown;
	}
}
