// Stand-in for the MireMex IDE: string constants.
package com.miremex.objectmodel.elements.util;

public final class StringUtilities {
	public static final String NL = System.lineSeparator();

	private StringUtilities() {
	}
}
