// Stand-in for the MireMex IDE: schedule time kind (calendar dates or model time units).
package com.miremex.objectmodel.elements.graphical.schedule;

public enum RepresentationTypeEnum {
	calendar, modelTime
}
