// Stand-in for the MireMex IDE: the table column that OM8.newAME(OMDatabaseColumn.class) creates.
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.references.IReference;

public class OMDatabaseColumnImpl extends AbstractModelElement implements OMDatabaseColumn {
	private IDatabaseColumnType type;
	private String defaultValue = "";
	private IReference<OMDatabaseColumn> foreignKey;
	private boolean autoIncrement;
	private boolean index;
	private boolean notNull;
	private boolean unique;

	@Override
	public IDatabaseColumnType getType() {
		return type;
	}

	@Override
	public void setType(IDatabaseColumnType type) {
		this.type = type;
	}

	@Override
	public String getDefaultValue() {
		return defaultValue == null ? "" : defaultValue;
	}

	@Override
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	@Override
	public IReference<OMDatabaseColumn> getForeignKey() {
		return foreignKey;
	}

	@Override
	public void setForeignKey(IReference<OMDatabaseColumn> foreignKey) {
		this.foreignKey = foreignKey;
	}

	@Override
	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	@Override
	public void setAutoIncrement(boolean autoIncrement) {
		this.autoIncrement = autoIncrement;
	}

	@Override
	public boolean isIndex() {
		return index;
	}

	@Override
	public void setIndex(boolean index) {
		this.index = index;
	}

	@Override
	public boolean isNotNull() {
		return notNull;
	}

	@Override
	public void setNotNull(boolean notNull) {
		this.notNull = notNull;
	}

	@Override
	public boolean isUnique() {
		return unique;
	}

	@Override
	public void setUnique(boolean unique) {
		this.unique = unique;
	}
}
