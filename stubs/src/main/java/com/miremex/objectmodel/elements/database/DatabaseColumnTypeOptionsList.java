// Stand-in for the MireMex IDE: column type "option of an options list" (the option name is stored as a string).
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.IReference;

public class DatabaseColumnTypeOptionsList implements OMDatabaseColumnTypeOptionsList {
	private IReference<?> optionListRef;

	public DatabaseColumnTypeOptionsList() {
	}

	public DatabaseColumnTypeOptionsList(IReference<?> optionListRef) {
		this.optionListRef = optionListRef;
	}

	@Override
	public IReference<?> getOptionListRef() {
		return optionListRef;
	}

	@Override
	public void setOptionListRef(IReference<?> optionListRef) {
		this.optionListRef = optionListRef;
	}

	@Override
	public String getSQLType() {
		return "VARCHAR(255)";
	}

	@Override
	public DatabaseColumnTypeEnum getType() {
		return DatabaseColumnTypeEnum.OPTIONS_LIST;
	}
}
