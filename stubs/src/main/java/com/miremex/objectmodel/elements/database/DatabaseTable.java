// Stand-in for the MireMex IDE: a database table.
package com.miremex.objectmodel.elements.database;

import java.util.ArrayList;
import java.util.List;

import com.miremex.objectmodel.elements.util.ModelUtilities;

public class DatabaseTable extends AbstractDatabaseTable<DatabaseColumn> {
	private boolean cached;

	@Override
	@SuppressWarnings("unchecked")
	public List<DatabaseColumn> getColumns() {
		return (List<DatabaseColumn>) super.getColumns();
	}

	// a column name based on the given one that no column of this table uses
	public String getFreeElementName(String name) {
		List<String> names = new ArrayList<>();
		getColumns().forEach(column -> names.add(column.getName()));
		return ModelUtilities.getUniqueName(name, names);
	}

	public boolean isCached() {
		return cached;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}
}
