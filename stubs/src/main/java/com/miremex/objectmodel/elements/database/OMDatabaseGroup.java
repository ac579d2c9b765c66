// Stand-in for the MireMex IDE: object-model interface of a group of tables and views.
package com.miremex.objectmodel.elements.database;

import java.util.List;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

public interface OMDatabaseGroup extends OMAbstractModelElement, IDatabaseChildObject {
	String getDescription();

	void setDescription(String description);

	// the database's tables / views whose group is this one
	List<? extends OMDatabaseTable> getTables();

	List<? extends OMDatabaseView> getViews();
}
