package com.miremex.database.util;

import com.miremex.database.DatabaseALInternalTables;
import com.miremex.database.editor.SQLTableStructure;
import com.miremex.engine.database.DatabaseDescriptor;
import com.miremex.engine.database.DatabaseDescriptorFactory;
import com.miremex.engine.database.DatabaseType;
import com.miremex.engine.database.ModelDatabase;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.database.AbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.graphical.connectivity.Database;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.support.indication.IndicatorReasonEnum;
import com.miremex.preferences.MireMexPreferences;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hsqldb.Tokens;

/**
 * Database utilities: names, types and values of the model database
 */
public final class DatabaseUtils {

    /**
     * Type of the internal auto increment key column "al_id"
     */
    public static final DatabaseJDBCType AL_ID_COLUMN_TYPE = DatabaseJDBCType.INTEGER;

    private static final String AL_ID_COLUMN_NAME = "al_id"; //$NON-NLS-1$

    /**
     * HSQLDB reports LONGVARCHAR and LONGVARBINARY columns with this size
     */
    private static final int LONG_TYPE_SIZE = 16777216;

    /**
     * A default value as HSQLDB reports it: a quoted literal, maybe after a type name (e.g. TIMESTAMP'2020-01-01 ...')
     */
    private static final Pattern quotedLiteralPattern = Pattern.compile("[A-Za-z ]*'(.*)'", Pattern.DOTALL);

    private DatabaseUtils() {
    }

    /**
     * Converts a name read from the database (unquoted names are stored in upper case) to the name of the model element
     */
    public static String getDBElementNameFromConnection(String name) {
        return name == null ? null : name.toLowerCase(Locale.ROOT);
    }

    /**
     * Runs the executor in one transaction on the given connection: commits when it completes, rolls back and rethrows
     * when it fails, and restores the auto commit mode of the connection
     */
    public static void executeInTransaction(Connection con, ISQLExecutor executor) throws SQLException {
        // Remembers the mode so the finally block restores it after commit or rollback.
        boolean autoCommit = con.getAutoCommit();
        con.setAutoCommit(false);
        try {
            executor.execute(con);
            con.commit();
        } catch (Throwable e) {
            try {
                con.rollback();
            } catch (SQLException rollbackError) {
                e.addSuppressed(rollbackError);
            }
            throw e;
        } finally {
            con.setAutoCommit(autoCommit);
        }
    }

    /**
     * Builds the column type definition of a JDBC type
     *
     * @param jdbcType {@link java.sql.Types} code
     * @param size column size (length or precision), 0 if unknown
     * @param scale decimal digits
     * @return type definition, or null if the type is not supported
     */
    public static String createSQLType(int jdbcType, int size, int scale) {
        // Codes JDBCType does not know give null, like unsupported types.
        DatabaseJDBCType type = DatabaseJDBCType.valueOf(jdbcType);
        if (type == null) {
            return null;
        }
        return switch (type) {
            case CHAR, BINARY -> withSize(type.name(), size);
            // National character types map to their plain counterparts.
            case NCHAR -> withSize(DatabaseJDBCType.CHAR.name(), size);
            // A size of 16777216 or more gives LONGVARCHAR, e.g. 100 gives VARCHAR(100) and 0
            // gives plain VARCHAR rather than VARCHAR(255).
            case VARCHAR -> size >= LONG_TYPE_SIZE ? DatabaseJDBCType.LONGVARCHAR.name() : withSize(type.name(), size);
            case VARBINARY -> size >= LONG_TYPE_SIZE ? DatabaseJDBCType.LONGVARBINARY.name() : withSize(type.name(), size);
            // E.g. size 10 with scale 2 gives NUMERIC(10,2), scale 0 gives NUMERIC(10), and size 0
            // gives NUMERIC whatever the scale.
            case NUMERIC, DECIMAL -> size > 0 ? type.name() + "(" + size + (scale > 0 ? "," + scale : "") + ")" : type.name();
            case LONGNVARCHAR -> DatabaseJDBCType.LONGVARCHAR.name();
            case NCLOB -> DatabaseJDBCType.CLOB.name();
            case NULL, JAVA_OBJECT, DISTINCT, STRUCT, ARRAY, REF, DATALINK, ROWID, REF_CURSOR -> null;
            // E.g. TIMESTAMP_WITH_TIMEZONE gives "TIMESTAMP WITH TIME ZONE", NVARCHAR gives
            // "NVARCHAR".
            default -> type.getDefaultSQLTypeDefinition();
        };
    }

    private static String withSize(String typeName, int size) {
        return size > 0 ? typeName + "(" + size + ")" : typeName;
    }

    /**
     * Sets the parameter of the statement to the value converted to the Java type of the JDBC type
     *
     * @throws ClassCastException if the value cannot be converted
     */
    public static void setValueInPreparedStatement(DatabaseJDBCType type, PreparedStatement st, int index, Object value)
            throws SQLException {
        if (value == null) {
            // The type name must be a JDBCType constant name to get its Types code.
            st.setNull(index, JDBCType.valueOf(type.name()).getVendorTypeNumber());
            return;
        }
        try {
            st.setObject(index, convertValue(type, value));
        } catch (IllegalArgumentException e) {
            throw (ClassCastException) new ClassCastException(
                    String.format("Cannot convert %s to %s", value, type)).initCause(e);
        }
    }

    private static Object convertValue(DatabaseJDBCType type, Object value) {
        return switch (type) {
            // Strings must be "true" or "false" in any case, with blanks allowed. "1" is rejected.
            case BIT, BOOLEAN -> value instanceof String s ? parseBoolean(s) : (Boolean) value;
            // TINYINT and SMALLINT are bound as int too. Fractions are dropped, e.g. "3.7" gives
            // 3.
            case TINYINT, SMALLINT, INTEGER -> toNumber(value).intValue();
            case BIGINT -> toNumber(value).longValue();
            case FLOAT, REAL, DOUBLE -> toNumber(value).doubleValue();
            // Going through the string keeps the decimal spelling, e.g. Double 0.1 gives 0.1
            // rather than its binary expansion.
            case NUMERIC, DECIMAL -> value instanceof BigDecimal ? value : new BigDecimal(toNumber(value).toString());
            case CHAR, VARCHAR, LONGVARCHAR, NCHAR, NVARCHAR, LONGNVARCHAR, CLOB, NCLOB -> String.valueOf(value);
            // Strings must be in yyyy-[m]m-[d]d form; other java.util.Date values are converted
            // through their milliseconds.
            case DATE -> value instanceof String s ? Date.valueOf(s.trim())
                    : value instanceof LocalDate d ? Date.valueOf(d)
                    : value instanceof Date ? value : new Date(((java.util.Date) value).getTime());
            case TIME -> value instanceof String s ? Time.valueOf(s.trim())
                    : value instanceof LocalTime t ? Time.valueOf(t)
                    : value instanceof Time ? value : new Time(((java.util.Date) value).getTime());
            case TIMESTAMP -> value instanceof String s ? Timestamp.valueOf(s.trim())
                    : value instanceof LocalDateTime t ? Timestamp.valueOf(t)
                    : value instanceof Timestamp ? value : new Timestamp(((java.util.Date) value).getTime());
            // BLOB values must already be byte arrays.
            case BINARY, VARBINARY, LONGVARBINARY, BLOB -> (byte[]) value;
            default -> value;
        };
    }

    private static Number toNumber(Object value) {
        // Accepts strings such as "1e3" or " 42 ". Unparsable strings throw NumberFormatException.
        return value instanceof String s ? new BigDecimal(s.trim()) : (Number) value;
    }

    private static Boolean parseBoolean(String value) {
        if (!value.trim().equalsIgnoreCase("true") && !value.trim().equalsIgnoreCase("false")) { //$NON-NLS-1$ //$NON-NLS-2$
            throw new IllegalArgumentException(value);
        }
        return Boolean.valueOf(value.trim());
    }

    /**
     * @return true if the database files of the model exist (checked without connecting)
     */
    public static boolean isDatabaseExists(Model model) {
        String path = model.getModelFolder() + File.separator + ModelDatabase.DATABASE_DB_PATH;
        // Checks only for the files, so it does not open the database; either file is enough.
        return new File(path + ".properties").exists() || new File(path + ".script").exists(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Makes a valid name for a table imported from a sheet or an external table
     *
     * @throws SQLException if the name is the name of an internal MireMex table
     */
    public static String getValidInternalTableName(String name) throws SQLException {
        String validName = toValidName(name, "table"); //$NON-NLS-1$
        // The reserved name check ignores case and is applied to the cleaned name.
        if (Arrays.stream(DatabaseALInternalTables.getAllNames()).anyMatch(validName::equalsIgnoreCase)) {
            throw new SQLException(String.format("The table name %s is reserved", validName));
        }
        return validName;
    }

    /**
     * Makes a valid name for a column imported from an external column
     */
    public static String getValidColumnName(String name) {
        return toValidName(name, "column"); //$NON-NLS-1$
    }

    /**
     * Lower case name of letters, digits and '_' that starts with a letter; quote characters and accents are dropped,
     * other characters become '_', reserved words get the suffix '_'
     */
    private static String toValidName(String name, String prefix) {
        // E.g. "Été 2" gives "ete_2": accents and quotes are dropped before case folding, and
        // other characters become '_'.
        String validName = name == null ? "" : Normalizer.normalize(name, Normalizer.Form.NFD)
                .replaceAll("[\\p{M}\"'`\\[\\]]", "")
                .toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9_]", "_");
        if (validName.isEmpty()) {
            // A null name, or one with nothing left, becomes the bare prefix, e.g. "table".
            return prefix;
        }
        if (!Character.isLetter(validName.charAt(0))) {
            // E.g. "2nd" gives "table_2nd" and "_x" gives "table__x".
            validName = prefix + "_" + validName;
        }
        // HSQLDB core keywords get a '_' suffix so the name can be used unquoted.
        if (Tokens.isCoreKeyword(Tokens.getKeywordID(validName.toUpperCase(Locale.ROOT), -1))) {
            validName += "_";
        }
        return validName;
    }

    /**
     * @param sqlTypeDefinition column type definition, e.g. VARCHAR(255)
     * @return the JDBC type of the definition, OTHER if unknown
     */
    public static DatabaseJDBCType getJDBCType(String sqlTypeDefinition) {
        return DatabaseJDBCType.valueOf(getSQLTypeName(sqlTypeDefinition), true);
    }

    /**
     * @return true if the table or view belongs to the logging of the model runs (its name ends with "_log")
     */
    public static boolean isLogTableName(String name) {
        // Matches in any case, e.g. "RUN_LOG".
        return name.toLowerCase(Locale.ROOT).endsWith("_log"); //$NON-NLS-1$
    }

    /**
     * @return true if the column is the internal auto increment key column "al_id" of a table
     */
    public static boolean isInternalAutoIncrementColumn(AbstractDatabaseColumn<?> column) {
        return AL_ID_COLUMN_NAME.equalsIgnoreCase(column.getName())
                && (!(column instanceof DatabaseColumn) || ((DatabaseColumn) column).isAutoIncrement());
    }

    /**
     * @return true if the column is the internal auto increment key column "al_id" of a table
     */
    public static boolean isAlIdColumn(OMAbstractDatabaseColumn<?> column) {
        return AL_ID_COLUMN_NAME.equalsIgnoreCase(column.getName())
                && (!(column instanceof OMDatabaseColumn) || ((OMDatabaseColumn) column).isAutoIncrement());
    }

    /**
     * @return true if the user wants the internal auto increment key columns to be shown and exported
     */
    public static boolean isInternalAutoIncrementColumnShown() {
        return MireMexPreferences.getPreferenceStore().getBoolean("MireMex.ShowInternalAutoIncrementColumn"); //$NON-NLS-1$
    }

    /**
     * @return true if the connection to the database has timed out (the database carries such an indicator)
     */
    public static boolean hasConnectionTimedOutIndicator(MireMexDatabase db) {
        return db.getIndicators().stream()
                .anyMatch(indicator -> indicator.getReason() == IndicatorReasonEnum.CONNECTION_TIMED_OUT);
    }

    /**
     * @return name of the table of the column the reference points to
     */
    public static String getTableName(IReference<?> columnRef) {
        if (columnRef.isResolved() && columnRef.getElement() != null) {
            // A resolved reference gives the parent of the column. Otherwise only an ItemReference
            // can name its owner, and anything else gives null.
            return ((OMAbstractModelElement) columnRef.getElement()).getParent().getName();
        }
        return columnRef instanceof ItemReference ? ((ItemReference) columnRef).getOwnerName() : null;
    }

    /**
     * @return name of the column the reference points to
     */
    public static String getColumnName(IReference<?> columnRef) {
        if (columnRef.isResolved() && columnRef.getElement() != null) {
            return ((OMAbstractModelElement) columnRef.getElement()).getName();
        }
        return columnRef.getElementName();
    }

    /**
     * @param sqlTypeDefinition column type definition, e.g. NUMERIC(10,2)
     * @return upper case type name without size, e.g. NUMERIC
     */
    public static String getSQLTypeName(String sqlTypeDefinition) {
        if (sqlTypeDefinition == null) {
            return null;
        }
        // E.g. "TIMESTAMP(6) WITH TIME ZONE" gives "TIMESTAMP WITH TIME ZONE": the size becomes a
        // blank that is then collapsed.
        return sqlTypeDefinition.replaceAll("\\(.*?\\)", " ").trim().replaceAll("\\s+", " ").toUpperCase(Locale.ROOT);
    }

    /**
     * Converts a column default as HSQLDB reports it (e.g. 'it''s', TIMESTAMP'2020-01-01 10:00:00', NULL)
     * to the default value of the model column, which is stored unquoted ("" for none)
     */
    public static String formatValue(String columnDefault, int jdbcType) {
        String value = columnDefault.trim();
        Matcher matcher = quotedLiteralPattern.matcher(value);
        // The pattern matches from the first to the last quote, and doubled quotes are undone,
        // e.g. 'it''s' gives it's.
        if (matcher.matches()) {
            return matcher.group(1).replace("''", "'");
        }
        // Unquoted defaults such as 42 are kept as written; NULL becomes "".
        return value.equalsIgnoreCase("NULL") ? "" : value; //$NON-NLS-1$
    }

    /**
     * Reads the structure of a query result on a table of the model
     *
     * @param table the table, its columns tell which result columns are unique or foreign keys
     * @param md metadata of the result
     */
    public static SQLTableStructure readSQLTableStructureFromMetaData(OMAbstractDatabaseTable<?> table,
            ResultSetMetaData md) throws SQLException {
        List<String> names = new ArrayList<>();
        List<DatabaseJDBCType> types = new ArrayList<>();
        List<Integer> unique = new ArrayList<>();
        List<Integer> autoincrement = new ArrayList<>();
        List<Integer> foreignKeys = new ArrayList<>();
        Optional<Integer> alIdIndex = Optional.empty();
        // Metadata columns are numbered from 1, while the index lists hold 0 based positions.
        for (int i = 0; i < md.getColumnCount(); i++) {
            String name = getDBElementNameFromConnection(md.getColumnLabel(i + 1));
            names.add(name);
            // Unknown type codes are read as OTHER.
            types.add(Objects.requireNonNullElse(DatabaseJDBCType.valueOf(md.getColumnType(i + 1)), DatabaseJDBCType.OTHER));
            if (md.isAutoIncrement(i + 1)) {
                autoincrement.add(i);
                // The key column must be auto increment and labelled al_id in any case, since
                // labels were lower-cased.
                if (AL_ID_COLUMN_NAME.equals(name)) {
                    alIdIndex = Optional.of(i);
                }
            }
            for (OMAbstractDatabaseColumn<?> column : table.getColumns()) {
                // Labels are compared with model column names exactly, after lower-casing.
                if (column instanceof OMDatabaseColumn && column.getName().equals(name)) {
                    if (((OMDatabaseColumn) column).isUnique()) {
                        unique.add(i);
                    }
                    if (((OMDatabaseColumn) column).getForeignKey() != null) {
                        foreignKeys.add(i);
                    }
                }
            }
        }
        // Results are editable only on plain tables that are not log tables and that include
        // al_id. E.g. a result without al_id is read only.
        boolean editable = table instanceof OMDatabaseTable && !isLogTableName(table.getName()) && alIdIndex.isPresent();
        return new SQLTableStructure(names, types, unique, autoincrement, foreignKeys, alIdIndex, editable);
    }

    /**
     * @return descriptor of the external database of the model element, or null if it has no type
     */
    public static DatabaseDescriptor createDatabaseDescriptor(Database database) {
        if (database == null || database.getType() == null) {
            return null;
        }
        // Excel and Access are opened from a file; every other type goes through driver and URL.
        if (database.getType() == DatabaseType.EXCEL || database.getType() == DatabaseType.MS_ACCESS) {
            return DatabaseDescriptorFactory.createFileDescriptor(database.getType(), database.getFileName(),
                    database.getPassword());
        }
        return DatabaseDescriptorFactory.createCustomDescriptor(database.getDriver(), database.getURL(),
                database.getUser(), database.getPassword());
    }
}
