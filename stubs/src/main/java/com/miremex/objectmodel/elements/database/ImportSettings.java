// Stand-in for the MireMex IDE: the stored import settings of an imported table.
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.IReference;

public class ImportSettings implements OMImportSettings {
	private IReference<?> tableReference;

	@Override
	public IReference<?> getTableReference() {
		return tableReference;
	}

	public void setTableReference(IReference<?> tableReference) {
		this.tableReference = tableReference;
	}
}
