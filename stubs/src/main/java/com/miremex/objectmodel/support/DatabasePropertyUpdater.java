// Stand-in for the MireMex IDE: refreshes the database property views; a headless host has none.
package com.miremex.objectmodel.support;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

public final class DatabasePropertyUpdater {
	private DatabasePropertyUpdater() {
	}

	public static void updateDatabaseProperties(Model model) {
	}

	// ("Child added" | "Child removed", child) notifications
	public static void updateDatabaseProperties(OMAbstractModelElement owner, String propertyName, Object value) {
	}
}
