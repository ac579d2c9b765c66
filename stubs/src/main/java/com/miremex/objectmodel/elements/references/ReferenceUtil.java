// Stand-in for the MireMex IDE: helpers for references.
package com.miremex.objectmodel.elements.references;

public final class ReferenceUtil {
	private ReferenceUtil() {
	}

	// the code text of a reference is the name of the referenced element
	public static String getReferenceStringCodeValue(IReference<?> reference) {
		String name = reference == null ? null : reference.getElementName();
		return name == null ? "" : name;
	}

	public static boolean isOK(IReference<?> reference) {
		return reference != null && reference.isResolved();
	}
}
