// Working replacement for the MireMex runtime class com.miremex.engine.database.ModelDatabase: location of a model's database and restore of its user views.
package com.miremex.engine.database;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ModelDatabase {
	// the database files relative to the model folder
	public static final String DATABASE_DB_PATH = "database" + File.separator + "db";

	private ModelDatabase() {
	}

	// re-creates the user views registered in AL_VIEWS that are missing in the database
	public static void restoreUsersViews(Connection c) throws SQLException {
		restoreUsersViews(c, null);
	}

	// same for the given view names only (case-insensitive); null means all
	public static void restoreUsersViews(Connection c, Collection<String> viewNames) throws SQLException {
		Set<String> wanted = null;
		if (viewNames != null) {
			wanted = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
			wanted.addAll(viewNames);
		}
		Set<String> existing = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		try (ResultSet rs = c.getMetaData().getTables(null, c.getSchema(), null, new String[] { "VIEW" })) {
			while (rs.next()) {
				existing.add(rs.getString("TABLE_NAME"));
			}
		}
		Map<String, String> missing = new LinkedHashMap<>();
		try (Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT VIEW_NAME, VIEW_DEFINITION FROM AL_VIEWS")) {
			while (rs.next()) {
				String name = rs.getString(1);
				if ((wanted == null || wanted.contains(name)) && !existing.contains(name)) {
					missing.put(name, rs.getString(2));
				}
			}
		}
		try (Statement st = c.createStatement();
				PreparedStatement setValid = c.prepareStatement("UPDATE AL_VIEWS SET IS_VALID = ? WHERE VIEW_NAME = ?")) {
			// views may be built on each other: repeat while a round creates something
			boolean created = true;
			while (created && !missing.isEmpty()) {
				created = false;
				for (Iterator<Map.Entry<String, String>> it = missing.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, String> view = it.next();
					try {
						st.execute("CREATE VIEW " + view.getKey() + " AS " + view.getValue());
					} catch (SQLException e) {
						continue;
					}
					updateValid(setValid, view.getKey(), true);
					it.remove();
					created = true;
				}
			}
			for (String name : missing.keySet()) {
				updateValid(setValid, name, false);
			}
		}
	}

	private static void updateValid(PreparedStatement setValid, String name, boolean valid) throws SQLException {
		setValid.setBoolean(1, valid);
		setValid.setString(2, name);
		setValid.executeUpdate();
	}
}
