// Stand-in for the MireMex IDE: helpers for indicators.
package com.miremex.objectmodel.support.indication;

import com.miremex.objectmodel.elements.database.MireMexDatabase;

public final class IndicatorsUtils {
	private IndicatorsUtils() {
	}

	// true when at least one indicator with that reason was removed
	public static boolean removeIndicators(Object element, IndicatorReasonEnum reason) {
		return element instanceof MireMexDatabase database && database.getIndicators().removeIf(i -> i.getReason() == reason);
	}
}
