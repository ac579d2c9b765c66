// Stand-in for the MireMex IDE: the IDE's preferences, an in-memory store with the defaults the plug-in reads.
package com.miremex.preferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MireMexPreferences {
	private static final PreferenceStore STORE = new PreferenceStore();

	private MireMexPreferences() {
	}

	public static PreferenceStore getPreferenceStore() {
		return STORE;
	}

	/** Missing or unreadable values read as "", 0 and false. */
	public static final class PreferenceStore {
		private final Map<String, String> values = new ConcurrentHashMap<>(Map.of(
				"MireMex.IncomingDataPort", "7880",
				"MireMex.DatabaseConnectionTimeout", "5",
				"MireMex.ServerMaximumThreadMemory", "0",
				"MireMex.ShowInternalAutoIncrementColumn", "false"));

		private PreferenceStore() {
		}

		public String getString(String key) {
			return values.getOrDefault(key, "");
		}

		public int getInt(String key) {
			try {
				return Integer.parseInt(getString(key).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		public boolean getBoolean(String key) {
			return Boolean.parseBoolean(getString(key));
		}

		public void setValue(String key, String value) {
			values.put(key, value);
		}

		public void setValue(String key, int value) {
			setValue(key, String.valueOf(value));
		}

		public void setValue(String key, boolean value) {
			setValue(key, String.valueOf(value));
		}
	}
}
