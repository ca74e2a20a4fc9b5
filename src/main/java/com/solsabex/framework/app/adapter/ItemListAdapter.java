/*
 * Adapter backed by a list that may be null: a null list counts as empty, and an index at or past
 * the end yields null.
 */
package com.solsabex.framework.app.adapter;

import android.widget.BaseAdapter;

import java.util.List;

public abstract class ItemListAdapter<T> extends BaseAdapter {

    private List<T> items;

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int i) {
        return items != null && i < items.size() ? items.get(i) : null;
    }


}
