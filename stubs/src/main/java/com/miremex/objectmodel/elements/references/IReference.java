// Stand-in for the MireMex IDE: a by-name reference to a model element.
package com.miremex.objectmodel.elements.references;

public interface IReference<T> {
	// null while unresolved
	T getElement();

	String getElementName();

	boolean isResolved();
}
