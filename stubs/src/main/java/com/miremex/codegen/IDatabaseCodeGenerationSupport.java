// Stand-in for the MireMex IDE: the code generator's hook for the code text of database query values.
package com.miremex.codegen;

import com.miremex.objectmodel.elements.database.OMDatabaseQueryCodeValue;

public interface IDatabaseCodeGenerationSupport {
	String getSqlString(OMDatabaseQueryCodeValue value);

	String getQueryDSLString(OMDatabaseQueryCodeValue value);
}
