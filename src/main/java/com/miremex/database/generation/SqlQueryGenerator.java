/*
 * Generates and parses user-facing Java calls that run a SQL select, such as selectValues(...),
 * from a query model value. generate builds a prefix by query type (an optional primitive cast,
 * the method name, and for record iteration a lambda that prints every table column), then a
 * result class argument, the SQL from DatabaseSQLBuilder.prepareSelectQueryForUser split into
 * concatenated string lines, and one argument per working condition. parse goes the other way: it
 * unwraps parentheses, casts and execute calls, accepts only selectValues and selectUniqueValue,
 * and bindArguments recovers the table, column and conditions by scanning the SQL tokens.
 */
package com.miremex.database.generation;

import com.miremex.database.DatabaseSQLBuilder;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeEnum;
import com.miremex.objectmodel.elements.database.DatabaseQueryCodeValue;
import com.miremex.objectmodel.elements.database.DatabaseQueryConditionOperator;
import com.miremex.objectmodel.elements.database.IDatabaseColumnType;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseColumnTypeOptionsList;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCodeValue;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCondition;
import com.miremex.objectmodel.elements.database.QueryType;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.ReferenceUtil;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.util.CodeParsingUtils;

import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.StringLiteral;

class SqlQueryGenerator implements DatabaseQueryGenerator {
    /**
     * Matches each double-quoted run of one or more characters; it pulls the literal pieces out of
     * a concatenated SQL string, so "SELECT a " + "FROM t" yields SELECT a and FROM t.
     */
    private static final Pattern QUOTED_TEXT_PATTERN = Pattern.compile("\"[^\"]+\"");

    @Override
    public String generate(OMDatabaseQueryCodeValue ome) {
        // An empty value generates no code at all.
        if (ome.isEmpty()) {
            return "";
        }

        QueryType queryType = ome.getType();
        // A column reference is used only for value-returning types; for the others it stays null,
        // so no column type is derived below.
        IReference customValueColumnRef = isCustomValueTypeMapping.get(queryType) ? ome.getColumnReference() : null;


        String customFromCodeTypeName = DatabaseCodeGenUtils.resolveValueType(ome);
        // A value type resolved from the model wins; a primitive result type is looked up only
        // without it, so at most one of the two names is set.
        String primitiveResultTypeName = customFromCodeTypeName == null ?
                DatabaseCodeGenUtils.getPrimitiveResultType(queryType, customValueColumnRef)
                : null;


        IReference tableRef = ome.getTableReference();

        // The column type is read only when the reference resolves, and it chooses between
        // CodeValue.class, an option list class or the plain type name below.
        DatabaseColumnTypeEnum databaseColumnTypeEnum = ReferenceUtil.isOK(customValueColumnRef) ?
                ((OMAbstractDatabaseColumn) customValueColumnRef.getElement()).getType().getType() :
                null;


        StringBuilder top = new StringBuilder();
        // With a primitive result type T, the call text starts with the cast (T).
        if (primitiveResultTypeName != null) {
            top.append("(").append(primitiveResultTypeName).append(") ");
        }

        switch (queryType) {

            case SELECT_LIST_OF_VALUES:
                top.append("selectValues(");
                break;
            case CHECK_EXISTS:
                top.append("selectExists(");
                break;
            case SELECT_RECORDS:
                top.append("selectResultSet(");
                break;
            case ITERATE_OVER_RECORDS:
                // Record iteration passes a lambda first, whose body prints the row and is
                // followed by the SQL as the next argument.
                top.append("selectAndDoForEach( rs -> {").append(StringUtilities.NL);

                if (ReferenceUtil.isOK(tableRef)) {
                    top.append("\t\ttraceln(").append(StringUtilities.NL);
                    int beforeSeparatorComma = -1;
                    OMAbstractDatabaseTable dbTable = ((OMAbstractDatabaseTable) tableRef.getElement());
                    for (OMAbstractDatabaseColumn col : (List<OMAbstractDatabaseColumn>) (List) dbTable.getColumns()) {
                        top.append("\t\t\t");
                        // The al_id column is emitted behind a line comment, so it stays visible
                        // in the text but is not printed.
                        if (col.getName().equals("al_id")) {
                            top.append("// ");
                        }
                        top
                                .append("rs.")
                                .append(DatabaseCodeGenUtils.getResultSetGetter(col.getType()))
                                .append("( \"").append(col.getName()).append("\" )");
                        // Remembers where the last getter ends so the trailing tab-concatenation
                        // can be cut after the loop; -1 means the table has no columns.
                        beforeSeparatorComma = top.length();
                        top.append(" + \"\\t\" + ").append(StringUtilities.NL);
                    }
                    if (beforeSeparatorComma >= 0) {
                        // Cuts the dangling separator, so the last line ends with its rs getter
                        // call instead of a trailing plus.
                        top.setLength(beforeSeparatorComma);
                        top.append(StringUtilities.NL);
                    }
                    top.append("\t\t);").append(StringUtilities.NL);
                } else {
                    // not connected
                    top.append("\t\ttraceln(rs.getDouble( 1 ));").append(StringUtilities.NL);
                }
                top.append("\t}, ");
                break;
            // SELECT_COUNT shares selectFirstValue; the count itself comes from the SQL built for
            // the query type.
            case SELECT_FIRST_VALUE:
            case SELECT_COUNT:
                top.append("selectFirstValue(");
                break;
            case SELECT_UNIQUE_VALUE:
                top.append("selectUniqueValue(");
                break;

            default:
                break;
        }

        StringBuilder query = new StringBuilder();
        query.append(top);


        // A CODE column gets CodeValue.class here and an execute call after the closing
        // parenthesis.
        if (databaseColumnTypeEnum == DatabaseColumnTypeEnum.CODE) {
            query.append("CodeValue.class, ");
        } else if (databaseColumnTypeEnum == DatabaseColumnTypeEnum.OPTIONS_LIST) {
            IDatabaseColumnType columnType = ((OMAbstractDatabaseColumn) customValueColumnRef.getElement()).getType();
            if (columnType instanceof OMDatabaseColumnTypeOptionsList) {
                OMDatabaseColumnTypeOptionsList optionsList = (OMDatabaseColumnTypeOptionsList) columnType;
                IReference listRef = optionsList.getOptionListRef();
                // When the option list reference does not resolve, no class argument is written.
                if (ReferenceUtil.isOK(listRef)) {
                    query.append(listRef.getElementName()).append(".class, ");
                }
            }
        } else {
            String cls = customFromCodeTypeName != null ?
                    customFromCodeTypeName : primitiveResultTypeName;
            // Without any resolved type name no class argument is written, and the SQL string
            // becomes the first argument.
            if (cls != null) {
                query.append(cls).append(".class").append(",");
            }
        }

        query.append(StringUtilities.NL).append("\t");
        Collection<OMDatabaseQueryCondition> allConditions = ModelUtilities.getWorkingConditions(ome.getConditions());

        String sql = DatabaseSQLBuilder.prepareSelectQueryForUser(ReferenceUtil.getReferenceStringCodeValue(tableRef),
                queryType,
                customValueColumnRef,
                allConditions);

        // Each newline in the SQL ends the literal and continues it on a new indented line, so
        // SELECT a, newline, FROM t becomes "SELECT a" + newline + "FROM t".
        query.append("\"").append(sql.replace("\n", "\" + " + StringUtilities.NL + "\t\t\"")).append("\"");

        if (!allConditions.isEmpty()) {
            for (OMDatabaseQueryCondition condition : allConditions) {
                // Condition codes are appended verbatim in working-condition order, the same
                // collection given to the SQL builder.
                query.append(",").append(StringUtilities.NL).append("\t\t").append(condition.getValue().getCode());
            }
        }
        query.append(StringUtilities.NL);
        query.append(")");

        if (databaseColumnTypeEnum == DatabaseColumnTypeEnum.CODE) {
            query.append(DatabaseCodeGenUtils.buildExecuteCall(customFromCodeTypeName));
        }
        // Only record iteration ends in a semicolon, since it is a statement rather than a value.
        switch (queryType) {
            case ITERATE_OVER_RECORDS:
                query.append(";");
        }


        return query.toString();
    }

    @Override
    public boolean parse(OMModel model, String code, OMDatabaseQueryCodeValue value) {

        ASTNode expression = CodeParsingUtils.parseJavaExpression(code);

        // Peels the wrappers generate can add, so (T) selectValues(...).execute(...) reduces to
        // selectValues(...); any other node ends the loop.
        while (true) {
            switch (expression.getNodeType()) {
                case ASTNode.PARENTHESIZED_EXPRESSION:
                    expression = ((ParenthesizedExpression) expression).getExpression();
                    continue;
                case ASTNode.CAST_EXPRESSION:
                    expression = ((CastExpression) expression).getExpression();
                    continue;
                case ASTNode.METHOD_INVOCATION:
                    if (((MethodInvocation) expression).getName().getIdentifier().equals("execute")) {
                        expression = ((MethodInvocation) expression).getExpression();
                        continue;
                    }
            }
            break;
        }

        QueryType queryType;

        // Anything other than a method call is not a recognized query, and the value is left
        // untouched.
        if (expression.getNodeType() != ASTNode.METHOD_INVOCATION) {
            return false;
        }
        MethodInvocation mi = (MethodInvocation) expression;
        String methodName = mi.getName().getIdentifier();

        // Only selectValues and selectUniqueValue are recognized; other names return false before
        // anything is bound.
        switch (methodName) {
            case "selectValues":
                queryType = QueryType.SELECT_LIST_OF_VALUES;
                break;
            case "selectUniqueValue":
                queryType = QueryType.SELECT_UNIQUE_VALUE;
                break;
            default:
                return false;
        }


        List args = mi.arguments();

        // Binding may stop early without a table, yet parse still sets the type and returns true.
        bindArguments(model, args, value);

        value.setType(queryType);

        return true;
    }


    private static void bindArguments(OMModel model, List<?> args, OMDatabaseQueryCodeValue value) {
        // conditionIndex is 0 until the selected column is bound, then counts one plus the
        // conditions bound; added to index it gives the argument holding the next condition value.
        int conditionIndex = 0;
        int index = 0;
        // skip a leading class literal argument
        if (((Expression) args.get(index)).getNodeType() == ASTNode.TYPE_LITERAL) {
            index += 1;
        }

        String query;

        if (args.get(index) instanceof StringLiteral) {
            query = ((StringLiteral) args.get(index)).getLiteralValue();
        } else if (args.get(index) instanceof InfixExpression) {
            InfixExpression infixExpression = (InfixExpression) args.get(index);

            String infixExpressionText = infixExpression.toString();
            Matcher matcher = QUOTED_TEXT_PATTERN.matcher(infixExpressionText);
            StringBuilder sb = new StringBuilder();
            while (matcher.find()) {
                String str = matcher.group();
                sb.append(str.substring(1, str.length() - 1));

            }
            query = sb.toString();
        } else {
            // Any other argument form leaves the value untouched.
            return;
        }

        // Splits on whitespace and semicolons, so SELECT v FROM t WHERE c = ? gives SELECT, v,
        // FROM, t, WHERE, c, =, ?.
        String[] tokens = query.split("[\\s;]");
        String tableName = null;
        // The first FROM followed by a name that resolves to a model table sets the table;
        // unresolved names are skipped.
        for (int i = 0; i < tokens.length - 1; i++) {
            if (tokens[i].equalsIgnoreCase("from")) {
                IReference tableReference = DatabaseCodeGenUtils.getTableReference(model, tokens[i + 1]);
                if (tableReference != null) {
                    value.setTableReference(tableReference);
                    tableName = tokens[i + 1];
                    break;
                }
            }
        }

        if (tableName == null) {
            return;
        }

        // Stopping two tokens early keeps tokens[i + 2] in range; in the example v is the first
        // token that resolves as a column of t, so it becomes the selected column.
        for (int i = 0; i < tokens.length - 2; i++) {
            if (conditionIndex == 0) {//bind column
                IReference columnReference = DatabaseCodeGenUtils.getColumnReference(model, tableName + "." + tokens[i]);
                if (columnReference != null) {
                    value.setColumnReference(columnReference);
                    conditionIndex++;
                }
            } else {//bind conditions
                IReference columnReference = DatabaseCodeGenUtils.getColumnReference(model, tableName + "." + tokens[i]);
                // A condition needs a known column, an operator token, a ? placeholder and an
                // argument left to supply it; with a leading class literal (index 1) the first
                // condition value is args[2].
                if (columnReference != null && (conditionIndex + index) < args.size() && tokens[i + 2].equals("?")) {
                    for (DatabaseQueryConditionOperator op : DatabaseQueryConditionOperator.values()) {
                        // The operator is the one whose SQL spelling equals the token between the
                        // column and the ?.
                        if (DatabaseSQLBuilder.dbQueryConditionOperator2SQL.get(op).equals(tokens[i + 1])) {
                            OMDatabaseQueryCondition condition = OM8.newAME(OMDatabaseQueryCondition.class);
                            condition.setOperator(op);
                            condition.setColumnReference(columnReference);
                            // The argument expression's source text becomes the condition's code
                            // value.
                            condition.setValue(new CodeValue(args.get(conditionIndex + index).toString()));

                            ((DatabaseQueryCodeValue) value).addCondition(condition);
                            conditionIndex++;
                            break;
                        }
                    }
                }
            }
        }
    }


}
