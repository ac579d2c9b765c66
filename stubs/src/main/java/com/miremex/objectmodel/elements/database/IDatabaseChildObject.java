// Stand-in for the MireMex IDE: marker of the direct children of a database (tables, views, groups).
package com.miremex.objectmodel.elements.database;

public interface IDatabaseChildObject extends IDatabaseElement {
}
