/*
 * Checks that DatabaseQueryGenerator turns query descriptions over one in-memory table into SQL
 * call code, QueryDSL code and plain SQL, and that generated code parses back into a query that
 * gives the same text. The constructor builds a Model holding a table "sales" with six columns,
 * among them a code-typed column and an options-list column. Every test builds its queries against
 * these column fields through the query and condition helpers. The last test checks the table
 * function query text and preview parameters from CodegenSqlGenerator. JUnit makes a new instance
 * for each test method by default, so a change such as the region type change affects only its own
 * test.
 */
package com.miremex.database;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.codegen.IDatabaseCodeGenerationSupport;
import com.miremex.database.generation.CodegenSqlGenerator;
import com.miremex.database.generation.DatabaseCodeGenerationSupport;
import com.miremex.database.generation.DatabaseQueryGenerator;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeCode;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeSQL;
import com.miremex.objectmodel.elements.database.DatabaseQueryCodeValue;
import com.miremex.objectmodel.elements.database.DatabaseQueryConditionOperator;
import com.miremex.objectmodel.elements.database.DatabaseQueryDialogData;
import com.miremex.objectmodel.elements.database.DatabaseTableFunctionQuery;
import com.miremex.objectmodel.elements.database.IDatabaseColumnType;
import com.miremex.objectmodel.elements.database.LanguageForm;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMDatabaseColumnTypeOptionsList;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCodeValue;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCondition;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.database.QueryType;
import com.miremex.objectmodel.elements.options.OptionsList;
import com.miremex.objectmodel.elements.references.ClassReference;

class QueryCodeTest {
	private final Model model = new Model();
	private final OMDatabaseTable sales = OM8.newAME(OMDatabaseTable.class, model.getDatabase());
	/**
	 * No field keeps al_id. It shows up only in the record iteration code, where it is written as
	 * a commented-out line.
	 */
	private final OMDatabaseColumn day, amount, region, formula, fruit;

	QueryCodeTest() {
		sales.setName("sales");
		model.getDatabase().addModelElement(sales);
		column("al_id", new DatabaseColumnTypeSQL("INTEGER"));
		day = column("day", new DatabaseColumnTypeSQL("DOUBLE"));
		amount = column("amount", new DatabaseColumnTypeSQL("DOUBLE"));
		region = column("region", new DatabaseColumnTypeSQL("VARCHAR(20)"));
		formula = column("formula", new DatabaseColumnTypeCode());
		OMDatabaseColumnTypeOptionsList fruits = OM8.newAME(OMDatabaseColumnTypeOptionsList.class);
		// The options-list column type reaches its list through a ClassReference whose element is
		// set by hand. The list name "Fruit" is what later appears as Fruit.class in the generated
		// code.
		ClassReference<OptionsList> list = new ClassReference<>("model", "Fruit");
		list.setElement(new OptionsList());
		list.getElement().setName("Fruit");
		fruits.setOptionListRef(list);
		fruit = column("fruit", fruits);
	}

	@Test
	void queryTypesGiveSqlAndQueryDslCode() {
		// Condition values are code text, so the quotes belong to the value. The SQL form passes
		// "north" as a parameter after a ? placeholder, while the QueryDSL form writes it inline
		// in eq.
		OMDatabaseQueryCodeValue unique = query(QueryType.SELECT_UNIQUE_VALUE, amount, condition(region, DatabaseQueryConditionOperator.EQUALS, "\"north\""));
		// For a DOUBLE column the SQL form casts with (double) and, for a unique value, adds LIMIT
		// 2. getSimpleSQL, checked below, has neither the limit nor the placeholder.
		assertEquals("(double) selectUniqueValue(double.class,\n\t\"SELECT amount \" + \n\t\t\"FROM sales \" + \n\t\t\"WHERE region = ? \" + "
				+ "\n\t\t\"LIMIT 2 \",\n\t\t\"north\"\n)", DatabaseQueryGenerator.getSqlString(unique));
		assertEquals("(double) selectFrom(sales)\n\t.where(sales.region.eq(\"north\"))\n\t.uniqueResult(sales.amount)", DatabaseQueryGenerator.getQueryDSLString(unique));
		assertEquals("SELECT amount FROM sales WHERE region = \"north\" ", DatabaseQueryGenerator.getSimpleSQL(unique));

		// A count query has no column, which is why null is passed, and it is read as an int
		// through selectFirstValue.
		assertEquals("(int) selectFirstValue(int.class,\n\t\"SELECT COUNT(*) \" + \n\t\t\"FROM sales \"\n)",
				DatabaseQueryGenerator.getSqlString(query(QueryType.SELECT_COUNT, null)));
		assertEquals("selectFrom(sales)\n\t.hasResults()", DatabaseQueryGenerator.getQueryDSLString(query(QueryType.CHECK_EXISTS, null)));
		// Each column is read with the getter its type gives. INTEGER gives getInt, DOUBLE gives
		// getDouble, VARCHAR and code columns give getString, and the options list gives
		// getOption.
		assertEquals("selectAndDoForEach( rs -> {\n\t\ttraceln(\n\t\t\t// rs.getInt( \"al_id\" ) + \"\\t\" + \n\t\t\trs.getDouble( \"day\" ) + \"\\t\" + "
				+ "\n\t\t\trs.getDouble( \"amount\" ) + \"\\t\" + \n\t\t\trs.getString( \"region\" ) + \"\\t\" + \n\t\t\trs.getString( \"formula\" ) + \"\\t\" + "
				+ "\n\t\t\trs.getOption( \"fruit\" )\n\t\t);\n\t}, \n\t\"SELECT * \" + \n\t\t\"FROM sales \"\n);",
				DatabaseQueryGenerator.getSqlString(query(QueryType.ITERATE_OVER_RECORDS, null)));
		// NCHAR has to map to getString just as VARCHAR does.
		region.setType(new DatabaseColumnTypeSQL("NCHAR(20)"));
		assertTrue(DatabaseQueryGenerator.getSqlString(query(QueryType.ITERATE_OVER_RECORDS, null)).contains("rs.getString( \"region\" )"));
		// A query value with neither type nor table gives an empty string rather than failing.
		assertEquals("", DatabaseQueryGenerator.getSqlString(OM8.newAME(OMDatabaseQueryCodeValue.class)));
	}

	@Test
	void previewFollowsTheLanguageFormAndTheCodeGeneratorHookGivesTheSameCode() {
		DatabaseQueryDialogData dialog = new DatabaseQueryDialogData();
		dialog.setType(QueryType.SELECT_LIST_OF_VALUES);
		dialog.setTableReference(OM8.newReference(sales));
		dialog.setColumnReference(OM8.newReference(day));
		assertEquals("(double) selectValues(double.class,\n\t\"SELECT day \" + \n\t\t\"FROM sales \"\n)", DatabaseQueryGenerator.getPreview(dialog));
		dialog.setLanguageForm(LanguageForm.QUERY_DSL);
		assertEquals("(double) selectFrom(sales)\n\t.list(sales.day)", DatabaseQueryGenerator.getPreview(dialog));

		IDatabaseCodeGenerationSupport support = new DatabaseCodeGenerationSupport();
		assertEquals(DatabaseQueryGenerator.getSqlString(dialog), support.getSqlString(dialog));
		assertEquals(DatabaseQueryGenerator.getQueryDSLString(dialog), support.getQueryDSLString(dialog));
	}

	@Test
	void everyConditionOperatorIsWrittenAndTheCodeReadsBackInBothForms() {
		List<OMDatabaseQueryCondition> conditions = new ArrayList<>();
		for (DatabaseQueryConditionOperator operator : DatabaseQueryConditionOperator.values()) {
			// Each operator but LIKE compares amount with its own index in the list, so the
			// expected text reads = 0, <> 1, > 2 and so on. The expected strings therefore also
			// pin the enum's declaration order.
			conditions.add(operator == DatabaseQueryConditionOperator.LIKE ? condition(region, operator, "\"n%\"")
					: condition(amount, operator, String.valueOf(conditions.size())));
		}
		OMDatabaseQueryCodeValue list = query(QueryType.SELECT_LIST_OF_VALUES, day, conditions.toArray(new OMDatabaseQueryCondition[0]));
		assertEquals("SELECT day FROM sales WHERE amount = 0 AND amount <> 1 AND amount > 2 AND amount >= 3 AND amount < 4 AND amount <= 5 "
				+ "AND region LIKE \"n%\" ", DatabaseQueryGenerator.getSimpleSQL(list));
		assertEquals("(double) selectFrom(sales)\n\t.where(sales.amount.eq(0))\n\t.where(sales.amount.ne(1))\n\t.where(sales.amount.gt(2))"
				+ "\n\t.where(sales.amount.goe(3))\n\t.where(sales.amount.lt(4))\n\t.where(sales.amount.loe(5))\n\t.where(sales.region.like(\"n%\"))"
				+ "\n\t.list(sales.day)", DatabaseQueryGenerator.getQueryDSLString(list));

		OMDatabaseQueryCodeValue unique = query(QueryType.SELECT_UNIQUE_VALUE, formula, condition(day, DatabaseQueryConditionOperator.LESS, "7"));
		for (OMDatabaseQueryCodeValue value : List.of(list, unique)) {
			String sql = DatabaseQueryGenerator.getSqlString(value);
			// Round trip: parsing the generated code against the model and generating again must
			// give the same text in both forms. This covers one query with all operators and one
			// unique query on a code column.
			assertEquals(sql, DatabaseQueryGenerator.getSqlString(DatabaseQueryGenerator.buildQueryFromCodeString(model, sql)));
			String dsl = DatabaseQueryGenerator.getQueryDSLString(value);
			assertEquals(dsl, DatabaseQueryGenerator.getQueryDSLString(DatabaseQueryGenerator.buildQueryFromCodeString(model, dsl)));
		}
		String first = DatabaseQueryGenerator.getQueryDSLString(query(QueryType.SELECT_FIRST_VALUE, amount));
		assertEquals(first, DatabaseQueryGenerator.getQueryDSLString(DatabaseQueryGenerator.buildQueryFromCodeString(model, first)));
		OMDatabaseQueryCodeValue records = query(QueryType.SELECT_RECORDS, null);
		// parse fills the value it is given in place. The query type has to survive reading back
		// its own QueryDSL code.
		DatabaseQueryGenerator.QUERY_DSL.parse(model, DatabaseQueryGenerator.getQueryDSLString(records), records);
		assertEquals(QueryType.SELECT_RECORDS, records.getType());
	}

	@Test
	void codeAndOptionsListColumnsAreReadThroughTheirClasses() {
		// A code column is read as CodeValue.class with no cast and ends with .execute(this). The
		// options-list column is read through its list class, Fruit.
		assertEquals("selectUniqueValue(CodeValue.class, \n\t\"SELECT formula \" + \n\t\t\"FROM sales \" + \n\t\t\"LIMIT 2 \"\n).execute(this)",
				DatabaseQueryGenerator.getSqlString(query(QueryType.SELECT_UNIQUE_VALUE, formula)));
		assertEquals("selectFrom(sales)\n\t.firstResult(sales.formula).execute(this)",
				DatabaseQueryGenerator.getQueryDSLString(query(QueryType.SELECT_FIRST_VALUE, formula)));
		assertEquals("selectValues(Fruit.class, \n\t\"SELECT fruit \" + \n\t\t\"FROM sales \"\n)",
				DatabaseQueryGenerator.getSqlString(query(QueryType.SELECT_LIST_OF_VALUES, fruit)));
	}

	@Test
	void tableFunctionQueryTextAndPreviewParameters() {
		DatabaseTableFunctionQuery function = new DatabaseTableFunctionQuery(OM8.newReference(sales), OM8.newReference(day), OM8.newReference(amount));
		function.getConditions().add(condition(region, DatabaseQueryConditionOperator.EQUALS, "\"north\""));
		function.getConditions().add(condition(amount, DatabaseQueryConditionOperator.GREATER, "10"));
		// Conditions turn into ? placeholders in the order they were added.
		assertEquals("SELECT day, amount FROM sales WHERE region = ? AND amount > ? ", CodegenSqlGenerator.generateInternalQueryText(function, null));
		// Preview parameters are the evaluated code values: "\"north\"" becomes the String north,
		// and "10" on the DOUBLE column becomes 10.0.
		assertArrayEquals(new Object[] { "north", 10.0 }, CodegenSqlGenerator.generatePreviewParameters(function));
		// One value that is not a literal, here the code "limit", makes the whole parameter array
		// null.
		function.getConditions().add(condition(amount, DatabaseQueryConditionOperator.LESS, "limit"));
		assertNull(CodegenSqlGenerator.generatePreviewParameters(function));
	}

	private OMDatabaseColumn column(String name, IDatabaseColumnType type) {
		OMDatabaseColumn column = OM8.newAME(OMDatabaseColumn.class, sales);
		column.setName(name);
		column.setType(type);
		sales.getColumns().add(column);
		return column;
	}

	/**
	 * A null column leaves the column reference null, as count, exists, iterate and record queries
	 * need. addCondition is reached through a cast to DatabaseQueryCodeValue.
	 */
	private OMDatabaseQueryCodeValue query(QueryType type, OMDatabaseColumn column, OMDatabaseQueryCondition... conditions) {
		OMDatabaseQueryCodeValue value = OM8.newAME(OMDatabaseQueryCodeValue.class);
		value.setType(type);
		value.setTableReference(OM8.newReference(sales));
		value.setColumnReference(column == null ? null : OM8.newReference(column));
		for (OMDatabaseQueryCondition condition : conditions) {
			((DatabaseQueryCodeValue) value).addCondition(condition);
		}
		return value;
	}

	private static OMDatabaseQueryCondition condition(OMDatabaseColumn column, DatabaseQueryConditionOperator operator, String code) {
		OMDatabaseQueryCondition condition = OM8.newAME(OMDatabaseQueryCondition.class);
		condition.setColumnReference(OM8.newReference(column));
		condition.setOperator(operator);
		condition.setValue(new CodeValue(code));
		return condition;
	}
}
