// Stand-in for the MireMex IDE: root interface of the object-model elements.
package com.miremex.objectmodel.elements;

public interface OMAbstractModelElement {
	String getName();

	void setName(String name);

	OMAbstractModelElement getParent();

	void setParent(OMAbstractModelElement parent);

	OMModel getModel();
}
