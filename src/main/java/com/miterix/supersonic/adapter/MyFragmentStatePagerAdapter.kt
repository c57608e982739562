/*
 * Serves pager pages straight from a shared list of BaseFragment instances, indexed by position.
 * setPrimaryItem writes the instance the pager displays back into that list, so later getItem
 * calls return it.
 */
package com.miterix.supersonic.adapter

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.miterix.supersonic.fragment.BaseFragment

class MyFragmentStatePagerAdapter(fm: FragmentManager, var dataList: ArrayList<BaseFragment>) : FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): BaseFragment {
        return dataList[position]
    }

    override fun getCount(): Int {
        return dataList.size
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        // Keep the list in sync with the fragment instance the pager actually shows
        if (obj is BaseFragment && getItem(position) !== obj) {
            // The check is by reference, so an equal but distinct instance still overwrites the
            // entry.
            dataList[position] = obj
        }
    }

}
