// Stand-in for the MireMex IDE: object-model interface of a table-function point.
package com.miremex.objectmodel.elements;

public interface OMTableFunctionValue {
}
