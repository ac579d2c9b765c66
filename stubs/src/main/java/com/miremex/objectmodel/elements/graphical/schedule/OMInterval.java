// Stand-in for the MireMex IDE: object-model interface of a schedule interval.
package com.miremex.objectmodel.elements.graphical.schedule;

public interface OMInterval {
}
