// Stand-in for the MireMex IDE: the table query of a custom distribution given by ranges.
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.IReference;

public class DatabaseCustomDistributionRangesQuery extends DatabaseTableQuery implements OMDatabaseCustomDistributionRangesQuery {
	private final IReference<?> startColumn;
	private final IReference<?> endColumn;
	private final IReference<?> weightColumn;

	public DatabaseCustomDistributionRangesQuery(IReference<?> tableReference, IReference<?> startColumn, IReference<?> endColumn, IReference<?> weightColumn) {
		super(tableReference);
		this.startColumn = startColumn;
		this.endColumn = endColumn;
		this.weightColumn = weightColumn;
	}

	@Override
	public IReference<?> getStartColumn() {
		return startColumn;
	}

	@Override
	public IReference<?> getEndColumn() {
		return endColumn;
	}

	@Override
	public IReference<?> getWeightColumn() {
		return weightColumn;
	}
}
