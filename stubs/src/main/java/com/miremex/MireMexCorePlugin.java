// Stand-in for the MireMex IDE: the core plug-in.
package com.miremex;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class MireMexCorePlugin extends Plugin {
	private static MireMexCorePlugin instance;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		instance = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		instance = null;
		super.stop(context);
	}

	public static MireMexCorePlugin getDefault() {
		return instance;
	}
}
