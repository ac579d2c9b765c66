// Stand-in for the MireMex IDE: an undoable model command; the host runs it with execute().
package com.miremex.objectmodel.commands;

public interface ICommand {
	void execute() throws Exception;
}
