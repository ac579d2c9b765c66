package com.miremex.database.util;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Enum for Java types which can be used by database elements.
 * Provides correspondence between Java types and JDBC types.
 */
public enum DatabaseJavaType
{
    /**
     * Numeric and boolean types use primitive classes, not their wrappers.
     */
    BOOLEAN(boolean.class,  DatabaseJDBCType.BOOLEAN),
    BYTE(byte.class,        DatabaseJDBCType.TINYINT),
    SHORT(short.class,      DatabaseJDBCType.SMALLINT),
    INTEGER(int.class,      DatabaseJDBCType.INTEGER),
    LONG(long.class,        DatabaseJDBCType.BIGINT),
    DOUBLE(double.class,    DatabaseJDBCType.DOUBLE),
    BIGDECIMAL(BigDecimal.class, DatabaseJDBCType.DECIMAL),
    DATE(Date.class,        DatabaseJDBCType.DATE),
    TIME(Time.class,        DatabaseJDBCType.TIME),
    TIMESTAMP(Timestamp.class, DatabaseJDBCType.TIMESTAMP),
    BYTE_ARRAY(byte[].class, DatabaseJDBCType.LONGVARBINARY),
    STRING(String.class,    DatabaseJDBCType.LONGVARCHAR),
    OBJECT(Object.class,    DatabaseJDBCType.OTHER);

    private DatabaseJavaType(Class<?> javaType, DatabaseJDBCType databaseJDBCType)
    {
        this.javaType       = javaType;
        this.databaseJDBCType = databaseJDBCType;
    }

    /**
     * Return database Java type
     *
     * @return database type
     */
    public Class<?> getJavaType()
    {
        return javaType;
    }

    /**
     * Return database JDBC type
     *
     * @return database JDBC type
     */
    public DatabaseJDBCType getDatabaseJDBCType()
    {
        return databaseJDBCType;
    }

    /**
     * Return database Java type according to the given Java class
     *
     * @param clazz a Java class to determine database Java type
     *
     * @return database Java type, or null if none matches
     */
    public static DatabaseJavaType valueOf(Class<?> clazz)
    {
        // Scans in declaration order and the first equal class wins, so each Java class should
        // appear in only one constant.
        for (DatabaseJavaType type : values())
        {
            // Matching is by exact class equality, so Integer.class finds nothing (INTEGER holds
            // int.class), and subclasses never fall back to OBJECT. A null clazz also returns
            // null.
            if (type.getJavaType().equals(clazz))
                return type;
        }

        return null;
    }

    private final Class<?> javaType;
    private final DatabaseJDBCType databaseJDBCType;
}
