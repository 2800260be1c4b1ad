// Stand-in for Firebase Realtime Database's DatabaseError: a failed or cancelled read. The
// in-memory database never refuses a read, so nothing creates one yet.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
