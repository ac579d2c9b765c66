/*
 * Creates tables in another database for a set of model tables, typing every column VARCHAR.
 * exportTables builds one CREATE TABLE statement and one table name per table, in the same order.
 * It hands both lists, together with the two connections, to UtilitiesDatabase.exportTables.
 */
package com.miremex.database;

import com.miremex.database.util.DatabaseUtils;
import com.miremex.engine.database.UtilitiesDatabase;
import com.miremex.engine.presentation.ProgressConsumer;
import com.miremex.objectmodel.elements.database.AbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.AbstractDatabaseTable;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class JdbcDatabaseExporter {

	/**
	 * The double quote placed around every table and column name in the generated SQL.
	 */
	private static String quote = "\"";
	
	
	public static void exportTables(ProgressConsumer pc, Connection connFrom, Connection connTo, 
			Collection<AbstractDatabaseTable> tables) {
		
		UtilitiesDatabase.exportTables(pc, connFrom, connTo,
				tables.stream().map( t -> getSqlForTableCreation(t)).collect(Collectors.toList()),
				tables.stream().map( t -> t.getName()).collect(Collectors.toList()));
	}
	
	/**
	 * Example: a table People with an internal auto-increment column plus name and age yields
	 * CREATE TABLE "People"("name" VARCHAR, "age" VARCHAR); when trimTableName leaves People
	 * unchanged.
	 */
	public static String getSqlForTableCreation(AbstractDatabaseTable<?> t) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ");
		sb.append(quote);
		sb.append(UtilitiesDatabase.trimTableName(t.getName()));
		sb.append(quote);
		sb.append("(");
		boolean first = true;
		for (AbstractDatabaseColumn<?> c : t.getColumns()) {
			if (!DatabaseUtils.isInternalAutoIncrementColumn(c)) {
				// The flag puts a separator before every included column except the first, so
				// skipped columns leave no stray comma.
				if (!first)
					sb.append(", ");
				sb.append(quote);
				sb.append(c.getName());
				sb.append(quote);
				sb.append(" ");
				sb.append("VARCHAR");
				first = false;
			}
		}

		sb.append(");");

		return sb.toString();
	}
	
}
