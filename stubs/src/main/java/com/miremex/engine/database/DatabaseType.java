// Working replacement for the MireMex runtime class com.miremex.engine.database.DatabaseType: kinds of external databases.
package com.miremex.engine.database;

public enum DatabaseType {
	EXCEL, MS_ACCESS, CUSTOM
}
