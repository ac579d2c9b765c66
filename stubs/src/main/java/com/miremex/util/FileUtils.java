// Working replacement for the MireMex utility class FileUtils: folder copying, hands on to commons-io.
package com.miremex.util;

import java.io.File;
import java.io.IOException;

public final class FileUtils {
	private FileUtils() {
	}

	/** Copies sourceParent/folderName with its contents to targetParent/folderName, overwriting files there. */
	public static void copyFolderToFolder(File sourceParent, File targetParent, String folderName) throws IOException {
		org.apache.commons.io.FileUtils.copyDirectory(new File(sourceParent, folderName), new File(targetParent, folderName));
	}
}
