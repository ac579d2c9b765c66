// Stand-in for the MireMex IDE: kinds of workspace managers.
package com.miremex.objectmodel.elements;

public enum WorkspaceManagerType {
	DATABASE
}
