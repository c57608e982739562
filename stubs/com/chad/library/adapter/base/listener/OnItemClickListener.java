/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x API (com.chad.library.adapter.base): an item
 * touch listener that turns a tap on a data row of a BaseQuickAdapter into onSimpleItemClick.
 */
package com.chad.library.adapter.base.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {

    private RecyclerView mRecyclerView;
    private GestureDetector mGestureDetector;

    /**
     * @param view     the row view that was tapped
     * @param position the index of the row's item in adapter.getData()
     */
    public abstract void onSimpleItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (mGestureDetector == null || mRecyclerView != rv) {
            mRecyclerView = rv;
            mGestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent ev) {
                    return performItemClick(ev);
                }
            });
        }
        mGestureDetector.onTouchEvent(e);
        // The touch still goes on to the rows, so their own views keep working.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private boolean performItemClick(MotionEvent e) {
        View row = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
        if (row == null || !(mRecyclerView.getAdapter() instanceof BaseQuickAdapter)) {
            return false;
        }
        // A clickable view inside the row (a button, a revealed menu) handles its own tap.
        if (row instanceof ViewGroup && hasClickableChildAt((ViewGroup) row,
                e.getX() - row.getLeft() - row.getTranslationX(),
                e.getY() - row.getTop() - row.getTranslationY())) {
            return false;
        }
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) mRecyclerView.getAdapter();
        int adapterPosition = mRecyclerView.getChildViewHolder(row).getAdapterPosition();
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return false;
        }
        int position = adapterPosition - adapter.getHeaderLayoutCount();
        if (position < 0 || position >= adapter.getData().size()) {
            return false;
        }
        onSimpleItemClick(adapter, row, position);
        return true;
    }

    /**
     * Whether a visible clickable view under (x, y) lies inside parent; x and y are relative to
     * parent's left and top edges, not yet moved by its scroll.
     */
    private static boolean hasClickableChildAt(ViewGroup parent, float x, float y) {
        float px = x + parent.getScrollX();
        float py = y + parent.getScrollY();
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE
                    || px < child.getLeft() || px >= child.getRight()
                    || py < child.getTop() || py >= child.getBottom()) {
                continue;
            }
            if (child.isClickable()) {
                return true;
            }
            if (child instanceof ViewGroup && hasClickableChildAt((ViewGroup) child,
                    px - child.getLeft(), py - child.getTop())) {
                return true;
            }
        }
        return false;
    }
}
