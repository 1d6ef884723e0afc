// Stand-in for Firebase's DatabaseReference: writes to the in-memory tree, see README.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference extends Query {

    private static long lastPushId;

    DatabaseReference(String path) {
        super(path);
    }

    public DatabaseReference child(String p) {
        return new DatabaseReference((path + "/" + p).replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    // Hex of millis plus a counter: unique, and sorts in creation order.
    public DatabaseReference push() {
        lastPushId = Math.max(System.currentTimeMillis() << 12, lastPushId + 1);
        return child(String.format("-%016x", lastPushId));
    }

    public String getKey() {
        return key(path);
    }

    public Task<Void> setValue(Object value) {
        write(put(root, keys(path), 0, DataSnapshot.norm(value)));
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> values) {
        Object r = root;
        for (Map.Entry<String, Object> e : values.entrySet()) {
            r = put(r, keys(child(e.getKey()).path), 0, DataSnapshot.norm(e.getValue()));
        }
        write(r);
        return Tasks.forResult(null);
    }

    // Copy of node with the value at keys[i..] replaced; empty maps vanish.
    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) return value;
        Map<String, Object> map = node instanceof Map
                ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object c = put(map.get(keys[i]), keys, i + 1, value);
        if (c == null) map.remove(keys[i]);
        else map.put(keys[i], c);
        return map.isEmpty() ? null : map;
    }
}
