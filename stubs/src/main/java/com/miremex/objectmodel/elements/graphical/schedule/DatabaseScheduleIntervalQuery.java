// Stand-in for the MireMex IDE: the database query that fills a schedule (parent: the schedule).
package com.miremex.objectmodel.elements.graphical.schedule;

import com.miremex.objectmodel.elements.database.OMDatabaseTableQuery;
import com.miremex.objectmodel.elements.references.IReference;

public interface DatabaseScheduleIntervalQuery extends OMDatabaseTableQuery {
	IReference<?> getStartColumn();

	IReference<?> getEndColumn();

	IReference<?> getValueColumn();
}
