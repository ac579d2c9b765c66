// Stand-in for the MireMex IDE: the view that OM8.newAME(OMDatabaseView.class) creates.
package com.miremex.objectmodel.elements.database;

public class OMDatabaseViewImpl extends OMAbstractDatabaseTableImpl implements OMDatabaseView {
	private String definition;
	private boolean invalid;

	@Override
	public String getDefinition() {
		return definition;
	}

	@Override
	public void setDefinition(String definition) {
		this.definition = definition;
	}

	@Override
	public boolean isInvalid() {
		return invalid;
	}

	@Override
	public void setInvalid(boolean invalid) {
		this.invalid = invalid;
	}
}
