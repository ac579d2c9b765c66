// Stand-in for the MireMex IDE: table query of a custom distribution given by samples.
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.IReference;

public interface OMDatabaseCustomDistributionSampleQuery extends OMDatabaseTableQuery {
	IReference<?> getValueColumn();
}
