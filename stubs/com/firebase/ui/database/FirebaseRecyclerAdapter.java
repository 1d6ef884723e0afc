// Stand-in for FirebaseUI's recycler adapter (the served one is AndroidX-only).
package com.firebase.ui.database;

import android.support.v7.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.util.ArrayList;
import java.util.TreeMap;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> implements ChildEventListener {

    private final FirebaseRecyclerOptions<T> options;
    // Children by key; a row's position is its key's rank.
    private final TreeMap<String, DataSnapshot> items = new TreeMap<>();

    public FirebaseRecyclerAdapter(FirebaseRecyclerOptions<T> options) {
        this.options = options;
    }

    public void startListening() {
        stopListening();
        options.query.addChildEventListener(this);
    }

    public void stopListening() {
        options.query.removeEventListener(this);
        items.clear();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return new ArrayList<>(items.values()).get(position).getValue(options.type);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);

    @Override
    public void onChildAdded(DataSnapshot s, String prev) {
        items.put(s.getKey(), s);
        notifyItemInserted(indexOf(s));
    }

    @Override
    public void onChildChanged(DataSnapshot s, String prev) {
        items.put(s.getKey(), s);
        notifyItemChanged(indexOf(s));
    }

    @Override
    public void onChildRemoved(DataSnapshot s) {
        items.remove(s.getKey());
        notifyItemRemoved(indexOf(s));
    }

    /**
     * Moves are ignored in this stub, unlike FirebaseUI, whose adapter moves the row; rows here
     * always stay in key order rather than the query's order.
     */
    @Override
    public void onChildMoved(DataSnapshot s, String prev) {
    }

    @Override
    public void onCancelled(DatabaseError e) {
    }

    private int indexOf(DataSnapshot s) {
        return items.headMap(s.getKey()).size();
    }
}
