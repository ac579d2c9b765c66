// Stand-in for the MireMex IDE: the query condition that OM8.newAME(OMDatabaseQueryCondition.class) creates.
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.references.IReference;

@SuppressWarnings("rawtypes")
public class OMDatabaseQueryConditionImpl extends AbstractModelElement implements OMDatabaseQueryCondition {
	private IReference<OMAbstractDatabaseColumn> columnReference;
	private DatabaseQueryConditionOperator operator;
	private CodeValue value;

	@Override
	public IReference<OMAbstractDatabaseColumn> getColumnReference() {
		return columnReference;
	}

	@Override
	public void setColumnReference(IReference<OMAbstractDatabaseColumn> columnReference) {
		this.columnReference = columnReference;
	}

	@Override
	public DatabaseQueryConditionOperator getOperator() {
		return operator;
	}

	@Override
	public void setOperator(DatabaseQueryConditionOperator operator) {
		this.operator = operator;
	}

	@Override
	public CodeValue getValue() {
		return value;
	}

	@Override
	public void setValue(CodeValue value) {
		this.value = value;
	}
}
