// Stand-in for the MireMex IDE: a custom-distribution range (min, max, weight).
package com.miremex.objectmodel.elements;

public record RangeValue(double min, double max, double weight) implements OMRangeValue {
}
