// Stand-in for Firebase Realtime Database's DataSnapshot: an unchanging copy of one node of the
// in-memory tree, readable as children or mapped onto a class.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return node != null;
    }

    /** The snapshot of a child path such as "a" or "a/b"; it does not exist when there is none. */
    @SuppressWarnings("unchecked")
    public DataSnapshot child(String path) {
        Object child = node;
        String childKey = key;
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            childKey = part;
            child = child instanceof Map ? ((Map<String, Object>) child).get(part) : null;
        }
        return new DataSnapshot(childKey, child);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
                children.add(new DataSnapshot(e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    /** The node mapped onto valueType, or null when the node does not exist. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Values.fromTree(node, valueType);
    }
}
