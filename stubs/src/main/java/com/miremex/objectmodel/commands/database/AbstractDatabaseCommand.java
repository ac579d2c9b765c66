// Stand-in for the MireMex IDE: base of the commands that change the model's database.
package com.miremex.objectmodel.commands.database;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.elements.database.IDatabaseManager;

public abstract class AbstractDatabaseCommand implements ICommand {
	// in the IDE: whether the editors are refreshed after the command
	private boolean updating = true;

	public void setUpdating(boolean updating) {
		this.updating = updating;
	}

	protected static IDatabaseManager getDatabaseManager() {
		return (IDatabaseManager) MiremexWorkspace.getWorkspace().getManager(WorkspaceManagerType.DATABASE);
	}
}
