// Stand-in for the MireMex IDE: command that creates a table in the database and adds it to the model tree.
package com.miremex.objectmodel.commands.database;

import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.database.MireMexDatabase;

public class CreateTableCommand extends AbstractDatabaseCommand {
	private final MireMexDatabase database;
	private final DatabaseTable table;

	public CreateTableCommand(MireMexDatabase database, DatabaseTable table) {
		this.database = database;
		this.table = table;
	}

	@Override
	public void execute() throws Exception {
		getDatabaseManager().createTable(database.getModel(), table);
		database.addModelElement(table);
	}
}
