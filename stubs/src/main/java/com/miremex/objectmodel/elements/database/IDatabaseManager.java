// Stand-in for the MireMex IDE: the database workspace manager as the IDE calls it.
package com.miremex.objectmodel.elements.database;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.miremex.engine.Pair;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.references.IReference;

@SuppressWarnings({ "rawtypes", "unchecked" })
public interface IDatabaseManager {
	Connection getConnection(Model model) throws SQLException;

	Connection getConnection(Model model, boolean ignoreTimeout) throws SQLException;

	void refresh(Model model) throws SQLException;

	void deserialize(Model model, MireMexDatabase dbTree) throws SQLException;

	void initializeDatabaseIfExists(Model model) throws SQLException;

	void copyDatabaseFiles(Model model, String sourceFolder);

	boolean isDatabaseUsed(Model model);

	// used by CreateTableCommand
	void createTable(Model model, DatabaseTable table) throws SQLException;

	void deleteTable(DatabaseTable table) throws SQLException;

	void setTableName(DatabaseTable table, String newName) throws SQLException;

	void setTableDescription(AbstractDatabaseTable<?> table, String description) throws SQLException;

	void setTableGroup(AbstractDatabaseTable<?> table, DatabaseGroup group) throws SQLException;

	void createColumn(DatabaseTable table, DatabaseColumn column) throws SQLException;

	void createColumn(DatabaseTable table, DatabaseColumn column, int index) throws SQLException;

	void deleteColumn(DatabaseTable table, DatabaseColumn column) throws SQLException;

	void setColumnName(DatabaseColumn column, String newName) throws SQLException;

	void setColumnType(DatabaseColumn column, IDatabaseColumnType newType) throws SQLException;

	void setColumnDefaultValue(DatabaseColumn column, String newValue) throws SQLException;

	void setColumnNotNull(DatabaseColumn column, boolean newValue) throws SQLException;

	int getNullValuesCount(DatabaseColumn column) throws SQLException;

	int getNotNullValuesCount(DatabaseColumn column) throws SQLException;

	int getRowCount(DatabaseColumn column) throws SQLException;

	void changeColumnsSequence(DatabaseColumn column, int index) throws SQLException;

	void setColumnUnique(DatabaseColumn column, boolean newValue) throws SQLException;

	void setColumnIndexed(DatabaseColumn column, boolean newValue) throws SQLException;

	void setColumnForeignKey(DatabaseColumn column, IReference<DatabaseColumn> newValue) throws SQLException;

	void setCustomTypeName(DatabaseColumn column, String newName) throws SQLException;

	boolean canCastValues(DatabaseColumn column, IDatabaseColumnType newType) throws SQLException;

	void updateColumnValues(DatabaseColumn column, String newValue, Pair<String, String>... whereClauseColumns) throws SQLException;

	boolean isPrimaryKey(DatabaseColumn column) throws SQLException;

	void createElements(Model model, Collection<? extends IDatabaseElement> elements) throws SQLException;

	void deleteElements(Collection<? extends IDatabaseElement> elements) throws SQLException;

	void deleteView(DatabaseView view) throws SQLException;

	void setViewDefinition(DatabaseView view, String newDefinition) throws SQLException;

	void setViewName(DatabaseView view, String newName) throws SQLException;

	void createGroup(Model model, DatabaseGroup group) throws SQLException;

	void deleteGroup(DatabaseGroup group) throws SQLException;

	void setGroupName(DatabaseGroup group, String newName) throws SQLException;

	void setGroupDescription(DatabaseGroup group, String newDescription) throws SQLException;

	boolean containNonUniqueValues(DatabaseColumn column) throws SQLException;

	Map<Pair<String, String>, Pair<String, String>> getIncommingForeignKeyReferences(Model model, Collection<? extends IDatabaseElement> tablesOrGroups) throws SQLException;

	Map<Pair<String, String>, Pair<String, String>> getIncommingForeignKeyReferences(DatabaseColumn column) throws SQLException;

	Map<Pair<String, String>, Pair<String, String>> getIncommingForeignKeyReferences(DatabaseTable table) throws SQLException;

	Map<Pair<String, String>, Pair<String, String>> getForeignKeyReferences(Model model) throws SQLException;

	Map<String, List<Pair<String, String>>> getIncommingViewReferences(Model model, Collection<? extends IDatabaseElement> tablesOrGroups) throws SQLException;

	Map<String, List<Pair<String, String>>> getIncommingViewReferences(DatabaseColumn column) throws SQLException;

	Map<String, List<Pair<String, String>>> getIncommingViewReferences(DatabaseTable table) throws SQLException;

	void restoreForeignKeys(Model model, Map<Pair<String, String>, Pair<String, String>> references) throws SQLException;

	void restoreViews(Model model, Collection<String> viewNames) throws SQLException;

	void restoreViews(Model model) throws SQLException;

	Set<String> selectNotIn(DatabaseColumn column, String otherTableName, String otherColumnName) throws SQLException;

	List<Object> getValues(AbstractDatabaseColumn column) throws SQLException;

	List<Object> getValues(AbstractDatabaseColumn column, int limit) throws SQLException;

	void changeHSQLDBType(DatabaseTable table, boolean newValue) throws SQLException;
}
