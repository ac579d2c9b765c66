// Stand-in for the MireMex IDE: table query of a table function (argument and value columns).
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.IReference;

public interface OMDatabaseTableFunctionQuery extends OMDatabaseTableQuery {
	IReference<?> getArgumentColumn();

	IReference<?> getValueColumn();
}
