// Stand-in for the MireMex IDE: texts of the two table-conflict choices of the import dialog.
package com.miremex.ui;

public final class gn {
	public static String gma = "Overwrite table";
	public static String kjg = "Keep existing table";

	private gn() {
	}
}
