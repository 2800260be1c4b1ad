// Stand-in for Firebase Realtime Database (a cloud service): one in-memory JSON tree shared by
// the whole process, with value listeners that are called on the main looper when the data at
// their location changes.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps one tree in this process, changed under the object's lock, instead of syncing with the
 * service; each write first copies the value at every registered listener's path, and afterwards
 * posts a fresh snapshot to each listener whose value changed.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /** Children are ordered like the service orders keys: whole numbers first, then text. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Long na = asIndex(a);
        Long nb = asIndex(b);
        if (na != null && nb != null) return na.compareTo(nb);
        if (na != null) return -1;
        if (nb != null) return 1;
        return a.compareTo(b);
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private Map<String, Object> root = new TreeMap<>(KEY_ORDER);

    private FirebaseDatabase() {
    }

    /**
     * This needs no FirebaseApp, whereas the library throws IllegalStateException when the default
     * FirebaseApp has not been initialised.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.emptyList());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /**
     * Here any key of up to 18 digits sorts as a number, whereas the service treats only keys that
     * parse as 32-bit integers that way.
     */
    private static Long asIndex(String key) {
        if (key.isEmpty() || key.length() > 18) return null;
        for (int i = 0; i < key.length(); i++) {
            if (!Character.isDigit(key.charAt(i))) return null;
        }
        return Long.parseLong(key);
    }

    /** The node at path (a leaf value or a map of children), or null when there is none. */
    @SuppressWarnings("unchecked")
    private Object nodeAt(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    synchronized DataSnapshot snapshotAt(List<String> path) {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        return new DataSnapshot(key, Values.copy(nodeAt(path)));
    }

    /** Replaces the node at path with value (already in tree form; null removes it). */
    @SuppressWarnings("unchecked")
    synchronized void write(List<String> path, Object value) {
        List<Object> before = new ArrayList<>();
        for (Registration r : registrations) before.add(Values.copy(nodeAt(r.path)));

        if (path.isEmpty()) {
            root = value instanceof Map ? (Map<String, Object>) value : new TreeMap<>(KEY_ORDER);
        } else {
            List<Map<String, Object>> parents = new ArrayList<>();
            Map<String, Object> node = root;
            for (int i = 0; i < path.size() - 1; i++) {
                parents.add(node);
                Object next = node.get(path.get(i));
                if (!(next instanceof Map)) {
                    if (value == null) return;
                    next = new TreeMap<String, Object>(KEY_ORDER);
                    node.put(path.get(i), next);
                }
                node = (Map<String, Object>) next;
            }
            if (value == null) {
                node.remove(path.get(path.size() - 1));
                // Nodes left without children no longer exist.
                for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                    parents.get(i).remove(path.get(i));
                    node = parents.get(i);
                }
            } else {
                node.put(path.get(path.size() - 1), value);
            }
        }

        List<Registration> current = new ArrayList<>(registrations);
        for (int i = 0; i < current.size(); i++) {
            Registration r = current.get(i);
            Object after = nodeAt(r.path);
            boolean same = before.get(i) == null ? after == null : before.get(i).equals(after);
            if (!same) deliver(r, snapshotAt(r.path));
        }
    }

    synchronized void addListener(List<String> path, ValueEventListener listener, boolean once) {
        Registration r = new Registration(path, listener, once);
        if (!once) registrations.add(r);
        deliver(r, snapshotAt(path));
    }

    synchronized void removeListener(List<String> path, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (r.listener == listener && r.path.equals(path)) {
                registrations.remove(i);
                r.removed = true;
            }
        }
    }

    private void deliver(Registration r, DataSnapshot snapshot) {
        mainHandler.post(() -> {
            if (!r.removed) r.listener.onDataChange(snapshot);
        });
    }

    private static final class Registration {
        final List<String> path;
        final ValueEventListener listener;
        final boolean once;
        volatile boolean removed;

        Registration(List<String> path, ValueEventListener listener, boolean once) {
            this.path = path;
            this.listener = listener;
            this.once = once;
        }
    }
}
