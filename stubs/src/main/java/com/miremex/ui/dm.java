// Stand-in for the MireMex IDE: listener of experiment events.
package com.miremex.ui;

import com.miremex.objectmodel.elements.experiment.IExperiment;

public abstract class dm {
	public abstract void stop(IExperiment experiment);
}
