// Stand-in for the MireMex IDE: object-model interface of a parameter value.
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.graphical.variables.OMParameter;

public interface OMParamValue extends OMAbstractModelElement {
	OMParameter getParameter();
}
