/*
 * Static helpers for query code generation. They choose the Java type a query value produces,
 * either from its parent parameter or collection variable or from the JDBC type of the queried
 * column. They also emit the matching ".execute(...)" call text, pick the ResultSet getter for a
 * column type, and turn table and column names into model references. The only shared state is the
 * known-type set and a split pattern, both built when the class loads and never changed
 * afterwards, so the methods can be called in any order.
 */
package com.miremex.database.generation;

import com.miremex.database.util.DatabaseJDBCType;
import com.miremex.database.util.DatabaseUtils;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeEnum;
import com.miremex.objectmodel.elements.database.IDatabaseColumnType;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCodeValue;
import com.miremex.objectmodel.elements.database.QueryType;
import com.miremex.objectmodel.elements.graphical.variables.OMCollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.ReferenceUtil;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Database code generation utilities
 */
class DatabaseCodeGenUtils {

    /**
     * Primitive, boxed and String type names accepted as the value type of a query
     */
    private static Set<String> knownTypeNames;

    static {
        Set<String> set = new HashSet<>();
        set.addAll(Arrays.asList("Byte", "Short", "Integer", "Long", "Float", "Double", "Boolean", "String"));
        // The prefixed copies are collected into a list before addAll runs, so the set is not
        // changed while its own stream is reading it. After this step the set holds 16 names, for
        // example both Integer and java.lang.Integer.
        set.addAll(set.stream().map(name -> "java.lang." + name).collect(Collectors.toList()));
        set.addAll(Arrays.asList("byte", "short", "int", "long", "float", "double", "boolean"));
        // Adding the 7 primitive names gives 23 entries, wrapped as unmodifiable so no caller can
        // change the shared set.
        knownTypeNames = Collections.unmodifiableSet(set);
    }

    /**
     * Splits a "table.column" name at each literal dot for getColumnReference.
     */
    private static final Pattern dotPattern = Pattern.compile("\\.");

    /**
     * Only static members are used, so no instances are created.
     */
    private DatabaseCodeGenUtils() {
    }

    /**
     * Takes the type name from the value's parent: the generated type of the parameter when the
     * parent is an OMParamValue, or the element class when it is an OMCollectionVariable. Any
     * other parent, or a param value without a parameter, leaves the name null. For example,
     * "java.lang.Long" is returned unchanged, while "java.util.Date" gives null.
     */
    static String resolveValueType(OMDatabaseQueryCodeValue referenceValue) {
        String typeName = null;
        OMAbstractModelElement parent = referenceValue.getParent();
        if (parent instanceof OMParamValue) {
            OMParamValue parentParamValue = (OMParamValue)parent;
            OMParameter parameter = parentParamValue.getParameter();
            if (parameter != null) {
                typeName = ModelUtilities.getGeneratedType(parameter);
            }
        } else if (parent instanceof OMCollectionVariable) {
            OMCollectionVariable parentVariable = (OMCollectionVariable)parent;
            typeName = parentVariable.getElementClass();
        }
        // A null typeName is not in the set, so it also yields null here.
        return knownTypeNames.contains(typeName) ? typeName : null;
    }

    /**
     * Returns "int" for SELECT_COUNT. For the single-value and list queries it returns the
     * primitive Java type of the referenced column, when one exists. It returns null for record,
     * exists and iterate queries.
     */
    static String getPrimitiveResultType(QueryType queryType, IReference<OMAbstractDatabaseColumn> columnReference) {
        String resultType;
        switch(queryType) {
            case SELECT_COUNT:
                resultType = "int";
                break;
            case SELECT_UNIQUE_VALUE:
            case SELECT_FIRST_VALUE:
            case SELECT_LIST_OF_VALUES: {
                resultType = null;
                if (ReferenceUtil.isOK(columnReference)) {
                    // Only SQL-kind column types have a JDBC mapping; other kinds leave resultType
                    // null.
                    if (columnReference.getElement().getType().getType() == DatabaseColumnTypeEnum.SQL) {
                        Class<?> columnType = DatabaseUtils.getJDBCType(columnReference.getElement().getType().getSQLType()).getJavaType();
                        // Boxed or object classes are skipped. A column whose JDBC Java type is
                        // long.class yields "long".
                        if (columnType != null && columnType.isPrimitive()) {
                            resultType = columnType.getName();
                        }
                    }
                }
                break;
            }
            case SELECT_RECORDS:
            case CHECK_EXISTS:
            case ITERATE_OVER_RECORDS:
                resultType = null;
                break;
            default:
                // Reached only by a QueryType constant not listed in the cases above.
                throw new IncompatibleClassChangeError();
        }
        return resultType;
    }

    /**
     * For example, "int" gives ".execute(this, int.class)" and null gives ".execute(this)".
     */
    static String buildExecuteCall(String resultType) {
        StringBuilder builder = new StringBuilder();
        builder.append(".execute(").append("this");
        if (resultType != null) {
            builder.append(", ").append(resultType).append(".class");
        }
        builder.append(")");
        return builder.toString();
    }

    /**
     * @param type database column type
     * @return appropriate ResultSet getXXX method or {@code null}
     */
    static String getResultSetGetter(IDatabaseColumnType type) {
        // SQL-kind types are mapped through their JDBC type. CODE columns are read with getString
        // and OPTIONS_LIST columns with getOption. Any other kind, or a JDBC type missing from the
        // inner switch, gives null.
        switch (type.getType()) {
            case SQL:
                DatabaseJDBCType sqlType = DatabaseUtils.getJDBCType(type.getSQLType());
                switch(sqlType) {
                    case BINARY:
                    case VARBINARY:
                    case LONGVARBINARY:
                        return "getBytes";
                    case BIT:
                    case BOOLEAN:
                        return "getBoolean";
                    case CHAR:
                        return "getString";
                    case VARCHAR:
                    case LONGVARCHAR:
                    case NVARCHAR:
                    case LONGNVARCHAR:
                        return "getString";
                    case TINYINT:
                        return "getByte";
                    case SMALLINT:
                        return "getShort";
                    case INTEGER:
                        return "getInt";
                    case BIGINT:
                        return "getLong";
                    case FLOAT:
                    case REAL:
                    case DOUBLE:
                        // FLOAT and REAL are read with the same getter as DOUBLE.
                        return "getDouble";
                    case NUMERIC:
                    case DECIMAL:
                        return "getBigDecimal";
                    case DATE:
                        return "getDate";
                    case TIME:
                    case TIME_WITH_TIMEZONE:
                        return "getTime";
                    case TIMESTAMP:
                    case TIMESTAMP_WITH_TIMEZONE:
                        return "getTimestamp";
                    case ARRAY:
                        return "getArray";
                    case BLOB:
                        return "getBlob";
                    case CLOB:
                        return "getClob";
                    case DATALINK:
                        return "getObject";
                    case NCHAR:
                        return "getString";
                    case NCLOB:
                        return "getNClob";
                    case REF:
                    case REF_CURSOR:
                        return "getRef";
                    case ROWID:
                        return "getRowId";
                    case SQLXML:
                        return "getSQLXML";
                    // These generic or unmapped types are all read as plain objects.
                    case NULL:
                    case OTHER:
                    case JAVA_OBJECT:
                    case DISTINCT:
                    case STRUCT:
                        return "getObject";
                }
                return null;
            case CODE:
                return "getString";
            case OPTIONS_LIST:
                return "getOption";
        }
        return null;
    }

    /**
     * Name matching is exact and case-sensitive. If several tables share a name, the first in the
     * database's list wins.
     */
    private static Optional<OMAbstractDatabaseTable<?>> findTableByName(OMModel model, String tableName) {
        return model.getDatabase().getAbstractDatabaseTables().stream().filter(table -> table.getName().equals(tableName)).findFirst();
    }

    static IReference<OMAbstractDatabaseTable<?>> getTableReference(OMModel model, String tableName) {
        // Returns null rather than an empty reference when no table matches.
        return findTableByName(model, tableName).map(table -> OM8.newReference(table)).orElse(null);
    }

    /**
     * Expects exactly one dot. "orders.id" looks up table "orders" and column "id".
     * "schema.orders.id" splits into three parts, and "orders." drops its trailing empty part to
     * leave one, so both give null.
     */
    static IReference<OMAbstractDatabaseColumn> getColumnReference(OMModel model, String fullColumnName) {
        String[] split = dotPattern.split(fullColumnName);
        if (split.length != 2) {
            return null;
        }
        // Returns null if either the table or the column is not found; otherwise it returns the
        // first column with that name.
        return findTableByName(model, split[0]).flatMap(table -> table.getColumns().stream().filter(col -> col.getName().equals(split[1])).findFirst()).map(column -> OM8.newReference(column)).orElse(null);
    }
}
