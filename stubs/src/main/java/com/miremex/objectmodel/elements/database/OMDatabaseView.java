// Stand-in for the MireMex IDE: object-model interface of a view.
package com.miremex.objectmodel.elements.database;

public interface OMDatabaseView extends OMAbstractDatabaseTable<OMDatabaseViewColumn> {
	String getDefinition();

	void setDefinition(String definition);

	boolean isInvalid();

	void setInvalid(boolean invalid);

	void setExcludeFromBuild(boolean excludeFromBuild);
}
