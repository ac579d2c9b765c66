// Stand-in for the MireMex IDE: a table-function point (argument, value).
package com.miremex.objectmodel.elements;

public record TableFunctionValue(double argument, double value) implements OMTableFunctionValue {
}
