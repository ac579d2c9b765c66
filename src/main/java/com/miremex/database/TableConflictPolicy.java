/*
 * Lists the two ways to treat an existing table that shares an imported table's name, each with
 * the text getText returns.
 */
package com.miremex.database;

import com.miremex.ui.gn;
import com.miremex.util.ui.IHumanReadable;

public enum TableConflictPolicy implements IHumanReadable {

	OVERWRITE_TABLE(gn.gma),
	KEEP_TABLE(gn.kjg);
	
	private String text;
	private TableConflictPolicy(String text) {
		this.text = text;
	}
	@Override
	public String getText() {
		return text;
	}

}
