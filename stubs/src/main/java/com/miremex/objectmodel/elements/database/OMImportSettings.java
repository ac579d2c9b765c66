// Stand-in for the MireMex IDE: object-model interface of the import settings of a table.
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.IReference;

public interface OMImportSettings {
	IReference<?> getTableReference();
}
