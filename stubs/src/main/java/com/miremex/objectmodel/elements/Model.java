// Stand-in for the MireMex IDE: a model with its Java package, folder and database.
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.database.MireMexDatabase;

public class Model extends AbstractModelElement implements OMModel {
	private final MireMexDatabase database = new MireMexDatabase();
	private String javaPackageName;
	private String modelFolder;

	public Model() {
		database.setParent(this);
	}

	@Override
	public MireMexDatabase getDatabase() {
		return database;
	}

	@Override
	public Model getModel() {
		return this;
	}

	@Override
	public String getJavaPackageName() {
		return javaPackageName;
	}

	public void setJavaPackageName(String javaPackageName) {
		this.javaPackageName = javaPackageName;
	}

	public String getModelFolder() {
		return modelFolder;
	}

	public void setModelFolder(String modelFolder) {
		this.modelFolder = modelFolder;
	}
}
