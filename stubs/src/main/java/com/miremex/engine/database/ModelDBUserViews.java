// Working replacement for the MireMex runtime class com.miremex.engine.database.ModelDBUserViews: restore of a model database's user views.
package com.miremex.engine.database;

import java.sql.Connection;
import java.util.Collection;

import lombok.SneakyThrows;

public class ModelDBUserViews {
	private ModelDBUserViews() {
	}

	// re-creates the given user views (registered in AL_VIEWS, names case-insensitive) that are missing in the database
	@SneakyThrows
	public static void restoreUsersViews(Connection c, Collection<String> viewNames) {
		ModelDatabase.restoreUsersViews(c, viewNames);
	}
}
