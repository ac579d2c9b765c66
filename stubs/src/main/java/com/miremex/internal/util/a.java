// Stand-in for the MireMex IDE: unique-name helper (the prefix, or the prefix with the first free number appended).
package com.miremex.internal.util;

import java.util.Set;

public final class a {
	private a() {
	}

	public static String l(String prefix, Set<String> taken) {
		String name = prefix;
		for (int i = 1; taken.contains(name); i++) {
			name = prefix + i;
		}
		return name;
	}
}
