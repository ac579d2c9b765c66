// Working replacement for the MireMex runtime class com.miremex.engine.database.UtilitiesDatabaseBasic: JDBC helpers (quoting, table copy, calendar times).
package com.miremex.engine.database;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import com.miremex.engine.presentation.ProgressConsumer;

public class UtilitiesDatabaseBasic {
	protected static final int BATCH_SIZE = 1000;

	protected UtilitiesDatabaseBasic() {
	}

	// the JDBC identifier quote, "" when the database does not support quoting
	public static String getIdentifierQuoteString(Connection c) throws SQLException {
		String quote = c.getMetaData().getIdentifierQuoteString();
		return quote == null || quote.isBlank() ? "" : quote;
	}

	// MariaDB keeps schemas as catalogs
	public static boolean isMariaDb(Connection c) throws SQLException {
		DatabaseMetaData md = c.getMetaData();
		return (md.getDatabaseProductName() + " " + md.getURL()).toLowerCase(Locale.ROOT).contains("mariadb");
	}

	public static boolean isInt(double d) {
		return (int) d == d;
	}

	// Copies each source table (name quoted/qualified for the source) into the destination table at the same index,
	// by position: source column i -> i-th destination column (auto-increment ones skipped if asked). `to` stays open;
	// an auto-commit destination gets one transaction per table, otherwise the caller's transaction is used.
	public static void copyDatabaseTables(ProgressConsumer progress, Connection from, Connection to,
			List<String> sourceTables, List<String> destinationTables, boolean skipAutoIncrementColumns,
			boolean clearDestinationTables) throws SQLException {
		boolean autoCommit = to.getAutoCommit();
		if (autoCommit) {
			to.setAutoCommit(false);
		}
		try {
			int n = sourceTables.size();
			for (int t = 0; t < n; t++) {
				String destination = destinationTables.get(t);
				if (progress != null) {
					progress.setMessage("Copying " + destination + "...");
				}
				copyTable(from, to, sourceTables.get(t), destination, skipAutoIncrementColumns, clearDestinationTables);
				if (autoCommit) {
					to.commit();
				}
				if (progress != null) {
					progress.setProgress((int) (100.0 * (t + 1) / n));
				}
			}
		} catch (SQLException | RuntimeException e) {
			if (autoCommit) {
				to.rollback();
			}
			throw e;
		} finally {
			if (autoCommit) {
				to.setAutoCommit(true);
			}
		}
	}

	private static void copyTable(Connection from, Connection to, String source, String destination,
			boolean skipAutoIncrementColumns, boolean clear) throws SQLException {
		List<String> columns = new ArrayList<>();
		try (Statement st = to.createStatement()) {
			if (clear) {
				st.executeUpdate("DELETE FROM " + destination);
			}
			try (ResultSet rs = st.executeQuery("SELECT * FROM " + destination + " WHERE 1 = 0")) {
				ResultSetMetaData md = rs.getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					if (!skipAutoIncrementColumns || !md.isAutoIncrement(i)) {
						columns.add('"' + md.getColumnName(i) + '"');
					}
				}
			}
		}
		String insert = "INSERT INTO " + destination + " (" + String.join(", ", columns) + ") VALUES ("
				+ String.join(", ", Collections.nCopies(columns.size(), "?")) + ")";
		try (Statement st = from.createStatement();
				ResultSet rs = st.executeQuery("SELECT * FROM " + source);
				PreparedStatement ps = to.prepareStatement(insert)) {
			int sourceCount = rs.getMetaData().getColumnCount();
			int rows = 0;
			while (rs.next()) {
				for (int i = 1; i <= columns.size(); i++) {
					ps.setObject(i, i <= sourceCount ? rs.getObject(i) : null);
				}
				ps.addBatch();
				if (++rows % BATCH_SIZE == 0) {
					ps.executeBatch();
				}
			}
			if (rows % BATCH_SIZE != 0) {
				ps.executeBatch();
			}
		}
	}

	public static LocalDateTime getStartOfDay(Timestamp time) {
		return time.toLocalDateTime().toLocalDate().atStartOfDay();
	}

	// milliseconds from startOfDay; with a repeat period (ms, > 0) reduced into one period
	public static long convertToRelativeTime(Timestamp time, LocalDateTime startOfDay, long repeatTime) {
		long millis = Duration.between(startOfDay, time.toLocalDateTime()).toMillis();
		return repeatTime > 0 && millis > repeatTime ? millis % repeatTime : millis;
	}
}
