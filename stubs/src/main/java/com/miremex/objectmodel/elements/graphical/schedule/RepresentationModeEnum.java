// Stand-in for the MireMex IDE: how schedule rows give time (exact times or intervals).
package com.miremex.objectmodel.elements.graphical.schedule;

public enum RepresentationModeEnum {
	exactTimes, intervals
}
