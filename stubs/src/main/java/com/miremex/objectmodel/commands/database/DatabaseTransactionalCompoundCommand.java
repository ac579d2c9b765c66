// Stand-in for the MireMex IDE: a command made of sub-commands run in order.
package com.miremex.objectmodel.commands.database;

import java.util.ArrayList;
import java.util.List;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.Model;

public class DatabaseTransactionalCompoundCommand implements ICommand {
	private final List<ICommand> commands = new ArrayList<>();

	// label and model only matter to the IDE's undo history
	public DatabaseTransactionalCompoundCommand(String label, Model model) {
	}

	public void addCommand(ICommand command) {
		commands.add(command);
	}

	@Override
	public void execute() throws Exception {
		for (ICommand command : commands) {
			command.execute();
		}
	}
}
