// Stand-in for the MireMex IDE: common part of the tables and views that OM8.newAME creates.
package com.miremex.objectmodel.elements.database;

import java.util.ArrayList;
import java.util.List;

import com.miremex.objectmodel.elements.AbstractModelElement;

@SuppressWarnings("rawtypes")
public abstract class OMAbstractDatabaseTableImpl extends AbstractModelElement {
	private List<OMAbstractDatabaseColumn> columns = new ArrayList<>();
	private OMDatabaseGroup group;
	private boolean log;

	public List<? extends OMAbstractDatabaseColumn> getColumns() {
		return columns;
	}

	public void setColumns(List<? extends OMAbstractDatabaseColumn> columns) {
		this.columns = new ArrayList<>(columns);
	}

	public OMDatabaseGroup getGroup() {
		return group;
	}

	public void setGroup(OMDatabaseGroup group) {
		this.group = group;
	}

	public boolean isLog() {
		return log;
	}

	public void setLog(boolean log) {
		this.log = log;
	}
}
