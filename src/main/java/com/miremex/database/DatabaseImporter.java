/*
 * Importer contract: obtain settings while reporting progress, fill tables from those settings,
 * build the import command, and report missing or invalid passwords.
 */
package com.miremex.database;

import com.miremex.engine.presentation.ProgressConsumer;
import com.miremex.objectmodel.commands.ICommand;

public interface DatabaseImporter {
	DatabaseImportSettings getSettings(ProgressConsumer progressConsumer);

	ICommand createImportCommand(DatabaseImportSettings settings);

	void fillTables(ProgressConsumer progressConsumer, DatabaseImportSettings importTables);

	boolean isPasswordMissed();

	boolean isInvalidPasswordProvided();
}
