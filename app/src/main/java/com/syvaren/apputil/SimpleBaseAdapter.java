/*
 * Subclasses supply a row layout id and a binding method. getView handles inflation and recycling,
 * then hands each row and its cached ViewHolder to getItemView. replaceAll and getData work on the
 * same single backing list that getCount and getItem read.
 */
package com.syvaren.apputil;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over one row layout. Rows are inflated from getItemResource() and recycled; the
 * row's ViewHolder caches the views found by id, and getItemView fills the row and returns it.
 * The list given is kept, not copied, so changes to it show after notifyDataSetChanged.
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

    protected Context context;

    private List<T> data;

    public SimpleBaseAdapter(Context context, List<T> data) {
        this.context = context;
        // A null list becomes a new empty one, so getCount never fails; a caller that passed null
        // reaches the shown list only through getData.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<T> getData() {
        return data;
    }

    /**
     * Shows the given elements instead of the current ones.
     */
    public void replaceAll(List<T> elem) {
        // The adapter's own list (getData()) must not be cleared first, or it would be emptied
        // before being copied; in that case only a refresh happens. A null elem just empties the
        // list.
        if (elem != data) {
            data.clear();
        }
        if (elem != null && elem != data) {
            data.addAll(elem);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With attachToRoot false, the parent supplies layout params but the row is not added
            // to it, since AdapterView rejects addView.
            convertView = LayoutInflater.from(context).inflate(getItemResource(), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        return getItemView(position, convertView, holder);
    }

    /**
     * 该方法需要子类实现，需要返回item布局的resource id
     */
    public abstract int getItemResource();

    /**
     * 使用该getItemView方法替换原来的getView方法，需要子类实现
     */
    public abstract View getItemView(int position, View convertView, ViewHolder holder);

    public class ViewHolder {
        private SparseArray<View> views = new SparseArray<View>();
        private View convertView;

        public ViewHolder(View convertView) {
            this.convertView = convertView;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int resId) {
            View v = views.get(resId);
            if (v == null) {
                // The first lookup of an id goes through findViewById; later calls on the recycled
                // row reuse the cached view.
                v = convertView.findViewById(resId);
                views.put(resId, v);
            }
            // The cast is unchecked: asking for the wrong view type fails with ClassCastException
            // where the caller assigns the result.
            return (V) v;
        }
    }
}
