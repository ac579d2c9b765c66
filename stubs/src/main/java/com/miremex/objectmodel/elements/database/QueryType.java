// Stand-in for the MireMex IDE: kinds of generated database queries.
package com.miremex.objectmodel.elements.database;

public enum QueryType {
	SELECT_UNIQUE_VALUE, SELECT_FIRST_VALUE, SELECT_LIST_OF_VALUES, SELECT_COUNT, CHECK_EXISTS, SELECT_RECORDS, ITERATE_OVER_RECORDS
}
