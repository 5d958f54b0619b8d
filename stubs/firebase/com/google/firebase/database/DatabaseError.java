// Stand-in for Firebase Realtime Database (not the real SDK): the error a listener's onCancelled would get. The
// in-memory tree has no access rules, so nothing ever cancels a listener.
package com.google.firebase.database;

public class DatabaseError {
    private String message;

    public String getMessage() {
        return message;
    }
}
