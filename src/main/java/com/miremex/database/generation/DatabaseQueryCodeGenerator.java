/*
 * Turns a database query model value into the Java source of a chained query call, and reads such
 * source back into the model. generate writes selectFrom(table), one where(...) line for each
 * working condition, and a closing call chosen by the query type. For record iteration it also
 * writes a loop that traces each column of the table. parse walks the top-level calls by counting
 * parentheses and passes the arguments of selectFrom, where and the value calls to helpers, which
 * set the table, add conditions, set the column and set the query type. Both directions share the
 * call-name constants, so the names that generate writes are the ones the parser recognises.
 */
package com.miremex.database.generation;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeEnum;
import com.miremex.objectmodel.elements.database.DatabaseQueryCodeValue;
import com.miremex.objectmodel.elements.database.DatabaseQueryConditionOperator;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCodeValue;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCondition;
import com.miremex.objectmodel.elements.database.QueryType;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.ReferenceUtil;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;

import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class DatabaseQueryCodeGenerator implements DatabaseQueryGenerator {

    /**
     * Matches a run of letters, digits, underscores and dots, such as the qualified column name at
     * the start of a value call's arguments.
     */
    private static Pattern IDENTIFIER_PATTERN = Pattern.compile("[.\\w]+");

    @Override
    public String generate(OMDatabaseQueryCodeValue qv) {
        // An empty query value produces no code at all.
        if(qv.isEmpty()) {
            return "";
        }
        QueryType type = qv.getType();

        IReference colRef = null;
        // The column reference is read only for query types the mapping enables; otherwise colRef
        // stays null, so isCodeType is false and value calls fall back to the placeholder column
        // name.
        if(isCustomValueTypeMapping.get(type)) {
            colRef = qv.getColumnReference();
        }

        // A primitive cast is used only when no custom value type resolves, so the generated code
        // never carries both a cast and a class argument.
        String customResultType = DatabaseCodeGenUtils.resolveValueType(qv);
        String primitiveResultType = null;
        if (customResultType == null) {
            primitiveResultType = DatabaseCodeGenUtils.getPrimitiveResultType(type, colRef);
        }

        // columns of CODE type get an extra call instead of a result class argument
        boolean isCodeType = ReferenceUtil.isOK(colRef) &&
                ((OMAbstractDatabaseColumn) colRef.getElement()).getType().getType() == DatabaseColumnTypeEnum.CODE;

        IReference tableRef = qv.getTableReference();
        String tableStr = ReferenceUtil.getReferenceStringCodeValue(tableRef);

        StringBuilder result = new StringBuilder();
        if(type == QueryType.ITERATE_OVER_RECORDS) {
            result.append("List<Tuple> rows = ");
        }

        // For example, a resolved primitive type long gives "(long) selectFrom(...)".
        if(primitiveResultType != null) {
            result.append("(").append(primitiveResultType).append(") ");
        }

        result.append("selectFrom(").append(tableStr).append(")");
        result.append(StringUtilities.NL);

        // Only the conditions returned by getWorkingConditions are written, each on its own
        // indented line.
        Collection<OMDatabaseQueryCondition> workingConditions = ModelUtilities.getWorkingConditions(qv.getConditions());
        for (OMDatabaseQueryCondition c : workingConditions) {
            // Produces "\t.where(<table>.<column>.<operator>(<value code>))", the shape that
            // parseWhereConditions reads back.
            result.append("\t.where(")
                    .append(tableStr).append(".").append(ReferenceUtil.getReferenceStringCodeValue(c.getColumnReference()))
                    .append(".").append(dbQueryConditionOperator2QueryDSL.get(c.getOperator()))
                    .append("(");
            result.append(c.getValue().getCode());
            result.append("))");
            result.append(StringUtilities.NL);
        }

        result.append("\t.");
        String finalStep;
        // The value-call names are appended without parentheses because the next switch adds their
        // arguments, while count(), hasResults() and list() are complete here. Any type not listed
        // throws IncompatibleClassChangeError.
        switch (type){
            case SELECT_COUNT : finalStep = "count()"; break;
            case SELECT_LIST_OF_VALUES: finalStep = LIST_CALL; break;
            case SELECT_FIRST_VALUE: finalStep = FIRST_RESULT_CALL; break;
            case SELECT_UNIQUE_VALUE: finalStep = UNIQUE_RESULT_CALL; break;
            case CHECK_EXISTS: finalStep = "hasResults()"; break;
            case SELECT_RECORDS: finalStep = "list()"; break;
            case ITERATE_OVER_RECORDS: finalStep = "list()"; break;
            default: throw new IncompatibleClassChangeError();
        }
        result.append(finalStep);

        // Only the three value queries take a column argument, for example "(t.c, Foo.class)", or
        // "(t.c)" followed by the execute call for a CODE column.
        switch (type){
            case SELECT_UNIQUE_VALUE:
            case SELECT_FIRST_VALUE:
            case SELECT_LIST_OF_VALUES:
                String colStr = "column_name"; // placeholder when no column is selected
                if(ReferenceUtil.isOK(colRef)) {
                    colStr = ReferenceUtil.getReferenceStringCodeValue(colRef);
                }
                result.append("(").append(tableStr).append(".").append(colStr);
                if(customResultType != null && !isCodeType) {
                    result.append(", ").append(customResultType).append(".class");
                }
                result.append(")");
                if(isCodeType) {
                    result.append(DatabaseCodeGenUtils.buildExecuteCall(customResultType));
                }
        }

        // The statement is closed with a semicolon and the fetched rows are looped over, so each
        // row's columns are traced.
        if(type == QueryType.ITERATE_OVER_RECORDS) {
            result.append(";").append(StringUtilities.NL).append(StringUtilities.NL);
            result.append("for (Tuple row : rows) {").append(StringUtilities.NL);

            if(ReferenceUtil.isOK(tableRef)) {
                int lastColumnPos = -1;
                result.append("\ttraceln(").append(StringUtilities.NL);
                String notused = "// ";
                for (OMAbstractDatabaseColumn col : ((OMAbstractDatabaseTable) tableRef.getElement()).getColumns()) {
                    result.append("\t\t");
                    // A column named al_id still gets its line, but the line is prefixed with "//
                    // " so it is commented out in the generated code.
                    if(col.getName().equals("al_id")) {
                        result.append(notused);
                    }
                    result.append("row.get( ")
                            .append(tableStr).append(".").append(col.getName())
                            .append(" )");
                    // This records the end of the column expression, just before the " + \"\\t\" +
                    // " joiner, so the joiner after the final column can be cut off below.
                    lastColumnPos = result.length();
                    result.append(" + \"\\t\" + ").append(StringUtilities.NL);
                }
                // lastColumnPos stays -1 when the table has no columns, and then nothing is
                // truncated.
                if(lastColumnPos >= 0) {
                    result.setLength(lastColumnPos);
                    result.append(StringUtilities.NL);
                }
                result.append("\t);").append(StringUtilities.NL);
            } else {
                // Without a resolvable table, the loop traces the first tuple element as a double.
                result.append("\ttraceln(row.get( 0, double.class ));").append(StringUtilities.NL);
            }

            result.append("}").append(StringUtilities.NL);
        }

        return result.toString();
    }

    @Override
    public boolean parse(OMModel m, String code, OMDatabaseQueryCodeValue qv) {
        // The whole string is scanned. The result is always true, whatever the parsing found.
        parseQueryCalls(m, qv, code, 0, code.length());
        return true;
    }

    /**
     * The parser switches on these names, and generate writes the last three as value calls.
     */
    private static final String UNIQUE_RESULT_CALL = "uniqueResult";
    private static final String FIRST_RESULT_CALL = "firstResult";
    private static final String LIST_CALL = "list";
    private static final String WHERE_CALL = "where";
    private static final String SELECT_FROM_CALL = "selectFrom";

    /**
     * Finds each call opened at depth 0 and acts when its matching ')' brings the depth back to 1.
     * Nested calls such as the operator call inside where(...) therefore are not dispatched on
     * their own.
     */
    private static void parseQueryCalls(OMModel m, OMDatabaseQueryCodeValue qv, String str, int from, int to) {

        int depth = 0;
        String call = "";
        int argStart = 0;

        for(int i = from; i < to; i++) {

            if(str.charAt(i) == '(') {

                // letters before brace

                if(depth == 0) {

                    // Walks back over letters only. In ".where(" this stops at the dot, giving
                    // "where", and in a leading "(long)" cast it gives "", which matches no case.
                    int pos = i - 1;
                    while(pos >= 0 && Character.isLetter(str.charAt(pos))){
                        pos--;
                    }
                    pos++;
                    call = str.substring(pos, i);
                    argStart = i + 1;
                }

                depth++;
            }

            if(str.charAt(i) == ')') {
                if(depth == 1) {
                    switch (call) { // check if and only if inside query reference braces
                        case UNIQUE_RESULT_CALL:
                        case FIRST_RESULT_CALL:
                        case LIST_CALL:
                            parseColumnReference(m, qv, str, argStart, i);
                            switch (call) {
                                case UNIQUE_RESULT_CALL:
                                    qv.setType(QueryType.SELECT_UNIQUE_VALUE);
                                    break;
                                case FIRST_RESULT_CALL:
                                    qv.setType(QueryType.SELECT_FIRST_VALUE);
                                    break;
                                case LIST_CALL:
                                    if (i > argStart) { // list() without a column ends a record query
                                        qv.setType(QueryType.SELECT_LIST_OF_VALUES);
                                    }
                                    break;
                            }
                            break;
                        case WHERE_CALL:
                            parseWhereConditions(m, qv, str, argStart, i);
                            break;
                        case SELECT_FROM_CALL:
                            parseTableReference(m, qv, str, argStart, i);
                            break;
                    }
                }
                depth--;
                // A stray ')' would make the depth negative, so it is clamped to keep later
                // top-level calls detectable.
                if(depth < 0) {
                    depth = 0;
                }
            }
        }
    }


    private static void parseTableReference(OMModel m, OMDatabaseQueryCodeValue qv, String str, int from, int to) {
        // Empty parentheses leave the table reference unchanged.
        if(to > from) {
            qv.setTableReference(DatabaseCodeGenUtils.getTableReference(m, str.substring(from, to)));
        }
    }

    private static void parseWhereConditions(OMModel m, OMDatabaseQueryCodeValue qv, String str, int from, int to) {
        if(to > from) {
            for(DatabaseQueryConditionOperator op : DatabaseQueryConditionOperator.values()) {
                // For each operator, the parser looks for ".<name>(" inside the where arguments.
                // Every operator whose pattern matches adds its own condition.
                String pattern = "." + dbQueryConditionOperator2QueryDSL.get(op) + "(";
                int pos = str.indexOf(pattern, from);
                // The arguments must end with the operator call's ')', and the pattern must end
                // before that character. For "t.c.op(5)", the column text is "t.c" and the value
                // is "5".
                if(pos >= 0 && str.charAt(to - 1) == ')' && (pos + pattern.length()) <= (to-1)) {
                    // where(<col>.<operator>(<value) )
                    OMDatabaseQueryCondition cond = OM8.newAME(OMDatabaseQueryCondition.class);
                    cond.setColumnReference(DatabaseCodeGenUtils.getColumnReference(m, str.substring(from, pos))) ;
                    cond.setValue(new CodeValue(str.substring(pos + pattern.length(), to - 1)));
                    cond.setOperator(op);
                    ((DatabaseQueryCodeValue) qv).addCondition(cond);
                }
            }
        }
    }

    private static void parseColumnReference(OMModel m, OMDatabaseQueryCodeValue qv, String str, int from, int to) {
        if(to > from) {
            // Only the first identifier run is used, so "t.c, Foo.class" yields the column "t.c",
            // and a following class argument is ignored.
            Matcher matcher = IDENTIFIER_PATTERN.matcher(str.substring(from, to));
            if(matcher.find()) {
                qv.setColumnReference(DatabaseCodeGenUtils.getColumnReference(m, matcher.group()));
            }
        }
    }
}
