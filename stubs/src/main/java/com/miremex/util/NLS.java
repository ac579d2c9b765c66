// Working replacement for the MireMex utility class NLS: message-bundle base class, hands on to org.eclipse.osgi.util.NLS.
package com.miremex.util;

public abstract class NLS extends org.eclipse.osgi.util.NLS {
	protected NLS() {
	}
}
