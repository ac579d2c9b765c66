// Working replacement for the MireMex utility class CloneSupport: calls an object's public clone(), through commons-lang3 for Cloneable objects.
package com.miremex.util;

import org.apache.commons.lang3.ObjectUtils;

public final class CloneSupport {
	private CloneSupport() {
	}

	@SuppressWarnings("unchecked")
	public static <T> T clone(T object) {
		if (object == null || object instanceof Cloneable) {
			return ObjectUtils.clone(object);
		}
		try {
			return (T) object.getClass().getMethod("clone").invoke(object);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot clone " + object.getClass().getName(), e);
		}
	}
}
