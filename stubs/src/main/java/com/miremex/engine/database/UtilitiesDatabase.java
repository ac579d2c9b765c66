// Working replacement for the MireMex runtime class com.miremex.engine.database.UtilitiesDatabase: the basic JDBC helpers plus export of model tables.
package com.miremex.engine.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.miremex.engine.presentation.ProgressConsumer;

import lombok.SneakyThrows;

public class UtilitiesDatabase extends UtilitiesDatabaseBasic {
	// Excel's limit for sheet names, the shortest table name limit of the usual export targets
	private static final int MAX_TABLE_NAME_LENGTH = 31;

	private UtilitiesDatabase() {
	}

	// Creates each target table with its CREATE statement and copies the rows of the model table at the same index
	// into it as text; columns matched by name case-insensitively (model columns absent in the target are left out).
	@SneakyThrows
	public static void exportTables(ProgressConsumer progress, Connection from, Connection to,
			List<String> createStatements, List<String> tableNames) {
		int n = tableNames.size();
		for (int t = 0; t < n; t++) {
			String name = tableNames.get(t);
			if (progress != null) {
				progress.setMessage("Exporting " + name + "...");
			}
			String target = '"' + trimTableName(name) + '"';
			try (Statement st = to.createStatement()) {
				st.execute(createStatements.get(t));
			}
			try (Statement sourceSt = from.createStatement();
					ResultSet rs = sourceSt.executeQuery("SELECT * FROM " + name);
					Statement targetSt = to.createStatement();
					ResultSet targetRs = targetSt.executeQuery("SELECT * FROM " + target + " WHERE 1 = 0")) {
				ResultSetMetaData md = rs.getMetaData();
				Map<String, Integer> sourceColumns = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
				for (int i = 1; i <= md.getColumnCount(); i++) {
					sourceColumns.put(md.getColumnName(i), i);
				}
				ResultSetMetaData targetMd = targetRs.getMetaData();
				List<String> columns = new ArrayList<>();
				List<Integer> sourceIndexes = new ArrayList<>();
				for (int i = 1; i <= targetMd.getColumnCount(); i++) {
					Integer index = sourceColumns.get(targetMd.getColumnName(i));
					if (index != null) {
						columns.add('"' + targetMd.getColumnName(i) + '"');
						sourceIndexes.add(index);
					}
				}
				String insert = "INSERT INTO " + target + " (" + String.join(", ", columns) + ") VALUES ("
						+ String.join(", ", Collections.nCopies(columns.size(), "?")) + ")";
				try (PreparedStatement ps = to.prepareStatement(insert)) {
					int rows = 0;
					while (rs.next()) {
						for (int i = 0; i < columns.size(); i++) {
							ps.setString(i + 1, rs.getString(sourceIndexes.get(i)));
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
			if (progress != null) {
				progress.setProgress((int) (100.0 * (t + 1) / n));
			}
		}
	}

	// the table name cut to what every usual export target accepts
	public static String trimTableName(String name) {
		return name.length() > MAX_TABLE_NAME_LENGTH ? name.substring(0, MAX_TABLE_NAME_LENGTH) : name;
	}
}
