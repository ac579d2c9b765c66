// Working replacement for the MireMex utility class Logger: logs errors, hands on to ErrorHandlingUtils.
package com.miremex.util;

public final class Logger {
	private Logger() {
	}

	public static void log(Throwable e) {
		ErrorHandlingUtils.log(e);
	}
}
