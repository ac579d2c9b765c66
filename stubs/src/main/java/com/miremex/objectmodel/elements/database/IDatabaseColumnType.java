// Stand-in for the MireMex IDE: type of a database column.
package com.miremex.objectmodel.elements.database;

public interface IDatabaseColumnType {
	// SQL type used in DDL, e.g. "INTEGER", "VARCHAR(255)"
	String getSQLType();

	DatabaseColumnTypeEnum getType();
}
