/*
 * Checks DatabaseOMProcessor, which keeps a model's tree of tables, views, columns and groups in
 * line with its HSQLDB database. The first test builds the database with SQL, including rows in
 * the internal AL_GROUPS and AL_TABLES tables. It then reloads the tree and edits it through the
 * processor, expecting the same element objects to survive a rename and an added column. The
 * second test builds tables in the tree and lets createTable write them, then checks how type
 * aliases, code and options-list types and foreign keys come back. Both tests shut the database
 * down at the end.
 */
package com.miremex.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miremex.database.util.DatabaseUtils;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeCode;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeSQL;
import com.miremex.objectmodel.elements.database.IDatabaseColumnType;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMDatabaseColumnTypeOptionsList;
import com.miremex.objectmodel.elements.database.OMDatabaseGroup;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseView;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.ItemReference;

class OMProcessorTest {
	@TempDir
	Path folder;

	/**
	 * Under JUnit's default lifecycle these fields are set up again for each test instance, and
	 * the processor comes from the same manager.
	 */
	private final DatabaseManager manager = TestHost.manager();
	private final DatabaseOMProcessor processor = manager.getOMProcessor();

	@Test
	void reloadBuildsTheTreeAndTreeEditsChangeTheDatabaseKeepingTheElements() throws Exception {
		Model model = TestHost.model(folder);
		try (Statement st = manager.getConnection(model).createStatement()) {
			// credit has a default and NOT NULL, orders.customer references the unique name
			// column, and note has a string default, so that each property can be checked after
			// the reload.
			st.execute("CREATE TABLE customers (al_id INT IDENTITY, name VARCHAR(100) UNIQUE, credit DOUBLE DEFAULT 1.5 NOT NULL)");
			st.execute("CREATE TABLE orders (al_id INT IDENTITY, customer VARCHAR(100) REFERENCES customers(name), note VARCHAR(20) DEFAULT 'none')");
			st.execute("CREATE VIEW rich AS SELECT name FROM customers WHERE credit > 10");
			// Rows go straight into the internal tables: a group name and its description, then a
			// table name, its group and its description.
			st.execute("INSERT INTO AL_GROUPS VALUES ('sales', 'Sales data')");
			st.execute("INSERT INTO AL_TABLES VALUES ('orders', 'sales', 'All orders')");
		}
		processor.reloadFromExistingDB(model);
		OMMireMexDatabase db = model.getDatabase();
		// The view is listed after the tables in getAbstractDatabaseTables.
		assertEquals(List.of("customers", "orders", "rich"), names(db.getAbstractDatabaseTables()));
		OMDatabaseTable customers = db.<OMDatabaseTable>getTables().get(0);
		OMDatabaseTable orders = db.<OMDatabaseTable>getTables().get(1);
		assertEquals(List.of("al_id", "name", "credit"), names(customers.getColumns()));
		OMDatabaseColumn credit = customers.getColumns().get(2);
		// The numeric default comes back as the string 1.5, and the string default for note comes
		// back without its quotes.
		assertEquals(List.of("DOUBLE", "1.5", true), List.of(credit.getType().getSQLType(), credit.getDefaultValue(), credit.isNotNull()));
		assertTrue(customers.getColumns().get(0).isAutoIncrement() && customers.getColumns().get(1).isUnique());
		OMDatabaseColumn customer = orders.getColumns().get(1);
		assertEquals("customers.name", DatabaseUtils.getTableName(customer.getForeignKey()) + "." + DatabaseUtils.getColumnName(customer.getForeignKey()));
		assertEquals("none", orders.getColumns().get(2).getDefaultValue());
		OMDatabaseGroup sales = db.getGroups().get(0);
		assertEquals(List.of("sales", "Sales data", "All orders"), List.of(sales.getName(), sales.getDescription(), orders.getDescription()));
		assertSame(sales, orders.getGroup());
		assertEquals(List.of("name"), names(db.<OMDatabaseView>getViews().get(0).getColumns()));

		// rename from the tree: the database follows, the sync keeps the element objects
		processor.setTableName(orders, "purchases");
		// The change-event arguments give the element, the property name and its new value. The
		// assertions after this call check that the orders element, its column and its group stay
		// the same objects.
		processor.syncDatabaseToOMAssumingChangeEvent(orders, "Name", "purchases");
		assertSame(orders, db.getTables().get(1));
		assertEquals("purchases", orders.getName());
		assertSame(customer, orders.getColumns().get(1));
		assertSame(sales, orders.getGroup());

		// qty is built in the tree with a default of 1 and only then created in the database. The
		// full sync afterwards must place this very object fourth.
		OMDatabaseColumn qty = column(orders, "qty", new DatabaseColumnTypeSQL("INTEGER"));
		qty.setDefaultValue("1");
		processor.createColumn(orders, qty);
		processor.syncDatabaseToOM(model);
		assertEquals(List.of("al_id", "customer", "note", "qty"), names(orders.getColumns()));
		assertSame(qty, orders.getColumns().get(3));
		processor.changeHSQLDBType(orders, true);
		try (Statement st = manager.getConnection(model).createStatement()) {
			// The row inserted without qty gets 1 from the default. The AL_TABLES row for
			// purchases must still hold the group and the description, showing that the rename
			// carried them over.
			st.execute("INSERT INTO purchases (note) VALUES ('x')");
			ResultSet rs = st.executeQuery("SELECT qty, t.group_name, t.description FROM purchases, AL_TABLES t WHERE t.table_name = 'purchases'");
			assertTrue(rs.next());
			assertEquals("1|sales|All orders", rs.getInt(1) + "|" + rs.getString(2) + "|" + rs.getString(3));
		}
		manager.shutdownDatabase(model);
	}

	@Test
	void createTableMapsTypeAliasesAndStoresCustomTypesAndForeignKeys() throws Exception {
		Model model = TestHost.model(folder);
		// On a fresh model the reload yields an empty tree over a newly created database.
		processor.reloadFromExistingDB(model);
		OMMireMexDatabase db = model.getDatabase();
		OMDatabaseTable parent = table(db, "parent");
		// parent.id is unique so that it can serve as the target of the foreign key on items
		// below.
		column(parent, "id", new DatabaseColumnTypeSQL("INTEGER")).setUnique(true);
		processor.createTable(model, parent);
		// parent is added to the tree by hand after createTable; items is added instead through
		// the Child added sync.
		db.addModelElement(parent);

		OMDatabaseTable items = table(db, "items");
		// Names come from the running column count, c0 to c3, because table() adds no columns of
		// its own.
		for (String alias : List.of("NVARCHAR", "NUMERIC(0)", "SQLXML", "VARBINARY")) {
			column(items, "c" + items.getColumns().size(), new DatabaseColumnTypeSQL(alias));
		}
		column(items, "formula", new DatabaseColumnTypeCode());
		OMDatabaseColumnTypeOptionsList fruit = OM8.newAME(OMDatabaseColumnTypeOptionsList.class);
		fruit.setOptionListRef(new ClassReference<>(model.getJavaPackageName(), "Fruit"));
		column(items, "kind", fruit);
		// The reference names the parent table and its id column, with null as its first argument.
		column(items, "parent_id", new DatabaseColumnTypeSQL("INTEGER")).setForeignKey(new ItemReference<>(null, "parent", "id"));
		processor.createTable(model, items);
		processor.syncDatabaseToOMAssumingChangeEvent(db, "Child added", items);

		assertSame(items, db.getTables().get(1));
		List<OMDatabaseColumn> columns = items.getColumns();
		// NVARCHAR and SQLXML map to LONGVARCHAR, NUMERIC(0) to INTEGER and VARBINARY to
		// LONGVARBINARY. The code column is stored as LONGVARCHAR and the options list as
		// VARCHAR(255), and the next two checks show that their type objects still come back.
		assertEquals(List.of("LONGVARCHAR", "INTEGER", "LONGVARCHAR", "LONGVARBINARY", "LONGVARCHAR", "VARCHAR(255)", "INTEGER"),
				columns.stream().map(c -> c.getType().getSQLType()).toList());
		assertInstanceOf(DatabaseColumnTypeCode.class, columns.get(4).getType());
		assertEquals("Fruit", ((OMDatabaseColumnTypeOptionsList) columns.get(5).getType()).getOptionListRef().getElementName());
		assertEquals("parent.id", DatabaseUtils.getTableName(columns.get(6).getForeignKey()) + "." + DatabaseUtils.getColumnName(columns.get(6).getForeignKey()));
		manager.shutdownDatabase(model);
	}

	private static OMDatabaseTable table(OMMireMexDatabase db, String name) {
		// The table is only created in db, not added to its table list; each test does that
		// itself.
		OMDatabaseTable table = OM8.newAME(OMDatabaseTable.class, db);
		table.setName(name);
		return table;
	}

	private static OMDatabaseColumn column(OMDatabaseTable table, String name, IDatabaseColumnType type) {
		// The column is appended to the table's list and returned, so callers can chain setUnique
		// or setForeignKey.
		OMDatabaseColumn column = OM8.newAME(OMDatabaseColumn.class, table);
		column.setName(name);
		column.setType(type);
		table.getColumns().add(column);
		return column;
	}

	private static List<String> names(List<? extends OMAbstractModelElement> elements) {
		return elements.stream().map(OMAbstractModelElement::getName).toList();
	}
}
