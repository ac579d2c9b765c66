// Stand-in for the MireMex IDE: an experiment of a model.
package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.Model;

public interface IExperiment {
	Model getModel();
}
