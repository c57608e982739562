/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x API (com.chad.library.adapter.base): a
 * RecyclerView adapter over a list of items, one layout for every item, bound in convert, with an
 * optional view shown in place of an empty list.
 */
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_EMPTY = 1;

    private final int mLayoutResId;
    private List<T> mData;
    private FrameLayout mEmptyLayout;

    /**
     * @param data the list shown; null means an empty list
     */
    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    /**
     * Fills the row views of helper from item.
     */
    protected abstract void convert(K helper, T item);

    /**
     * Shows data (null means an empty list) in place of the current list.
     */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    /**
     * The view is shown as the only row, filling the list, while the data is empty.
     */
    public void setEmptyView(View emptyView) {
        if (mEmptyLayout == null) {
            mEmptyLayout = new FrameLayout(emptyView.getContext());
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ViewGroup.LayoutParams given = emptyView.getLayoutParams();
            if (given != null) {
                params.width = given.width;
                params.height = given.height;
            }
            mEmptyLayout.setLayoutParams(params);
        }
        mEmptyLayout.removeAllViews();
        mEmptyLayout.addView(emptyView);
        notifyDataSetChanged();
    }

    /**
     * Rows before the first data row. This adapter has no header views, so data row i is
     * adapter position i.
     */
    public int getHeaderLayoutCount() {
        return 0;
    }

    private boolean isEmptyViewShown() {
        return mEmptyLayout != null && mData.isEmpty();
    }

    @Override
    public int getItemCount() {
        return isEmptyViewShown() ? 1 : getHeaderLayoutCount() + mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isEmptyViewShown() ? TYPE_EMPTY : TYPE_ITEM;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            return createViewHolder(mEmptyLayout);
        }
        return createViewHolder(LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() == TYPE_ITEM) {
            convert(holder, mData.get(position - getHeaderLayoutCount()));
        }
    }

    /**
     * Every adapter of the project uses BaseViewHolder itself as K.
     */
    @SuppressWarnings("unchecked")
    private K createViewHolder(View view) {
        return (K) new BaseViewHolder(view);
    }
}
