// Stand-in for the MireMex IDE: column list of a table or view, declared outside the generic table type so that a raw OMAbstractDatabaseTable still gives typed columns.
package com.miremex.objectmodel.elements.database;

import java.util.List;

@SuppressWarnings("rawtypes")
public interface OMDatabaseColumnsContainer {
	List<? extends OMAbstractDatabaseColumn> getColumns();

	void setColumns(List<? extends OMAbstractDatabaseColumn> columns);
}
