// Stand-in for the MireMex IDE: the query edited in the query dialog, with the preview language.
package com.miremex.objectmodel.elements.database;

public class DatabaseQueryDialogData extends DatabaseQueryCodeValue {
	private LanguageForm languageForm = LanguageForm.SQL;

	public LanguageForm getLanguageForm() {
		return languageForm;
	}

	public void setLanguageForm(LanguageForm languageForm) {
		this.languageForm = languageForm;
	}
}
