// Stand-in for the MireMex IDE: reference to a class of a model (e.g. an options list) by package and name.
package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

public class ClassReference<T> implements IReference<T> {
	private final String className;
	private T element;

	public ClassReference(String javaPackageName, String className) {
		this.className = className;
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

	@Override
	public String getElementName() {
		return element instanceof OMAbstractModelElement named ? named.getName() : className;
	}
}
