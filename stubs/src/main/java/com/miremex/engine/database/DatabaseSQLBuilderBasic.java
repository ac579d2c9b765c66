// Working replacement for the MireMex runtime class DatabaseSQLBuilderBasic: SQL text building for HSQLDB.
package com.miremex.engine.database;

/**
 * Builds SQL text: tokens are separated by single spaces, identifiers are written as given,
 * values are written as quoted literals.
 */
public class DatabaseSQLBuilderBasic {

	/** How values are written into a statement */
	public enum ValuesAre {
		PREPARED_WITH_QUESTION, INLINED_IN_QUOTES, INLINED_AS_SQL_CODE
	}

	/** Whether clauses of a statement start on new lines */
	public enum PrettyFormatting {
		OFF, INSERT_LF_BREAKS
	}

	/** Prepared comparisons */
	public enum Where {
		EQ("= ?");

		private final String sql;

		Where(String sql) {
			this.sql = sql;
		}
	}

	/**
	 * Statement builder, used as {@code new QueryBuilder() {{ $("DELETE FROM").$(table); }}.toString()}
	 */
	public static class QueryBuilder {
		private final StringBuilder text = new StringBuilder();

		public QueryBuilder $(String token) {
			appendToken(text, token);
			return this;
		}

		public QueryBuilder value(String value) {
			appendValue(text, value);
			return this;
		}

		public QueryBuilder value(String value, ValuesAre valuesAre) {
			appendValueAs(text, value, valuesAre);
			return this;
		}

		public QueryBuilder prepare(Where where) {
			return $(where.sql);
		}

		/** Starts a new line when the formatting asks for it (the space before it is kept) */
		public QueryBuilder lineBreak(PrettyFormatting formatting) {
			if (formatting == PrettyFormatting.INSERT_LF_BREAKS) {
				text.append('\n');
			}
			return this;
		}

		protected StringBuilder getText() {
			return text;
		}

		@Override
		public String toString() {
			return text.toString();
		}
	}

	protected DatabaseSQLBuilderBasic() {
	}

	/** Appends the value as a quoted literal ({@code '} doubled), or NULL */
	public static StringBuilder appendValue(StringBuilder b, String value) {
		return b.append(value == null ? "NULL" : "'" + value.replace("'", "''") + "'").append(' ');
	}

	private static StringBuilder appendToken(StringBuilder b, String token) {
		return b.append(token).append(' ');
	}

	private static void appendValueAs(StringBuilder b, String value, ValuesAre valuesAre) {
		switch (valuesAre) {
		case PREPARED_WITH_QUESTION -> appendToken(b, "?");
		case INLINED_IN_QUOTES -> appendValue(b, value);
		case INLINED_AS_SQL_CODE -> appendToken(b, value);
		}
	}

	/** Appends WHERE c1 = 'v1' AND c2 = 'v2' for rows {column, value}; a row without value sets no condition */
	private static void appendWhere(StringBuilder b, String[][] where) {
		String keyword = "WHERE";
		for (String[] columnValue : where) {
			if (columnValue[1] != null) {
				appendToken(appendToken(appendToken(b, keyword), columnValue[0]), "=");
				appendValue(b, columnValue[1]);
				keyword = "AND";
			}
		}
	}

	public static String buildSelectFrom(String[] columns, String table, String[][] where) {
		StringBuilder b = new StringBuilder("SELECT ");
		appendToken(b, columns.length == 0 ? "*" : String.join(" , ", columns));
		appendToken(appendToken(b, "FROM"), table);
		appendWhere(b, where);
		return b.toString();
	}

	public static String buildDeleteFromTable(String table, String[][] where) {
		StringBuilder b = new StringBuilder("DELETE FROM ");
		appendToken(b, table);
		appendWhere(b, where);
		return b.toString();
	}

	/** INSERT INTO table [( columns )] VALUES ( values ); prepared values get one ? per column */
	public static String insertInto(String table, String[] columns, ValuesAre valuesAre, String... values) {
		StringBuilder b = new StringBuilder("INSERT INTO ");
		appendToken(b, table);
		if (columns.length > 0) {
			appendToken(appendToken(appendToken(b, "("), String.join(" , ", columns)), ")");
		}
		b.append("VALUES ( ");
		int count = valuesAre == ValuesAre.PREPARED_WITH_QUESTION ? columns.length : values.length;
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				appendToken(b, ",");
			}
			appendValueAs(b, i < values.length ? values[i] : null, valuesAre);
		}
		return appendToken(b, ")").toString();
	}

	public static String prepareInsertInto(String table, String[] columns) {
		return insertInto(table, columns, ValuesAre.PREPARED_WITH_QUESTION);
	}

	/** UPDATE table SET c1 = ? , c2 = ? WHERE keyColumn = ? (the key parameter comes last) */
	public static String prepareUpdateSet(String table, String keyColumn, Where where, String[] columns) {
		StringBuilder b = new StringBuilder("UPDATE ");
		appendToken(appendToken(b, table), "SET");
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				appendToken(b, ",");
			}
			appendToken(appendToken(b, columns[i]), "= ?");
		}
		appendToken(appendToken(b, "WHERE"), keyColumn);
		return appendToken(b, where.sql).toString();
	}
}
