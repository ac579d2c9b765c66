/*
 * Writes a SELECT query while the object is constructed: the column list and the table, then one
 * clause per condition, then an optional LIMIT. Each condition is written as column reference
 * code, SQL operator and value. lineBreak(formatting) starts each clause after the first.
 */
package com.miremex.database;

import com.miremex.engine.database.DatabaseSQLBuilderBasic;
import com.miremex.engine.database.DatabaseSQLBuilderBasic.PrettyFormatting;
import com.miremex.engine.database.DatabaseSQLBuilderBasic.ValuesAre;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCondition;
import com.miremex.objectmodel.elements.references.ReferenceUtil;

import java.util.Collection;

/**
 * Query of {@link DatabaseSQLBuilder#selectFrom}:
 * SELECT columns FROM table [WHERE column operator value AND ...] [LIMIT limit]
 */
class SelectFromQueryBuilder extends DatabaseSQLBuilderBasic.QueryBuilder {

    SelectFromQueryBuilder(final String columns, final String table, final Collection<OMDatabaseQueryCondition> where,
            final PrettyFormatting formatting, final ValuesAre conditionValuesAre, final String limit) {
        $(DatabaseSQLBuilder.SQL_SELECT).$(columns);
        lineBreak(formatting).$(DatabaseSQLBuilder.SQL_FROM).$(table);
        // The first condition is introduced by WHERE and every later one by AND. With an empty
        // condition collection, no WHERE clause is written at all.
        String keyword = DatabaseSQLBuilder.SQL_WHERE;
        for (OMDatabaseQueryCondition condition : where) {
            // The value's code goes through value() together with conditionValuesAre, so how it
            // appears in the SQL depends on that setting, not on this loop.
            lineBreak(formatting).$(keyword)
                    .$(ReferenceUtil.getReferenceStringCodeValue(condition.getColumnReference()))
                    .$(DatabaseSQLBuilder.dbQueryConditionOperator2SQL.get(condition.getOperator()))
                    .value(condition.getValue().getCode(), conditionValuesAre);
            keyword = DatabaseSQLBuilder.SQL_AND;
        }
        // A null limit leaves the query unlimited.
        if (limit != null) {
            lineBreak(formatting).$(DatabaseSQLBuilder.SQL_LIMIT).$(limit);
        }
    }
}
