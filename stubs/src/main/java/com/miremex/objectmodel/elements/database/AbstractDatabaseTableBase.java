// Stand-in for the MireMex IDE: non-generic base of tables and views; holds the column list so that a raw AbstractDatabaseTable still gives typed columns.
package com.miremex.objectmodel.elements.database;

import java.util.ArrayList;
import java.util.List;

import com.miremex.objectmodel.elements.AbstractModelElement;

@SuppressWarnings("rawtypes")
public abstract class AbstractDatabaseTableBase extends AbstractModelElement {
	private List<AbstractDatabaseColumn> columns = new ArrayList<>();
	private DatabaseGroup group;
	private boolean log;

	public List<? extends AbstractDatabaseColumn> getColumns() {
		return columns;
	}

	public void setColumns(List<? extends AbstractDatabaseColumn> columns) {
		this.columns = new ArrayList<>(columns);
	}

	public DatabaseGroup getGroup() {
		return group;
	}

	public void setGroup(DatabaseGroup group) {
		this.group = group;
	}

	public boolean isLog() {
		return log;
	}

	public void setLog(boolean log) {
		this.log = log;
	}
}
