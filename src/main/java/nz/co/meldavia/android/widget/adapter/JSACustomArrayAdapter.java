package nz.co.meldavia.android.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ArrayAdapter over the given list (the same instance, not a copy) with one or more row layouts.
 * The view type of a row is the index of its layout in the layouts given; each new row gets a
 * wrapper of the wrapper class, which updateRow fills for the row's item.
 */
public abstract class JSACustomArrayAdapter<T, W extends JSACustomRowWrapper> extends ArrayAdapter<T> {

    private final Class<W> mWrapperClass;
    private final List<Integer> mItemViewTypeIds = new ArrayList<>();
    private final LayoutInflater mInflater;
    private int mSelectedIndex = -1;

    public JSACustomArrayAdapter(Class<W> wrapperClass, Context context, int layoutResId, List<? extends T> items) {
        this(wrapperClass, context, new int[] {layoutResId}, items);
    }

    @SuppressWarnings("unchecked")
    public JSACustomArrayAdapter(Class<W> wrapperClass, Context context, int[] layoutResIds, List<? extends T> items) {
        // The unchecked cast is needed because ArrayAdapter takes a List<T>. Items added through
        // the adapter go into the caller's list, so they must be of type T.
        super(context, layoutResIds[0], (List<T>) items);
        mWrapperClass = wrapperClass;
        for (int layoutResId : layoutResIds) {
            mItemViewTypeIds.add(layoutResId);
        }
        mInflater = LayoutInflater.from(context);
    }

    protected abstract void updateRow(W wrapper, T item);

    /**
     * The row layouts, in view type order.
     */
    protected List<Integer> getItemViewTypeIds() {
        return mItemViewTypeIds;
    }

    /**
     * The selected position, or -1 when none is selected.
     */
    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Sets the selected position and refreshes the rows.
     */
    public void setSelectedIndex(int selectedIndex) {
        mSelectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Must not change after the adapter is set on a list view, which sizes its view recycler
        // by this count.
        return mItemViewTypeIds.size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        W wrapper;
        if (row == null) {
            // getItemViewType must return an index into the layouts; the default gives 0, the
            // first layout, for every row.
            row = mInflater.inflate(mItemViewTypeIds.get(getItemViewType(position)), parent, false);
            try {
                // Needs a public constructor taking View; without one, the row fails with
                // IllegalStateException.
                wrapper = mWrapperClass.getConstructor(View.class).newInstance(row);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Unable to create " + mWrapperClass.getName(), e);
            }
            row.setTag(wrapper);
        } else {
            // A recycled row comes back for the same view type, so its tag is a wrapper made for
            // that layout.
            wrapper = (W) row.getTag();
        }
        updateRow(wrapper, getItem(position));
        return row;
    }
}
