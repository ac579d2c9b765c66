// Working replacement for the MireMex utility class CollectionUtils: filtering and indexing of collections.
package com.miremex.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

public final class CollectionUtils {
	private CollectionUtils() {
	}

	/** Rows {key, value}. */
	public static <T> Map<T, T> toUnmodifiableMap(T[][] pairs) {
		Map<T, T> map = new LinkedHashMap<>();
		for (T[] pair : pairs) {
			map.put(pair[0], pair[1]);
		}
		return Map.copyOf(map);
	}

	public static <T> List<T> filterByType(Collection<?> items, Class<T> type) {
		List<T> result = new ArrayList<>();
		forEachOfClass(items, type, result::add);
		return result;
	}

	public static <T> void forEachOfClass(Collection<?> items, Class<T> type, Consumer<? super T> action) {
		for (Object item : items) {
			if (type.isInstance(item)) {
				action.accept(type.cast(item));
			}
		}
	}

	/** Index in iteration order; a later element with the same key replaces an earlier one. */
	public static <K, V> Map<K, V> collectBy(Collection<? extends V> items, Function<? super V, ? extends K> key) {
		Map<K, V> map = new LinkedHashMap<>();
		for (V item : items) {
			map.put(key.apply(item), item);
		}
		return map;
	}
}
