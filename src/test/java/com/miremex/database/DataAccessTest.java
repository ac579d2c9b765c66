/*
 * Runs the data accessor against a fresh model database in a temporary folder for each test. setUp
 * executes raw SQL, reloads the model elements from the database and returns the first table
 * created. The tests then edit rows, load model values from queries, test queries or filter rows,
 * and check the outcome by reading the table back with plain SQL. The model's database is shut
 * down after every test, and the helpers build row records, table and column references, and query
 * conditions.
 */
package com.miremex.database;

import static com.miremex.database.util.DatabaseJDBCType.DOUBLE;
import static com.miremex.database.util.DatabaseJDBCType.INTEGER;
import static com.miremex.database.util.DatabaseJDBCType.VARCHAR;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.javatuples.Pair;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miremex.database.editor.FilterData;
import com.miremex.database.editor.IRowRecord;
import com.miremex.database.editor.SQLTableStructure;
import com.miremex.database.editor.SelectQueryProperties;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.RangeValue;
import com.miremex.objectmodel.elements.TableFunctionValue;
import com.miremex.objectmodel.elements.database.AbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionOptionsQuery;
import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionRangesQuery;
import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionSampleQuery;
import com.miremex.objectmodel.elements.database.DatabaseQueryConditionOperator;
import com.miremex.objectmodel.elements.database.DatabaseTableFunctionQuery;
import com.miremex.objectmodel.elements.database.DatabaseTableQuery;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCondition;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.graphical.CustomDistributionOptionValue;
import com.miremex.objectmodel.elements.graphical.schedule.DatabaseScheduleIntervalQuery;
import com.miremex.objectmodel.elements.graphical.schedule.Interval;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationModeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationTypeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.Schedule;
import com.miremex.objectmodel.elements.graphical.schedule.ValueTypeEnum;
import com.miremex.objectmodel.elements.options.Option;
import com.miremex.objectmodel.elements.options.OptionsList;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.util.Severity;
import com.miremex.util.Status;

class DataAccessTest {
	@TempDir
	Path folder;
	/**
	 * manager and data are shared by all tests; model is replaced by setUp in each test.
	 */
	final DatabaseManager manager = TestHost.manager();
	final DatabaseDataAccessor data = manager.getDataAccessor();
	Model model;

	@AfterEach
	void shutDown() throws SQLException {
		manager.shutdownDatabase(model);
	}

	@Test
	void editingTheRowsOfATable() throws Exception {
		// The al_id INT IDENTITY column is what makes the table editable: readStructure reports it
		// as auto-increment at index 0.
		OMDatabaseTable items = setUp("CREATE TABLE items (al_id INT IDENTITY, name VARCHAR(20), qty INT, price DOUBLE)");
		SelectQueryProperties all = SelectQueryProperties.allFrom("items");
		SQLTableStructure s = data.readStructure(items, all);
		assertEquals(List.of("al_id", "name", "qty", "price"), s.getColumnNames());
		assertEquals(List.of(INTEGER, VARCHAR, INTEGER, DOUBLE), s.getColumnTypes());
		assertEquals(Optional.of(0), s.getAlIdColumnIndex());
		assertTrue(s.isEditable());
		// readLastRow signals an empty table with an SQLException rather than returning null.
		assertEquals("Empty table", assertThrows(SQLException.class, () -> data.readLastRow(items, s)).getMessage());

		// Full rows include al_id, so bolt and nut get ids 1 and 2.
		data.insertFullRows(items, List.of(row(1, "bolt", 10, 0.5), row(2, "nut", 20, 0.25)).iterator(), s);
		// The values map to column indices 1 and 2 (name, qty). The string "5" is converted to
		// INTEGER and price stays NULL, which gives "3 washer 5 null".
		data.insertPartialRow(items, new Object[] { "washer", "5" }, List.of(1, 2), s);
		// Each row is a list of (column index, value) pairs. The expected rows contain only screw
		// and pin, so the header list at index 0 is skipped. qty 7.0 is stored as 7, "1.5" is
		// parsed into price, and pin's missing cells become NULL.
		data.insertExcelData(items, List.of(List.of(Pair.with(0, "name"), Pair.with(1, "qty")),
				List.of(Pair.with(0, "screw"), Pair.with(1, 7.0), Pair.with(2, "1.5")), List.of(Pair.with(0, "pin"))), 1,
				new String[] { "name", "qty", "price" });
		// The expected rows show that bolt, the row with al_id 1, gets qty 11.
		data.updateCell(items, 2, 11, 1, s);
		// The update rewrites row 2, and the row with a null al_id is inserted and receives id 6.
		data.updateAndInsert(items, List.of(row(2, "nut", 21, 0.3)).iterator(), List.of(row(null, "rivet", 2, 0.1)).iterator(),
				List.of(1, 2, 3), s);
		assertEquals("1 bolt 11 0.5|2 nut 21 0.3|3 washer 5 null|4 screw 7 1.5|5 pin null null|6 rivet 2 0.1", rows("items"));

		// Rows are deleted by their al_id values: washer (3) and pin (5).
		assertEquals(Status.OK, data.deleteRowsFromTable(items, 3, 5));
		// The expected rows show that rivet (al_id 6) is removed and bolt's qty becomes 12.
		data.deleteAndUpdate(items, 1, List.of(row(1, "bolt", 12, 0.5)).iterator(), List.of(2), s);
		assertEquals("1 bolt 12 0.5|2 nut 21 0.3|4 screw 7 1.5", rows("items"));
		assertArrayEquals(new Object[] { 4, "screw", 7, 1.5 }, data.readLastRow(items, s));
		assertEquals(3, data.getRowCount(items, all));
		List<String> page = new ArrayList<>();
		// Offset 1 skips bolt, and the limit of 5 exceeds the rows left, so 2 rows are visited.
		// The index passed to the callback starts at the offset (1, 2), not at 0.
		assertEquals(2, data.forEachRow(items, all, 1, 5, (rs, i) -> page.add(i + ":" + get(rs, 2))));
		assertEquals(List.of("1:nut", "2:screw"), page);

		// Re-reading the database into the model gives the column elements whose stored values are
		// then listed; the second call limits the result to 1 value.
		manager.initializeDatabaseIfExists(model);
		AbstractDatabaseColumn<?> name = model.getDatabase().getTables().get(0).getColumns().get(1);
		assertEquals(List.of("bolt", "nut", "screw"), manager.getValues(name));
		assertEquals(1, manager.getValues(name, 1).size());
	}

	@Test
	void loadingModelDataFromTables() {
		setUp("CREATE TABLE fn (kind VARCHAR(5), x DOUBLE, y DOUBLE)",
				"INSERT INTO fn VALUES ('a', 1, 10), ('b', 2, 20), ('a', 3, 30)",
				"CREATE TABLE dist (opt VARCHAR(10), lo DOUBLE, hi DOUBLE, w DOUBLE)",
				"INSERT INTO dist VALUES ('red', 0, 1, 0.5), ('blue', 1, 3, 1.5)");
		DatabaseTableQuery fn = child(new DatabaseTableFunctionQuery(tableReference("fn"), column("fn", "x"), column("fn", "y")), model);
		// The code "a" is a string literal, so only kind 'a' rows match: (1, 10) and (3, 30).
		condition(fn, "kind", "\"a\"");
		condition(fn, null, "3"); // no column chosen yet: left out of the query
		assertEquals(List.of(new TableFunctionValue(1, 10), new TableFunctionValue(3, 30)), data.loadTableValuesFromDatabase(fn));
		assertEquals(List.of(new RangeValue(0, 1, 0.5), new RangeValue(1, 3, 1.5)), data.loadIntervalsFromDatabase(child(
				new DatabaseCustomDistributionRangesQuery(tableReference("dist"), column("dist", "lo"), column("dist", "hi"), column("dist", "w")), model)));
		assertEquals(List.of(0.5, 1.5),
				data.loadSamplesFromDatabase(child(new DatabaseCustomDistributionSampleQuery(tableReference("dist"), column("dist", "w")), model)));
		OptionsList colors = new OptionsList();
		for (String color : List.of("blue", "red")) {
			Option option = new Option();
			option.setName(color);
			colors.getOptions().add(option);
		}
		// Each row's option name is matched to the option of the same name. The result follows
		// table order (red, then blue), not list order.
		assertEquals(List.of(new CustomDistributionOptionValue(colors.getOptions().get(1), 0.5),
				new CustomDistributionOptionValue(colors.getOptions().get(0), 1.5)),
				data.loadOptionValuesFromDatabase(
						child(new DatabaseCustomDistributionOptionsQuery(tableReference("dist"), column("dist", "opt"), column("dist", "w")), model), colors));
	}

	@Test
	void loadingScheduleIntervals() {
		setUp("CREATE TABLE sch (s INT, e INT, ts TIMESTAMP, v INT, work BOOLEAN)",
				"INSERT INTO sch VALUES (1, 2, '2024-03-01 08:00:00', 5, TRUE), (3, 5, '2024-03-02 09:30:00', 7, FALSE)");
		// Integer start and end values are multiplied by the supplied 60_000. For example, s = 1
		// and e = 2 become 60_000 and 120_000.
		Schedule minutes = child(new Schedule(RepresentationTypeEnum.modelTime, RepresentationModeEnum.intervals, ValueTypeEnum.integer, () -> 60_000, 0),
				model);
		assertEquals(List.of(new Interval(60_000, 120_000, 5), new Interval(180_000, 300_000, 7)), data.loadScheduleIntervalsFromDatabase(
				child(new DatabaseScheduleIntervalQuery(tableReference("sch"), column("sch", "s"), column("sch", "e"), column("sch", "v")), minutes),
				minutes));
		// Calendar timestamps are reduced to their time of day within the 86_400_000 period: 08:00
		// becomes 28_800_000 and 09:30 becomes 34_200_000. With no end column the end is 0, and
		// the BOOLEAN column supplies the on/off value.
		Schedule daily = child(new Schedule(RepresentationTypeEnum.calendar, RepresentationModeEnum.exactTimes, ValueTypeEnum.onOff, null, 86_400_000),
				model);
		assertEquals(List.of(new Interval(8 * 3_600_000, 0, true), new Interval(9 * 3_600_000 + 1_800_000, 0, false)),
				data.loadScheduleIntervalsFromDatabase(
						child(new DatabaseScheduleIntervalQuery(tableReference("sch"), column("sch", "ts"), null, column("sch", "work")), daily), daily));
	}

	@Test
	void testingAQuery() throws Exception {
		setUp("CREATE TABLE fn (kind VARCHAR(5), x DOUBLE, y DOUBLE)");
		DatabaseTableQuery fn = child(new DatabaseTableFunctionQuery(tableReference("fn"), column("fn", "x"), column("fn", "y")), model);
		condition(fn, "kind", "\"a\"");
		// A condition with a literal value can be run, so the test completes without an exception.
		data.testDBQuery(fn);
		DatabaseTableQuery dynamic = child(new DatabaseTableFunctionQuery(tableReference("fn"), column("fn", "x"), column("fn", "y")), model);
		// "minimum" is code, not a literal, so the condition can only be computed at run time.
		condition(dynamic, "x", "minimum");
		assertEquals(DatabaseTestException.ErrorType.QUERY_CONTAINS_DYNAMIC_CONDITIONS,
				assertThrows(DatabaseTestException.class, () -> data.testDBQuery(dynamic)).getErrorType());
		// Loading with such a condition yields an empty list instead of throwing.
		assertEquals(List.of(), data.loadTableValuesFromDatabase(dynamic));
		// Dropping the table makes the same valid query fail in the database, which is reported as
		// SQL_ERROR.
		manager.getConnection(model).createStatement().execute("DROP TABLE fn");
		assertEquals(DatabaseTestException.ErrorType.SQL_ERROR,
				assertThrows(DatabaseTestException.class, () -> data.testDBQuery(fn)).getErrorType());
	}

	@Test
	void failedEditsNameTheValueAndLeaveTheTableUnchanged() throws Exception {
		OMDatabaseTable items = setUp("CREATE TABLE items (al_id INT IDENTITY, name VARCHAR(20), qty INT)",
				"INSERT INTO items (name, qty) VALUES ('bolt', 1)");
		// The nut row converts, but "a few" cannot become INTEGER. The whole paste fails with a
		// message naming the value, the column and its type.
		SQLException paste = assertThrows(SQLException.class, () -> data.insertExcelData(items,
				List.of(List.of(Pair.with(0, "nut"), Pair.with(1, 2.0)), List.of(Pair.with(0, "pin"), Pair.with(1, "a few"))), 0,
				new String[] { "name", "qty" }));
		assertEquals("Value \"a few\" cannot be stored in column \"qty\" of type INTEGER", paste.getMessage());
		SQLTableStructure s = data.readStructure(items, SelectQueryProperties.allFrom("items"));
		// IDENTITY numbered the inserted bolt 0. The insert's long text in qty fails, and the
		// message cuts the value to thirty characters plus "...".
		SQLException edit = assertThrows(SQLException.class, () -> data.updateAndInsert(items, List.of(row(0, "bolt", 9)).iterator(),
				List.of(row(null, "x", "more than thirty characters in this cell")).iterator(), List.of(1, 2), s));
		assertEquals("Value \"more than thirty characters in...\" cannot be stored in column \"qty\" of type INTEGER", edit.getMessage());
		// The table still holds the original row, so the qty 9 update made in the same call was
		// not kept either.
		assertEquals("0 bolt 1", rows("items"));
		manager.getConnection(model).createStatement().execute("DROP TABLE items");
		// Once the table is gone, deletion reports an ERROR status instead of throwing.
		assertEquals(Severity.ERROR, data.deleteRowsFromTable(items, 1).getSeverity());
	}

	@Test
	void columnFiltersSelectAndDeleteTheEditorsRows() throws Exception {
		OMDatabaseTable t = setUp("CREATE TABLE t (al_id INT IDENTITY, color VARCHAR(10), made DATE)",
				"INSERT INTO t (color, made) VALUES ('red', '2024-01-01'), ('blue', '2024-01-01'), "
						+ "(NULL, '2024-01-01'), ('green', '2024-01-02'), ('green', '2024-01-01')");
		SQLTableStructure s = data.readStructure(t, SelectQueryProperties.allFrom("t"));
		// Ids: 0 red, 1 blue, 2 NULL, 3 green 2024-01-02, 4 green 2024-01-01. Excluding blue and
		// red keeps 2 (through IS NULL), 3 and 4. The date filter then removes 3, which leaves 2
		// and 4.
		SelectQueryProperties filtered = filter(s, Map.of(1, new FilterData(FilterData.Type.ALL_EXCEPT_SPECIFIED, "blue", "red"),
				2, new FilterData(FilterData.Type.ONLY_SPECIFIED, "2024-01-01")));
		assertEquals(List.of(2, 4), ids(t, filtered, 0, 10));
		assertEquals(2, data.getRowCount(t, filtered));
		try (Statement st = manager.getConnection(model).createStatement()) {
			// The remaining ids show that only al_id 4, the second of the two filtered rows, was
			// deleted.
			st.execute(DatabaseSQLBuilder.buildDeleteFromWhere("t", "al_id", filtered, 1, 1));
		}
		assertEquals(List.of(0, 1, 2, 3), ids(t, filter(s, Map.of()), 0, 10));
	}

	@Test
	void filterKindsWithoutValues() throws Exception {
		OMDatabaseTable t = setUp("CREATE TABLE t (al_id INT IDENTITY, color VARCHAR(10))",
				"INSERT INTO t (color) VALUES ('red'), (NULL)");
		SQLTableStructure s = data.readStructure(t, SelectQueryProperties.allFrom("t"));
		// NONE, and ONLY_SPECIFIED without values, select no rows. ALL_EXCEPT_SPECIFIED without
		// values keeps every row, the NULL one included. A limit of 0 returns nothing even without
		// filters.
		assertEquals(List.of(), ids(t, filter(s, Map.of(1, new FilterData(FilterData.Type.NONE))), 0, 10));
		assertEquals(List.of(), ids(t, filter(s, Map.of(1, new FilterData(FilterData.Type.ONLY_SPECIFIED))), 0, 10));
		assertEquals(List.of(0, 1), ids(t, filter(s, Map.of(1, new FilterData(FilterData.Type.ALL_EXCEPT_SPECIFIED))), 0, 10));
		assertEquals(List.of(), ids(t, filter(s, Map.of()), 0, 0));
	}

	/**
	 * The table name is the third space-separated word of the first statement, so that statement
	 * must be "CREATE TABLE name ...". SQL errors are rethrown unchecked.
	 */
	private OMDatabaseTable setUp(String... sql) {
		model = TestHost.model(folder);
		try (Statement st = manager.getConnection(model).createStatement()) {
			for (String statement : sql) {
				st.execute(statement);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// The model elements are rebuilt from the tables just created, so table() and column() can
		// find them.
		manager.getOMProcessor().reloadFromExistingDB(model);
		return table(sql[0].split(" ")[2]);
	}

	private OMDatabaseTable table(String name) {
		OMMireMexDatabase db = model.getDatabase();
		return db.<OMDatabaseTable>getTables().stream().filter(t -> t.getName().equals(name)).findFirst().orElseThrow();
	}

	/**
	 * The record reads the given array by index when asked; nothing is converted in advance.
	 */
	private static IRowRecord row(Object... values) {
		return i -> values[i];
	}

	private static Object get(ResultSet rs, int column) {
		try {
			return rs.getObject(column);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private String rows(String table) throws SQLException {
		List<String> rows = new ArrayList<>();
		// Ordering by the first column makes the text stable. NULL cells print as "null" through
		// String.valueOf.
		try (ResultSet rs = manager.getConnection(model).createStatement().executeQuery("SELECT * FROM " + table + " ORDER BY 1")) {
			while (rs.next()) {
				List<String> cells = new ArrayList<>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					cells.add(String.valueOf(rs.getObject(i)));
				}
				rows.add(String.join(" ", cells));
			}
		}
		return String.join("|", rows);
	}

	private static SelectQueryProperties filter(SQLTableStructure s, Map<Integer, FilterData> filters) {
		// The query always selects al_id from table "t", ordered by al_id, so it fits only the
		// tests whose table is named t.
		return new SelectQueryProperties(SelectQueryProperties.Type.GIVEN_COLUMNS, new String[] { "al_id" }, "t",
				DatabaseSQLBuilder.createWhereConditions(s, filters), "al_id");
	}

	private List<Integer> ids(OMDatabaseTable t, SelectQueryProperties where, int offset, int limit) {
		List<Integer> ids = new ArrayList<>();
		// Collects the first result column, al_id, as Integer in query order.
		data.forEachRow(t, where, offset, limit, (rs, i) -> ids.add((Integer) get(rs, 1)));
		return ids;
	}

	/** The element with its parent set */
	private <T extends AbstractModelElement> T child(T element, AbstractModelElement parent) {
		element.setParent(parent);
		return element;
	}

	@SuppressWarnings("rawtypes")
	private IReference tableReference(String table) {
		return OM8.newReference(table(table));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private IReference column(String table, String column) {
		return OM8.newReference(table(table).getColumns().stream().filter(c -> c.getName().equals(column)).findFirst().orElseThrow());
	}

	@SuppressWarnings("unchecked")
	private void condition(DatabaseTableQuery query, String column, String code) {
		OMDatabaseQueryCondition condition = OM8.newAME(OMDatabaseQueryCondition.class, query);
		// A null column leaves the condition without a column reference, the case the query loader
		// skips.
		condition.setColumnReference(column == null ? null : column(query.getTableReference().getElementName(), column));
		condition.setOperator(DatabaseQueryConditionOperator.EQUALS);
		condition.setValue(new CodeValue(code));
		query.getConditions().add(condition);
	}
}
