// Stand-in for Firebase Realtime Database (not the real SDK): hands out references into the one in-memory tree
// of the process (see Tree), so every screen and every signed-in user in the process sees the same data.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(Tree.join("", path));
    }
}
