// Stand-in for the MireMex IDE: factory of object-model elements and references.
package com.miremex.objectmodel;

import java.util.Map;
import java.util.function.Supplier;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeOptionsList;
import com.miremex.objectmodel.elements.database.DatabaseQueryCodeValue;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMDatabaseColumnImpl;
import com.miremex.objectmodel.elements.database.OMDatabaseColumnTypeOptionsList;
import com.miremex.objectmodel.elements.database.OMDatabaseGroup;
import com.miremex.objectmodel.elements.database.OMDatabaseGroupImpl;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCodeValue;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCondition;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryConditionImpl;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseTableImpl;
import com.miremex.objectmodel.elements.database.OMDatabaseView;
import com.miremex.objectmodel.elements.database.OMDatabaseViewColumn;
import com.miremex.objectmodel.elements.database.OMDatabaseViewColumnImpl;
import com.miremex.objectmodel.elements.database.OMDatabaseViewImpl;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.ItemReference;

public final class OM8 {
	private static final Map<Class<?>, Supplier<?>> IMPLEMENTATIONS = Map.of(
		OMMireMexDatabase.class, MireMexDatabase::new,
		OMDatabaseTable.class, OMDatabaseTableImpl::new,
		OMDatabaseView.class, OMDatabaseViewImpl::new,
		OMDatabaseColumn.class, OMDatabaseColumnImpl::new,
		OMDatabaseViewColumn.class, OMDatabaseViewColumnImpl::new,
		OMDatabaseGroup.class, OMDatabaseGroupImpl::new,
		OMDatabaseQueryCodeValue.class, DatabaseQueryCodeValue::new,
		OMDatabaseQueryCondition.class, OMDatabaseQueryConditionImpl::new,
		OMDatabaseColumnTypeOptionsList.class, DatabaseColumnTypeOptionsList::new);

	private OM8() {
	}

	public static <T> T newAME(Class<T> type) {
		Supplier<?> implementation = IMPLEMENTATIONS.get(type);
		if (implementation == null) {
			throw new IllegalArgumentException("No object-model implementation for " + type.getName());
		}
		return type.cast(implementation.get());
	}

	// the new element only points to its parent; the caller adds it to the parent's children
	public static <T> T newAME(Class<T> type, OMAbstractModelElement parent) {
		T element = newAME(type);
		((OMAbstractModelElement) element).setParent(parent);
		return element;
	}

	@SuppressWarnings("rawtypes")
	public static IReference newReference(OMAbstractModelElement element) {
		ItemReference<OMAbstractModelElement> reference = new ItemReference<>(null, null, null);
		reference.setElement(element);
		return reference;
	}
}
