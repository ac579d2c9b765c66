// Stand-in for the MireMex IDE: base of the elements that read their data from a table (table and conditions).
package com.miremex.objectmodel.elements.database;

import java.util.ArrayList;
import java.util.List;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.references.IReference;

public abstract class DatabaseTableQuery extends AbstractModelElement implements OMDatabaseTableQuery {
	private final IReference<?> tableReference;
	private final List<OMDatabaseQueryCondition> conditions = new ArrayList<>();

	protected DatabaseTableQuery(IReference<?> tableReference) {
		this.tableReference = tableReference;
	}

	@Override
	public IReference<?> getTableReference() {
		return tableReference;
	}

	@Override
	public List<OMDatabaseQueryCondition> getConditions() {
		return conditions;
	}
}
