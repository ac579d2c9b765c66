// Stand-in for the MireMex IDE: table query of a custom distribution over options.
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.IReference;

public interface OMDatabaseCustomDistributionOptionsQuery extends OMDatabaseTableQuery {
	IReference<?> getOptionColumn();

	IReference<?> getWeightColumn();
}
