package com.bravilin.ui.qliqconnect.adapters;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * A list adapter over an in-memory list that can be narrowed by a text filter. getCount and
 * getItem see the filtered rows, getAllCount the whole list. When a filter leaves no rows, the
 * listener is asked to load more data.
 */
public abstract class FilterableListAdapter<T> extends BaseAdapter implements Filterable {

    /**
     * Row actions and paging requests of the list's owner.
     */
    public interface Listener {
        void archive(int id);

        void delete(int id);

        void loadMoreData();
    }

    private final Object mLock = new Object();
    private final Context mContext;
    private final int mResource;
    private final List<T> mAllObjects = new ArrayList<>();
    private List<T> mObjects = new ArrayList<>();
    private CharSequence mConstraint;
    private Filter mFilter;
    private Listener mListener;

    public FilterableListAdapter(Context context, int resource) {
        mContext = context;
        mResource = resource;
    }

    public Context getContext() {
        return mContext;
    }

    protected int getResource() {
        return mResource;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    protected Listener getListener() {
        return mListener;
    }

    public void add(T object) {
        synchronized (mLock) {
            mAllObjects.add(object);
            applyFilter();
        }
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> collection) {
        synchronized (mLock) {
            mAllObjects.addAll(collection);
            applyFilter();
        }
        notifyDataSetChanged();
    }

    /**
     * Inserts at this index of the whole list.
     */
    public void insert(T object, int index) {
        synchronized (mLock) {
            mAllObjects.add(Math.max(0, Math.min(index, mAllObjects.size())), object);
            applyFilter();
        }
        notifyDataSetChanged();
    }

    public void remove(T object) {
        synchronized (mLock) {
            mAllObjects.remove(object);
            mObjects.remove(object);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        synchronized (mLock) {
            mAllObjects.clear();
            mObjects.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    /**
     * The size of the whole list, whatever the filter shows.
     */
    public int getAllCount() {
        return mAllObjects.size();
    }

    @Override
    public T getItem(int position) {
        return position >= 0 && position < mObjects.size() ? mObjects.get(position) : null;
    }

    public int getPosition(T item) {
        return mObjects.indexOf(item);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Whether an item matches the filter text (already lower case). By default its toString
     * contains the text.
     */
    protected boolean matches(T item, String constraint) {
        return item != null && String.valueOf(item).toLowerCase(Locale.getDefault()).contains(constraint);
    }

    private List<T> filtered(CharSequence constraint) {
        if (constraint == null || constraint.length() == 0) {
            return new ArrayList<>(mAllObjects);
        }
        String text = constraint.toString().toLowerCase(Locale.getDefault());
        List<T> result = new ArrayList<>();
        for (T item : mAllObjects) {
            if (matches(item, text)) {
                result.add(item);
            }
        }
        return result;
    }

    private void applyFilter() {
        mObjects = filtered(mConstraint);
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    List<T> values;
                    synchronized (mLock) {
                        values = filtered(constraint);
                    }
                    results.values = values;
                    results.count = values.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    synchronized (mLock) {
                        mConstraint = constraint;
                        mObjects = (List<T>) results.values;
                    }
                    notifyDataSetChanged();
                    if (results.count == 0 && mListener != null) {
                        mListener.loadMoreData();
                    }
                }
            };
        }
        return mFilter;
    }
}
