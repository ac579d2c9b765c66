// Working replacement for the MireMex runtime class com.miremex.engine.database.DatabaseDescriptor: an external database and its JDBC connection (Excel via an in-memory HSQLDB copy of the workbook).
package com.miremex.engine.database;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class DatabaseDescriptor {
	// MS_ACCESS: UCanAccess's HSQLDB mirror calls its SQL functions in this package, which HSQLDB 2.7 allows only when the
	// property names it; HSQLDB reads the property once, when its first in-process database starts (Excel, UCanAccess)
	private static final String UCANACCESS_FUNCTIONS = "net.ucanaccess.converters.*";

	static {
		String allowed = System.getProperty("hsqldb.method_class_names");
		if (allowed == null || !allowed.contains(UCANACCESS_FUNCTIONS)) {
			System.setProperty("hsqldb.method_class_names", allowed == null ? UCANACCESS_FUNCTIONS : allowed + ";" + UCANACCESS_FUNCTIONS);
		}
	}

	private final DatabaseType type;
	private final String driver;
	private final String url;
	private final String user;
	private final String password;
	private final String fileName;

	DatabaseDescriptor(DatabaseType type, String driver, String url, String user, String password, String fileName) {
		this.type = type;
		this.driver = driver;
		this.url = url;
		this.user = user;
		this.password = password;
		this.fileName = fileName;
	}

	public DatabaseType getType() {
		return type;
	}

	public String getFileName() {
		return fileName;
	}

	public String getConnectionPassword() {
		return password == null ? "" : password;
	}

	public Connection createConnection() throws SQLException {
		switch (type) {
		case EXCEL:
			return readWorkbook();
		case MS_ACCESS:
			return DriverManager.getConnection("jdbc:ucanaccess://" + fileName, "", getConnectionPassword());
		default:
			if (driver != null && !driver.isEmpty()) {
				try {
					Class.forName(driver);
				} catch (ClassNotFoundException e) {
					throw new SQLException("JDBC driver not found: " + driver, e);
				}
			}
			return DriverManager.getConnection(url, user, password);
		}
	}

	// one table per sheet, named like the sheet; first row = column names; POI's EncryptedDocumentException passes through
	private Connection readWorkbook() throws SQLException {
		String pwd = getConnectionPassword().isEmpty() ? null : password;
		try (Workbook workbook = WorkbookFactory.create(new File(fileName), pwd, true)) {
			Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:" + UUID.randomUUID() + ";shutdown=true", "SA", "");
			try {
				for (Sheet sheet : workbook) {
					copySheet(c, sheet);
				}
				return c;
			} catch (SQLException | RuntimeException e) {
				c.close();
				throw e;
			}
		} catch (IOException e) {
			throw new SQLException("Cannot read workbook " + fileName, e);
		}
	}

	private static void copySheet(Connection c, Sheet sheet) throws SQLException {
		Row header = sheet.getRow(sheet.getFirstRowNum());
		int n = header == null ? 0 : header.getLastCellNum();
		if (n <= 0) {
			return; // no columns: no table
		}
		DataFormatter formatter = new DataFormatter();
		List<String> names = new ArrayList<>();
		Set<String> used = new HashSet<>();
		for (int i = 0; i < n; i++) {
			String name = formatter.formatCellValue(header.getCell(i)).trim();
			if (name.isEmpty()) {
				name = "F" + (i + 1);
			}
			while (!used.add(name)) {
				name = name + "_" + (i + 1);
			}
			names.add(name);
		}
		int[] types = new int[n]; // 0 = no value yet
		List<Object[]> rows = new ArrayList<>();
		for (int r = header.getRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
			Row row = sheet.getRow(r);
			if (row == null) {
				continue;
			}
			Object[] values = new Object[n];
			boolean empty = true;
			for (int i = 0; i < n; i++) {
				values[i] = cellValue(row.getCell(i));
				if (values[i] != null) {
					empty = false;
					int t = sqlType(values[i]);
					types[i] = types[i] == 0 || types[i] == t ? t : Types.VARCHAR;
				}
			}
			if (!empty) {
				rows.add(values);
			}
		}
		StringBuilder create = new StringBuilder("CREATE TABLE ").append(quote(sheet.getSheetName())).append(" (");
		StringBuilder insert = new StringBuilder("INSERT INTO ").append(quote(sheet.getSheetName())).append(" VALUES (");
		for (int i = 0; i < n; i++) {
			create.append(i > 0 ? ", " : "").append(quote(names.get(i))).append(' ').append(typeName(types[i]));
			insert.append(i > 0 ? ", ?" : "?");
		}
		try (Statement st = c.createStatement()) {
			st.execute(create.append(')').toString());
		}
		try (PreparedStatement ps = c.prepareStatement(insert.append(')').toString())) {
			for (Object[] values : rows) {
				for (int i = 0; i < n; i++) {
					Object v = values[i];
					ps.setObject(i + 1, types[i] == Types.VARCHAR && v != null ? text(v) : v);
				}
				ps.addBatch();
			}
			if (!rows.isEmpty()) {
				ps.executeBatch();
			}
		}
	}

	// Double, Boolean, Timestamp, String or null (blank, empty text, error)
	private static Object cellValue(Cell cell) {
		if (cell == null) {
			return null;
		}
		CellType t = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
		switch (t) {
		case NUMERIC:
			return DateUtil.isCellDateFormatted(cell) ? Timestamp.valueOf(cell.getLocalDateTimeCellValue())
					: (Object) cell.getNumericCellValue();
		case BOOLEAN:
			return cell.getBooleanCellValue();
		case STRING:
			String s = cell.getStringCellValue();
			return s.isEmpty() ? null : s;
		default:
			return null;
		}
	}

	private static int sqlType(Object v) {
		return v instanceof Double ? Types.DOUBLE
				: v instanceof Boolean ? Types.BOOLEAN : v instanceof Timestamp ? Types.TIMESTAMP : Types.VARCHAR;
	}

	private static String typeName(int type) {
		switch (type) {
		case Types.DOUBLE:
			return "DOUBLE";
		case Types.BOOLEAN:
			return "BOOLEAN";
		case Types.TIMESTAMP:
			return "TIMESTAMP";
		default:
			return "VARCHAR(32768)";
		}
	}

	private static String text(Object v) {
		return v instanceof Double d ? BigDecimal.valueOf(d).stripTrailingZeros().toPlainString() : v.toString();
	}

	private static String quote(String identifier) {
		return '"' + identifier.replace("\"", "\"\"") + '"';
	}
}
