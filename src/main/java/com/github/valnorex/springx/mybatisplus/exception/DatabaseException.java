package com.github.valnorex.springx.mybatisplus.exception;

/**
 * Unchecked database error; SQLExceptions leave the DAOs wrapped in it.
 */
public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }

    /**
     * Keeps the cause, so its message and stack trace travel with it.
     */
    public DatabaseException(Throwable cause) {
        super(cause);
    }
}
