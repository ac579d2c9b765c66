// Stand-in for the MireMex IDE: object-model interface of an options list.
package com.miremex.objectmodel.elements.options;

import java.util.List;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

public interface OMOptionsList extends OMAbstractModelElement {
	<T extends OMOption> List<T> getOptions();
}
