// Stand-in for the MireMex IDE: a database query written in code.
package com.miremex.objectmodel.elements.database;

import java.util.ArrayList;
import java.util.List;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.references.IReference;

@SuppressWarnings("rawtypes")
public class DatabaseQueryCodeValue extends AbstractModelElement implements OMDatabaseQueryCodeValue {
	private QueryType type;
	private IReference<OMAbstractDatabaseTable<?>> tableReference;
	private IReference<OMAbstractDatabaseColumn> columnReference;
	private final List<OMDatabaseQueryCondition> conditions = new ArrayList<>();

	@Override
	public QueryType getType() {
		return type;
	}

	@Override
	public void setType(QueryType type) {
		this.type = type;
	}

	@Override
	public IReference<OMAbstractDatabaseTable<?>> getTableReference() {
		return tableReference;
	}

	@Override
	public void setTableReference(IReference<OMAbstractDatabaseTable<?>> tableReference) {
		this.tableReference = tableReference;
	}

	@Override
	public IReference<OMAbstractDatabaseColumn> getColumnReference() {
		return columnReference;
	}

	@Override
	public void setColumnReference(IReference<OMAbstractDatabaseColumn> columnReference) {
		this.columnReference = columnReference;
	}

	@Override
	public List<OMDatabaseQueryCondition> getConditions() {
		return conditions;
	}

	public void addCondition(OMDatabaseQueryCondition condition) {
		conditions.add(condition);
		condition.setParent(this);
	}

	@Override
	public boolean isEmpty() {
		return tableReference == null;
	}
}
