// Stand-in for the MireMex IDE: object-model interface of a query condition (column, operator, value).
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IReference;

@SuppressWarnings("rawtypes")
public interface OMDatabaseQueryCondition extends OMAbstractModelElement {
	IReference<OMAbstractDatabaseColumn> getColumnReference();

	void setColumnReference(IReference<OMAbstractDatabaseColumn> columnReference);

	DatabaseQueryConditionOperator getOperator();

	void setOperator(DatabaseQueryConditionOperator operator);

	CodeValue getValue();

	void setValue(CodeValue value);
}
