// Stand-in for the MireMex IDE: the table query of a custom distribution given by value frequencies.
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.IReference;

public class DatabaseCustomDistributionFrequencyQuery extends DatabaseTableQuery implements OMDatabaseCustomDistributionFrequencyQuery {
	private final IReference<?> valueColumn;
	private final IReference<?> weightColumn;

	public DatabaseCustomDistributionFrequencyQuery(IReference<?> tableReference, IReference<?> valueColumn, IReference<?> weightColumn) {
		super(tableReference);
		this.valueColumn = valueColumn;
		this.weightColumn = weightColumn;
	}

	@Override
	public IReference<?> getValueColumn() {
		return valueColumn;
	}

	@Override
	public IReference<?> getWeightColumn() {
		return weightColumn;
	}
}
