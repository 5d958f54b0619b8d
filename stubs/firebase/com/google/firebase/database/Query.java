// Stand-in for Firebase Realtime Database (not the real SDK): a path and the listener registration on it. Listeners fire on the main thread (see Tree).
package com.google.firebase.database;

public class Query {
    final String path;

    Query(String path) {
        this.path = path;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Tree.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Tree.listen(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Tree.listen(this, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Tree.unlisten(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Tree.unlisten(listener);
    }
}
