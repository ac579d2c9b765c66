/*
 * Imports the sheets of a spreadsheet file as database tables, building on the JDBC importer.
 * getSettings first lists the sheet names, either by streaming an unencrypted .xlsx package or by
 * opening the workbook with the descriptor's password. It then opens a JDBC connection to the same
 * file and passes each quoted sheet name to the inherited addTableToSettings, which calls back
 * into collectColumns here. collectColumns reads every row of the sheet and infers one SQL type
 * per column from the cell values. A password failure is reported through two flags rather than an
 * exception, and both flags are cleared once all sheets have been processed.
 */
package com.miremex.database;

import com.miremex.database.util.DatabaseUtils;
import com.miremex.engine.database.DatabaseDescriptor;
import com.miremex.engine.database.UtilitiesDatabase;
import com.miremex.engine.database.UtilitiesDatabaseBasic;
import com.miremex.engine.presentation.ProgressConsumer;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeSQL;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.ui.hek;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.openxml4j.exceptions.OpenXML4JException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.poifs.filesystem.FileMagic;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.apache.poi.xssf.eventusermodel.XSSFReader.SheetIterator;

public class ExcelDatabaseImporter extends JdbcDatabaseImporter {
    /**
     * Set when the workbook is encrypted and the descriptor's password is empty; read through
     * isPasswordMissed.
     */
    private boolean passwordMissed = false;
    /**
     * Set when the workbook is encrypted and a non-empty password failed to open it; read through
     * isInvalidPasswordProvided.
     */
    private boolean invalidPasswordProvided = false;

    /**
     * Imports into the given target database; the parent leaves the schema name and database
     * manager null.
     */
    public ExcelDatabaseImporter(DatabaseDescriptor sourceDatabase, MireMexDatabase targetDatabase) {
        super(sourceDatabase, targetDatabase);
    }

    /**
     * Takes the target from the model's database and passes a null schema name to the parent.
     */
    ExcelDatabaseImporter(DatabaseDescriptor descriptor, OMModel model,IDatabaseManager manager) {
        super(descriptor, null, model, manager);
    }

    @Override
    @SneakyThrows
    public DatabaseImportSettings getSettings(ProgressConsumer pc) {
        List<String> sheets = new ArrayList<>();
        // an encrypted workbook is an OLE2 container, whatever its extension
        if (sourceDatabase.getFileName().endsWith(".xlsx") && FileMagic.valueOf(new File(sourceDatabase.getFileName())) == FileMagic.OOXML) {
            // Opening the package read-only and reading it through XSSFReader lists the sheets
            // without building a full workbook model, and try-with-resources closes the package
            // afterwards.
            try (OPCPackage container = OPCPackage.open(sourceDatabase.getFileName(), PackageAccess.READ)) {
                final XSSFReader workbookReader = new XSSFReader(container);
                // The cast exposes getSheetName, which the plain iterator type returned by
                // getSheetsData does not offer.
                SheetIterator it = (SheetIterator) workbookReader.getSheetsData();
                while (it.hasNext()) {
                    // the sheet name is available only after moving to the sheet
                    it.next();
                    sheets.add(it.getSheetName());
                }
            } catch (OpenXML4JException | IOException e) {
                // Read failures are logged and rethrown; @SneakyThrows lets the checked exception
                // leave a method that declares none.
                ErrorHandlingUtils.log(e);
                throw e;
            }

        } else {
            // Every file that is not an OOXML .xlsx, including an encrypted one, is opened through
            // WorkbookFactory with the stored password.
            String pwd = sourceDatabase.getConnectionPassword();
            try {
                sheets.addAll(getSheetNames(sourceDatabase.getFileName(), pwd));
            } catch (EncryptedDocumentException e) {
                // An empty password means none was supplied; a non-empty one means the supplied
                // password was rejected.
                if (pwd.isEmpty()) {
                    passwordMissed = true;
                } else {
                    passwordMissed = false;
                    invalidPasswordProvided = true;
                }
                // The caller receives no tables and can consult isPasswordMissed and
                // isInvalidPasswordProvided; no JDBC connection is opened in this case.
                return new DatabaseImportSettings();
            } catch (IOException e) {
                ErrorHandlingUtils.log(e);
                throw e;
            }
        }
        DatabaseImportSettings settings = new DatabaseImportSettings();
        // The sheets are queried as tables through the descriptor's JDBC connection, which
        // try-with-resources closes after the loop.
        try (Connection con = sourceDatabase.createConnection()) {
            pc.setMessage(FETCHING_TABLES);
            Iterator<String> iter = sheets.iterator();
            int i = 0;
            String escapeString = UtilitiesDatabase.getIdentifierQuoteString(con);
            while (iter.hasNext()) {
                String name = iter.next();
                try {
                    // Each sheet name is wrapped in the driver's identifier quote so a name with
                    // spaces stays one SQL identifier: with a double-quote quote string, Sheet 1
                    // becomes "Sheet 1". The internal name is derived from the unquoted name.
                    addTableToSettings(con, settings, escapeString + name + escapeString,
                            DatabaseUtils.getValidInternalTableName(name));
                } catch (SQLException e) {
                    // A sheet that fails to query is logged and skipped, so the remaining sheets
                    // still import and progress still advances.
                    ErrorHandlingUtils.log(e);
                }
                i++;
                // Progress counts sheets, skipped ones included: with 3 sheets it reports 33, 66
                // and 100.
                pc.setProgress((int) (i * 100.0 / sheets.size()));
            }
            // Reaching here means the file opened, so earlier password failures no longer apply.
            passwordMissed = false;
            invalidPasswordProvided = false;
        }

        return settings;
    }

    /**
     * Instead of asking the driver's metadata for column types, runs SELECT * on the quoted sheet
     * name and scans every row to infer each column's type. It then adds one column per result
     * column, each with a free internal name. The whole sheet is read, so the cost grows with its
     * row count.
     */
    @Override
    @SneakyThrows
    protected void collectColumns(Connection con, DatabaseTable table, TableImportSettings settings, String tableName) {
        try (Statement stmt = con.createStatement();
                ResultSet rs = stmt
                        .executeQuery("SELECT * FROM " + tableName + ";");) {
            ResultSetMetaData rsmd = rs.getMetaData();
            int columnCount = rsmd.getColumnCount();

            // type inferred from all values of each column, indexed from 1
            int[] inferredData = new int[columnCount + 1];

            // A new int array holds 0, which equals Types.NULL, so each column starts untyped and
            // takes the type of its first non-empty cell.
            while (rs.next()) {
                for (int i = 1; i <= columnCount; i++) {
                    // Example for one column with cells 3, 2.5 and an empty one: INTEGER after the
                    // first row, DOUBLE after merging with 2.5, and the empty cell keeps DOUBLE.
                    inferredData[i] = mergeSqlType(sqlTypeOf(rs.getObject(i)), inferredData[i]);
                }
            }
            for (int i = 1; i <= columnCount; i++) {
                DatabaseColumn column = hek.l(DatabaseColumn.class, table);
                String name = rsmd.getColumnName(i);
                // The internal column name is made valid and free within the table, while the raw
                // result-set name is kept in the settings as the external identifier.
                String columnName = table.getFreeElementName(DatabaseUtils.getValidColumnName(name));
                settings.setColumnExternalIdentifier(column, name);
                final int type = inferredData[i];
                // A column that stayed NULL because all its cells were empty becomes LONGVARCHAR,
                // as does a VARCHAR column.
                String sqlTypeName = sqlTypeName(type);
                column.setType(new DatabaseColumnTypeSQL(sqlTypeName));

                table.getColumns().add(column);

                column.setName(columnName);
                column.setParent(table);
            }
        }

    }

    /**
     * Combines two inferred types into one that holds both. NULL yields to the other type, equal
     * types stay, and any mix involving VARCHAR, TIMESTAMP or BOOLEAN becomes VARCHAR; for
     * example, TIMESTAMP with INTEGER gives VARCHAR. For the types sqlTypeOf produces, the only
     * remaining mix is INTEGER with DOUBLE, which gives DOUBLE. Swapping the arguments gives the
     * same result.
     */
    private static int mergeSqlType(int currType, int newType) {
        if (newType == Types.NULL) {
            return currType;
        }
        if (currType == newType) {
            return currType;
        }
        if (currType == Types.NULL) {
            return newType;
        }
        if (newType == Types.NULL) {
            return currType;
        }

        if (currType == Types.VARCHAR || newType == Types.VARCHAR) {
            return Types.VARCHAR;
        }
        if (currType == Types.TIMESTAMP || newType == Types.TIMESTAMP) {
            return Types.VARCHAR;
        }
        if (currType == Types.BOOLEAN || newType == Types.BOOLEAN) {
            return Types.VARCHAR;
        }
        return Types.DOUBLE;
    }

    /**
     * Classifies one cell value. Null or the empty string is NULL, a Boolean is BOOLEAN and a Date
     * is TIMESTAMP. A Double, or a String that parses as one, is INTEGER when whole and within int
     * range, else DOUBLE. A string equal to true or false in any case is BOOLEAN, and everything
     * else is VARCHAR.
     */
    private static int sqlTypeOf(Object object) {
        if (object == null || object.equals("")) {
            return Types.NULL;
        }
        if (object instanceof Boolean) {
            return Types.BOOLEAN;
        }
        if (object instanceof Date) {
            return Types.TIMESTAMP;
        }
        if (object instanceof Double) {
            Double d = (Double) object;
            // The int cast saturates, so 4.0 gives INTEGER and 4.5 gives DOUBLE. 3.0E10 also gives
            // DOUBLE, because the cast yields Integer.MAX_VALUE, which differs from it.
            if ((int) ((double) d) == d) {
                return Types.INTEGER;
            }
            return Types.DOUBLE;
        }
        try {
            // Strings such as 12, 1e3 or 7.0 count as INTEGER here. A value that is not a String,
            // or a string that does not parse, throws and falls through to the boolean test.
            Double d = Double.valueOf((String) object);
            if ((int) ((double) d) == d) {
                return Types.INTEGER;
            }
            return Types.DOUBLE;
        } catch (Exception e) {
            try {
                // For a non-String value this cast throws again, the empty catch swallows it, and
                // the value ends as VARCHAR.
                String s = (String) object;
                if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
                    return Types.BOOLEAN;
                }
            } catch (Exception ex) {
            }
        }

        return Types.VARCHAR;
    }

    /**
     * Turns an inferred type into the column's SQL type string, passing 0 as size and decimal
     * digits. NULL, VARCHAR and any unlisted code map to LONGVARCHAR; the others keep their own
     * code.
     */
    private static String sqlTypeName(int type) {
        switch (type) {
        case Types.NULL:
            return DatabaseUtils.createSQLType(Types.LONGVARCHAR, 0, 0);
        case Types.BOOLEAN:
            return DatabaseUtils.createSQLType(Types.BOOLEAN, 0, 0);
        case Types.INTEGER:
            return DatabaseUtils.createSQLType(Types.INTEGER, 0, 0);
        case Types.TIMESTAMP:
            return DatabaseUtils.createSQLType(Types.TIMESTAMP, 0, 0);
        case Types.DOUBLE:
            return DatabaseUtils.createSQLType(Types.DOUBLE, 0, 0);
        case Types.VARCHAR:
            return DatabaseUtils.createSQLType(Types.LONGVARCHAR, 0, 0);
        }
        return DatabaseUtils.createSQLType(Types.LONGVARCHAR, 0, 0);
    }

    /**
     * Opens the workbook with the password through WorkbookFactory and returns the sheet names in
     * workbook order, closing the workbook on return. getSettings turns an
     * EncryptedDocumentException from here into the password flags.
     */
    private static List<String> getSheetNames(String filename, String connectionPassword) throws IOException {
        List<String> res = new ArrayList<>();
        try (Workbook wb = WorkbookFactory.create(new File(filename), connectionPassword)) {
            for (Sheet sheet : wb) {
                res.add(sheet.getSheetName());
            }
        }
        return res;
    }

    /**
     * Applies the same merging rules as mergeSqlType, with type1 and type2 in place of the current
     * and new type.
     */
    private static int mergeSqlTypes(int type1, int type2) {
        if (type2 == Types.NULL) {
            return type1;
        }
        if (type1 == type2) {
            return type1;
        }
        if (type1 == Types.NULL) {
            return type2;
        }
        if (type2 == Types.NULL) {
            return type1;
        }

        if (type1 == Types.VARCHAR || type2 == Types.VARCHAR) {
            return Types.VARCHAR;
        }

        if (type1 == Types.TIMESTAMP || type2 == Types.TIMESTAMP) {
            return Types.VARCHAR;

        }

        if (type1 == Types.BOOLEAN || type2 == Types.BOOLEAN) {
            return Types.VARCHAR;
        }

        return Types.DOUBLE;
    }

    /**
     * Follows the same classification as sqlTypeOf, except that wholeness is decided by
     * UtilitiesDatabaseBasic.isInt and strings are parsed with Double.parseDouble.
     */
    private static int detectSqlType(Object value) {
        if (value == null || value.equals("")) {
            return Types.NULL;
        }

        if (value instanceof Boolean) {
            return Types.BOOLEAN;
        }

        if (value instanceof Date) {
            return Types.TIMESTAMP;
        }

        if (value instanceof Double) {
            Double d = (Double) value;
            if (UtilitiesDatabaseBasic.isInt(d)) {
                return Types.INTEGER;
            }
            return Types.DOUBLE;
        }
        try {
            Double d = Double.parseDouble((String) value);
            if (UtilitiesDatabaseBasic.isInt(d)) {
                return Types.INTEGER;
            }
            return Types.DOUBLE;
        } catch (Exception e) {
            try {
                String s = (String) value;
                if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
                    return Types.BOOLEAN;
                }
            } catch (Exception ee) {
            }
        }

        // fallback
        return Types.VARCHAR;
    }

    /**
     * Maps a column type to its SQL type string as sqlTypeName does, with one difference:
     * LONGNVARCHAR passes through unchanged instead of becoming LONGVARCHAR.
     */
    private static String toSqlTypeName(int colType) {
        switch (colType) {
        case Types.LONGNVARCHAR:
        case Types.INTEGER:
        case Types.DOUBLE:
        case Types.BOOLEAN:
        case Types.TIMESTAMP:
            break;
        case Types.NULL:
        case Types.VARCHAR:
            colType = Types.LONGVARCHAR;
            break;
        default:
            colType = Types.LONGVARCHAR;
        }
        return DatabaseUtils.createSQLType(colType, 0, 0);
    }
    
    /**
     * If true, Excel file was opened and is encrypted, but password is not provided 
     */
    @Override
    public boolean isPasswordMissed() {
        // Changes only inside getSettings.
        return this.passwordMissed;
    }
    
    /**
     * If true, Excel file was opened and is encrypted, and some password was provided, but it is incorrect 
     */
    @Override
    public boolean isInvalidPasswordProvided() {
        // Like passwordMissed, this flag changes only inside getSettings, and it is cleared only
        // when all sheets have been processed.
        return this.invalidPasswordProvided;
    }

    // Rethrows the given throwable without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the compiler treat any throwable as T, so checked exceptions
        // pass without a throws clause; the RuntimeException return type only lets callers write
        // throw sneakyThrow(e).
        throw (T) thrown;
    }

}
