package com.miremex.database;

import java.sql.SQLException;

/**
 * Thrown when a database query tested from the model cannot be run
 */
public class DatabaseTestException extends RuntimeException {

    public enum ErrorType {
        /** a condition value is code that is computed at run time, so the query cannot be run for the test */
        QUERY_CONTAINS_DYNAMIC_CONDITIONS,
        /** the database rejected the query */
        SQL_ERROR
    }

    private final ErrorType errorType;

    public DatabaseTestException(ErrorType errorType) {
        // Only QUERY_CONTAINS_DYNAMIC_CONDITIONS gets a readable message. Other types use the
        // constant's name as the message, e.g. "SQL_ERROR".
        super(errorType == ErrorType.QUERY_CONTAINS_DYNAMIC_CONDITIONS
                ? "The query contains conditions with values computed at run time and cannot be tested"
                : errorType.name());
        this.errorType = errorType;
    }

    public DatabaseTestException(SQLException cause) {
        // Keeps the driver's message and the SQLException as the cause. The type is always
        // SQL_ERROR.
        super(cause.getLocalizedMessage(), cause);
        this.errorType = ErrorType.SQL_ERROR;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
