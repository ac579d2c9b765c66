// Stand-in for the MireMex IDE: object-model interface of a view column.
package com.miremex.objectmodel.elements.database;

public interface OMDatabaseViewColumn extends OMAbstractDatabaseColumn<OMDatabaseView> {
}
