// Stand-in for Firebase Realtime Database (not the real SDK): a path in the in-memory tree. Writes change the tree
// at once, return an already-completed Task and wake the listeners at, above or below the path.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(Tree.join(path, pathString));
    }

    /** A child with a new unique key; keys made later sort after keys made earlier. */
    public DatabaseReference push() {
        return child(Tree.pushKey());
    }

    public Task<Void> setValue(Object value) {
        Tree.write(path, null, value);
        return Tasks.forResult(null);
    }

    /** Sets each (relative path, value) pair, leaving the other children as they are. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Tree.write(path, update, null);
        return Tasks.forResult(null);
    }
}
