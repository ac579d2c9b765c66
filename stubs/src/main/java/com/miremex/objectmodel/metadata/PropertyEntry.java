// Stand-in for the MireMex IDE: a property of a model element (a getter/setter pair).
package com.miremex.objectmodel.metadata;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PropertyEntry {
	private final String propertyName;
	private final Method getter;
	private final Method setter;

	PropertyEntry(String propertyName, Method getter, Method setter) {
		this.propertyName = propertyName;
		this.getter = getter;
		this.setter = setter;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public Object getValue(Object element) {
		return invoke(getter, element);
	}

	// null cannot be given to a primitive property; it is left as it is
	public void setValue(Object element, Object value) {
		if (value != null || !setter.getParameterTypes()[0].isPrimitive()) {
			invoke(setter, element, value);
		}
	}

	private static Object invoke(Method method, Object element, Object... arguments) {
		try {
			return method.invoke(element, arguments);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
