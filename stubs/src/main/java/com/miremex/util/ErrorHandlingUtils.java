// Working replacement for the MireMex utility class ErrorHandlingUtils: logs messages and errors through java.util.logging.
package com.miremex.util;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Plugin;

public final class ErrorHandlingUtils {
	private static final Logger LOG = Logger.getLogger("com.miremex");

	private ErrorHandlingUtils() {
	}

	public static void log(Throwable e) {
		log(Objects.toString(e.getMessage(), e.getClass().getName()), e);
	}

	public static void log(String message) {
		LOG.info(message);
	}

	public static void log(String message, Throwable e) {
		LOG.log(Level.SEVERE, message, e);
	}

	// The plug-in (null outside the IDE) only names the origin; its OSGi log is not used.
	public static void log(Plugin plugin, Throwable e) {
		log(e);
	}

	// No dialogs outside the IDE: the error is logged under the dialog's title.
	public static void showErrorDialog(String title, Throwable e) {
		log(title, e);
	}
}
