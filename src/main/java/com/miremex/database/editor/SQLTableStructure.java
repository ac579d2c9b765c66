package com.miremex.database.editor;

import com.miremex.database.util.DatabaseJDBCType;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Encapsulates database table structure including following properties:
 *  - database table column names and corresponding JDBC types
 *  - indexes of these columns defining which of them are unique, autoincrement, foreign key and al_id
 *  - if the structure is editable
 *
 */
public class SQLTableStructure {

    private final List<String> columnNames;
    private final List<DatabaseJDBCType> columnTypes;

    private final List<Integer> uniqueColumnIndexes;
    private final List<Integer> autoincrementColumnIndexes;
    private final List<Integer> foreignKeyColumnIndexes;
    private final Optional<Integer> alIdColumnIndex;

    // If this flag is true then it is supposed that the table structure is editable by the user
    private final boolean editable;

    // Replaces all column names specified by sqlTableStruct with the newColumnNames, while keeping other
    // properties of sqlTableStruct intact.
    // Arg. newColumnNames.size() is supposed to be equal to sqlTableStruct.getColumnCount().
    static public SQLTableStructure withNewColumnNames(SQLTableStructure sqlTableStruct, List<String> newColumnNames) {
        // Only the count is checked, e.g. 3 names for a 4-column structure throws
        // IllegalArgumentException. Names themselves are not validated.
        if (newColumnNames.size() != sqlTableStruct.getColumnCount()) {
            throw new IllegalArgumentException(String.format("List size doesn't match: %s vs %s", newColumnNames.size(), sqlTableStruct.getColumnCount()));
        }
        // Types and index lists are reused unchanged, so every index still points at the same
        // column position under its new name.
        return new SQLTableStructure(
                newColumnNames,
                sqlTableStruct.getColumnTypes(),
                sqlTableStruct.getUniqueColumnIndexes(),
                sqlTableStruct.getAutoincrementColumnIndexes(),
                sqlTableStruct.getForeignKeyColumnIndexes(),
                sqlTableStruct.getAlIdColumnIndex(),
                sqlTableStruct.isEditable());
    }

    public SQLTableStructure(List<String> columnNames,
                             List<DatabaseJDBCType> columnTypes,
                             List<Integer> uniqueColumnIndexes,
                             List<Integer> autoincrementColumnIndexes,
                             List<Integer> foreignKeyColumnIndexes,
                             Optional<Integer> alIdColumnIndex,
                             boolean editable) {
        // Each list is copied into an unmodifiable list, so later changes to the caller's lists
        // don't affect this structure. A null element throws NullPointerException.
        this.columnNames = columnNames.stream().collect(Collectors.toUnmodifiableList());
        this.columnTypes = columnTypes.stream().collect(Collectors.toUnmodifiableList());
        this.uniqueColumnIndexes = uniqueColumnIndexes.stream().collect(Collectors.toUnmodifiableList());
        this.autoincrementColumnIndexes = autoincrementColumnIndexes.stream().collect(Collectors.toUnmodifiableList());
        this.foreignKeyColumnIndexes = foreignKeyColumnIndexes.stream().collect(Collectors.toUnmodifiableList());
        this.alIdColumnIndex = alIdColumnIndex;
        this.editable = editable;
    }

    public List<String> getColumnNames() {
        return columnNames;
    }

    public List<DatabaseJDBCType> getColumnTypes() {
        return columnTypes;
    }

    public List<Integer> getUniqueColumnIndexes() {
        return uniqueColumnIndexes;
    }

    public List<Integer> getAutoincrementColumnIndexes() {
        return autoincrementColumnIndexes;
    }

    public List<Integer> getForeignKeyColumnIndexes() {
        return foreignKeyColumnIndexes;
    }

    /**
     * The position is matched by value against the stored indexes. There is no range check, so an
     * out-of-range position simply returns false.
     */
    public boolean isAutoIncrement(int columnPosition) {
        return autoincrementColumnIndexes.contains(columnPosition);
    }

    public boolean isUnique(int columnPosition) {
        return uniqueColumnIndexes.contains(columnPosition);
    }

    public boolean isForeignKey(int columnPosition) {
        return foreignKeyColumnIndexes.contains(columnPosition);
    }

    public Optional<Integer> getAlIdColumnIndex() {
        return alIdColumnIndex;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Count comes from columnNames alone. getColumnType expects columnTypes to line up with it
     * index for index.
     */
    public int getColumnCount() {
        return columnNames.size();
    }

    /**
     * Throws IndexOutOfBoundsException unless 0 <= colIndex < getColumnCount().
     */
    public String getColumnName(int colIndex) {
        return columnNames.get(colIndex);
    }

    public DatabaseJDBCType getColumnType(int colIndex) {
        return columnTypes.get(colIndex);
    }
}
