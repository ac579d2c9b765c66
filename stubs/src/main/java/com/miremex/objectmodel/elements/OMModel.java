// Stand-in for the MireMex IDE: object-model interface of a model.
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.database.OMMireMexDatabase;

public interface OMModel extends OMAbstractModelElement {
	OMMireMexDatabase getDatabase();

	String getJavaPackageName();
}
