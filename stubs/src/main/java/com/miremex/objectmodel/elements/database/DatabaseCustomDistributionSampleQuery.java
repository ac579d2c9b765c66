// Stand-in for the MireMex IDE: the table query of a custom distribution given by samples.
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.IReference;

public class DatabaseCustomDistributionSampleQuery extends DatabaseTableQuery implements OMDatabaseCustomDistributionSampleQuery {
	private final IReference<?> valueColumn;

	public DatabaseCustomDistributionSampleQuery(IReference<?> tableReference, IReference<?> valueColumn) {
		super(tableReference);
		this.valueColumn = valueColumn;
	}

	@Override
	public IReference<?> getValueColumn() {
		return valueColumn;
	}
}
