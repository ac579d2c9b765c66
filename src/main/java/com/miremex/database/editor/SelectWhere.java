package com.miremex.database.editor;

import com.miremex.database.util.DatabaseJDBCType;

/**
 * Filter of one column of a table: the column name, its JDBC type (to write the values) and the filter
 */
public record SelectWhere(String columnName, DatabaseJDBCType columnType, FilterData filter) {
}
