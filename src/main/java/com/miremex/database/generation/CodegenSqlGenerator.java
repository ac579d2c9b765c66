/*
 * Builds the SQL text and the preview parameter values for model table queries such as table
 * functions, schedule intervals and custom distribution queries. generateInternalQueryText picks
 * the selected columns by the query's concrete type in buildColumnArguments, takes the table name
 * from the table reference and passes the working conditions to DatabaseSQLBuilder.selectFrom as
 * question-mark placeholders. generatePreviewParameters turns those same working conditions, in
 * the same order, into the values that fill the placeholders, using parseCode on each condition's
 * code. The class holds no state and is used only through its static methods.
 */
package com.miremex.database.generation;

import com.miremex.database.DatabaseSQLBuilder;
import com.miremex.engine.database.DatabaseSQLBuilderBasic;
import com.miremex.objectmodel.elements.database.OMDatabaseCustomDistributionFrequencyQuery;
import com.miremex.objectmodel.elements.database.OMDatabaseCustomDistributionOptionsQuery;
import com.miremex.objectmodel.elements.database.OMDatabaseCustomDistributionRangesQuery;
import com.miremex.objectmodel.elements.database.OMDatabaseCustomDistributionSampleQuery;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCondition;
import com.miremex.objectmodel.elements.database.OMDatabaseTableFunctionQuery;
import com.miremex.objectmodel.elements.database.OMDatabaseTableQuery;
import com.miremex.objectmodel.elements.graphical.schedule.DatabaseScheduleIntervalQuery;
import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationModeEnum;
import com.miremex.objectmodel.elements.references.ReferenceUtil;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.CodeParsingUtils;

import java.util.List;

public class CodegenSqlGenerator {
    /**
     * The private constructor keeps this static helper from being instantiated.
     */
    private CodegenSqlGenerator() {
    }

    /**
     * Values are written as '?' placeholders with formatting off, so whoever runs this text must
     * bind parameters in getWorkingConditions order, which is the order generatePreviewParameters
     * produces.
     */
    public static String generateInternalQueryText(OMDatabaseTableQuery tableQuery, String queryMethodName) {
        return DatabaseSQLBuilder.selectFrom(
                buildColumnArguments(tableQuery),
                ReferenceUtil.getReferenceStringCodeValue(tableQuery.getTableReference()),
                ModelUtilities.getWorkingConditions(tableQuery.getConditions()),
                DatabaseSQLBuilderBasic.ValuesAre.PREPARED_WITH_QUESTION,
                null,
                DatabaseSQLBuilderBasic.PrettyFormatting.OFF
        );
    }

    /**
     * Returns one value per working condition, in condition order; an empty condition list gives
     * an empty array.
     */
    public static Object[] generatePreviewParameters(OMDatabaseTableQuery ome) {
        List<OMDatabaseQueryCondition> conditions = ModelUtilities.getWorkingConditions(ome.getConditions());
        int size = conditions.size();
        Object[] previewParams = new Object[size];
        for (int i = 0; i < size; i++) {
            Object value = parseCode(conditions.get(i).getValue().getCode());
            // One unparsable condition makes the whole result null, so a caller never gets a
            // partly filled array.
            if (value == null) {
                return null;
            }
            previewParams[i] = value;
        }
        return previewParams;
    }


    /**
     * Converts given code string to value. First tries to parse code as double and return Double,
     * otherwise tries to unescape it as a string literal and returns java.lang.String.
     * If code can't be parsed, then method returns null.
     */
    public static Object parseCode(String code) {
        try {
            // Numeric code such as "42", "-2.5" or "1e3" becomes a Double (42.0, -2.5, 1000.0); a
            // null code makes Double.valueOf throw NullPointerException, which this catch does not
            // handle.
            return Double.valueOf(code);
        } catch (NumberFormatException e) {
            // Non-numeric code is handed to the string-literal unescaper; a null result from it
            // means the code is neither a number nor a string literal.
            String parsed = CodeParsingUtils.tryUnescapeStringLiteral(code);
            if (parsed == null) {
                return null;
            }
            return parsed;
        }
    }

    /**
     * Returns the comma-separated column list for the SELECT, chosen by the query's concrete type;
     * the checks run in order, so the first matching instanceof decides.
     */
    private static String buildColumnArguments(OMDatabaseTableQuery tableQuery) {

        if (tableQuery instanceof OMDatabaseTableFunctionQuery) {
            OMDatabaseTableFunctionQuery function = (OMDatabaseTableFunctionQuery) tableQuery;
            return ReferenceUtil.getReferenceStringCodeValue(function.getArgumentColumn()) + ", " +
                    ReferenceUtil.getReferenceStringCodeValue(function.getValueColumn());
        }

        if (tableQuery instanceof DatabaseScheduleIntervalQuery) {
            DatabaseScheduleIntervalQuery interval = (DatabaseScheduleIntervalQuery) tableQuery;
            // The parent is cast to OMSchedule, so an interval query must sit under a schedule;
            // exactTimes mode selects start and value, every other mode selects start, end and
            // value.
            if (((OMSchedule) interval.getParent()).getRepresentationMode() == RepresentationModeEnum.exactTimes) {
                return ReferenceUtil.getReferenceStringCodeValue(interval.getStartColumn()) + ", " +
                        ReferenceUtil.getReferenceStringCodeValue(interval.getValueColumn());
            } else {
                return ReferenceUtil.getReferenceStringCodeValue(interval.getStartColumn()) + ", " +
                        ReferenceUtil.getReferenceStringCodeValue(interval.getEndColumn()) + ", " +
                        ReferenceUtil.getReferenceStringCodeValue(interval.getValueColumn());
            }
        }


        if (tableQuery instanceof OMDatabaseCustomDistributionFrequencyQuery ) {
            OMDatabaseCustomDistributionFrequencyQuery query = (OMDatabaseCustomDistributionFrequencyQuery) tableQuery;
            return ReferenceUtil.getReferenceStringCodeValue(query.getValueColumn()) + ", " +
                    ReferenceUtil.getReferenceStringCodeValue(query.getWeightColumn());
        }

        if (tableQuery instanceof OMDatabaseCustomDistributionOptionsQuery ) {
            OMDatabaseCustomDistributionOptionsQuery query = (OMDatabaseCustomDistributionOptionsQuery) tableQuery;
            return ReferenceUtil.getReferenceStringCodeValue(query.getOptionColumn()) + ", " +
                    ReferenceUtil.getReferenceStringCodeValue(query.getWeightColumn());
        }

        if (tableQuery instanceof OMDatabaseCustomDistributionSampleQuery ) {
            OMDatabaseCustomDistributionSampleQuery query = (OMDatabaseCustomDistributionSampleQuery) tableQuery;
            return ReferenceUtil.getReferenceStringCodeValue(query.getValueColumn());
        }

        if (tableQuery instanceof OMDatabaseCustomDistributionRangesQuery ) {
            OMDatabaseCustomDistributionRangesQuery query = (OMDatabaseCustomDistributionRangesQuery) tableQuery;
            return ReferenceUtil.getReferenceStringCodeValue(query.getStartColumn()) + ", " +
                    ReferenceUtil.getReferenceStringCodeValue(query.getEndColumn()) + ", " +
                    ReferenceUtil.getReferenceStringCodeValue(query.getWeightColumn());
        }
        // Any other query type selects no columns and gives an empty string.
        return "";
    }
}
