// Stand-in for the MireMex IDE: registry of experiment listeners.
package com.miremex.ui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class al {
	private static final al REGISTRY = new al();

	private final List<dm> listeners = new CopyOnWriteArrayList<>();

	private al() {
	}

	public static al h() {
		return REGISTRY;
	}

	public void l(dm listener) {
		listeners.add(listener);
	}
}
