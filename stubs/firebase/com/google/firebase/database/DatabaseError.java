// Stand-in for Firebase Realtime Database (not the real SDK): the error a listener's onCancelled would get. The
// in-memory tree has no access rules, so nothing ever cancels a listener.
package com.google.firebase.database;

public class DatabaseError {
    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
