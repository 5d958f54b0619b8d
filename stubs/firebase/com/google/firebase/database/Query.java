// Stand-in for Firebase Realtime Database (not the real SDK): a path plus optional orderByChild / equalTo, and
// the listener registration on it. Listeners fire on the main thread (see Tree).
package com.google.firebase.database;

public class Query {
    final String path;
    String orderBy;      // child path to order and filter by; null orders by key
    boolean filtered;
    Object equal;

    Query(String path) {
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(path);
        q.orderBy = orderBy;
        q.filtered = filtered;
        q.equal = equal;
        return q;
    }

    public Query orderByChild(String key) {
        Query q = copy();
        q.orderBy = Tree.join("", key);
        return q;
    }

    private Query equal(Object value) {
        Query q = copy();
        q.filtered = true;
        q.equal = Tree.toTree(value);
        return q;
    }

    public Query equalTo(String value) {
        return equal(value);
    }

    public Query equalTo(double value) {
        return equal(value);
    }

    public Query equalTo(boolean value) {
        return equal(value);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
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
