// Stand-in for the MireMex IDE: lists the properties of a model element (its public getter/setter pairs).
package com.miremex.objectmodel.metadata;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.miremex.objectmodel.elements.AbstractModelElement;

public final class AnnotationAnalyser {
	private AnnotationAnalyser() {
	}

	// property name = bean name with an upper-case first letter ("Name"); the column list is "database table columns";
	// the parent pointer is no property
	public static List<PropertyEntry> getPropertyEntries(AbstractModelElement element) {
		Map<String, PropertyEntry> entries = new TreeMap<>();
		Method[] methods = element.getClass().getMethods();
		for (Method getter : methods) {
			String name = beanName(getter);
			if (name == null || name.equals("Parent")) {
				continue;
			}
			for (Method setter : methods) {
				if (setter.getName().equals("set" + name) && setter.getParameterCount() == 1 && !setter.isBridge()
						&& setter.getParameterTypes()[0].isAssignableFrom(getter.getReturnType())) {
					String propertyName = name.equals("Columns") ? "database table columns" : name;
					entries.put(propertyName, new PropertyEntry(propertyName, getter, setter));
				}
			}
		}
		return new ArrayList<>(entries.values());
	}

	private static String beanName(Method getter) {
		if (getter.getParameterCount() != 0 || getter.isBridge()) {
			return null;
		}
		String name = getter.getName();
		if (name.startsWith("get") && name.length() > 3) {
			return name.substring(3);
		}
		if (name.startsWith("is") && name.length() > 2 && getter.getReturnType() == boolean.class) {
			return name.substring(2);
		}
		return null;
	}
}
