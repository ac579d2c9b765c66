/*
 * Launches MireMexDatabaseServerProcess in a new JVM. The command holds the value from bk.h() and
 * an optional -Xmx option from preferences. It then has a classpath of the HSQLDB jar plus this
 * plugin's classes directory and jar, the main class name, and the properties string as the last
 * argument.
 */
package com.miremex.database;

import com.miremex.internal.util.bk;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.third_party_libraries.ThirdPartyLibrariesPlugin;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;

public class MireMexDatabaseServerProcessBuilder {

	public static Process exec(String propertiesString) throws IOException {
		String databaseClassesPath = getDatabaseClassesPath();
		String databaseJarPath = getDatabaseJarPath();
		String hsqlDbJarPath = getHsqldbJarPath();
		String javaPath = bk.h();
		final String maxMemString = getMaxMemoryOption();

		List<String> args = new ArrayList<>();
		args.add(javaPath);
		// An empty string means no memory option is passed.
		if (!"".equals(maxMemString)) {
			args.add(maxMemString);
		}
		args.add("-cp");
		args.add(hsqlDbJarPath + File.pathSeparator + databaseClassesPath + File.pathSeparator + databaseJarPath);
		args.add(MireMexDatabaseServerProcess.class.getCanonicalName());
		// ProcessBuilder passes this as a single argument, so the child receives the whole
		// '|'-joined string as args[0].
		args.add(propertiesString);

		ErrorHandlingUtils.log("Run database server: " + args);
		return new ProcessBuilder(args).start();
	}

	@SuppressWarnings("CatchMayIgnoreException")
	private static String getMaxMemoryOption() {
		final String maxMemString = MireMexPreferences.getPreferenceStore().getString("MireMex.ServerMaximumThreadMemory");
		if (maxMemString != null) {
			try {
				double maxMem = Double.parseDouble(maxMemString);
				// Only positive values produce an option: "1.5" becomes 1536 and gives -Xmx1536M.
				// Zero, negative, empty or unparsable values give an empty string.
				if (maxMem > 0) {
					return String.format("-Xmx%dM", Math.round(maxMem * 1024)); // the JVM takes whole units only
				}
			} catch (NumberFormatException e) {
				ErrorHandlingUtils.log("Error parsing Maximum Thread Memory from preference", e);
				return "";
			}
		}
		return "";
	}

	public static String getDatabaseClassesPath() throws IOException {
		File filePlugin = FileLocator.getBundleFile(DatabasePlugin.getDefault().getBundle());
		return new File(filePlugin, "classes").getCanonicalPath().replace('\\', '/');
	}

	public static String getDatabaseJarPath() throws IOException {
		File fileDatabase = FileLocator.getBundleFile(DatabasePlugin.getDefault().getBundle());
		return new File(fileDatabase, "database_plugin.jar").getCanonicalPath().replace('\\', '/');
	}

	private static String getHsqldbJarPath() throws IOException {
		File thirdPartyLibrariesBundleFile = FileLocator.getBundleFile(ThirdPartyLibrariesPlugin.getDefault().getBundle());
		return new File(thirdPartyLibrariesBundleFile, "/lib/database/hsqldb.jar").getCanonicalPath().replace('\\', '/');
	}

}
