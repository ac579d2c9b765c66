// Stand-in for the MireMex IDE: the database query that fills a schedule (parent: the schedule).
package com.miremex.objectmodel.elements.graphical.schedule;

import com.miremex.objectmodel.elements.database.DatabaseTableQuery;
import com.miremex.objectmodel.elements.references.IReference;

public class DatabaseScheduleIntervalQuery extends DatabaseTableQuery {
	private final IReference<?> startColumn;
	private final IReference<?> endColumn;
	private final IReference<?> valueColumn;

	public DatabaseScheduleIntervalQuery(IReference<?> tableReference, IReference<?> startColumn, IReference<?> endColumn, IReference<?> valueColumn) {
		super(tableReference);
		this.startColumn = startColumn;
		this.endColumn = endColumn;
		this.valueColumn = valueColumn;
	}

	public IReference<?> getStartColumn() {
		return startColumn;
	}

	public IReference<?> getEndColumn() {
		return endColumn;
	}

	public IReference<?> getValueColumn() {
		return valueColumn;
	}
}
