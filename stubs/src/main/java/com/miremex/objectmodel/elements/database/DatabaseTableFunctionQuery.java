// Stand-in for the MireMex IDE: the table query of a table function (argument and value columns).
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.IReference;

public class DatabaseTableFunctionQuery extends DatabaseTableQuery implements OMDatabaseTableFunctionQuery {
	private final IReference<?> argumentColumn;
	private final IReference<?> valueColumn;

	public DatabaseTableFunctionQuery(IReference<?> tableReference, IReference<?> argumentColumn, IReference<?> valueColumn) {
		super(tableReference);
		this.argumentColumn = argumentColumn;
		this.valueColumn = valueColumn;
	}

	@Override
	public IReference<?> getArgumentColumn() {
		return argumentColumn;
	}

	@Override
	public IReference<?> getValueColumn() {
		return valueColumn;
	}
}
