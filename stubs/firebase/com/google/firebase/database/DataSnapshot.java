// Stand-in for Firebase Realtime Database (not the real SDK): an unchanging copy of the value at a path, as the
// listeners get it. getValue(Class) fills a class with a no-argument constructor through setters or public fields.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String path;
    private final Object value;   // a copy: String, Boolean, Long, Double or an ordered Map of these

    DataSnapshot(String path, Object value) {
        this.path = path;
        this.value = value;
    }

    public Object getValue() {
        return Tree.toPlain(value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Tree.convert(value, valueType);
    }

    public DataSnapshot child(String pathString) {
        return new DataSnapshot(Tree.join(path, pathString), Tree.at(value, pathString));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                list.add(new DataSnapshot(Tree.join(path, (String) e.getKey()), e.getValue()));
            }
        }
        return list;
    }
}
