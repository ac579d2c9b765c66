// Stand-in for the MireMex IDE: table query of a custom distribution given by ranges.
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.IReference;

public interface OMDatabaseCustomDistributionRangesQuery extends OMDatabaseTableQuery {
	IReference<?> getStartColumn();

	IReference<?> getEndColumn();

	IReference<?> getWeightColumn();
}
