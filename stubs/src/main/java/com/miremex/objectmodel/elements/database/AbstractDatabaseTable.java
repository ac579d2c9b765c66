// Stand-in for the MireMex IDE: base of tables and views.
package com.miremex.objectmodel.elements.database;

@SuppressWarnings("rawtypes")
public abstract class AbstractDatabaseTable<C extends AbstractDatabaseColumn> extends AbstractDatabaseTableBase implements IDatabaseChildObject {
}
