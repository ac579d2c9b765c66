// Stand-in for the MireMex IDE: a view column.
package com.miremex.objectmodel.elements.database;

public class DatabaseViewColumn extends AbstractDatabaseColumn<DatabaseView> {
}
