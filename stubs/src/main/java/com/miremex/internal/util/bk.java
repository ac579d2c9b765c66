// Stand-in for the MireMex IDE: locates the java executable of the running JVM.
package com.miremex.internal.util;

import java.io.File;

public final class bk {
	private bk() {
	}

	public static String h() {
		boolean windows = System.getProperty("os.name", "").toLowerCase().startsWith("windows");
		return new File(new File(System.getProperty("java.home"), "bin"), windows ? "java.exe" : "java").getPath();
	}
}
