// Stand-in for the MireMex IDE: table query of a custom distribution given by value frequencies.
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.IReference;

public interface OMDatabaseCustomDistributionFrequencyQuery extends OMDatabaseTableQuery {
	IReference<?> getValueColumn();

	IReference<?> getWeightColumn();
}
