/*
 * Starts a separate database server process, passing its settings as one '|'-joined string, and
 * queries a model database through it. The process is also given the port of a loopback
 * ServerSocket as MireMex.IncomingDataPort. While that socket is open the process must keep
 * running, and once the try block closes it, the process must end within 30 seconds.
 */
package com.miremex.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.preferences.MireMexPreferences;

class ServerProcessTest {
	@TempDir
	Path folder;

	@Test
	void serverProcessServesModelDatabasesUntilTheIncomingDataPortIsReleased() throws Exception {
		TestHost.manager();
		int serverPort = SharedUtils.findFreePort();
		Process process;
		try (ServerSocket incomingData = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			// The thread memory preference is 0.5 only while exec runs and is set to 0 right
			// after, so the value reaches the launched process and not later code.
			MireMexPreferences.getPreferenceStore().setValue("MireMex.ServerMaximumThreadMemory", "0.5");
			process = MireMexDatabaseServerProcessBuilder.exec("server.port=" + serverPort
					+ "|server.remote_open=true|server.no_system_exit=true|server.silent=true|MireMex.IncomingDataPort="
					+ incomingData.getLocalPort());
			MireMexPreferences.getPreferenceStore().setValue("MireMex.ServerMaximumThreadMemory", "0");
			// The connection goes through connect's retry loop because the server may not be
			// listening yet.
			try (Connection connection = connect(MireMexDatabaseServer.getConnectionURL(serverPort, "served", folder.toString()))) {
				ResultSet one = connection.createStatement().executeQuery("VALUES 1");
				one.next();
				assertEquals(1, one.getInt(1));
			}
			// Opening the model database through the server creates its files under the given
			// folder.
			assertTrue(Files.exists(folder.resolve("database/db.properties")));
			assertTrue(process.isAlive());
		}
		assertTrue(process.waitFor(30, TimeUnit.SECONDS), "the server process ends once the IDE's port is free");
	}

	private static Connection connect(String url) throws Exception {
		// Up to 101 attempts, 200 ms apart, about 20 seconds in all. The last failure is rethrown.
		for (int attempt = 0;; attempt++) {
			try {
				return DriverManager.getConnection(url, "sa", "");
			} catch (Exception e) {
				if (attempt == 100) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}
}
