// Stand-in for the MireMex IDE: a group of tables and views (membership is recorded on the tables).
package com.miremex.objectmodel.elements.database;

import java.util.ArrayList;
import java.util.List;

import com.miremex.objectmodel.elements.AbstractModelElement;

public class DatabaseGroup extends AbstractModelElement implements IDatabaseChildObject {
	public List<DatabaseTable> getTables() {
		return getParent() instanceof MireMexDatabase database
			? database.membersOf(this, DatabaseTable.class, DatabaseTable::getGroup) : new ArrayList<>();
	}

	public List<DatabaseView> getViews() {
		return getParent() instanceof MireMexDatabase database
			? database.membersOf(this, DatabaseView.class, DatabaseView::getGroup) : new ArrayList<>();
	}
}
