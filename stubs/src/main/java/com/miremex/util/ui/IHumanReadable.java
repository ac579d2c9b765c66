// Working replacement for the MireMex utility class IHumanReadable: a value with a text shown to the user.
package com.miremex.util.ui;

public interface IHumanReadable {
	String getText();
}
