// Stand-in for the MireMex IDE: a schedule interval (start and end in ms of model time, value).
package com.miremex.objectmodel.elements.graphical.schedule;

public record Interval(long start, long end, Object value) implements OMInterval {
}
