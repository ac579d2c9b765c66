// Stand-in for the MireMex IDE: object-model interface of a custom-distribution range.
package com.miremex.objectmodel.elements;

public interface OMRangeValue {
}
