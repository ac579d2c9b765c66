// Stand-in for the MireMex IDE: column type "Java code" (the code text is stored as a string).
package com.miremex.objectmodel.elements.database;

public class DatabaseColumnTypeCode implements IDatabaseColumnType {
	@Override
	public String getSQLType() {
		return "LONGVARCHAR";
	}

	@Override
	public DatabaseColumnTypeEnum getType() {
		return DatabaseColumnTypeEnum.CODE;
	}
}
