// Stand-in for the MireMex IDE: comparison operators of query conditions.
package com.miremex.objectmodel.elements.database;

public enum DatabaseQueryConditionOperator {
	EQUALS, NOT_EQUAL, GREATER, GREATER_OR_EQUAL, LESS, LESS_OR_EQUAL, LIKE
}
