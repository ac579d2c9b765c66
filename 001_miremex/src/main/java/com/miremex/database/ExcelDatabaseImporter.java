package com.miremex.database;

import com.miremex.database.util.DatabaseUtils;
import com.miremex.engine.database.DatabaseDescriptor;
import com.miremex.engine.database.DatabaseSQLBuilderBasic;
import com.miremex.engine.database.UtilitiesDatabaseBasic;
import com.miremex.engine.presentation.ProgressConsumer;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeSQL;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.Logger;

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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

class ExcelDatabaseImporter extends JdbcDatabaseImporter {
	private boolean passwordMissed = false;
	private boolean invalidPasswordProvided2 = false;

	ExcelDatabaseImporter(DatabaseDescriptor _connection, OMModel model,IDatabaseManager manager) {
		super(_connection, null, model, manager);
	}

	@Override
	public DatabaseImportSettings getSettings(ProgressConsumer progressConsumer) {
		DatabaseImportSettings res = new DatabaseImportSettings();
		List<String> sheets = new ArrayList<>();
		try {
			String pwd = descriptor.getConnectionPassword();
			try {
				sheets.addAll(getSheetNames(descriptor.getFileName(), pwd));
			} catch (EncryptedDocumentException e) {
				if (pwd.isEmpty()) {
					passwordMissed = true;
				} else {
					passwordMissed = false;
					invalidPasswordProvided2 = true;
				}
				return res;
			} catch (IOException e) {
				// file not found and similar, let it pass
				Logger.log(e);
			}

			try (Connection c = descriptor.createConnection()) {
				if (progressConsumer != null)
					progressConsumer.setMessage("Fetching tables...");

				int counter = 0;
				String identifierQuoteString = UtilitiesDatabaseBasic.getIdentifierQuoteString(c);

				Set<String> sheetsSet = new HashSet<>();// when table names are made valid it is better to have
				// their set here to prevent duplication

				for (String sheet : sheets) {
					try {
						String tableName = ModelUtilities.getUniqueName(DatabaseUtils.getValidInternalTableName(sheet),
								sheetsSet);
						importTable(c, res, identifierQuoteString + sheet + identifierQuoteString, tableName);
						sheetsSet.add(tableName);
					} catch (SQLException e) {
						Logger.log(e);
					}
					if (progressConsumer != null)
						progressConsumer.setProgress((int) (100.0 * ++counter / sheets.size()));
				}
			}
			passwordMissed = false;
			invalidPasswordProvided2 = false;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
		return res;
	}

	private static List<String> getSheetNames(String filename, String connectionPassword) throws IOException {
		List<String> res = new ArrayList<>();
		try (Workbook wb = WorkbookFactory.create(new File(filename), connectionPassword)) {
			for (Sheet sheet : wb) {
				res.add(sheet.getSheetName());
			}
		}
		return res;
	}

	@Override
	protected void readColumns(Connection c, OMDatabaseTable dbTable, TableImportSettings tableImportSettings,
							   String importTableName) {
		try (Statement stmt = c.createStatement()) {
			try (ResultSet selectResultSet = stmt
					.executeQuery(DatabaseSQLBuilderBasic.buildSelectFrom(null, importTableName))) {
				ResultSetMetaData md = selectResultSet.getMetaData();
				int colNum = md.getColumnCount();
				int[] colTypes = new int[colNum + 1];
				while (selectResultSet.next()) {
					for (int i = 1; i <= colNum; i++) {
						colTypes[i] = mergeSqlTypes(detectSqlType(selectResultSet.getObject(i)), colTypes[i]);
					}
				}
				for (int i = 1; i <= colNum; i++) {
					OMDatabaseColumn dbColumn = OM8.newAME(OMDatabaseColumn.class, dbTable);
					String importColumnName = md.getColumnName(i);
					String name = dbTable.getFreeElementName(DatabaseUtils.getValidColumnName(importColumnName));
					tableImportSettings.setColumnExternalIdentifier(dbColumn, importColumnName);
					String colType = toSqlTypeName(colTypes[i]);
					dbColumn.setType(new DatabaseColumnTypeSQL(colType));
					dbTable.getColumns().add(dbColumn);
					dbColumn.setName(name);
					dbColumn.setParent(dbTable);
				}
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	private static int mergeSqlTypes(int type1, int type2) {
		if (type2 == 0) {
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
		return this.passwordMissed;
	}
	
	/**
	 * If true, Excel file was opened and is encrypted, and some password was provided, but it is incorrect 
	 */
	@Override
	public boolean isInvalidPasswordProvided() {
		return this.invalidPasswordProvided2;
	}

	// Rethrows the given throwable without having to declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
