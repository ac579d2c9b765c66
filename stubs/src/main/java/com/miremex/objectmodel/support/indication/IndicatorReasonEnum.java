// Stand-in for the MireMex IDE: why an indicator was set.
package com.miremex.objectmodel.support.indication;

public enum IndicatorReasonEnum {
	CONNECTION_TIMED_OUT
}
