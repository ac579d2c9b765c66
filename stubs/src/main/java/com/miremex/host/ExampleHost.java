// Stand-in for the MireMex IDE: a short example host that loads the database plug-in, opens one model's database and prints its tree.
package com.miremex.host;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import com.miremex.database.DatabaseManager;
import com.miremex.database.DatabasePlugin;
import com.miremex.database.MireMexDatabaseServer;
import com.miremex.database.util.DatabaseUtils;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.elements.database.AbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.AbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.third_party_libraries.ThirdPartyLibrariesPlugin;

public final class ExampleHost {
	private static final long SERVER_START_TIMEOUT = 60_000L;

	private ExampleHost() {
	}

	public static void main(String[] args) throws Exception {
		File folder = args.length == 2 ? new File(args[0]).getAbsoluteFile() : null;
		if (folder == null || !folder.isDirectory() || !folder.canWrite()) {
			System.err.println("usage: ExampleHost <existing writable model folder> <model name>");
			System.exit(2);
		}
		// the IDE's incoming-data port: the database server process serves only while it is held
		int port = MireMexPreferences.getPreferenceStore().getInt("MireMex.IncomingDataPort");
		try (ServerSocket incomingData = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
			DatabaseManager manager = startPlugin(new File(System.getProperty("miremex.bundle", "target")));
			Model model = new Model();
			model.setName(args[1]);
			model.setJavaPackageName(args[1]);
			model.setModelFolder(folder.getPath());
			MiremexWorkspace.getWorkspace().getModels().add(model);
			if (DatabaseUtils.isDatabaseExists(model)) {
				manager.initializeDatabaseIfExists(model);
			} else {
				manager.getConnection(model);
				manager.deserialize(model, model.getDatabase());
			}
			print(model);
			manager.shutdownDatabase(model);
		}
	}

	/**
	 * Starts the third-party and the database plug-in on the bundle folder the build made, as the IDE's OSGi framework
	 * does, and returns the database manager the workspace creates for the plug-in once its server process answers.
	 */
	public static DatabaseManager startPlugin(File bundleFolder) throws Exception {
		start(new ThirdPartyLibrariesPlugin(), bundleFolder);
		start(new DatabasePlugin(), bundleFolder);
		DatabaseManager manager = (DatabaseManager) MiremexWorkspace.getWorkspace().getManager(WorkspaceManagerType.DATABASE);
		long deadline = System.currentTimeMillis() + SERVER_START_TIMEOUT;
		while (true) {
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), MireMexDatabaseServer.loadPort()), 1000);
				return manager;
			} catch (Exception e) {
				if (System.currentTimeMillis() > deadline) {
					throw new IllegalStateException("The database server process did not start", e);
				}
				Thread.sleep(200);
			}
		}
	}

	// a bundle whose folder is the given one, in a context that hands it out
	private static void start(Plugin plugin, File folder) throws Exception {
		// Unlike a real OSGi bundle, this proxy gives getEntry a URL even for a path that does not
		// exist, where OSGi gives null. Every other method gives false, 0 or null, so getState
		// gives 0 rather than one of the OSGi state constants, and getBundleId gives 0, the id
		// OSGi keeps for the system bundle.
		Bundle bundle = (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] { Bundle.class },
				(proxy, method, args) -> switch (method.getName()) {
				case "adapt" -> args[0] == File.class ? folder.getAbsoluteFile() : null;
				case "getEntry" -> new File(folder, (String) args[0]).toURI().toURL();
				case "getSymbolicName" -> plugin.getClass().getPackageName();
				case "hashCode" -> System.identityHashCode(proxy);
				case "equals" -> proxy == args[0];
				default -> method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0
						: method.getReturnType() == long.class ? 0L : null;
				});
		// Unlike a framework's BundleContext, every method but getBundle gives null here,
		// including getProperty and registerService.
		BundleContext context = (BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
				new Class<?>[] { BundleContext.class }, (proxy, method, args) -> "getBundle".equals(method.getName()) ? bundle : null);
		plugin.start(context);
	}

	private static void print(Model model) {
		MireMexDatabase database = model.getDatabase();
		System.out.println("Model " + model.getName() + " in " + model.getModelFolder());
		System.out.println("Groups:");
		for (Object group : database.getGroups()) {
			System.out.println("  " + ((AbstractModelElement) group).getName());
		}
		System.out.println("Tables:");
		for (AbstractDatabaseTable<?> table : database.getTables()) {
			System.out.println("  " + table.getName() + (table.getGroup() == null ? "" : " [" + table.getGroup().getName() + "]"));
			for (AbstractDatabaseColumn<?> column : table.getColumns()) {
				System.out.println("    " + column.getName() + " " + column.getType().getSQLType());
			}
		}
		System.out.println("Views:");
		for (AbstractDatabaseTable<?> view : database.getViews()) {
			System.out.println("  " + view.getName());
		}
	}
}
