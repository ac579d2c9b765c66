/*
 * Drives DatabaseManager against a real database kept in a fresh temporary folder for each test.
 * Every schema edit is checked twice: in the database through raw SQL via execute and rows, and in
 * the model's database tree through reload, which reads the tree back from the database. Tables
 * are first built in the tree with the table and column helpers, then made real by create, which
 * creates them in the database and adds them to the tree. AL_TABLES and AL_VIEWS hold what the
 * manager records about table groups, descriptions and views. Unquoted names come back in upper
 * case from INFORMATION_SCHEMA, while names in the tree stay lower case.
 */
package com.miremex.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miremex.engine.Pair;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeOptionsList;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeSQL;
import com.miremex.objectmodel.elements.database.DatabaseGroup;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.database.DatabaseView;
import com.miremex.objectmodel.elements.database.IDatabaseColumnType;
import com.miremex.objectmodel.elements.options.Option;
import com.miremex.objectmodel.elements.options.OptionsList;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorReasonEnum;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;
import com.miremex.ui.hek;

class SchemaEditingTest {
	/**
	 * HSQLDB system view of foreign keys. Its rows come back in upper case, for example
	 * CHILD|PNAME|PARENT|NAME.
	 */
	private static final String FOREIGN_KEYS = "SELECT FKTABLE_NAME, FKCOLUMN_NAME, PKTABLE_NAME, PKCOLUMN_NAME FROM INFORMATION_SCHEMA.SYSTEM_CROSSREFERENCE";

	@TempDir
	Path folder;
	private DatabaseManager manager;
	private Model model;

	@BeforeEach
	void openModel() {
		manager = TestHost.manager();
		model = TestHost.model(folder);
	}

	@AfterEach
	void closeModel() throws SQLException {
		// Runs even when a test fails, so the database opened for that test's folder is shut down
		// before the next test.
		manager.shutdownIfExists(model);
	}

	@Test
	void tableEditingReachesTheDatabaseAndTheTree() throws Exception {
		DatabaseTable item = table("item", "name VARCHAR(50)", "price DOUBLE");
		// A default set in the tree before creation becomes the column default, so an insert
		// without price stores 2.5.
		col(item, "price").setDefaultValue("2.5");
		create(item);
		execute("INSERT INTO item(name) VALUES('a')");
		assertEquals(List.of("a|2.5"), rows("SELECT name, price FROM item"));

		DatabaseGroup shop = hek.l(DatabaseGroup.class, model.getDatabase());
		shop.setName("shop");
		manager.createGroup(model, shop);
		manager.setTableGroup(item, shop);
		manager.setTableDescription(item, "All goods");
		item = reload("item");
		assertEquals("2.5", col(item, "price").getDefaultValue());
		// Switching the table to cached keeps its rows and its AL_TABLES entry, which reads
		// name|group|description.
		manager.changeHSQLDBType(item, true);
		assertEquals(List.of("item|shop|All goods"), rows("SELECT * FROM AL_TABLES"));
		item = reload("item");
		assertTrue(item.isCached());
		assertEquals(List.of("a|2.5"), rows("SELECT name, price FROM item"));

		// setTableName changes only the database. The tree element is renamed by hand, the same
		// pattern used below for columns, views and groups.
		manager.setTableName(item, "goods");
		item.setName("goods");
		item = reload("goods");
		assertEquals("All goods|shop", item.getDescription() + "|" + item.getGroup().getName());
		// al_id comes first because the table helper adds it before the given columns.
		assertEquals(List.of("al_id", "name", "price"), item.getColumns().stream().map(c -> c.getName()).toList());

		manager.deleteTable(item);
		assertNull(reload("goods"));
		// Deleting the table also removes its AL_TABLES row.
		assertEquals(List.of(), rows("SELECT * FROM AL_TABLES"));
	}

	@Test
	void columnEditingReachesTheDatabaseAndTheTree() throws Exception {
		DatabaseTable parent = create(table("parent", "code VARCHAR(20)", "qty VARCHAR(10)"));
		DatabaseTable child = create(table("child", "ref VARCHAR(20)"));
		execute("INSERT INTO parent(code, qty) VALUES('a', '1'), ('b', NULL), ('c', '3')");
		execute("INSERT INTO child(ref) VALUES('a')");
		DatabaseColumn price = column(parent, "price DOUBLE");
		price.setDefaultValue("1.5");
		manager.createColumn(parent, price);
		parent.getColumns().add(price);
		manager.setColumnDefaultValue(price, "0.5");
		DatabaseColumn qty = col(parent, "qty");
		manager.setColumnName(qty, "amount");
		qty.setName("amount");
		IDatabaseColumnType integer = new DatabaseColumnTypeSQL("INTEGER");
		// The stored qty values '1', NULL and '3' can all be cast to INTEGER.
		assertTrue(manager.canCastValues(qty, integer));
		manager.setColumnType(qty, integer);
		qty.setType(integer);
		// After the cast, one of the three rows is null and two are not.
		assertEquals(List.of(1, 2, 3), List.of(manager.getNullValuesCount(qty), manager.getNotNullValuesCount(qty), manager.getRowCount(qty)));
		// Making the column NOT NULL turns row b's NULL into 0, as the expected row "0|1.5|b"
		// shows.
		manager.setColumnNotNull(qty, true);
		manager.setColumnIndexed(qty, true);
		DatabaseColumn code = col(parent, "code");
		manager.setColumnUnique(code, true);
		code.setUnique(true);
		manager.setColumnForeignKey(col(child, "ref"), reference(parent, "code"));
		// The position counts from zero with al_id included. code moves from index 1 to index 3,
		// after amount and price.
		manager.changeColumnsSequence(code, 3);

		assertEquals(List.of("1|1.5|a", "0|1.5|b", "3|1.5|c"), rows("SELECT amount, price, code FROM parent ORDER BY al_id"));
		execute("INSERT INTO parent(code, amount) VALUES('d', 4)");
		assertEquals(List.of("0.5"), rows("SELECT price FROM parent WHERE code = 'd'"));
		parent = reload("parent");
		assertEquals(List.of("al_id", "amount", "price", "code"), parent.getColumns().stream().map(c -> c.getName()).toList());
		DatabaseColumn amount = col(parent, "amount");
		assertEquals("INTEGER|true|true|false", amount.getType().getSQLType() + "|" + amount.isNotNull() + "|" + amount.isIndex() + "|" + amount.isUnique());
		assertEquals("0.5", col(parent, "price").getDefaultValue());
		assertTrue(col(parent, "code").isUnique());
		// A foreign key reads back as an ItemReference that names the owner table and the column.
		ItemReference<?> fk = (ItemReference<?>) col(reload("child"), "ref").getForeignKey();
		assertEquals("parent.code", fk.getOwnerName() + "." + fk.getElementName());
	}

	@Test
	void viewsAreCreatedFromForeignKeysRenamedRedefinedAndListedAsLogViews() throws Exception {
		DatabaseTable[] tables = parentAndChild();
		// The definition joins the two tables over child's foreign key. Whitespace is collapsed
		// because the generated text carries its own layout.
		String definition = DatabaseManager.createSQLViewDefinition(List.of(tables[0], tables[1]));
		assertEquals("SELECT child.qty, parent.name FROM child LEFT JOIN parent ON child.pname = parent.name",
				definition.replaceAll("\\s+", " ").trim());
		DatabaseView view = view("pc", definition);
		manager.createView(model, view);
		assertEquals(List.of("1|a"), rows("SELECT * FROM pc"));
		manager.setViewName(view, "orders");
		view.setName("orders");
		manager.setViewDefinition(view, "SELECT name FROM parent");
		assertEquals(List.of("a", "b"), rows("SELECT * FROM orders ORDER BY 1"));
		// An AL_VIEWS row is name|definition|valid flag, and it reflects the latest rename and
		// redefinition.
		assertEquals(List.of("orders|SELECT name FROM parent|true"), rows("SELECT * FROM AL_VIEWS"));
		DatabaseView loaded = reload("orders");
		assertEquals("name", loaded.getColumns().get(0).getName());
		assertFalse(loaded.isInvalid());

		DatabaseView log = view("events_log", "SELECT name FROM parent");
		manager.createView(model, log);
		// The log view flag is read back as isExcludeFromBuild. After the flag is cleared, the
		// view is still the first entry of the model's log views.
		manager.manageLogViewList(log, true);
		assertTrue(this.<DatabaseView>reload("events_log").isExcludeFromBuild());
		manager.manageLogViewList(log, false);
		assertFalse(this.<DatabaseView>reload("events_log").isExcludeFromBuild());
		assertEquals("events_log", model.getDatabase().getLogViews().get(0).getName());
	}

	@Test
	void groupsAreCreatedRenamedAssignedAndDeleted() throws Exception {
		DatabaseGroup group = hek.l(DatabaseGroup.class, model.getDatabase());
		group.setName("input");
		manager.createGroup(model, group);
		DatabaseTable item = create(table("item", "name VARCHAR(20)"));
		manager.setTableGroup(item, group);
		manager.setGroupName(group, "sources");
		group.setName("sources");
		manager.setGroupDescription(group, "Source data");
		// The description column is null because the table itself was given no description.
		assertEquals(List.of("item|sources|null"), rows("SELECT * FROM AL_TABLES"));

		item = reload("item");
		DatabaseGroup loaded = (DatabaseGroup) model.getDatabase().getGroups().get(0);
		assertEquals("sources|Source data", loaded.getName() + "|" + loaded.getDescription());
		assertSame(loaded, item.getGroup());
		assertEquals(List.of(item), loaded.getTables());
		// Deleting the group leaves its table with no group and empties the tree's group list.
		manager.deleteGroup(loaded);
		assertNull(this.<DatabaseTable>reload("item").getGroup());
		assertTrue(model.getDatabase().getGroups().isEmpty());
	}

	@Test
	void foreignKeysAndViewsDroppedByAnEditAreRestored() throws Exception {
		DatabaseTable[] tables = parentAndChild();
		manager.createView(model, view("names", "SELECT name FROM parent"));
		List<DatabaseTable> edited = List.of(tables[0]);
		// These are captured before the edit. Foreign keys are keyed by (child table, column) and
		// map to (parent table, column), while views map from view name to the (table, column)
		// pairs they use in the edited tables.
		Map<Pair<String, String>, Pair<String, String>> foreignKeys = manager.getIncommingForeignKeyReferences(model, edited);
		Map<String, List<Pair<String, String>>> views = manager.getIncommingViewReferences(model, edited);
		assertEquals(Map.of(new Pair<>("child", "pname"), new Pair<>("parent", "name")), foreignKeys);
		assertEquals(Map.of("names", List.of(new Pair<>("parent", "name"))), views);

		// Converting parent drops the incoming foreign key and the dependent view from the
		// database. The restore calls rebuild both from the maps captured above.
		manager.changeHSQLDBType(tables[0], true);
		assertEquals(List.of(), rows(FOREIGN_KEYS));
		assertEquals(List.of(), rows("SELECT * FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_NAME = 'NAMES'"));
		manager.restoreForeignKeys(model, foreignKeys);
		manager.restoreViews(model, views.keySet());

		assertEquals(List.of("CHILD|PNAME|PARENT|NAME"), rows(FOREIGN_KEYS));
		assertEquals(List.of("a", "b"), rows("SELECT * FROM names ORDER BY 1"));
		assertFalse(this.<DatabaseView>reload("names").isInvalid());
		assertEquals("parent", ((ItemReference<?>) col(reload("child"), "pname").getForeignKey()).getOwnerName());
	}

	@Test
	void aTimedOutConnectionIsRefusedUntilAConnectionIgnoringItSucceeds() throws Exception {
		// the first connection timed out before the model's database existed
		model.getDatabase().addIndicator(new Indicator(model.getDatabase(), null, IndicatorTypeEnum.ERROR,
				IndicatorReasonEnum.CONNECTION_TIMED_OUT, "timed out"));

		// While the database carries a CONNECTION_TIMED_OUT error indicator, a plain getConnection
		// throws. Passing true ignores the indicator, succeeds and clears all indicators.
		assertThrows(SQLException.class, () -> manager.getConnection(model));
		manager.getConnection(model, true);
		assertTrue(model.getDatabase().getIndicators().isEmpty());
		create(table("item", "name VARCHAR(20)"));
		assertEquals(List.of("item"), rows("SELECT TABLE_NAME FROM AL_TABLES"));
	}

	@Test
	void castOptionsAndUniquenessChecksAnswerFromTheStoredValues() throws Exception {
		DatabaseTable item = create(table("item", "color VARCHAR(10)", "num VARCHAR(10)"));
		execute("INSERT INTO item(color, num) VALUES('red', '1'), ('blue', '2'), ('red', '3')");
		DatabaseColumn color = col(item, "color");
		// 'red' cannot be cast to INTEGER, and the two 'red' rows make color non-unique.
		assertFalse(manager.canCastValues(color, new DatabaseColumnTypeSQL("INTEGER")));
		assertTrue(manager.containNonUniqueValues(color));
		assertFalse(manager.containNonUniqueValues(col(item, "num")));

		OptionsList colors = new OptionsList();
		colors.setName("Colors");
		ClassReference<OptionsList> listReference = new ClassReference<>(model.getJavaPackageName(), "Colors");
		listReference.setElement(colors);
		DatabaseColumnTypeOptionsList options = new DatabaseColumnTypeOptionsList(listReference);
		colors.getOptions().add(option("red"));
		// An options list accepts the cast only when every stored value names one of its options.
		// With only red listed, 'blue' blocks the cast.
		assertFalse(manager.canCastValues(color, options));
		colors.getOptions().add(option("blue"));
		assertTrue(manager.canCastValues(color, options));
		manager.setColumnType(color, options);
		DatabaseColumnTypeOptionsList loaded = (DatabaseColumnTypeOptionsList) col(reload("item"), "color").getType();
		assertEquals("Colors", loaded.getOptionListRef().getElementName());
	}

	@Test
	void aViewWithAnInvalidDefinitionIsKeptAsInvalidAndCanBeRenamed() throws Exception {
		// A definition that does not compile still creates the view, stored with the valid flag
		// false. It is reloaded as invalid and keeps its text through a rename.
		DatabaseView view = view("broken", "SELECT nothing FROM nowhere");
		manager.createView(model, view);
		assertEquals(List.of("broken|SELECT nothing FROM nowhere|false"), rows("SELECT * FROM AL_VIEWS"));
		view = reload("broken");
		assertTrue(view.isInvalid());
		manager.setViewName(view, "fixed");
		view = reload("fixed");
		assertTrue(view.isInvalid());
		assertEquals("SELECT nothing FROM nowhere", view.getDefinition());
	}

	private DatabaseTable[] parentAndChild() throws SQLException {
		DatabaseTable parent = table("parent", "name VARCHAR(20)");
		// The referenced column is made unique before creation, because HSQLDB requires a foreign
		// key target to carry a unique constraint.
		col(parent, "name").setUnique(true);
		DatabaseTable child = table("child", "pname VARCHAR(20)", "qty INTEGER");
		col(child, "pname").setForeignKey(reference(parent, "name"));
		// parent is created before child because child's foreign key refers to it.
		create(parent);
		create(child);
		execute("INSERT INTO parent(name) VALUES('a'), ('b')");
		execute("INSERT INTO child(pname, qty) VALUES('a', 1)");
		return new DatabaseTable[] { parent, child };
	}

	// a table of the model's database tree with the internal key column and columns given as "name TYPE"
	private DatabaseTable table(String name, String... columns) {
		DatabaseTable table = hek.l(DatabaseTable.class, model.getDatabase());
		table.setName(name);
		table.getColumns().add(hek.l(table));
		for (String column : columns) {
			table.getColumns().add(column(table, column));
		}
		return table;
	}

	private static DatabaseColumn column(DatabaseTable table, String nameAndType) {
		DatabaseColumn column = hek.l(DatabaseColumn.class, table);
		// The spec is split at its first space, so "qty VARCHAR(10)" gives the name qty and the
		// type VARCHAR(10). A spec with no space makes substring throw.
		column.setName(nameAndType.substring(0, nameAndType.indexOf(' ')));
		column.setType(new DatabaseColumnTypeSQL(nameAndType.substring(nameAndType.indexOf(' ') + 1)));
		return column;
	}

	private static DatabaseColumn col(DatabaseTable table, String name) {
		// A missing name throws NoSuchElementException rather than returning null.
		return table.getColumns().stream().filter(c -> c.getName().equals(name)).findFirst().orElseThrow();
	}

	private static ItemReference<DatabaseColumn> reference(DatabaseTable table, String column) {
		ItemReference<DatabaseColumn> reference = new ItemReference<>(table.getModel().getJavaPackageName(), table.getName(), column);
		reference.setElement(col(table, column));
		return reference;
	}

	private static Option option(String name) {
		Option option = new Option();
		option.setName(name);
		return option;
	}

	private DatabaseView view(String name, String definition) {
		DatabaseView view = hek.l(DatabaseView.class, model.getDatabase());
		view.setName(name);
		view.setDefinition(definition);
		return view;
	}

	private DatabaseTable create(DatabaseTable table) throws SQLException {
		// The table is created in the database before it is added to the tree. It is returned so a
		// call can both create and assign, as in the column test.
		manager.createTable(model, table);
		model.getDatabase().addModelElement(table);
		return table;
	}

	// the database tree read again from the database, and the table or view of that name in it
	@SuppressWarnings("unchecked")
	private <T> T reload(String name) throws SQLException {
		// Reloading rebuilds the tree, so element objects held from before are stale and the tests
		// reassign them. The unchecked cast takes whatever type the caller asks for.
		manager.initializeDatabaseIfExists(model);
		return (T) model.getDatabase().getAbstractDatabaseTables().stream().filter(t -> t.getName().equals(name)).findFirst().orElse(null);
	}

	private void execute(String sql) throws SQLException {
		try (Statement statement = manager.getConnection(model).createStatement()) {
			statement.execute(sql);
		}
	}

	// every row as its values joined by '|'
	private List<String> rows(String sql) throws SQLException {
		List<String> rows = new ArrayList<>();
		try (Statement statement = manager.getConnection(model).createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			while (rs.next()) {
				List<String> values = new ArrayList<>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					// String.valueOf turns SQL NULL into "null", as in "item|sources|null".
					values.add(String.valueOf(rs.getObject(i)));
				}
				rows.add(String.join("|", values));
			}
		}
		return rows;
	}
}
