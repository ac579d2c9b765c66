// Stand-in for the MireMex IDE: object-model interface of a table or view column.
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

public interface OMAbstractDatabaseColumn<T> extends OMAbstractModelElement {
	IDatabaseColumnType getType();

	void setType(IDatabaseColumnType type);
}
