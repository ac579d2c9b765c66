// Stand-in for the MireMex IDE: a piece of Java code text.
package com.miremex.objectmodel.elements;

public class CodeValue {
	private final String code;

	public CodeValue(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
