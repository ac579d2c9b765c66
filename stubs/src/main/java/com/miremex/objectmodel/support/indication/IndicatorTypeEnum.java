// Stand-in for the MireMex IDE: severity of an indicator.
package com.miremex.objectmodel.support.indication;

public enum IndicatorTypeEnum {
	ERROR
}
