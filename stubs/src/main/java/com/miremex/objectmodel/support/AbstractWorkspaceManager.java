// Stand-in for the MireMex IDE: base class of the workspace managers.
package com.miremex.objectmodel.support;

public abstract class AbstractWorkspaceManager {
	protected abstract void endExecutionImpl();

	public abstract void updateAll();
}
