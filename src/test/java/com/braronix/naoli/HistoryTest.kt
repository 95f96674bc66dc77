/*
 * A single test of the study tab. Three saved courses are listed newest first, and tapping a row
 * plays the history list in order. Confirming the clear dialog empties the list, the adapter and
 * the stored historylist row for this user.
 */
package com.braronix.naoli

import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.braronix.naoli.db.database.PicturebookDatabase
import com.braronix.naoli.manager.StudyManager
import com.braronix.naoli.ui.main.MainActivity
import com.braronix.naoli.ui.play.PlayerActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class HistoryTest : AppTest() {
    @Test
    fun historyShowsNewestFirstPlaysTheAlbumAndIsDeletedOnConfirm() {
        val userId = login()
        val main: MainActivity = launchMain()
        // The first three courses are saved in order, so the third one is expected at row 0.
        Constant.sCourseList.dataList.data.take(3).forEach { StudyManager.saveHistory(it) }
        main.findViewById<BottomNavigationView>(R.id.bottomView).selectedItemId = R.id.navigation_study
        // The 200 ms pause lets the study page bind its list before its rows are read.
        waitFor(200) { false }
        val list = main.findViewById<RecyclerView>(R.id.history_list)
        val noneTxt = (list.parent as View).findViewById<View>(R.id.none_txt)
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("逻辑思维进阶", list.getChildAt(0).findViewById<TextView>(R.id.course_name).text)
        assertEquals(View.GONE, noneTxt.visibility)

        list.getChildAt(0).performClick()
        val play = started(main)!!
        assertEquals("逻辑思维进阶", play.getStringExtra("name"))
        assertEquals(3, play.getStringArrayListExtra("videoUrlList")!!.size)
        // The newest entry is the VIP course at index 2, so the user is made a VIP before
        // PlayerActivity is built; otherwise the player would finish and send the user to
        // BuyActivity.
        App.sUserInfoEntity.isVip = true
        val video = Robolectric.buildActivity(PlayerActivity::class.java, play).setup().get().findViewById<VideoView>(R.id.video_view)
        assertEquals(play.getStringExtra("videoUrl"), shadowOf(video).videoURIString)
        // Completing the first video makes the player load the next entry,
        // Constant.sHistoryList[1].
        shadowOf(video).onCompletionListener.onCompletion(null)
        assertEquals(Constant.sHistoryList[1].courseVideoUrl, shadowOf(video).videoURIString)

        main.findViewById<View>(R.id.history_txt).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        assertTrue(waitFor { Constant.sHistoryList.isEmpty() && list.adapter!!.itemCount == 0 })
        assertEquals("清除成功！", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, noneTxt.visibility)
        // Clearing the list also removes this user's historylist row from JsonDao.
        assertNull(PicturebookDatabase.getDatabase(app).JsonDao().getJson("historylist", userId))
    }
}
