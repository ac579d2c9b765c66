// Stand-in for the MireMex IDE: object-model interface of a parameter.
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

public interface OMParameter extends OMAbstractModelElement {
	// Java type of the parameter, e.g. "double"
	String getType();
}
