/*
 * Exercises imports into a model's database from a separate HSQLDB database over JDBC, from Excel
 * workbooks and from Access files, and the export of model tables to another JDBC connection. Each
 * import test builds its source in the temporary folder and asks DatabaseImporterFactory for an
 * importer. It then reads the proposed tables and settings from getSettings, adjusts them where
 * needed and runs importAll. importAll executes the import command before fillTables copies rows.
 * Results are checked through element names and through SQL on the model's connection, with each
 * row rendered as its values joined by blanks.
 */
package com.miremex.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.crypt.EncryptionMode;
import org.apache.poi.poifs.crypt.Encryptor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.Table;
import com.healthmarketscience.jackcess.TableBuilder;
import com.miremex.database.util.DatabaseUtils;
import com.miremex.engine.database.DatabaseType;
import com.miremex.engine.presentation.ProgressConsumer;
import com.miremex.objectmodel.commands.database.CreateTableCommand;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeSQL;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.graphical.connectivity.Database;
import com.miremex.ui.hek;

class ImportExportTest {
	/**
	 * Ignores every message and percentage; it is passed wherever an importer or exporter asks for
	 * progress reporting.
	 */
	private static final ProgressConsumer PC = new ProgressConsumer() {
		@Override
		public void setMessage(String message) {
		}

		@Override
		public void setProgress(int percent) {
		}
	};

	@TempDir
	Path folder;

	@Test
	void jdbcImportCopiesRowsOverwritesMatchingTableAndKeepsOther() throws Exception {
		// The source database lives in its own src subfolder, apart from the model database in the
		// same temporary folder.
		String url = "jdbc:hsqldb:file:" + folder.resolve("src/db") + ";shutdown=true";
		// The quoted column name contains a blank, and the second customer's city is NULL; both
		// cases are checked after the import.
		sql(url, "CREATE TABLE customers (id INT, \"first name\" VARCHAR(20), city VARCHAR(30))",
				"CREATE TABLE orders (id INT, customer INT, amount DECIMAL(8,2))",
				"INSERT INTO customers VALUES (1, 'Ann', 'Oslo'), (2, 'Bob', NULL)", "INSERT INTO orders VALUES (10, 1, 12.75)");
		Model model = TestHost.model(folder);
		MireMexDatabase db = model.getDatabase();
		// Model tables named like the source tables create the conflicts checked below. The row
		// with id 9 inserted into customers must be gone after the overwrite.
		DatabaseTable oldCustomers = table(db, "customers", "id", "first_name", "city");
		DatabaseTable oldOrders = table(db, "orders", "id");
		TestHost.manager().getConnection(model).createStatement().execute("INSERT INTO customers (id) VALUES (9)");

		DatabaseImporter importer = DatabaseImporterFactory.createImporter(jdbc(url), db);
		DatabaseImportSettings settings = importer.getSettings(PC);
		// The assertions rely on the key set iterating in source table order.
		List<DatabaseTable> tables = new ArrayList<>(settings.getTableSettings().keySet());
		assertEquals(List.of("customers", "orders"), names(tables));
		// Each proposed table gets al_id in front of the source columns, and the blank in "first
		// name" becomes an underscore.
		assertEquals(List.of("al_id", "id", "first_name", "city"), names(tables.get(0).getColumns()));
		TableImportSettings customers = settings.getTableSettings(tables.get(0));
		// The external table name is schema-qualified and quoted in HSQLDB's uppercase form. The
		// column keeps its original spelling as its external identifier, and its type keeps the
		// source length.
		assertEquals("\"PUBLIC\".\"CUSTOMERS\"", customers.getExternalTableName());
		assertEquals("first name", customers.getColumnExternalIdentifier(tables.get(0).getColumns().get(2)));
		assertEquals("VARCHAR(20)", tables.get(0).getColumns().get(2).getType().getSQLType());
		// customers, whose model counterpart has the same column names, is proposed for
		// OVERWRITE_TABLE. orders, whose counterpart has only id, is proposed for KEEP_TABLE.
		assertEquals(TableConflictPolicy.OVERWRITE_TABLE, customers.getConflictPolicy());
		assertSame(oldCustomers, customers.getConflictingTable());
		TableImportSettings orders = settings.getTableSettings(tables.get(1));
		assertEquals(TableConflictPolicy.KEEP_TABLE, orders.getConflictPolicy());
		// A kept table needs a new name for the incoming one; the free name here is orders1, as
		// the table list below confirms.
		orders.setFinalName(db.getFreeElementName("orders"));

		importAll(importer, settings);
		// The kept orders stays first as the same object, the overwritten customers follows, and
		// orders1 is appended.
		assertEquals(List.of("orders", "customers", "orders1"), names(db.getTables()));
		assertSame(oldOrders, db.getTables().get(0));
		assertEquals(List.of("1 Ann Oslo", "2 Bob null"), rows(model, "SELECT id, first_name, city FROM customers ORDER BY id"));
		assertEquals(List.of("10 1 12.75"), rows(model, "SELECT id, customer, amount FROM orders1"));
		// The kept orders table receives none of the source rows.
		assertEquals(List.of(), rows(model, "SELECT id FROM orders"));
		// With size and scale both 0, the type name comes back bare, with no parentheses.
		assertEquals("NUMERIC", DatabaseUtils.createSQLType(Types.NUMERIC, 0, 0)); // size unknown
	}

	@Test
	void jdbcTablesOfSeveralSchemasGetQualifiedNames() throws Exception {
		String url = "jdbc:hsqldb:file:" + folder.resolve("src/db") + ";shutdown=true";
		// Tables in two schemas take the lowercase schema name plus an underscore as a prefix,
		// giving other_t and public_prices.
		sql(url, "CREATE SCHEMA other", "CREATE TABLE other.t (x INT)", "CREATE TABLE prices (id INT, price DOUBLE)");
		DatabaseImporter importer = DatabaseImporterFactory.createImporter(jdbc(url), TestHost.model(folder).getDatabase());
		List<DatabaseTable> tables = new ArrayList<>(importer.getSettings(PC).getTableSettings().keySet());
		assertEquals(List.of("other_t", "public_prices"), names(tables));
		assertEquals(List.of("al_id", "id", "price"), names(tables.get(1).getColumns()));
	}

	@Test
	void excelImportInfersColumnTypesAndCopiesRows() throws Exception {
		Path file = xlsx(folder.resolve("parts.xlsx"), null, wb -> {
			Sheet s = wb.createSheet("Parts List");
			// The header row supplies the column names and the two data rows supply the types. Qty
			// holds 5 and 7, giving INTEGER; Price holds 0.5 and 1, giving DOUBLE. Code mixes 12
			// with text, giving LONGVARCHAR. Note, empty in the first row, ends up LONGVARCHAR
			// too.
			row(s, 0, "Name", "Qty", "Price", "In stock", "Added", "Code", "Note");
			row(s, 1, "bolt", 5, 0.5, true, LocalDate.of(2024, 1, 2), 12, null);
			row(s, 2, "nut", 7, 1, false, LocalDate.of(2024, 3, 4), "A7", "spare");
		});
		Model model = TestHost.model(folder);
		DatabaseImporter importer = DatabaseImporterFactory.createImporter(source(DatabaseType.EXCEL, file, null), model.getDatabase());
		assertTrue(importer instanceof ExcelDatabaseImporter);
		DatabaseImportSettings settings = importer.getSettings(PC);
		DatabaseTable parts = settings.getTableSettings().keySet().iterator().next();
		// The sheet name is lowercased and its blank turned into an underscore.
		assertEquals("parts_list", parts.getName());
		assertEquals(List.of("al_id", "name", "qty", "price", "in_stock", "added", "code", "note"), names(parts.getColumns()));
		assertEquals(List.of("INTEGER", "LONGVARCHAR", "INTEGER", "DOUBLE", "BOOLEAN", "TIMESTAMP", "LONGVARCHAR", "LONGVARCHAR"),
				parts.getColumns().stream().map(c -> c.getType().getSQLType()).toList());

		importAll(importer, settings);
		assertEquals(List.of("parts_list"), names(model.getDatabase().getTables()));
		// Every number was written as a double, yet qty reads back as 5 and the DOUBLE price as
		// 1.0 for 1. The date comes back as a timestamp at 00:00, and 12 in the text column comes
		// back as 12 without a decimal part.
		assertEquals(List.of("bolt 5 0.5 true 2024-01-02 00:00:00.0 12 null", "nut 7 1.0 false 2024-03-04 00:00:00.0 A7 spare"),
				rows(model, "SELECT name, qty, price, in_stock, added, code, note FROM parts_list ORDER BY al_id"));
	}

	@Test
	void accessImportCopiesRows() throws Exception {
		Path file = folder.resolve("shop.accdb");
		// Builds an Access file through Jackcess, with blanks in both the table and column names
		// to exercise the same renaming as the Excel import.
		try (com.healthmarketscience.jackcess.Database access = DatabaseBuilder.create(com.healthmarketscience.jackcess.Database.FileFormat.V2010,
				file.toFile())) {
			Table t = new TableBuilder("Stock Items").addColumn(new ColumnBuilder("Item Name", DataType.TEXT))
					.addColumn(new ColumnBuilder("Qty", DataType.LONG)).toTable(access);
			t.addRow("bolt", 5);
			t.addRow("nut", 7);
		}
		Model model = TestHost.model(folder);
		DatabaseImporter importer = DatabaseImporterFactory.createImporter(source(DatabaseType.MS_ACCESS, file, null), model.getDatabase());
		DatabaseImportSettings settings = importer.getSettings(PC);
		DatabaseTable stock = settings.getTableSettings().keySet().iterator().next();
		assertEquals("stock_items", stock.getName());
		assertEquals(List.of("al_id", "item_name", "qty"), names(stock.getColumns()));

		importAll(importer, settings);
		assertEquals(List.of("stock_items"), names(model.getDatabase().getTables()));
		assertEquals(List.of("bolt 5", "nut 7"), rows(model, "SELECT item_name, qty FROM stock_items ORDER BY qty"));

		// A text file with the Access extension must make getSettings throw SQLException, not
		// return empty settings.
		Path broken = Files.writeString(folder.resolve("broken.accdb"), "not an Access file");
		DatabaseImporter failing = DatabaseImporterFactory.createImporter(source(DatabaseType.MS_ACCESS, broken, null), model.getDatabase());
		assertThrows(SQLException.class, () -> failing.getSettings(PC));
	}

	@Test
	void encryptedWorkbookAsksForThePasswordAndOpensWithTheRightOne() throws Exception {
		// A non-null password makes xlsx write an encrypted container instead of a plain workbook.
		Path file = xlsx(folder.resolve("secret.xlsx"), "s3cret", wb -> row(wb.createSheet("Data"), 0, "x"));
		MireMexDatabase db = TestHost.model(folder).getDatabase();
		DatabaseImporter noPassword = DatabaseImporterFactory.createImporter(source(DatabaseType.EXCEL, file, null), db);
		// Without a password no tables are proposed, and the password is flagged as missing, not
		// as invalid.
		assertTrue(noPassword.getSettings(PC).getTableSettings().isEmpty());
		assertTrue(noPassword.isPasswordMissed());
		assertFalse(noPassword.isInvalidPasswordProvided());

		// A wrong password gives the opposite flags; only the right one yields the single sheet,
		// named in lowercase.
		DatabaseImporter wrong = DatabaseImporterFactory.createImporter(source(DatabaseType.EXCEL, file, "wrong"), db);
		assertTrue(wrong.getSettings(PC).getTableSettings().isEmpty());
		assertFalse(wrong.isPasswordMissed());
		assertTrue(wrong.isInvalidPasswordProvided());

		DatabaseImporter right = DatabaseImporterFactory.createImporter(source(DatabaseType.EXCEL, file, "s3cret"), db);
		assertEquals(List.of("data"), names(right.getSettings(PC).getTableSettings().keySet()));
		assertFalse(right.isPasswordMissed() || right.isInvalidPasswordProvided());
	}

	@Test
	void sheetsWithoutColumnsAreSkippedAndTableAndColumnNamesMadeValidAndUnique() throws Exception {
		Path file = xlsx(folder.resolve("names.xlsx"), null, wb -> {
			wb.createSheet("Empty");
			// The sheet without a header row is skipped. A name starting with a digit gets a
			// table_ prefix. Data-1 and "data 1" both map to data_1, so the second becomes
			// data_11. Among columns the accent is dropped, "a b" collides with a_b and becomes
			// a_b1, and the SQL reserved word order gets a trailing underscore.
			row(wb.createSheet("2024 Data"), 0, "Année", "a b", "a_b", "order");
			row(wb.createSheet("Data-1"), 0, "x");
			row(wb.createSheet("data 1"), 0, "y");
		});
		Model model = TestHost.model(folder);
		DatabaseImporter importer = DatabaseImporterFactory.createImporter(source(DatabaseType.EXCEL, file, null), model.getDatabase());
		DatabaseImportSettings settings = importer.getSettings(PC);
		List<DatabaseTable> tables = new ArrayList<>(settings.getTableSettings().keySet());
		assertEquals(List.of("table_2024_data", "data_1", "data_11"), names(tables));
		assertEquals(List.of("al_id", "annee", "a_b", "a_b1", "order_"), names(tables.get(0).getColumns()));
		importAll(importer, settings);
		// The import keeps the proposed names unchanged.
		assertEquals(List.of("table_2024_data", "data_1", "data_11"), names(model.getDatabase().getTables()));
	}

	@Test
	void exportCreatesVarcharTablesWithoutTheInternalKeyAndCopiesRows() throws Exception {
		Model model = TestHost.model(folder);
		DatabaseTable items = table(model.getDatabase(), "items", "name", "qty");
		TestHost.manager().getConnection(model).createStatement().execute("INSERT INTO items (name, qty) VALUES ('bolt', 5), ('nut', 7)");
		// The export statement quotes every name, makes each column a plain VARCHAR whatever its
		// model type, and leaves out al_id.
		assertEquals("CREATE TABLE \"items\"(\"name\" VARCHAR, \"qty\" VARCHAR);", JdbcDatabaseExporter.getSqlForTableCreation(items));
		// An in-memory target keeps the exported tables out of the temporary folder.
		try (Connection to = DriverManager.getConnection("jdbc:hsqldb:mem:t3export;shutdown=true", "SA", "")) {
			JdbcDatabaseExporter.exportTables(PC, TestHost.manager().getConnection(model), to, List.of(items));
			// The quoted names stay lowercase in the target, so the metadata lookup uses items in
			// lowercase.
			assertEquals(List.of("name VARCHAR", "qty VARCHAR"), rows(to.getMetaData().getColumns(null, null, "items", null), "COLUMN_NAME", "TYPE_NAME"));
			// ORDER BY 2 sorts on the VARCHAR qty; 5 and 7 are single digits, so text order equals
			// numeric order.
			assertEquals(List.of("bolt 5", "nut 7"), rows(to.createStatement().executeQuery("SELECT * FROM \"items\" ORDER BY 2"), "name", "qty"));
		}
	}

	private static void importAll(DatabaseImporter importer, DatabaseImportSettings settings) throws Exception {
		// The import command runs first and fillTables second, so the rows are copied after the
		// command has executed.
		importer.createImportCommand(settings).execute();
		importer.fillTables(PC, settings);
	}

	/**
	 * A null path stays null instead of becoming the string "null"; a null password means no
	 * password.
	 */
	private static Database source(DatabaseType type, Path file, String password) {
		Database source = new Database();
		source.setType(type);
		source.setFileName(file == null ? null : file.toString());
		source.setPassword(password);
		return source;
	}

	private static Database jdbc(String url) {
		// A CUSTOM source is reached through its JDBC driver class, URL and user SA, with no
		// password set.
		Database source = source(DatabaseType.CUSTOM, null, null);
		source.setDriver("org.hsqldb.jdbc.JDBCDriver");
		source.setURL(url);
		source.setUser("SA");
		return source;
	}

	// a model table made as the IDE makes it: al_id plus INTEGER/LONGVARCHAR columns, created through the command
	private static DatabaseTable table(MireMexDatabase db, String name, String... columns) throws Exception {
		// Only the names id and qty give INTEGER. All columns are added to the element before
		// CreateTableCommand runs, so the SQL table gets every one of them.
		DatabaseTable table = hek.l(DatabaseTable.class, db);
		table.setName(name);
		table.getColumns().add(hek.l(table));
		for (String c : columns) {
			DatabaseColumn column = hek.l(DatabaseColumn.class, table);
			column.setName(c);
			column.setType(new DatabaseColumnTypeSQL(c.equals("id") || c.equals("qty") ? "INTEGER" : "LONGVARCHAR"));
			table.getColumns().add(column);
		}
		new CreateTableCommand(db, table).execute();
		return table;
	}

	private static Path xlsx(Path file, String password, Consumer<XSSFWorkbook> fill) throws Exception {
		try (XSSFWorkbook wb = new XSSFWorkbook()) {
			fill.accept(wb);
			// Without a password the workbook is written straight to the file.
			if (password == null) {
				try (OutputStream out = Files.newOutputStream(file)) {
					wb.write(out);
				}
				return file;
			}
			try (POIFSFileSystem fs = new POIFSFileSystem()) {
				// With a password the workbook goes through an agile-mode encryptor into a POIFS
				// container, and the container is then saved as the file.
				Encryptor encryptor = new EncryptionInfo(EncryptionMode.agile).getEncryptor();
				// The password must be set before getDataStream is asked for the stream.
				encryptor.confirmPassword(password);
				// The encrypted stream is closed before writeFilesystem, so the container holds
				// the complete encrypted workbook when it is saved.
				try (OutputStream out = encryptor.getDataStream(fs)) {
					wb.write(out);
				}
				try (OutputStream out = Files.newOutputStream(file)) {
					fs.writeFilesystem(out);
				}
			}
		}
		return file;
	}

	/**
	 * Creates one cell per value at its column index. A null value, or one of any other type,
	 * leaves that cell uncreated, and every Number is stored as a double.
	 */
	private static void row(Sheet sheet, int index, Object... values) {
		Row row = sheet.createRow(index);
		for (int i = 0; i < values.length; i++) {
			Object v = values[i];
			if (v instanceof String s) {
				row.createCell(i).setCellValue(s);
			} else if (v instanceof Number n) {
				row.createCell(i).setCellValue(n.doubleValue());
			} else if (v instanceof Boolean b) {
				row.createCell(i).setCellValue(b);
			} else if (v instanceof LocalDate d) {
				// Each date cell gets a new style with this data format; the import test above
				// expects such cells to come back as TIMESTAMP.
				var cell = row.createCell(i);
				cell.setCellValue(d);
				var style = sheet.getWorkbook().createCellStyle();
				style.setDataFormat((short) 14);
				cell.setCellStyle(style);
			}
		}
	}

	private static void sql(String url, String... statements) throws Exception {
		// Runs the statements in order as SA with an empty password, over a connection of its own
		// that is closed at the end.
		try (Connection c = DriverManager.getConnection(url, "SA", ""); Statement st = c.createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}

	private static List<String> rows(Model model, String query) throws Exception {
		try (Statement st = TestHost.manager().getConnection(model).createStatement()) {
			ResultSet rs = st.executeQuery(query);
			// Column labels are used so that getObject looks up each value by the name the query
			// gives it.
			String[] columns = new String[rs.getMetaData().getColumnCount()];
			for (int i = 0; i < columns.length; i++) {
				columns[i] = rs.getMetaData().getColumnLabel(i + 1);
			}
			return rows(rs, columns);
		}
	}

	// each row as the values of the given columns joined by a blank
	private static List<String> rows(ResultSet rs, String... columns) throws Exception {
		// String.valueOf renders a SQL NULL as the text null, which the expected rows rely on.
		List<String> rows = new ArrayList<>();
		while (rs.next()) {
			List<String> values = new ArrayList<>();
			for (String column : columns) {
				values.add(String.valueOf(rs.getObject(column)));
			}
			rows.add(String.join(" ", values));
		}
		return rows;
	}

	/**
	 * Collects the element names in iteration order.
	 */
	private static List<String> names(Collection<? extends OMAbstractModelElement> elements) {
		return elements.stream().map(e -> e.getName()).toList();
	}
}
