package com.miremex.database.editor;

/**
 * Describes a SELECT from one table: what is selected, the column filters of the where clause
 * and the order of rows (an ORDER BY expression, or null)
 */
public record SelectQueryProperties(Type type, String[] columns, String tableName, SelectWhere[] where, String orderBy) {

    public enum Type {
        /** all columns of the table */
        ALL,
        /** the columns given in {@code columns} */
        GIVEN_COLUMNS,
        /** the number of rows */
        COUNT
    }

    /**
     * Selects every row and column of the table, with no filter and no ordering.
     */
    public static SelectQueryProperties allFrom(String tableName) {
        return new SelectQueryProperties(Type.ALL, null, tableName, null, null);
    }
}
