// Stand-in for FirebaseUI's recycler options (the served one is AndroidX-only).
package com.firebase.ui.database;

import android.arch.lifecycle.LifecycleOwner;

import com.google.firebase.database.Query;

public class FirebaseRecyclerOptions<T> {

    Query query;
    Class<T> type;

    public static class Builder<T> extends FirebaseRecyclerOptions<T> {

        public Builder<T> setQuery(Query q, Class<T> c) {
            query = q;
            type = c;
            return this;
        }

        // Ignored: the screen starts and stops the adapter.
        public Builder<T> setLifecycleOwner(LifecycleOwner owner) {
            return this;
        }

        public FirebaseRecyclerOptions<T> build() {
            return this;
        }
    }
}
