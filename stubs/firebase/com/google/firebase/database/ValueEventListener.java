// Stand-in for Firebase Realtime Database (not the real SDK): told the value at a path once on registration and
// again on every change at or below it, on the main thread.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
