// Working replacement for the MireMex utility class Severity: severity of a Status.
package com.miremex.util;

public enum Severity {
	OK, ERROR
}
