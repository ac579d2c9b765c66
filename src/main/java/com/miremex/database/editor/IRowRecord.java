/*
 * Lets callers read one row's cell values by column position, returned as plain Objects.
 */
package com.miremex.database.editor;

public interface IRowRecord {
  
  Object getValue(int columnIndex);

}
