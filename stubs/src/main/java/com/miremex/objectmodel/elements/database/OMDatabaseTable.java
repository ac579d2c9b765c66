// Stand-in for the MireMex IDE: object-model interface of a table.
package com.miremex.objectmodel.elements.database;

import java.util.List;

public interface OMDatabaseTable extends OMAbstractDatabaseTable<OMDatabaseColumn> {
	@Override
	List<OMDatabaseColumn> getColumns();

	// a column name based on the given one that no column of this table uses
	String getFreeElementName(String name);

	boolean isCached();

	void setCached(boolean cached);
}
