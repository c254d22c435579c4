// Stand-in for Firebase Realtime Database: a value that does not fit the requested type.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
