package com.miremex.database;

/**
 * Reference to a database table of the model by the table name
 */
public class DatabaseTableNameReference {

    private final String tableName;

    /**
     * The name is stored as given, with no check for null or blank.
     */
    public DatabaseTableNameReference(String tableName) {
        this.tableName = tableName;
    }

    /**
     * @return name of the referenced table
     */
    public String getElementName() {
        return tableName;
    }
}
