/*
 * A generic list adapter over BaseQuickAdapter whose convert does nothing, so each row shows its
 * inflated layout with no item data bound.
 */
package com.miterix.supersonic.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class BaseRecylerAdapter<T> extends BaseQuickAdapter<T,BaseViewHolder> {

    public BaseRecylerAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, T item) {

    }
}
