/*
 * Starts the HSQL server as a separate process when constructed and hands out JDBC connections to
 * it. The server and every connection URL share one port that loadPort chooses and caches
 * statically. Server properties come from the plugin's server.properties file, with the port and
 * incoming data port overridden, and reach the process as one '|'-joined argument.
 */
package com.miremex.database;

import com.miremex.engine.database.ModelDatabase;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.FileLocator;

/**
 * Facility for creating any logic embedded database server
 */
@SuppressWarnings("nls")
public class MireMexDatabaseServer {

	private static final int DEFAULT_PORT = 9001;
	private static int cachedPort = 0;

	private Process process;

	public MireMexDatabaseServer() {
		startProcess();
	}

	/**
	 *
	 * @param databaseName
	 *            - name of the database
	 * @param path
	 *            path to the directory containing the database
	 * @return created {@link Connection}
	 */
	public Connection getConnection(String databaseName, String path) throws SQLException {
		try {
			// A failure to load the driver class is only logged, not thrown.
			Class.forName("org.hsqldb.jdbc.JDBCDriver"); // explicitly initialize the driver class
		} catch (Exception e) {
			ErrorHandlingUtils.log(e);
		}

		int timeout = MireMexPreferences.getPreferenceStore().getInt("MireMex.DatabaseConnectionTimeout");
		// The login timeout is global to DriverManager, so the previous value is saved and then
		// restored in the finally block, even when connecting fails.
		int defaultLoginTimeout = DriverManager.getLoginTimeout();
		DriverManager.setLoginTimeout(timeout);
		try {
			return DriverManager.getConnection(getConnectionURL(loadPort(), databaseName, path), "sa", "");
		} finally {
			DriverManager.setLoginTimeout(defaultLoginTimeout);
		}
	}

	public static String getConnectionURL(String databaseName, String path) {
		return getConnectionURL(loadPort(), databaseName, path);
	}

	public static String getConnectionURL(int port, String databaseName, String path) {
		return String.format("jdbc:hsqldb:hsql://localhost:%1s/%2s;file:%3s%4s", port, databaseName, path,
				File.separatorChar + ModelDatabase.DATABASE_DB_PATH);
	}

	public static String getFileModeConnectionURL(String path) {
		return String.format("jdbc:hsqldb:file:%2s%3s", path, File.separatorChar + ModelDatabase.DATABASE_DB_PATH);
	}

	private void startProcess() {
		if (process == null || !process.isAlive()) {
			try {
				final String path = getPropertiesFilePath();

				try (FileInputStream is = new FileInputStream(path)) {
					Properties properties = new Properties();
					properties.load(is);

					// Set dynamic port, if necessary:
					properties.setProperty("server.port", String.valueOf(loadPort()));
					// Store with key MireMex.IncomingDataPort for obtaining not server port but MireMex incoming port:
					properties.setProperty("MireMex.IncomingDataPort", MireMexPreferences.getPreferenceStore().getString("MireMex.IncomingDataPort"));

					// Entries are joined as key=value pairs with '|' into one argument, which
					// MireMexDatabaseServerProcess splits back into lines.
					String propParamString = properties.entrySet().stream().map(property -> property.getKey() + "=" + property.getValue()).collect(Collectors.joining("|"));
					process = MireMexDatabaseServerProcessBuilder.exec(propParamString);
				}
			} catch (IOException e) {
				// An I/O failure is only logged, and process stays unset.
				ErrorHandlingUtils.log(e);
			}
		}
	}

	private static String getPropertiesFilePath() throws IOException {
		File filePlugin = FileLocator.getBundleFile(DatabasePlugin.getDefault().getBundle());
		return new File(filePlugin, "server.properties").getCanonicalPath().replace('\\', '/');
	}

	public static int loadPort() {
		// Resolved once per JVM: 9001 if it can be bound at that moment, otherwise a random free
		// port. Later calls reuse the cached value.
		if (cachedPort == 0) {
			try {
				SharedUtils.checkPort(DEFAULT_PORT);
				cachedPort = DEFAULT_PORT;
			} catch (IOException e) {
				cachedPort = SharedUtils.findFreePort();
			}
		}
		return cachedPort;
	}


}
