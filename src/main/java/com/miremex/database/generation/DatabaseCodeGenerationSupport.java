/*
 * Implements the code-generation support interface by forwarding getSqlString to the SQL generator
 * and getQueryDSLString to the QueryDSL generator in DatabaseQueryGenerator.
 */
package com.miremex.database.generation;

import com.miremex.codegen.IDatabaseCodeGenerationSupport;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCodeValue;

public class DatabaseCodeGenerationSupport implements IDatabaseCodeGenerationSupport {
    @Override
    public String getSqlString(OMDatabaseQueryCodeValue value) {
        return DatabaseQueryGenerator.getSqlString(value);
    }

    @Override
    public String getQueryDSLString(OMDatabaseQueryCodeValue value) {
        return DatabaseQueryGenerator.getQueryDSLString(value);
    }
}
