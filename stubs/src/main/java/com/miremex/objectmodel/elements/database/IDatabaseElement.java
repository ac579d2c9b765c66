// Stand-in for the MireMex IDE: marker of database tree elements.
package com.miremex.objectmodel.elements.database;

public interface IDatabaseElement {
}
