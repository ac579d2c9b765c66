/*
 * Holds an entry point whose main method performs no work.
 */
package com.miremex.database;

public class DatabaseSyncProcess {

	public static void main(String[] args) {
	}
}
