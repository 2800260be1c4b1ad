// Stand-in for Firebase Realtime Database's DatabaseReference: a location in the in-memory tree
// of the FirebaseDatabase stand-in; writes complete at once and answer with a finished Task.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseReference {
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long pushSequence;

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /** The location below this one; a path such as "a/b" goes down several levels. */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) childPath.add(key);
        }
        return new DatabaseReference(database, Collections.unmodifiableList(childPath));
    }

    /**
     * A new child with a generated key: 8 characters of the time in milliseconds, 4 of a
     * process-wide sequence and 8 random ones, so later keys sort after earlier ones.
     */
    public DatabaseReference push() {
        long sequence;
        synchronized (DatabaseReference.class) {
            sequence = pushSequence++;
        }
        StringBuilder key = new StringBuilder();
        appendBase64(key, System.currentTimeMillis(), 8);
        appendBase64(key, sequence, 4);
        for (int i = 0; i < 8; i++) key.append(PUSH_CHARS.charAt(RANDOM.nextInt(64)));
        return child(key.toString());
    }

    private static void appendBase64(StringBuilder out, long value, int digits) {
        char[] chars = new char[digits];
        for (int i = digits - 1; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (value % 64));
            value /= 64;
        }
        out.append(chars);
    }

    /** Writes value (null removes the node) and answers with a finished Task. */
    public Task<Void> setValue(Object value) {
        database.write(path, Values.toTree(value));
        return Tasks.forResult(null);
    }

    /** Calls listener with the current value and again on every change, until it is removed. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener, false);
        return listener;
    }

    /** Calls listener once with the current value. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(path, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }
}
