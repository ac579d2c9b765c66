// Stand-in for the MireMex IDE: base class of the model elements (name, parent pointer, description).
package com.miremex.objectmodel.elements;

public abstract class AbstractModelElement implements OMAbstractModelElement, Cloneable {
	private String name;
	private AbstractModelElement parent;
	private String description;
	private boolean excludeFromBuild;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public AbstractModelElement getParent() {
		return parent;
	}

	@Override
	public void setParent(OMAbstractModelElement parent) {
		this.parent = (AbstractModelElement) parent;
	}

	@Override
	public Model getModel() {
		return parent == null ? null : parent.getModel();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isExcludeFromBuild() {
		return excludeFromBuild;
	}

	public void setExcludeFromBuild(boolean excludeFromBuild) {
		this.excludeFromBuild = excludeFromBuild;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
