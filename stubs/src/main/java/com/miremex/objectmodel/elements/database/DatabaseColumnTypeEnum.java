// Stand-in for the MireMex IDE: kinds of column types (names stored in AL_CUSTOM_TYPE.TYPE).
package com.miremex.objectmodel.elements.database;

public enum DatabaseColumnTypeEnum {
	SQL, CODE, OPTIONS_LIST
}
