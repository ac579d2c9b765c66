// Working replacement for the MireMex utility class Status: outcome of an operation, a severity and a message.
package com.miremex.util;

public final class Status {
	public static final Status OK = new Status(Severity.OK, "");

	private final Severity severity;
	private final String message;

	public Status(Severity severity, String message) {
		this.severity = severity;
		this.message = message;
	}

	public Severity getSeverity() {
		return severity;
	}

	public String getMessage() {
		return message;
	}
}
