// Stand-in for Firebase Realtime Database (not the real SDK): told of each child at registration (as added) and of
// every child added, changed or removed afterwards, on the main thread. onChildMoved and onCancelled never fire.
package com.google.firebase.database;

public interface ChildEventListener {
    void onChildAdded(DataSnapshot dataSnapshot, String previousChildName);

    void onChildChanged(DataSnapshot dataSnapshot, String previousChildName);

    void onChildRemoved(DataSnapshot dataSnapshot);

    void onChildMoved(DataSnapshot dataSnapshot, String previousChildName);

    void onCancelled(DatabaseError databaseError);
}
