// Stand-in for the MireMex IDE: a table column.
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.IReference;

public class DatabaseColumn extends AbstractDatabaseColumn<DatabaseTable> {
	private String defaultValue = "";
	private IReference<DatabaseColumn> foreignKey;
	private boolean autoIncrement;
	private boolean index;
	private boolean notNull;
	private boolean unique;

	// never null ("" when unset)
	public String getDefaultValue() {
		return defaultValue == null ? "" : defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public IReference<DatabaseColumn> getForeignKey() {
		return foreignKey;
	}

	public void setForeignKey(IReference<DatabaseColumn> foreignKey) {
		this.foreignKey = foreignKey;
	}

	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	public void setAutoIncrement(boolean autoIncrement) {
		this.autoIncrement = autoIncrement;
	}

	public boolean isIndex() {
		return index;
	}

	public void setIndex(boolean index) {
		this.index = index;
	}

	public boolean isNotNull() {
		return notNull;
	}

	public void setNotNull(boolean notNull) {
		this.notNull = notNull;
	}

	public boolean isUnique() {
		return unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}
}
