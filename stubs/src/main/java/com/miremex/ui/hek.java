// Stand-in for the MireMex IDE: UI factory of database tree elements.
package com.miremex.ui;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeSQL;
import com.miremex.objectmodel.elements.database.DatabaseTable;

public final class hek {
	private hek() {
	}

	// a new element of that class pointing to its parent (not added to the parent's children)
	public static <T> T l(Class<T> type, Object parent) {
		try {
			T element = type.getDeclaredConstructor().newInstance();
			((AbstractModelElement) element).setParent((OMAbstractModelElement) parent);
			return element;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot create " + type.getName(), e);
		}
	}

	// the internal auto-increment key column "al_id" of a table (the caller adds it)
	public static DatabaseColumn l(DatabaseTable table) {
		DatabaseColumn column = l(DatabaseColumn.class, table);
		column.setName("al_id");
		column.setType(new DatabaseColumnTypeSQL("INTEGER"));
		column.setAutoIncrement(true);
		column.setUnique(true);
		column.setNotNull(true);
		return column;
	}
}
