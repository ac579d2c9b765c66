// Stand-in for the MireMex IDE: read-only view of several collections one after the other.
package com.miremex.objectmodel.elements.util;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class JointCollection<T> extends AbstractCollection<T> {
	private final List<Collection<? extends T>> parts;

	@SafeVarargs
	public JointCollection(Collection<? extends T>... parts) {
		this.parts = Arrays.asList(parts);
	}

	@Override
	public Iterator<T> iterator() {
		return parts.stream().<T>flatMap(Collection::stream).iterator();
	}

	@Override
	public int size() {
		return parts.stream().mapToInt(Collection::size).sum();
	}
}
