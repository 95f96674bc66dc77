/*
 * Tests the home page: the course list with its free or VIP badges, the empty state after a server
 * error, and the banner pager with its fallback pages. It also covers each banner action type
 * handled by CoursePresenter. Each case builds MainActivity against replies set by fakeServer and
 * checks the intent returned by started.
 */
package com.braronix.naoli

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.braronix.naoli.mvp.presenter.CoursePresenter
import com.braronix.naoli.ui.home.HomeFragment
import com.braronix.naoli.ui.main.MainActivity
import com.braronix.naoli.ui.play.PlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class HomeTest : AppTest() {
    /**
     * The course/banner reply used when the ad banner list is empty or missing; its video URL v-b1
     * is what the second default page plays.
     */
    private val bannerCourse = """{"code":0,"data":{"courseId":"b1","courseName":"每日一课","courseVideoUrl":"v-b1"}}"""

    private fun home(main: MainActivity) = main.mHomeFrag!!
    private fun rows(main: MainActivity) = main.findViewById<RecyclerView>(R.id.course_list)
    private fun banners(main: MainActivity) = main.findViewById<ViewPager>(R.id.banner_vp)
    /**
     * Reads the badge in a visible row. Only laid-out children exist, so the rows must be measured
     * and laid out again after the data changes.
     */
    private fun badge(main: MainActivity, row: Int) = rows(main).getChildAt(row).findViewById<TextView>(R.id.free_txt)

    @Test
    fun courseListShowsEachCourseWithItsBadgeFollowingVip() {
        val main = launchMain()
        assertEquals(4, rows(main).adapter!!.itemCount)
        assertEquals("专注力训练", rows(main).getChildAt(0).findViewById<TextView>(R.id.course_name).text)
        // With the default replies, row 0 is a free course and row 2 a VIP one.
        assertEquals("免费", badge(main, 0).text)
        assertEquals("VIP", badge(main, 2).text)
        assertEquals(View.GONE, main.findViewById<View>(R.id.none_txt).visibility)

        login()
        App.sUserInfoEntity.isVip = true
        home(main).updateListView()
        // After updateListView the rows are laid out by hand, so the rebound badge, which is
        // hidden for a VIP, can be read.
        rows(main).measure(0, 0); rows(main).layout(0, 0, 1000, 1000)
        assertEquals(View.GONE, badge(main, 0).visibility)
    }

    @Test
    fun aServerErrorShowsTheEmptyState() {
        fakeServer(mapOf(), 500)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(waitFor { main.findViewById<View>(R.id.none_txt).visibility == View.VISIBLE })
        assertEquals(0, rows(main).childCount)
    }

    @Test
    fun anEmptyOrFailedBannerListFallsBackToTheBannerCourse() {
        // Runs twice, once with an empty ad list and once with no ad/banner reply; both cases must
        // fall back to the two default pages.
        for (adBanner in listOf("""{"code":0,"data":[]}""", null)) {
            fakeServer(listOfNotNull("course/banner" to bannerCourse, adBanner?.let { "ad/banner" to it }).toMap())
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            assertTrue(waitFor { banners(main).adapter?.count == 2 })
            // The default pages: VIP help, then the banner course; no other index does anything.
            banners(main).getChildAt(0).performClick()
            assertEquals("scheme://com.braronix.naoli/VipHelpActivity", started(main)!!.dataString)
            banners(main).getChildAt(1).performClick()
            val play = started(main)!!
            assertEquals("v-b1", play.getStringExtra("videoUrl"))
            assertTrue(play.getBooleanExtra("isfree", false))
            // Index 2 lies beyond the two default pages, so jumpPlayerForBannerDefault starts
            // nothing.
            CoursePresenter(home(main), main).jumpPlayerForBannerDefault(main, 2)
            assertNull(started(main))
        }
    }

    @Test
    fun eachBannerActionType() {
        login()
        val main = launchMain()
        val shown = banners(main).adapter
        val presenter = CoursePresenter(home(main), main)
        presenter.queryBannerList()
        // Waits for a new adapter holding four banners, one for each action type in the server's
        // reply.
        assertTrue(waitFor { banners(main).adapter !== shown && banners(main).adapter!!.count == 4 })
        presenter.jumpPlayerForBannerList(main, 0)
        assertEquals(Constant.sBaseUrl + "files/cover.png", started(main)!!.dataString)
        presenter.jumpPlayerForBannerList(main, 1)
        assertEquals(Constant.sBaseUrl + "files/video.mp4", started(main)!!.dataString)
        presenter.jumpPlayerForBannerList(main, 2)
        assertEquals(PlayerActivity::class.java.name, started(main)!!.component!!.className)
        // The course banner both opens PlayerActivity and saves course c1 as the only history
        // entry.
        assertEquals("c1", Constant.sHistoryList.single().courseId)
        presenter.jumpPlayerForBannerList(main, 3)
        assertEquals("scheme://com.braronix.naoli/CouponHelpActivity", started(main)!!.dataString)
    }

    @Test
    fun anInnerJumpWithoutUrlDoesNothing() {
        // An INNER_JUMP banner with an empty URL must start nothing when it is clicked.
        fakeServer(mapOf("ad/banner" to """{"code":0,"data":[{"bannerActionType":"INNER_JUMP","bannerActionUrl":""}]}"""))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(waitFor { banners(main).adapter?.count == 1 })
        banners(main).getChildAt(0).performClick()
        assertNull(started(main))
    }
}
