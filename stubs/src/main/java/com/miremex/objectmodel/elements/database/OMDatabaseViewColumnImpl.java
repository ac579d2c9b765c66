// Stand-in for the MireMex IDE: the view column that OM8.newAME(OMDatabaseViewColumn.class) creates.
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.AbstractModelElement;

public class OMDatabaseViewColumnImpl extends AbstractModelElement implements OMDatabaseViewColumn {
	private IDatabaseColumnType type;

	@Override
	public IDatabaseColumnType getType() {
		return type;
	}

	@Override
	public void setType(IDatabaseColumnType type) {
		this.type = type;
	}
}
