/*
 * Builds SELECT SQL text from a database query value's column, table and working conditions. parse
 * always returns false and does nothing to the destination value.
 */
package com.miremex.database.generation;

import com.miremex.database.DatabaseSQLBuilder;
import com.miremex.engine.database.DatabaseSQLBuilderBasic;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCodeValue;
import com.miremex.objectmodel.elements.references.ReferenceUtil;
import com.miremex.objectmodel.elements.util.ModelUtilities;

/**
 * Select query generator
 */
class SelectQueryGenerator implements DatabaseQueryGenerator {

    @Override
    public String generate(OMDatabaseQueryCodeValue value) {
        // An empty value produces an empty string instead of SQL.
        if (value.isEmpty()) {
            return "";
        }
        String column = ReferenceUtil.getReferenceStringCodeValue(value.getColumnReference());
        String table = ReferenceUtil.getReferenceStringCodeValue(value.getTableReference());
        var conditions = ModelUtilities.getWorkingConditions(value.getConditions());
        // Condition values are inlined directly as SQL code instead of being passed separately,
        // and pretty formatting is switched off.
        return DatabaseSQLBuilder.selectFrom(column, table, conditions, DatabaseSQLBuilderBasic.ValuesAre.INLINED_AS_SQL_CODE, null, DatabaseSQLBuilderBasic.PrettyFormatting.OFF);
    }

    @Override
    public boolean parse(OMModel model, String sql, OMDatabaseQueryCodeValue destValue) {
        return false;
    }
}
