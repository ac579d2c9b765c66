// Stand-in for the MireMex IDE: object-model interface of the column type "option of an options list".
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.IReference;

public interface OMDatabaseColumnTypeOptionsList extends IDatabaseColumnType {
	IReference<?> getOptionListRef();

	void setOptionListRef(IReference<?> optionListRef);
}
