// Stand-in for the MireMex IDE: base of table and view columns.
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.AbstractModelElement;

public abstract class AbstractDatabaseColumn<T> extends AbstractModelElement {
	private IDatabaseColumnType type;

	public IDatabaseColumnType getType() {
		return type;
	}

	public void setType(IDatabaseColumnType type) {
		this.type = type;
	}
}
