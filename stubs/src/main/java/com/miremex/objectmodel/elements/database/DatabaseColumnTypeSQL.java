// Stand-in for the MireMex IDE: a plain SQL column type.
package com.miremex.objectmodel.elements.database;

public class DatabaseColumnTypeSQL implements IDatabaseColumnType {
	private final String sqlType;

	public DatabaseColumnTypeSQL(String sqlType) {
		this.sqlType = sqlType;
	}

	@Override
	public String getSQLType() {
		return sqlType;
	}

	@Override
	public DatabaseColumnTypeEnum getType() {
		return DatabaseColumnTypeEnum.SQL;
	}
}
