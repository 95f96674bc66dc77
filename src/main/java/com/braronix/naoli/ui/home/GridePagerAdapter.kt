/*
 * Feeds a ViewPager from a fixed fragment list, one page per entry, and takes each page's tab
 * title from titleList at the same index.
 */
package com.braronix.naoli.ui.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class GridePagerAdapter(
    var list: List<Fragment>,
    var titleList: List<String>,
    fm: FragmentManager?
) : FragmentPagerAdapter(fm!!) {

    private var titles: Array<String>? = null

    override fun getCount(): Int {
        return list.size
    }

    /**
     * 设置显示title文字内容
     *
     * @param list 集合
     */
    fun setTitle(list: Array<String>) {
        titles = list
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // titleList must be at least as long as list, or asking for a later page's title throws an
        // index error.
        return titleList[position]
    }

    override fun getItem(position: Int): Fragment {
        return list[position]
    }
}
