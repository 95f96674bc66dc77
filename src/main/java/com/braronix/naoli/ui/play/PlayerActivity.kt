/*
 * Plays a list of video URLs one after another, starting at the one passed as videoUrl. Each play
 * looks the URL up among the listed and history courses, and unless it is free or the user is VIP,
 * it opens the purchase page and closes.
 */
package com.braronix.naoli.ui.play

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import android.widget.VideoView
import com.braronix.naoli.Constant
import com.braronix.naoli.R
import com.braronix.naoli.manager.AccountManager
import com.braronix.naoli.ui.BaseActivity
import com.braronix.naoli.ui.pay.BuyActivity

/** Plays videoUrl, then the rest of videoUrlList when given. A course that is not free plays only for a VIP. */
class PlayerActivity : BaseActivity() {
    interface OnJumpPlayerListener

    private var mUrls = ArrayList<String>()
    private var mIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        val url = intent.getStringExtra("videoUrl") ?: ""
        // Without a list, the single URL becomes a list of one.
        mUrls = intent.getStringArrayListExtra("videoUrlList") ?: arrayListOf(url)
        // A URL missing from the list gives indexOf -1, so playback starts at 0.
        mIndex = mUrls.indexOf(url).coerceAtLeast(0)
        findViewById<TextView>(R.id.name_txt).text = intent.getStringExtra("name")
        findViewById<VideoView>(R.id.video_view).setOnCompletionListener {
            // Advances only while a next URL exists: with 3 URLs, the end of index 2 stops
            // playback.
            if (mIndex + 1 < mUrls.size) play(++mIndex)
        }
        play(mIndex)
    }

    private fun play(index: Int) {
        val url = mUrls[index]
        val course = (Constant.sCourseList.dataList?.data.orEmpty() + Constant.sHistoryList).firstOrNull { it.courseVideoUrl == url }
        // The intent's isfree flag frees every URL in the list, not just the first.
        val free = intent.getBooleanExtra("isfree", false) || course?.isFree == true
        if (!free && AccountManager.getInstance().loginState != AccountManager.LoginStateEnum.VIP) {
            startActivity(Intent(this, BuyActivity::class.java))
            finish()
            return
        }
        findViewById<VideoView>(R.id.video_view).apply {
            setVideoURI(Uri.parse(url))
            start()
        }
    }
}
