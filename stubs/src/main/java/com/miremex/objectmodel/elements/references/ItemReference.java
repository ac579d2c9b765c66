// Stand-in for the MireMex IDE: reference to an item (column) of an owner (table) by package, owner and item name.
package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

public class ItemReference<T> implements IReference<T> {
	private final String ownerName;
	private final String elementName;
	private T element;

	public ItemReference(String javaPackageName, String ownerName, String elementName) {
		this.ownerName = ownerName;
		this.elementName = elementName;
	}

	@Override
	public T getElement() {
		return element;
	}

	public void setElement(T element) {
		this.element = element;
	}

	@Override
	public boolean isResolved() {
		return element != null;
	}

	// a resolved reference answers from its element
	@Override
	public String getElementName() {
		return element instanceof OMAbstractModelElement named ? named.getName() : elementName;
	}

	public String getOwnerName() {
		if (element instanceof OMAbstractModelElement named) {
			return named.getParent() == null ? null : named.getParent().getName();
		}
		return ownerName;
	}
}
