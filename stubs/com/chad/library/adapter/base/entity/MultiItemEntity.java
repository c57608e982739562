/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x API (com.chad.library.adapter.base): the item
 * entity that names its view type, as the project's list items implement it.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
