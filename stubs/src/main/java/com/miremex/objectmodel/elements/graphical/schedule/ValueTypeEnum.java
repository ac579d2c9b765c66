// Stand-in for the MireMex IDE: value type of a schedule.
package com.miremex.objectmodel.elements.graphical.schedule;

public enum ValueTypeEnum {
	onOff, integer, double_
}
