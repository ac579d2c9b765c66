// Stand-in for the MireMex IDE: a connectivity "Database" element (external database settings).
package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.engine.database.DatabaseType;
import com.miremex.objectmodel.elements.AbstractModelElement;

public class Database extends AbstractModelElement {
	private DatabaseType type;
	private String fileName;
	private String url;
	private String driver;
	private String user;
	private String password;

	public DatabaseType getType() {
		return type;
	}

	public void setType(DatabaseType type) {
		this.type = type;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
