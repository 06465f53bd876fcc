/*
 * An AdapterView that rebuilds all of its children on every layout pass. onLayout drops the
 * existing children, asks the adapter for a fresh view for each position, measures each at its
 * natural width and the full height, and places them left to right. The observer registered in
 * setAdapter requests a new layout whenever the adapter's data changes, and that is what refreshes
 * the row. There is no scrolling, selection or view recycling.
 */
package com.valsavel.streamgenie.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays its adapter's views out side by side, in one row, each as wide as it wants to be.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering from the old adapter stops its changes from re-laying out this view; the
        // new adapter is registered in its place.
        if (mAdapter != null)
            mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        if (mAdapter != null)
            mAdapter.registerDataSetObserver(mObserver);
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        removeAllViewsInLayout();
        if (mAdapter == null)
            return;
        int height = bottom - top;
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        // UNSPECIFIED lets each child pick its own width, while the height is forced to this
        // view's own height.
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int x = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // convertView is always null, so the adapter builds a new view for every position on
            // every pass.
            View child = mAdapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null)
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // addViewInLayout with true adds the child without requesting another layout, so
            // adding children here does not start a fresh pass.
            addViewInLayout(child, -1, params, true);
            child.measure(widthSpec, heightSpec);
            child.layout(x, 0, x + child.getMeasuredWidth(), height);
            // Children sit edge to edge. With a height of 120 and two children measuring 200 and
            // 80 wide, they occupy 0 to 200 and 200 to 280.
            x += child.getMeasuredWidth();
        }
        invalidate();
    }
}
