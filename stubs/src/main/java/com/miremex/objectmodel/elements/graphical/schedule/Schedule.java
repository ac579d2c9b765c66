// Stand-in for the MireMex IDE: a schedule (model time in the given units, or calendar time repeated every repeatTime ms).
package com.miremex.objectmodel.elements.graphical.schedule;

import com.miremex.objectmodel.elements.AbstractModelElement;

public class Schedule extends AbstractModelElement implements OMSchedule {
	private final RepresentationTypeEnum representationType;
	private final RepresentationModeEnum representationMode;
	private final ValueTypeEnum valueType;
	private final TimeUnits timeUnitsInterval;
	private final long repeatTime;

	public Schedule(RepresentationTypeEnum representationType, RepresentationModeEnum representationMode, ValueTypeEnum valueType,
			TimeUnits timeUnitsInterval, long repeatTime) {
		this.representationType = representationType;
		this.representationMode = representationMode;
		this.valueType = valueType;
		this.timeUnitsInterval = timeUnitsInterval;
		this.repeatTime = repeatTime;
	}

	@Override
	public long getRepeatTime() {
		return repeatTime;
	}

	@Override
	public RepresentationModeEnum getRepresentationMode() {
		return representationMode;
	}

	@Override
	public RepresentationTypeEnum getRepresentationType() {
		return representationType;
	}

	@Override
	public TimeUnits getTimeUnitsInterval() {
		return timeUnitsInterval;
	}

	@Override
	public ValueTypeEnum getValueType() {
		return valueType;
	}
}
