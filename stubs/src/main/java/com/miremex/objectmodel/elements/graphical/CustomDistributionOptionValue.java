// Stand-in for the MireMex IDE: a custom-distribution option with its weight.
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.options.OMOption;

public record CustomDistributionOptionValue(OMOption option, double weight) implements OMCustomDistributionOptionValue {
}
