// Stand-in for the MireMex IDE: command that deletes tables, views and groups from the database and the model tree.
package com.miremex.objectmodel.commands.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.database.IDatabaseElement;
import com.miremex.objectmodel.elements.database.MireMexDatabase;

public class DeleteManyDatabaseElementCommand extends AbstractDatabaseCommand {
	private final List<IDatabaseElement> elements;

	public DeleteManyDatabaseElementCommand(Collection<? extends IDatabaseElement> elements) {
		this.elements = new ArrayList<>(elements);
	}

	@Override
	public void execute() throws Exception {
		getDatabaseManager().deleteElements(elements);
		for (IDatabaseElement element : elements) {
			AbstractModelElement child = (AbstractModelElement) element;
			if (child.getParent() instanceof MireMexDatabase database) {
				database.removeModelElement(child);
			}
		}
	}
}
