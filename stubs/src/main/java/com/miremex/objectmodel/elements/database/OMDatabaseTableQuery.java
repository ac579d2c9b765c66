// Stand-in for the MireMex IDE: object-model interface of an element that reads its data from a table.
package com.miremex.objectmodel.elements.database;

import java.util.List;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IReference;

public interface OMDatabaseTableQuery extends OMAbstractModelElement {
	IReference<?> getTableReference();

	List<OMDatabaseQueryCondition> getConditions();
}
