/*
 * Hosts the HSQL server in its own JVM for as long as the main application runs. Liveness is
 * judged by ports: the application counts as running while its incoming data port cannot be bound.
 * runServer parses the '|'-joined properties and starts the server on a separate thread. It then
 * checks the server every second, restarts it on failure, and stops it once that port becomes
 * free.
 */
package com.miremex.database;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.net.ServerSocketFactory;

import lombok.SneakyThrows;

import org.hsqldb.HsqlException;
import org.hsqldb.persist.HsqlProperties;
import org.hsqldb.server.Server;

/**
 * Used to start server required by jdbc connection to any logic database
 */
public class MireMexDatabaseServerProcess {

	private static final int DEFAULT_MIREMEX_PORT = 7880;
	/**
	 * MireMex incoming data port, 0 until set
	 */
	private static int mireMexPort = 0;

	private static final int DEFAULT_SERVER_PORT = 7881;

	/**
	 * effective server port, 0 until resolved
	 */
	private static int serverPort = 0;

	private static final long SERVER_CHECK_INTERVAL = 1000L;

	/**
	 * Starts and runs server process in MireMex and exit if the MireMex Process ended.
	 */
	void runServer(String properties) throws IOException {
		Properties parsedProperties = parseProperties(properties);
		// Must run before isMireMexRunning, because it sets the port that this check probes.
		readIncomingDataPort(parsedProperties);

		// run only while MireMex is alive and no server is running yet
		if (isMireMexRunning() && !isServerRunning()) {

			// Holding this socket while serving keeps the server port occupied, so isServerRunning
			// reports true in other processes.
			try (ServerSocket ss = ServerSocketFactory.getDefault().createServerSocket(getServerPort())) {

				final Server server = createServer(parsedProperties);
				Thread serverThread = new Thread(new Runnable() {

					@Override
					public void run() {
						server.start();
					}
				});
				serverThread.start();

				try {
					while (isMireMexRunning()) {
						try {
							Thread.sleep(SERVER_CHECK_INTERVAL);
						} catch (InterruptedException ignored) {}
						try {
							// checkRunning(true) throws when the server is not running, and that
							// triggers a restart here.
							server.checkRunning(true);
						} catch (HsqlException ex) {
							ex.printStackTrace();
							server.start();
						}
					}
				} finally {
					// Reached when the application's port is freed or the loop throws.
					server.stop();
				}
			}
		}
	}

	private static int getMireMexPort() {
		if (mireMexPort == 0) {
			mireMexPort = DEFAULT_MIREMEX_PORT;
		}
		return mireMexPort;
	}

	private void readIncomingDataPort(Properties parsedProperties) {
		// Falls back to 7880 when the key is absent, and a non-numeric value throws
		// NumberFormatException. The key is then removed so that it is not handed to the HSQL
		// server.
		String incomingDataPort = (String) parsedProperties.getOrDefault("MireMex.IncomingDataPort", String.valueOf(DEFAULT_MIREMEX_PORT));
		mireMexPort = Integer.parseInt(incomingDataPort);
		parsedProperties.remove("MireMex.IncomingDataPort");
	}

	private Properties parseProperties(String propertiesString) {
		Properties properties = new Properties();
		try {
			// The '|' separators are turned back into line breaks, so Properties.load reads one
			// entry per line.
			properties.load(new StringReader(propertiesString.replaceAll("\\|", "\n")));
		} catch (IOException ignored) {

		}
		return properties;
	}

	@SneakyThrows
	private Server createServer(Properties properties) {
		Server server = new Server();
		server.setProperties(new HsqlProperties(properties));
		return server;
	}

	public static boolean isMireMexRunning() {
		// If binding succeeds, nothing holds the port and the application is taken as stopped. Any
		// IOException counts as running.
		try (ServerSocket ss = ServerSocketFactory.getDefault().createServerSocket(getMireMexPort())) {
			return false;
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * checks whether the server port is occupied
	 */
	public static boolean isServerRunning() {
		try (ServerSocket ss = ServerSocketFactory.getDefault().createServerSocket(getServerPort())) {
			return false;
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * Returns effective server port
	 */
	private static int getServerPort() {
		if (serverPort == 0) {
			try {
				checkPort(DEFAULT_SERVER_PORT);
				serverPort = DEFAULT_SERVER_PORT;
			} catch (IOException e) {
				serverPort = findFreePort();
			}
		}
		return serverPort;
	}


	/**
	 * Find port which is not occupied at this moment.
	 */
	public static int findFreePort() {
		// Tries random ports from 8000 to 9999 and skips ports already tried. After 100 distinct
		// ports fail, it gives up with a RuntimeException.
		Set<Integer> buffer = new HashSet<>();
		while (true) {
			int port = randomPort(8000, 9999);
			if (buffer.add(port)) {
				try {
					checkPort(port);
					return port;
				} catch (IOException e) {
					if (buffer.size() >= 100) {
						throw new RuntimeException(e);
					}
				}
			}
		}
	}

	private static int randomPort(int min, int max) {
		// Math.random() is in [0,1), so with 8000 and 9999 the product floors to 0–1999 and the
		// result lies between 8000 and 9999.
		return (int) (Math.random() * (max - min + 1)) + min;
	}

	/**
	 * tries to open socket on the port
	 */
	public static void checkPort(int port) throws IOException {
		// Binds on the loopback address with a backlog of 1 and closes at once. It throws if
		// binding fails, for example when the port is already in use.
		try (ServerSocket serverSocket = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
		}
	}

	public static void main(String args[]) throws IOException {
		new MireMexDatabaseServerProcess().runServer(args[0]);

	}
}
