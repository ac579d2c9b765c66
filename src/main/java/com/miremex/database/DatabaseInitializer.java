/*
 * Creates or updates the internal tables in a database. Each Connection overload opens a Statement
 * and runs the Statement overload through DatabaseUtils.executeInTransaction; the lambda ignores
 * its connection argument and reuses that Statement. Creation runs every table's creation SQL,
 * then inserts the version property and one row per log view. Updating does the same, but inserts
 * rows only into tables that were absent beforehand.
 */
package com.miremex.database;

import com.miremex.database.util.DatabaseUtils;
import com.miremex.engine.Pair;
import com.miremex.engine.database.DatabaseLogViews;
import com.miremex.util.ErrorHandlingUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("nls")
public class DatabaseInitializer {

	/**
	 * creates MireMex content for fresh empty database
	 * 
	 * @param connection
	 *            - db connection
	 */
	public static void createALContent(Connection connection) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			// The statement is opened before executeInTransaction runs and is closed after it
			// returns, so all the steps share it.
			DatabaseUtils.executeInTransaction(connection, conn -> createALContent(statement));
		}
	}

	/**
	 * creates MireMex internal tables, version property and log views
	 * 
	 * @param statement
	 *            - statement used to execute the SQL
	 * @throws SQLException
	 */
	public static void createALContent(Statement statement) throws SQLException {
		for (DatabaseALInternalTables table : DatabaseALInternalTables.values()) {
			statement.execute(table.getSQLCreateTable());
		}

		// The version property is inserted after the tables exist. The log-view rows are batched
		// and sent together by one executeBatch.
		statement.execute(DatabaseSQLBuilder.buildCreateALVersionProperty());
		for (DatabaseLogViews logView : DatabaseLogViews.values()) {
			statement.addBatch(DatabaseSQLBuilder.buildInsertLogView(logView.getName()));
		}
		statement.executeBatch();
	}


	public static void updateALContent(Connection connection) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			DatabaseUtils.executeInTransaction(connection, conn -> updateALContent(statement));
		}
	}

	/**
	 * creates missing MireMex internal tables and fills newly created ones
	 * 
	 * @param statement
	 *            - statement used to execute the SQL
	 * @throws SQLException
	 */
	public static void updateALContent(Statement statement) throws SQLException {
		// Table names are read before any creation, so tables created below can be told apart from
		// ones that already existed.
		Set<String> existedTableNames = new HashSet<>();
		String query = DatabaseSQLBuilder.buildGetAllTableNames(null);
		try (ResultSet res = statement.executeQuery(query)) {
			while (res.next()) {
				existedTableNames.add(res.getString(1));
			}
		}

		// Creation SQL runs for every table, whether present or absent, as in createALContent.
		for (DatabaseALInternalTables table : DatabaseALInternalTables.values()) {
			statement.execute(table.getSQLCreateTable());
		}

		// configuration
		if (!existedTableNames.contains(DatabaseALInternalTables.AL_CONFIGURATION.getName())) {
			statement.execute(DatabaseSQLBuilder.buildCreateALVersionProperty());
		}

		// log views
		if (!existedTableNames.contains(DatabaseALInternalTables.AL_SELECTED_LOG_OBJECTS.getName())) {
			for (DatabaseLogViews logView : DatabaseLogViews.values()) {
				statement.addBatch(DatabaseSQLBuilder.buildInsertLogView(logView.getName()));
			}
			statement.executeBatch();
		}

	}

	/**
	 * delete obsolete entries
	 * 
	 * @param connection
	 */
	@SuppressWarnings("unused")
	private void removeObsoleteEntries(Connection connection) {

		try (Statement statement = connection.createStatement()) {

			/*
			 * delete rows both in AL_TABLES table and AL_VIEWS table if there aren't appropriative tables or views in database
			 */

			String query = DatabaseSQLBuilder.buildGetAllTableNames(null);
			Set<String> existedTableNames = new HashSet<>();
			try (ResultSet res = statement.executeQuery(query)) {
				while (res.next()) {
					// Names read from the database are normalised through
					// getDBElementNameFromConnection, while the registered names below are
					// compared as stored.
					existedTableNames.add(DatabaseUtils.getDBElementNameFromConnection(res.getString(1)));
				}
			}

			query = DatabaseSQLBuilder.buildGetAllALTableNames();
			Set<String> registeredTableNames = new HashSet<>();
			try (ResultSet res = statement.executeQuery(query)) {
				while (res.next()) {
					registeredTableNames.add(res.getString(1));
				}
			}
			// Removing the existing names leaves only registered tables with no matching database
			// table. A delete by TABLE_NAME is batched for each of them.
			registeredTableNames.removeAll(existedTableNames);
			if (!registeredTableNames.isEmpty()) {
				for (String table : registeredTableNames) {
					statement.addBatch(DatabaseSQLBuilder.buildDeleteFromTable(DatabaseALInternalTables.AL_TABLES.getName(), new Pair<>("TABLE_NAME", table)));
				}
				statement.executeBatch();
			}

			query = DatabaseSQLBuilder.buildGetAllALViewNames(true);
			Set<String> registeredViewNames = new HashSet<>();
			try (ResultSet res = statement.executeQuery(query)) {
				while (res.next()) {
					registeredViewNames.add(res.getString(1));
				}
			}
			// Registered views are matched against the same set of names read by the first query.
			registeredViewNames.removeAll(existedTableNames);
			if (!registeredViewNames.isEmpty()) {
				for (String view : registeredViewNames) {
					statement.addBatch(DatabaseSQLBuilder.buildDeleteFromTable(DatabaseALInternalTables.AL_VIEWS.getName(), new Pair<>("TABLE_NAME", view)));
				}
				statement.executeBatch();
			}
		} catch (SQLException e) {
			// SQL failures are shown in an error dialog rather than thrown to the caller.
			ErrorHandlingUtils.showErrorDialog("Cannot execute sql statement", e);
		}
	}
}
