package com.miremex.database;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;

import com.miremex.host.ExampleHost;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.preferences.MireMexPreferences;

/**
 * The host's part for the tests: the plug-in started once per test run as the example host starts it, with the
 * IDE's incoming-data port held on loopback so that the database server process serves.
 */
final class TestHost {
	private static DatabaseManager manager;
	private static ServerSocket incomingData;
	private static int models;

	private TestHost() {
	}

	/** The DatabaseManager the workspace created for the started plug-in */
	static synchronized DatabaseManager manager() {
		// The synchronized check makes concurrent tests share one start. A failed start leaves
		// manager null, so the next call tries again.
		if (manager == null) {
			try {
				// Port 0 takes any free port. The static field keeps the socket open for the whole
				// run, so the server process keeps serving.
				incomingData = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
				MireMexPreferences.getPreferenceStore().setValue("MireMex.IncomingDataPort", incomingData.getLocalPort());
				// The bundle folder comes from the system property miremex.bundle and defaults to
				// "target".
				manager = ExampleHost.startPlugin(new File(System.getProperty("miremex.bundle", "target")));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return manager;
	}

	/** A new model of the workspace whose database lives in the given folder */
	static synchronized Model model(Path folder) {
		// The workspace exists only once the plug-in has started.
		manager();
		Model model = new Model();
		// unique beyond this run: a server started by another run may still serve its models
		String name = "model" + ProcessHandle.current().pid() + "_" + ++models;
		model.setName(name);
		model.setJavaPackageName(name);
		model.setModelFolder(folder.toString());
		MiremexWorkspace.getWorkspace().getModels().add(model);
		return model;
	}
}
