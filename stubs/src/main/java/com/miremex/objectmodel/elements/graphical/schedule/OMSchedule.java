// Stand-in for the MireMex IDE: object-model interface of a schedule.
package com.miremex.objectmodel.elements.graphical.schedule;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

public interface OMSchedule extends OMAbstractModelElement {
	long getRepeatTime();

	RepresentationModeEnum getRepresentationMode();

	RepresentationTypeEnum getRepresentationType();

	TimeUnits getTimeUnitsInterval();

	ValueTypeEnum getValueType();

	interface TimeUnits {
		long getMilliseconds();
	}
}
