// Working replacement for the MireMex runtime class com.miremex.engine.database.DatabaseLogViews: the built-in log views of a model database.
package com.miremex.engine.database;

public enum DatabaseLogViews {
	EVENTS("events_log"), STATE_TRANSITIONS("state_transitions_log"), RESOURCE_UTILIZATION("resource_utilization_log");

	private final String name;

	DatabaseLogViews(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
