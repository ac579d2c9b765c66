// Stand-in for the MireMex IDE: the third-party libraries plug-in (its bundle folder holds lib/database/hsqldb.jar).
package com.miremex.third_party_libraries;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class ThirdPartyLibrariesPlugin extends Plugin {
	private static ThirdPartyLibrariesPlugin instance;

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

	public static ThirdPartyLibrariesPlugin getDefault() {
		return instance;
	}
}
