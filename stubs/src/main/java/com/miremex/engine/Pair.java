// Working replacement for the MireMex runtime class com.miremex.engine.Pair: an immutable pair of two values (null allowed).
package com.miremex.engine;

import java.util.Objects;

public class Pair<A, B> {
	private final A first;
	private final B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Pair<?, ?> p && Objects.equals(first, p.first) && Objects.equals(second, p.second);
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second);
	}
}
