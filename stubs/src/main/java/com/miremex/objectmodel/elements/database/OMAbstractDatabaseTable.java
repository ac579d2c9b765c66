// Stand-in for the MireMex IDE: object-model interface of a table or view.
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

@SuppressWarnings("rawtypes")
public interface OMAbstractDatabaseTable<C extends OMAbstractDatabaseColumn> extends OMAbstractModelElement, IDatabaseChildObject, OMDatabaseColumnsContainer {
	String getDescription();

	void setDescription(String description);

	OMDatabaseGroup getGroup();

	void setGroup(OMDatabaseGroup group);

	void setLog(boolean log);
}
