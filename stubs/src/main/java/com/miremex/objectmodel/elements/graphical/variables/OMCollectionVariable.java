// Stand-in for the MireMex IDE: object-model interface of a collection variable.
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

public interface OMCollectionVariable extends OMAbstractModelElement {
	String getElementClass();
}
