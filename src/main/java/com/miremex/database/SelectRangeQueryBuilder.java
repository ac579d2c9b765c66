/*
 * Builds the SQL text in the constructor from a SelectQueryProperties: the select list chosen by
 * type, then the table, then the column filters joined by WHERE/AND, then ORDER BY and
 * LIMIT/OFFSET. appendCondition writes each filter that restricts rows, with values formatted by
 * DatabaseSQLBuilder.appendValue into the same text.
 */
package com.miremex.database;

import com.miremex.database.editor.FilterData;
import com.miremex.database.editor.SelectQueryProperties;
import com.miremex.database.editor.SelectWhere;
import com.miremex.engine.database.DatabaseSQLBuilderBasic;

/**
 * Query of {@link DatabaseSQLBuilder#buildSelectRange}: the rows [from, from + count) of a
 * {@link SelectQueryProperties} query; {@code count} 0 selects no rows (only the structure of the result),
 * a COUNT query counts all matching rows
 */
class SelectRangeQueryBuilder extends DatabaseSQLBuilderBasic.QueryBuilder {

    SelectRangeQueryBuilder(final int count, final SelectQueryProperties properties, final int from) {
        // A COUNT query ignores count and from: it gets neither the FALSE clause nor LIMIT/OFFSET,
        // so it counts every matching row.
        boolean countQuery = properties.type() == SelectQueryProperties.Type.COUNT;
        $(DatabaseSQLBuilder.SQL_SELECT).$(switch (properties.type()) {
            case ALL -> "*"; //$NON-NLS-1$
            case GIVEN_COLUMNS -> String.join(" , ", properties.columns()); //$NON-NLS-1$
            case COUNT -> DatabaseSQLBuilder.SQL_COUNT_RECORDS;
        });
        $(DatabaseSQLBuilder.SQL_FROM).$(properties.tableName());
        String keyword = DatabaseSQLBuilder.SQL_WHERE;
        if (properties.where() != null) {
            for (SelectWhere where : properties.where()) {
                // A filter that selects all values adds no condition and does not use up the
                // pending WHERE keyword.
                if (!DatabaseSQLBuilder.isAllSelected(where)) {
                    $(keyword);
                    appendCondition(where);
                    keyword = DatabaseSQLBuilder.SQL_AND;
                }
            }
        }
        // The pending keyword makes this either WHERE FALSE or AND FALSE. Example: one colour
        // filter gives "WHERE color IN ( ... ) AND FALSE", which returns the result columns and no
        // rows.
        if (count == 0 && !countQuery) {
            $(keyword).$(DatabaseSQLBuilder.SQL_FALSE);
        }
        if (properties.orderBy() != null) {
            $(DatabaseSQLBuilder.SQL_ORDER_BY).$(properties.orderBy());
        }
        // A negative count writes neither FALSE nor LIMIT, so it selects all rows. Example: count
        // 10 with from 20 gives LIMIT 10 OFFSET 20, which is rows 20 to 29. A negative from is
        // clamped to OFFSET 0.
        if (count > 0 && !countQuery) {
            $(DatabaseSQLBuilder.SQL_LIMIT).$(String.valueOf(count)).$("OFFSET").$(String.valueOf(Math.max(from, 0))); //$NON-NLS-1$
        }
    }

    /**
     * column IN ( values ), or ( column NOT IN ( values ) OR column IS NULL ), or FALSE when nothing is selected
     */
    private void appendCondition(SelectWhere where) {
        if (DatabaseSQLBuilder.isNoneSelected(where)) {
            $(DatabaseSQLBuilder.SQL_FALSE);
            return;
        }
        // NOT IN is never true for a NULL column value, so the except form adds OR column IS NULL
        // to keep rows without a value. The parentheses keep that OR inside this condition when
        // AND joins it to the others.
        boolean except = where.filter().getType() == FilterData.Type.ALL_EXCEPT_SPECIFIED;
        if (except) {
            $(DatabaseSQLBuilder.SQL_OPEN_PARENTHESIS);
        }
        $(where.columnName()).$(except ? DatabaseSQLBuilder.SQL_NOT_IN : DatabaseSQLBuilder.SQL_IN);
        $(DatabaseSQLBuilder.SQL_OPEN_PARENTHESIS);
        boolean first = true;
        for (String value : where.filter().getValues()) {
            if (!first) {
                $(DatabaseSQLBuilder.SQL_COMMA);
            }
            // The value is written straight into the text returned by getText(), formatted
            // according to the column's JDBC type.
            DatabaseSQLBuilder.appendValue(getText(), where.columnType(), value);
            first = false;
        }
        $(DatabaseSQLBuilder.SQL_CLOSE_PARENTHESIS);
        if (except) {
            $(DatabaseSQLBuilder.SQL_OR).$(where.columnName()).$(DatabaseSQLBuilder.SQL_IS_NULL);
            $(DatabaseSQLBuilder.SQL_CLOSE_PARENTHESIS);
        }
    }
}
