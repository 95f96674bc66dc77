/*
 * The two sides of the course screen: the presenter queries courses and banners and opens the
 * player, and the view redraws its list and banners from the results.
 */
package com.braronix.naoli.mvp.contract

import android.app.Activity
import com.braronix.naoli.bean.BannerDo
import com.braronix.naoli.bean.CourseDo
import com.braronix.naoli.bean.CourseEntity

interface CourseContract {
    interface View {
        fun setPresenter(presenter: Presenter?)
        fun refreshListView()
        fun refreshBannerList(list: List<BannerDo>)
        /**
         * Takes the single banner course, shown after a fixed VIP page.
         */
        fun refreshBanner(courseEntity: CourseDo)
        fun refreshCourseList(json: String)
        /**
         * Called when there is no course to show, so the view shows its empty text.
         */
        fun courseNone()
    }

    interface Presenter {
        fun queryCourseList()
        fun queryBannerList()
        fun queryBannerCourse()
        fun jumpPlayerForBannerList(act: Activity, position: Int)
        fun jumpPlayerForBannerDefault(act: Activity, index: Int)
        fun jumpPlayerForBanner(act: Activity)
        fun jumpPlayerForCourseList(act: Activity, courese: CourseDo, position: Int)
        fun jumpPlayerForCourseListForHistory(act: Activity, courese: CourseDo, courseListInAlbum: ArrayList<String>, position: Int)
        fun saveBannerCourseToHistory(bannerCourse: CourseEntity)
        fun saveHistory(course: CourseDo)
        fun saveHistory(url: String): Boolean
    }
}
