// Stand-in for the MireMex IDE: language of a query preview (SQL or QueryDSL).
package com.miremex.objectmodel.elements.database;

public enum LanguageForm {
	SQL, QUERY_DSL
}
