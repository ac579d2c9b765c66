// Stand-in for the MireMex IDE: the table query of a custom distribution over options.
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.IReference;

public class DatabaseCustomDistributionOptionsQuery extends DatabaseTableQuery implements OMDatabaseCustomDistributionOptionsQuery {
	private final IReference<?> optionColumn;
	private final IReference<?> weightColumn;

	public DatabaseCustomDistributionOptionsQuery(IReference<?> tableReference, IReference<?> optionColumn, IReference<?> weightColumn) {
		super(tableReference);
		this.optionColumn = optionColumn;
		this.weightColumn = weightColumn;
	}

	@Override
	public IReference<?> getOptionColumn() {
		return optionColumn;
	}

	@Override
	public IReference<?> getWeightColumn() {
		return weightColumn;
	}
}
