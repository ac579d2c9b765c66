/*
 * Checks, against HSQLDB file databases in a JUnit temporary folder, three things: that starting
 * the plugin registers the database manager with the workspace, that a model's first connection
 * creates the internal AL_ tables, and that database files copy into an existing folder. The
 * second test also checks that a second Model over the same folder loads the user tables and views
 * into its tree. Each test takes the manager and models from TestHost. Each shuts a model's
 * database down before another model opens the same folder. The two names helpers collect one
 * result set column as strings.
 */
package com.miremex.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miremex.database.util.DatabaseUtils;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.elements.database.AbstractDatabaseTable;

class DatabaseLifecycleTest {
	/**
	 * JUnit injects a new directory for each test, and it serves as the model folder.
	 */
	@TempDir
	Path folder;

	@Test
	void pluginStartRegistersTheDatabaseManager() {
		DatabaseManager manager = TestHost.manager();
		// The workspace must hand out this very instance for the DATABASE type, not just an equal
		// one.
		assertSame(manager, MiremexWorkspace.getWorkspace().getManager(WorkspaceManagerType.DATABASE));
		assertTrue(DatabasePlugin.getDefault() != null);
	}

	@Test
	void firstConnectionCreatesTheInternalTablesAndReopeningLoadsTheTree() throws Exception {
		DatabaseManager manager = TestHost.manager();
		Model model = TestHost.model(folder);
		// A fresh model has no database yet; the getConnection call below is what brings one into
		// existence.
		assertFalse(DatabaseUtils.isDatabaseExists(model));
		try (Statement st = manager.getConnection(model).createStatement()) {
			// In LIKE an unescaped _ matches any single character, so it is escaped with a
			// backslash to list only names that really begin with AL_, sorted by the first column.
			List<String> internal = names(st.executeQuery(
					"SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME LIKE 'AL\\_%' ESCAPE '\\' ORDER BY 1"));
			// Exactly these seven internal tables, in name order, must exist after the first
			// connection.
			assertEquals(List.of("AL_CONFIGURATION", "AL_CUSTOM_TYPE", "AL_DB_OBJECTS", "AL_GROUPS", "AL_SELECTED_LOG_OBJECTS",
					"AL_TABLES", "AL_VIEWS"), internal);
			// An identity key, a unique column, a default and a view over the table give the
			// reopened model something to load.
			st.execute("CREATE TABLE parent (al_id INT IDENTITY, name VARCHAR(100) UNIQUE, val DOUBLE DEFAULT 1.5)");
			st.execute("CREATE VIEW parent_names AS SELECT name FROM parent");
		}
		assertTrue(DatabaseUtils.isDatabaseExists(model));
		// The first model's database is shut down before a second Model is opened over the same
		// folder.
		manager.shutdownDatabase(model);

		Model reopened = TestHost.model(folder);
		manager.initializeDatabaseIfExists(reopened);
		// The first table in the reopened tree must be the user table, with its columns in
		// declared order.
		AbstractDatabaseTable<?> parent = reopened.getDatabase().getTables().get(0);
		assertEquals("parent", parent.getName());
		assertEquals(List.of("al_id", "name", "val"), parent.getColumns().stream().map(c -> c.getName()).toList());
		assertEquals("parent_names", reopened.getDatabase().getViews().get(0).getName());
		assertTrue(manager.isDatabaseUsed(reopened));
		manager.shutdownDatabase(reopened);
	}

	@Test
	void copyDatabaseFilesCopiesIntoAnExistingDatabaseFolder() throws Exception {
		DatabaseManager manager = TestHost.manager();
		Model source = TestHost.model(folder.resolve("source"));
		// The source folder must exist before the connection is made; the target is created as
		// target/database, so the copy Model gets its parent folder.
		Files.createDirectories(folder.resolve("source"));
		manager.getConnection(source).createStatement().execute("CREATE TABLE t (x INT)");
		manager.shutdownDatabase(source);
		Path target = Files.createDirectories(folder.resolve("target/database"));
		Model copy = TestHost.model(target.getParent());
		manager.copyDatabaseFiles(copy, folder.resolve("source").toString());
		// ifexists=true makes HSQLDB fail rather than create an empty database if the copied files
		// are absent, and shutdown=true closes the database along with the connection.
		try (Connection c = DriverManager.getConnection("jdbc:hsqldb:file:" + target.resolve("db") + ";shutdown=true;ifexists=true", "sa", "")) {
			// The unquoted name t is stored as T, and column 3 of getTables is TABLE_NAME.
			assertEquals(List.of("T"), names(c.getMetaData().getTables(null, "PUBLIC", "T", null), 3));
		}
	}

	/**
	 * Reads column 1, which suits single-column queries.
	 */
	private static List<String> names(ResultSet rs) throws Exception {
		return names(rs, 1);
	}

	private static List<String> names(ResultSet rs, int column) throws Exception {
		List<String> names = new ArrayList<>();
		while (rs.next()) {
			names.add(rs.getString(column));
		}
		return names;
	}
}
