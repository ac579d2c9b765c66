// Working replacement for the MireMex runtime class com.miremex.engine.internal.presentation.SharedUtils: loopback port checks.
package com.miremex.engine.internal.presentation;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public class SharedUtils {
	private SharedUtils() {
	}

	// throws if the port cannot be bound on the loopback address (i.e. it is taken)
	public static void checkPort(int port) throws IOException {
		try (ServerSocket socket = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
		}
	}

	// a port that is free at this moment, chosen by the operating system
	public static int findFreePort() {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
