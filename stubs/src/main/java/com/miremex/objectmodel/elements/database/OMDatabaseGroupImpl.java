// Stand-in for the MireMex IDE: the group that OM8.newAME(OMDatabaseGroup.class) creates.
package com.miremex.objectmodel.elements.database;

import java.util.ArrayList;
import java.util.List;

import com.miremex.objectmodel.elements.AbstractModelElement;

public class OMDatabaseGroupImpl extends AbstractModelElement implements OMDatabaseGroup {
	@Override
	public List<OMDatabaseTable> getTables() {
		return getParent() instanceof MireMexDatabase database
			? database.membersOf(this, OMDatabaseTable.class, OMDatabaseTable::getGroup) : new ArrayList<>();
	}

	@Override
	public List<OMDatabaseView> getViews() {
		return getParent() instanceof MireMexDatabase database
			? database.membersOf(this, OMDatabaseView.class, OMDatabaseView::getGroup) : new ArrayList<>();
	}
}
