// Stand-in for the MireMex IDE: a database view.
package com.miremex.objectmodel.elements.database;

public class DatabaseView extends AbstractDatabaseTable<DatabaseViewColumn> {
	private String definition;
	private boolean invalid;

	public String getDefinition() {
		return definition;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}

	public boolean isInvalid() {
		return invalid;
	}

	public void setInvalid(boolean invalid) {
		this.invalid = invalid;
	}
}
