/*
 * Pages a ViewPager through a fixed fragment list, with one page per entry; the tab titles must be
 * supplied separately through setTitle.
 */
package com.braronix.naoli.ui.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MainPagerAdapter(
    var list: List<Fragment>,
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
        // Needs setTitle to have been called first with an entry for this position; otherwise the
        // !! or the index lookup throws.
        return titles!![position]
    }

    override fun getItem(position: Int): Fragment {
        return list[position]
    }
}
