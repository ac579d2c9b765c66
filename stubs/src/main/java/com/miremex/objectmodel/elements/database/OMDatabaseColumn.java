// Stand-in for the MireMex IDE: object-model interface of a table column.
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.IReference;

public interface OMDatabaseColumn extends OMAbstractDatabaseColumn<OMDatabaseTable> {
	// never null ("" when unset)
	String getDefaultValue();

	void setDefaultValue(String defaultValue);

	IReference<OMDatabaseColumn> getForeignKey();

	void setForeignKey(IReference<OMDatabaseColumn> foreignKey);

	boolean isAutoIncrement();

	void setAutoIncrement(boolean autoIncrement);

	boolean isIndex();

	void setIndex(boolean index);

	boolean isNotNull();

	void setNotNull(boolean notNull);

	boolean isUnique();

	void setUnique(boolean unique);
}
