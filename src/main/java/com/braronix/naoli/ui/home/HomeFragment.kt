/*
 * Shows the home page's banner pager and course list, with a CoursePresenter running the queries
 * and answering through the CourseContract.View methods. onCreateView makes the presenter before
 * the adapter that needs it, then starts the banner and course queries. Both kinds of banner go
 * through showBanners, which replaces the pager's adapter with one built from an image list and a
 * click handler taking the page index.
 */
package com.braronix.naoli.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.braronix.naoli.Constant
import com.braronix.naoli.R
import com.braronix.naoli.bean.BannerDo
import com.braronix.naoli.bean.CourseDo
import com.braronix.naoli.mvp.contract.CourseContract
import com.braronix.naoli.mvp.presenter.CoursePresenter
import com.braronix.naoli.ui.study.CourseAdapter
import com.bumptech.glide.Glide

/** Home page: the banners and the course list. */
class HomeFragment : Fragment(), CourseContract.View {
    private var mPresenter: CourseContract.Presenter? = null
    var mAdapter: CourseAdapter? = null
    var mBannerVp: ViewPager? = null
    var mNoneTxt: TextView? = null

    override fun setPresenter(presenter: CourseContract.Presenter?) {
        mPresenter = presenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        mBannerVp = view.findViewById(R.id.banner_vp)
        mNoneTxt = view.findViewById(R.id.none_txt)
        // Must come before the adapter line, whose mPresenter!! would throw if no presenter were
        // set.
        setPresenter(CoursePresenter(this, requireContext()))
        mAdapter = CourseAdapter(requireActivity(), mPresenter!!)
        view.findViewById<RecyclerView>(R.id.course_list).apply {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = mAdapter
        }
        mPresenter?.queryBannerList()
        mPresenter?.queryCourseList()
        return view
    }

    override fun refreshCourseList(json: String) {
        mAdapter?.setCourseList(Constant.sCourseList)
    }

    override fun refreshListView() = updateListView()

    override fun courseNone() {
        mNoneTxt?.visibility = View.VISIBLE
    }

    /**
     * Page i opens the player for banner i, since the image list keeps the banners' order.
     */
    override fun refreshBannerList(list: List<BannerDo>) =
        showBanners(list.map { it.bannerImageUrl }) { mPresenter?.jumpPlayerForBannerList(requireActivity(), it) }

    /** The two default pages: how to get VIP, and the banner course. */
    override fun refreshBanner(courseEntity: CourseDo) =
        showBanners(listOf(R.drawable.banner_vip, courseEntity.courseCoverImageUrl)) { mPresenter?.jumpPlayerForBannerDefault(requireActivity(), it) }

    /**
     * images may mix drawable ids and URL strings, which Glide loads alike; each call's new
     * adapter drops the old pages.
     */
    private fun showBanners(images: List<Any>, onClick: (Int) -> Unit) {
        mBannerVp?.adapter = object : PagerAdapter() {
            override fun getCount() = images.size

            // Each page's key object is its ImageView, so a view matches only the object
            // instantiateItem returned.
            override fun isViewFromObject(view: View, obj: Any) = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val image = ImageView(container.context)
                image.scaleType = ImageView.ScaleType.CENTER_CROP
                // Tied to the fragment, so loading stops with its lifecycle.
                Glide.with(this@HomeFragment).load(images[position]).into(image)
                image.setOnClickListener { onClick(position) }
                container.addView(image)
                return image
            }

            // Removes the same ImageView that instantiateItem added and returned.
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
    }

    /** Redraws the list, whose badges follow the login state, and the empty text. */
    fun updateListView() {
        adapterNotify()
        // itemCount 0 shows the empty text and 3 hides it; a null adapter counts as 0.
        mNoneTxt?.visibility = if ((mAdapter?.itemCount ?: 0) > 0) View.GONE else View.VISIBLE
    }

    fun adapterNotify() {
        mAdapter?.notifyDataSetChanged()
    }
}
