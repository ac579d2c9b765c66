package com.miremex.database.util;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.JDBCType;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Locale;
import java.util.Map;

/**
 * JDBC types (the constants of {@link java.sql.JDBCType}) with their HSQLDB type definition,
 * the Java type their values are read as and the value that replaces NULLs.
 */
public enum DatabaseJDBCType {
    BIT(boolean.class, 0), // HSQLDB casts '0', not 'false', to BIT
    TINYINT(byte.class, 0),
    SMALLINT(short.class, 0),
    INTEGER(int.class, 0),
    BIGINT(long.class, 0L),
    FLOAT(double.class, 0.0),
    REAL(double.class, 0.0),
    DOUBLE(double.class, 0.0),
    NUMERIC(BigDecimal.class, BigDecimal.ZERO),
    DECIMAL(BigDecimal.class, BigDecimal.ZERO),
    CHAR(String.class, ""),
    /**
     * Only VARCHAR and the time zone types have a definition other than the constant name.
     */
    VARCHAR(String.class, "", "VARCHAR(255)"),
    LONGVARCHAR(String.class, ""),
    DATE(Date.class, Date.valueOf("1970-01-01")),
    TIME(Time.class, Time.valueOf("00:00:00")),
    TIMESTAMP(Timestamp.class, Timestamp.valueOf("1970-01-01 00:00:00")),
    /**
     * A null default means NULLs of this type are not replaced.
     */
    BINARY(byte[].class, null),
    VARBINARY(byte[].class, null),
    LONGVARBINARY(byte[].class, null),
    NULL(Object.class, null),
    OTHER(Object.class, null),
    JAVA_OBJECT(Object.class, null),
    DISTINCT(Object.class, null),
    STRUCT(Object.class, null),
    ARRAY(Array.class, null),
    BLOB(Blob.class, null),
    CLOB(Clob.class, null),
    REF(Ref.class, null),
    DATALINK(Object.class, null),
    BOOLEAN(boolean.class, false),
    ROWID(RowId.class, null),
    NCHAR(String.class, ""),
    NVARCHAR(String.class, ""),
    LONGNVARCHAR(String.class, ""),
    NCLOB(NClob.class, null),
    SQLXML(SQLXML.class, null),
    REF_CURSOR(Object.class, null),
    /**
     * The constant names use underscores; the definitions use the SQL spelling with blanks.
     */
    TIME_WITH_TIMEZONE(Time.class, null, "TIME WITH TIME ZONE"),
    TIMESTAMP_WITH_TIMEZONE(Timestamp.class, null, "TIMESTAMP WITH TIME ZONE");

    /**
     * SQL spellings of type names that differ from the constant names
     */
    private static final Map<String, DatabaseJDBCType> synonyms = Map.of(
            "INT", INTEGER,
            "DEC", DECIMAL,
            "CHARACTER", CHAR,
            "CHARACTER VARYING", VARCHAR,
            "CHAR VARYING", VARCHAR,
            "BINARY VARYING", VARBINARY,
            "DOUBLE PRECISION", DOUBLE,
            "TIME WITH TIME ZONE", TIME_WITH_TIMEZONE,
            "TIMESTAMP WITH TIME ZONE", TIMESTAMP_WITH_TIMEZONE);

    private final Class<?> javaType;
    private final Object defaultValue;
    private final String defaultSQLTypeDefinition;

    DatabaseJDBCType(Class<?> javaType, Object defaultValue) {
        this(javaType, defaultValue, null);
    }

    DatabaseJDBCType(Class<?> javaType, Object defaultValue, String defaultSQLTypeDefinition) {
        this.javaType = javaType;
        this.defaultValue = defaultValue;
        // Without an explicit definition, the constant name is the definition.
        this.defaultSQLTypeDefinition = defaultSQLTypeDefinition == null ? name() : defaultSQLTypeDefinition;
    }

    /**
     * @return column type definition used when a column of this type is created
     */
    public String getDefaultSQLTypeDefinition() {
        return defaultSQLTypeDefinition;
    }

    /**
     * @return value replacing NULLs of a column of this type, or null if there is none
     */
    public Object getDefaultValue() {
        return defaultValue;
    }

    /**
     * @return Java type values of this type are read as
     */
    public Class<?> getJavaType() {
        return javaType;
    }

    /**
     * Return the type of the given name; SQL spellings such as {@code INT} or {@code TIME WITH TIME ZONE} are accepted
     *
     * @param name type name without size
     * @param ignoreCase whether the name may be written in any case
     * @return the type, or OTHER if none matches
     */
    public static DatabaseJDBCType valueOf(String name, boolean ignoreCase) {
        // A missing name is treated like an unknown one.
        if (name == null) {
            return OTHER;
        }
        // Collapsing blanks makes "double   precision" match "DOUBLE PRECISION". Without
        // ignoreCase, only upper case spellings match, since all keys are upper case.
        String key = (ignoreCase ? name.toUpperCase(Locale.ROOT) : name).trim().replaceAll("\\s+", " ");
        // Synonyms are checked before constant names. Map.of takes at most ten pairs, so more
        // synonyms need another factory.
        DatabaseJDBCType synonym = synonyms.get(key);
        if (synonym != null) {
            return synonym;
        }
        // A name search instead of Enum.valueOf, so unknown names give OTHER rather than an
        // exception.
        for (DatabaseJDBCType type : values()) {
            if (type.name().equals(key)) {
                return type;
            }
        }
        return OTHER;
    }

    /**
     * Return the type of the given {@link java.sql.Types} code
     *
     * @return the type, or null if the code is unknown
     */
    public static DatabaseJDBCType valueOf(int jdbcTypeCode) {
        // Every JDBCType constant needs a constant of the same name here. A missing one would also
        // end up in the catch and give null.
        try {
            return valueOf(JDBCType.valueOf(jdbcTypeCode).name());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
