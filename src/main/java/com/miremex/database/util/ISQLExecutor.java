package com.miremex.database.util;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Interface used for encapsulation of some SQL instructions.
 */
public interface ISQLExecutor
{
  /**
   * SQL instructions content
   *
   * @param con JDBC Connection
   *
   * @throws SQLException
   */
  public void execute(Connection con) throws SQLException;
}
