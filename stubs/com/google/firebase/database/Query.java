// Stand-in for Firebase's Query: holds the in-memory tree and its listeners, see README.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Query {

    // The whole database as nested TreeMaps; a write replaces the maps on its path, never edits.
    static Object root;
    // Registrations as {path, listener}; a third element marks a one-shot read.
    private static final List<Object[]> REGS = new ArrayList<>();

    final String path;

    Query(String path) {
        this.path = path;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        fire(new Object[]{path, listener, true}, null, at(root, path));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        return add(listener);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        return add(listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        remove(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        remove(listener);
    }

    private <L> L add(L listener) {
        Object[] reg = {path, listener};
        REGS.add(reg);
        fire(reg, null, at(root, path));
        return listener;
    }

    private void remove(Object listener) {
        for (Iterator<Object[]> i = REGS.iterator(); i.hasNext(); ) {
            Object[] reg = i.next();
            if (reg[1] == listener && path.equals(reg[0])) i.remove();
        }
    }

    static String key(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    static String[] keys(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    static Object at(Object node, String path) {
        for (String k : keys(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(k) : null;
        return node;
    }

    // Installs a new tree and tells each listener whose node changed.
    static void write(Object newRoot) {
        Object old = root;
        root = newRoot;
        for (Object[] reg : REGS) {
            Object a = at(old, (String) reg[0]);
            Object b = at(newRoot, (String) reg[0]);
            if (a == null ? b != null : !a.equals(b)) fire(reg, a, b);
        }
    }

    // Posts the events for the listener's node going from a to b.
    @SuppressWarnings("unchecked")
    private static void fire(Object[] reg, Object a, Object b) {
        if (reg[1] instanceof ValueEventListener) {
            DataSnapshot s = new DataSnapshot(key((String) reg[0]), b);
            post(reg, () -> ((ValueEventListener) reg[1]).onDataChange(s));
            return;
        }
        ChildEventListener l = (ChildEventListener) reg[1];
        Map<String, Object> x = a instanceof Map ? (Map<String, Object>) a : Collections.emptyMap();
        Map<String, Object> y = b instanceof Map ? (Map<String, Object>) b : Collections.emptyMap();
        for (Map.Entry<String, Object> e : x.entrySet()) {
            DataSnapshot s = new DataSnapshot(e.getKey(), e.getValue());
            if (!y.containsKey(e.getKey())) post(reg, () -> l.onChildRemoved(s));
        }
        String prev = null;
        for (Map.Entry<String, Object> e : y.entrySet()) {
            DataSnapshot s = new DataSnapshot(e.getKey(), e.getValue());
            Object o = x.get(e.getKey());
            String p = prev;
            if (o == null) post(reg, () -> l.onChildAdded(s, p));
            else if (!o.equals(e.getValue())) post(reg, () -> l.onChildChanged(s, p));
            prev = e.getKey();
        }
    }

    // Skips the event if the listener was removed before it runs.
    private static void post(Object[] reg, Runnable r) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (reg.length > 2 || REGS.contains(reg)) r.run();
        });
    }
}
