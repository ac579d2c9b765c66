// Stand-in for the MireMex IDE: object-model interface of a custom-distribution option weight.
package com.miremex.objectmodel.elements.graphical;

public interface OMCustomDistributionOptionValue {
}
