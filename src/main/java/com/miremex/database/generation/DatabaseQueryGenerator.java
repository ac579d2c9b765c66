/*
 * Defines the contract for turning a database query model value into code text (generate) and for
 * filling such a value from code (parse, which reports whether the code was recognized). Shared
 * generator instances for SQL, QueryDSL and simple SQL are held as interface constants, and the
 * static helpers route to them. buildQueryFromCodeString tries SQL parsing first and falls back to
 * QueryDSL. Two enum tables map query types to whether they return column values and condition
 * operators to QueryDSL method names.
 */
package com.miremex.database.generation;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.DatabaseQueryConditionOperator;
import com.miremex.objectmodel.elements.database.DatabaseQueryDialogData;
import com.miremex.objectmodel.elements.database.LanguageForm;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCodeValue;
import com.miremex.objectmodel.elements.database.QueryType;
import com.miremex.util.EnumMapper;

public interface DatabaseQueryGenerator {

    String generate(OMDatabaseQueryCodeValue value);
    boolean parse(OMModel model, String code, OMDatabaseQueryCodeValue value);






    /**
     * Interface fields are implicitly public static final, so each generator is a single instance
     * shared by every caller.
     */
    DatabaseQueryGenerator SQL = new SqlQueryGenerator();
    DatabaseQueryGenerator QUERY_DSL = new DatabaseQueryCodeGenerator();
    DatabaseQueryGenerator SIMPLE_SQL = new SelectQueryGenerator();



    static String getQueryDSLString(OMDatabaseQueryCodeValue value) {
        return QUERY_DSL.generate(value);
    }

    static String getSqlString(OMDatabaseQueryCodeValue value) {
        return SQL.generate(value);
    }

    static String getSimpleSQL(OMDatabaseQueryCodeValue value) {
        return SIMPLE_SQL.generate(value);
    }



    static OMDatabaseQueryCodeValue buildQueryFromCodeString(OMModel model, String code) {

        try {
            OMDatabaseQueryCodeValue value = OM8.newAME(OMDatabaseQueryCodeValue.class);

            // QueryDSL parsing runs only when SQL parsing returns false, and its own boolean
            // result is not checked.
            if(!(SQL.parse(model, code, value))) {
                QUERY_DSL.parse(model, code, value);
            }

            return value;

        } catch (Exception e) {
            return OM8.newAME(OMDatabaseQueryCodeValue.class);
        }

    }


    static String getPreview(DatabaseQueryDialogData dialogData) {
        // The dialog data goes straight to generate, so it is a kind of OMDatabaseQueryCodeValue;
        // only the QUERY_DSL form selects the QueryDSL generator, every other form uses SQL.
        return (dialogData.getLanguageForm() == LanguageForm.QUERY_DSL ? QUERY_DSL : SQL).generate(dialogData);
    }



    /**
     * True for query types that return column values; SqlQueryGenerator reads the column reference
     * only for these, while count, exists and record queries get false.
     */
    EnumMapper<Boolean> isCustomValueTypeMapping = new EnumMapper<Boolean>(new Object[][]{
            {QueryType.SELECT_UNIQUE_VALUE, true},
            {QueryType.SELECT_FIRST_VALUE, true},
            {QueryType.SELECT_LIST_OF_VALUES, true},
            {QueryType.SELECT_COUNT, false} ,
            {QueryType.CHECK_EXISTS, false},
            {QueryType.SELECT_RECORDS, false},
            {QueryType.ITERATE_OVER_RECORDS, false}
    });




    /**
     * QueryDSL method name for each condition operator, for example GREATER_OR_EQUAL maps to goe.
     */
    EnumMapper<String> dbQueryConditionOperator2QueryDSL = new EnumMapper<String>(new Object[][]{
            {DatabaseQueryConditionOperator.EQUALS, "eq"},
            {DatabaseQueryConditionOperator.NOT_EQUAL, "ne"},
            {DatabaseQueryConditionOperator.GREATER, "gt"},
            {DatabaseQueryConditionOperator.GREATER_OR_EQUAL, "goe"},
            {DatabaseQueryConditionOperator.LESS, "lt"},
            {DatabaseQueryConditionOperator.LESS_OR_EQUAL, "loe"},
            {DatabaseQueryConditionOperator.LIKE, "like"},
    });


}
