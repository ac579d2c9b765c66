// Working replacement for the MireMex runtime class com.miremex.engine.database.DatabaseDescriptorFactory: creates descriptors of external databases.
package com.miremex.engine.database;

public class DatabaseDescriptorFactory {
	private DatabaseDescriptorFactory() {
	}

	public static DatabaseDescriptor createCustomDescriptor(String driver, String url, String user, String password) {
		return new DatabaseDescriptor(DatabaseType.CUSTOM, driver, url, user, password, null);
	}

	// EXCEL or MS_ACCESS file; the password is the file's password
	public static DatabaseDescriptor createFileDescriptor(DatabaseType type, String fileName, String password) {
		return new DatabaseDescriptor(type, null, null, null, password, fileName);
	}
}
