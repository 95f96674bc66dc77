/*
 * Tests playing courses. A tap on a course row saves the course to history locally, in the
 * database and on the server, then opens PlayerActivity. VIP courses play only for VIPs or when
 * the isfree extra is set. CoursePresenter.saveHistory keeps entries only for a logged-in user,
 * only once per course, and only for a known video URL.
 */
package com.braronix.naoli

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.braronix.naoli.db.database.PicturebookDatabase
import com.braronix.naoli.mvp.presenter.CoursePresenter
import com.braronix.naoli.ui.pay.BuyActivity
import com.braronix.naoli.ui.play.PlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.StandInServer

class PlayTest : AppTest() {
    @Test
    fun tappingACourseSavesHistoryAndPlaysItThenOffersTheMarket() {
        val userId = login()
        val main = launchMain()
        main.findViewById<RecyclerView>(R.id.course_list).getChildAt(1).performClick()
        val play = started(main)!!
        assertEquals(PlayerActivity::class.java.name, play.component!!.className)
        assertEquals(Constant.sCourseList.dataList.data[1].courseVideoUrl, play.getStringExtra("videoUrl"))
        // The intent carries the row position as videoindex, together with that course's video
        // URL.
        assertEquals(1, play.getIntExtra("videoindex", -1))
        assertEquals("c2", Constant.sHistoryList.single().courseId)
        assertTrue(PicturebookDatabase.getDatabase(app).JsonDao().getJson("historylist", userId).json.contains("c2"))
        // The server copy arrives later than the local save, so the test waits until
        // StandInServer.histories lists c2 for this user.
        assertTrue(waitFor { StandInServer.histories[userId]?.contains("c2") == true })

        val player = Robolectric.buildActivity(PlayerActivity::class.java, play).setup().get()
        assertFalse(player.isFinishing)
        // Coming back from the player with RESULT_CANCELED makes MainActivity show a dialog.
        shadowOf(main).receiveResult(play, Activity.RESULT_CANCELED, null)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aVipCoursePlaysOnlyForAVip() {
        launchMain()
        val vipUrl = Constant.sCourseList.dataList.data[2].courseVideoUrl
        fun play(extra: Intent.() -> Unit) = Robolectric.buildActivity(PlayerActivity::class.java,
            Intent(app, PlayerActivity::class.java).putExtra("videoUrl", vipUrl).apply(extra)).setup().get()

        // Course 2 is a VIP course, so with no VIP user and no isfree extra the player finishes at
        // once and starts BuyActivity.
        val refused = play {}
        assertTrue(refused.isFinishing)
        assertEquals(BuyActivity::class.java.name, started(refused)!!.component!!.className)
        // The isfree extra lets the course play even without a login.
        assertFalse(play { putExtra("isfree", true) }.isFinishing)
        login()
        App.sUserInfoEntity.isVip = true
        val vip = play { putExtra("name", "逻辑思维进阶") }
        assertFalse(vip.isFinishing)
        assertEquals("逻辑思维进阶", vip.findViewById<TextView>(R.id.name_txt).text)
    }

    @Test
    fun historyIsSavedOnlyLoggedInOnceACourseAndByAKnownUrl() {
        val main = launchMain()
        val presenter = CoursePresenter(main.mHomeFrag!!, main)
        val course = Constant.sCourseList.dataList.data[0]
        presenter.saveHistory(course)
        // Before login, saveHistory stores nothing.
        assertTrue(Constant.sHistoryList.isEmpty())
        login()
        presenter.saveHistory(course)
        // Saving the same course twice keeps a single entry.
        presenter.saveHistory(course)
        assertEquals(1, Constant.sHistoryList.size)
        // The URL overload finds a course by its video URL and returns whether it saved anything.
        // An unknown URL returns false and adds nothing, which leaves c1 followed by c4.
        assertTrue(presenter.saveHistory(Constant.sCourseList.dataList.data[3].courseVideoUrl))
        assertFalse(presenter.saveHistory("unknown.mp4"))
        assertEquals(listOf("c1", "c4"), Constant.sHistoryList.map { it.courseId })
        // None of these saveHistory calls starts an activity.
        assertNull(started(main))
    }
}
