// Stand-in for the MireMex IDE: object-model interface of a database query written in code (table, column, conditions).
package com.miremex.objectmodel.elements.database;

import java.util.List;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IReference;

@SuppressWarnings("rawtypes")
public interface OMDatabaseQueryCodeValue extends OMAbstractModelElement {
	QueryType getType();

	void setType(QueryType type);

	IReference<OMAbstractDatabaseTable<?>> getTableReference();

	void setTableReference(IReference<OMAbstractDatabaseTable<?>> tableReference);

	IReference<OMAbstractDatabaseColumn> getColumnReference();

	void setColumnReference(IReference<OMAbstractDatabaseColumn> columnReference);

	List<OMDatabaseQueryCondition> getConditions();

	// nothing configured (no table)
	boolean isEmpty();
}
