// Stand-in for the MireMex IDE: the table that OM8.newAME(OMDatabaseTable.class) creates.
package com.miremex.objectmodel.elements.database;

import java.util.ArrayList;
import java.util.List;

import com.miremex.objectmodel.elements.util.ModelUtilities;

public class OMDatabaseTableImpl extends OMAbstractDatabaseTableImpl implements OMDatabaseTable {
	private boolean cached;

	@Override
	@SuppressWarnings("unchecked")
	public List<OMDatabaseColumn> getColumns() {
		return (List<OMDatabaseColumn>) super.getColumns();
	}

	@Override
	public String getFreeElementName(String name) {
		List<String> names = new ArrayList<>();
		getColumns().forEach(column -> names.add(column.getName()));
		return ModelUtilities.getUniqueName(name, names);
	}

	@Override
	public boolean isCached() {
		return cached;
	}

	@Override
	public void setCached(boolean cached) {
		this.cached = cached;
	}
}
