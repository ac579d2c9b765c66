// Stand-in for the MireMex IDE: an options list (enumeration type of a model).
package com.miremex.objectmodel.elements.options;

import java.util.ArrayList;
import java.util.List;

import com.miremex.objectmodel.elements.AbstractModelElement;

// getOptions() narrows the generic OM getter (unchecked)
@SuppressWarnings("unchecked")
public class OptionsList extends AbstractModelElement implements OMOptionsList {
	private final List<Option> options = new ArrayList<>();

	@Override
	public List<Option> getOptions() {
		return options;
	}
}
