// Stand-in for the MireMex IDE: an error/warning marker attached to a model element.
package com.miremex.objectmodel.support.indication;

public class Indicator {
	private final IndicatorTypeEnum type;
	private final IndicatorReasonEnum reason;
	private final String message;

	// element and detail only matter to the IDE's problem view
	public Indicator(Object element, Object detail, IndicatorTypeEnum type, IndicatorReasonEnum reason, String message) {
		this.type = type;
		this.reason = reason;
		this.message = message;
	}

	public IndicatorTypeEnum getType() {
		return type;
	}

	public IndicatorReasonEnum getReason() {
		return reason;
	}

	public String getMessage() {
		return message;
	}
}
