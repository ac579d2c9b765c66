/*
 * Activator for the database plugin: start records this instance for getDefault and registers
 * DatabaseManager as the workspace's DATABASE manager class, and stop clears the instance.
 */
package com.miremex.database;

import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.WorkspaceManagerType;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

@SuppressWarnings("nls")
public class DatabasePlugin extends Plugin {
	public static final String PLUGIN_ID = "com.miremex.database";

	private static DatabasePlugin instance;


	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		instance = this;

		MiremexWorkspace.addManagerClass(WorkspaceManagerType.DATABASE, DatabaseManager.class);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault returns null once stopping begins.
		instance = null;
		super.stop(context);
	}

	public static DatabasePlugin getDefault() {
		return instance;
	}
}
