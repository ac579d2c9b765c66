// Working replacement for the MireMex utility class EnumMapper: maps enum constants to values given as rows {constant, value}.
package com.miremex.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class EnumMapper<T> {
	private final Map<Enum<?>, T> map = new HashMap<>();

	@SuppressWarnings("unchecked")
	public EnumMapper(Object[][] rows) {
		for (Object[] row : rows) {
			if (row.length != 2 || !(row[0] instanceof Enum)) {
				throw new IllegalArgumentException("Expected {enum constant, value}: " + Arrays.toString(row));
			}
			map.put((Enum<?>) row[0], (T) row[1]);
		}
	}

	/** The value mapped to the constant, null if it is not mapped. */
	public T get(Enum<?> key) {
		return map.get(key);
	}
}
