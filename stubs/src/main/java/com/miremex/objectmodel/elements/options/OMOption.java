// Stand-in for the MireMex IDE: object-model interface of an option of an options list.
package com.miremex.objectmodel.elements.options;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

public interface OMOption extends OMAbstractModelElement {
}
