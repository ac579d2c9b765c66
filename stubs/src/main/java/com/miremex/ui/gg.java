// Stand-in for the MireMex IDE: the "connection timed out" message of the model database.
package com.miremex.ui;

public final class gg {
	public static String ce = "Connection to the model database timed out";

	private gg() {
	}
}
