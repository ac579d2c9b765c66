// Stand-in for the MireMex IDE: model helpers (names, lookups, property access).
package com.miremex.objectmodel.elements.util;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCondition;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.references.ReferenceUtil;
import com.miremex.objectmodel.metadata.AnnotationAnalyser;
import com.miremex.objectmodel.metadata.PropertyEntry;

public final class ModelUtilities {
	private ModelUtilities() {
	}

	public static OMAbstractModelElement findByName(Collection<? extends OMAbstractModelElement> elements, String name) {
		for (OMAbstractModelElement element : elements) {
			if (element.getName() != null && element.getName().equals(name)) {
				return element;
			}
		}
		return null;
	}

	public static String getGeneratedType(OMParameter parameter) {
		return parameter.getType();
	}

	public static OMModel getModel(OMAbstractModelElement element) {
		return element.getModel();
	}

	// base itself when free, otherwise base1, base2, ...
	public static String getUniqueName(String base, Collection<String> names) {
		String name = base;
		for (int i = 1; names.contains(name); i++) {
			name = base + i;
		}
		return name;
	}

	// conditions that are complete: resolved column, operator and value
	public static List<OMDatabaseQueryCondition> getWorkingConditions(List<OMDatabaseQueryCondition> conditions) {
		return conditions.stream()
			.filter(c -> ReferenceUtil.isOK(c.getColumnReference()) && c.getOperator() != null && c.getValue() != null)
			.collect(Collectors.toList());
	}

	// null when the element has no such property
	public static Object getPropertyValue(OMAbstractModelElement element, String propertyName) {
		PropertyEntry entry = findProperty(element, propertyName);
		return entry == null ? null : entry.getValue(element);
	}

	public static void setPropertyValue(OMAbstractModelElement element, String propertyName, Object value) {
		PropertyEntry entry = findProperty(element, propertyName);
		if (entry == null) {
			throw new IllegalArgumentException("No property '" + propertyName + "' in " + element.getClass().getName());
		}
		entry.setValue(element, value);
	}

	private static PropertyEntry findProperty(OMAbstractModelElement element, String propertyName) {
		for (PropertyEntry entry : AnnotationAnalyser.getPropertyEntries((AbstractModelElement) element)) {
			if (entry.getPropertyName().equals(propertyName)) {
				return entry;
			}
		}
		return null;
	}
}
