/*
 * Chooses the importer for a model database: an Excel importer when the descriptor built from it
 * has the EXCEL type, otherwise a JDBC importer.
 */
package com.miremex.database;

import com.miremex.database.util.DatabaseUtils;
import com.miremex.engine.database.DatabaseDescriptor;
import com.miremex.engine.database.DatabaseType;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.graphical.connectivity.Database;

public class DatabaseImporterFactory {

	/**
	 *
	 * @param database -
	 *            model's database
	 * @param mireMexDatabaseNode - project's database
	 */
	public static DatabaseImporter createImporter(Database database, MireMexDatabase mireMexDatabaseNode) {
		DatabaseDescriptor descriptor = DatabaseUtils.createDatabaseDescriptor(database);

		// A null descriptor is not treated as Excel, so it is passed on to the JDBC importer as
		// null.
		if (descriptor != null && descriptor.getType() == DatabaseType.EXCEL) {
			return new ExcelDatabaseImporter(descriptor, mireMexDatabaseNode);
		}

		return new JdbcDatabaseImporter(descriptor, mireMexDatabaseNode);
	}
}
