// Stand-in for the MireMex IDE: object-model interface of a model's database tree.
package com.miremex.objectmodel.elements.database;

import java.util.List;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

// the list getters are generic methods so that MireMexDatabase can serve both element hierarchies
public interface OMMireMexDatabase extends OMAbstractModelElement {
	void addModelElement(OMAbstractModelElement element);

	void removeModelElement(OMAbstractModelElement element);

	void fireModelElementChange(OMAbstractModelElement element);

	List<OMDatabaseGroup> getGroups();

	<T extends OMDatabaseTable> List<T> getTables();

	<T extends OMDatabaseTable> List<T> getLogTables();

	<T extends OMDatabaseTable> List<T> getAllTables();

	<T extends OMDatabaseView> List<T> getViews();

	<T extends OMDatabaseView> List<T> getLogViews();

	<T extends OMAbstractDatabaseTable<?>> List<T> getAbstractDatabaseTables();

	String getFreeElementName(String name);

	<S extends OMImportSettings> List<S> getImportSettings();

	void setImportSettings(List<? extends OMImportSettings> importSettings);

	<R> List<R> getExportedTablesReferences();

	void setExportedTablesReferences(List<?> references);
}
