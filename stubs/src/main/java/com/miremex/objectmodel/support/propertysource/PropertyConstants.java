// Stand-in for the MireMex IDE: constants of the property views.
package com.miremex.objectmodel.support.propertysource;

public final class PropertyConstants {
	private PropertyConstants() {
	}

	// the IDE shows some computed rows as properties; the stand-in's properties are all real getter/setter pairs
	public static boolean isFakeProperty(String propertyName) {
		return false;
	}
}
