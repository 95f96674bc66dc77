/*
 * Tests MainActivity. It covers the restart path that restores a kept login and loads prices and
 * history, and page changes made by the bottom tabs and by broadcasts. It also checks the float
 * button and clipboard VIP codes on resume, and the return from WXPayEntryActivity after a paid
 * order. The page is read from home_vp's current item, and the My page from user_txt.
 */
package com.braronix.naoli

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.braronix.naoli.bean.CourseDo
import com.braronix.naoli.bean.UserInfoEntity
import com.braronix.naoli.manager.StudyManager
import com.braronix.naoli.ui.LoginWXActivity
import com.braronix.naoli.ui.main.MainActivity
import com.braronix.naoli.wxapi.WXPayEntryActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import stubs.WeChatStandIn

class MainActivityTest : AppTest() {
    private fun page(main: Activity) = main.findViewById<ViewPager>(R.id.home_vp).currentItem
    private fun myText(main: Activity) = main.findViewById<TextView>(R.id.user_txt).text.toString()

    @Test
    fun startOpensHomeWithPricesAndTheUsersHistory() {
        val userId = login()
        StudyManager.saveHistory(CourseDo().apply { courseId = "c9" })
        // A restart: App restores the login it kept.
        App.sIsLogin = false
        App.sUserInfoEntity = UserInfoEntity()
        (app as App).onCreate()
        // The userId must come back from storage even though both login fields were cleared just
        // before onCreate ran.
        assertEquals(userId, App.sUserInfoEntity.data.userId)
        val main = launchMain()
        assertEquals(0, page(main))
        // home_vp holds three pages, and the price list loads with three entries.
        assertEquals(3, main.findViewById<ViewPager>(R.id.home_vp).adapter!!.count)
        assertTrue(waitFor { App.sPriceEntity.data?.size == 3 })
        // The history saved before the restart is loaded for the restored user.
        assertEquals("c9", Constant.sHistoryList.single().courseId)
    }

    @Test
    fun studyTabNeedsLoginAndBroadcastsMovePagesAndRedrawMyPage() {
        val main = launchMain()
        val bar = main.findViewById<BottomNavigationView>(R.id.bottomView)
        // When logged out, choosing the study tab leaves the pager on page 0 and starts
        // LoginWXActivity instead.
        bar.selectedItemId = R.id.navigation_study
        assertEquals(0, page(main))
        assertEquals(LoginWXActivity::class.java.name, started(main)!!.component!!.className)

        val userId = login()
        val broadcasts = LocalBroadcastManager.getInstance(main)
        broadcasts.sendBroadcast(Intent("ACTION_UPDATE_USER"))
        assertTrue(waitFor { myText(main).contains(userId) })
        // ACTION_JUMP_HOME moves the pager to page 1, the study page, and the selected tab follows
        // it.
        broadcasts.sendBroadcast(Intent("ACTION_JUMP_HOME"))
        assertTrue(waitFor { page(main) == 1 })
        assertEquals(R.id.navigation_study, bar.selectedItemId)
        bar.selectedItemId = R.id.navigation_my
        assertEquals(2, page(main))
    }

    @Test
    fun resumeShowsFloatButtonByLoginAndVipAndSendsClipboardCodes() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val float = controller.get().findViewById<ImageView>(R.id.img_getvip)
        // After 1.5 s the float button is visible for a logged-out user.
        waitFor(1500) { false }
        assertEquals(View.VISIBLE, float.visibility)

        login()
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        // On resume the clipboard text VIP12345678 goes to vip/convert, and the code 0 reply sets
        // App.sIsUserConvertVip.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "VIP12345678"))
        fakeServer(mapOf("vip/convert" to """{"code":0}"""))
        controller.pause().resume()
        assertTrue(waitFor { App.sIsUserConvertVip })
        waitFor(1500) { false }
        // A converted VIP hides the float button, and a VIP code leaves the coupon flag unset.
        assertEquals(View.GONE, float.visibility)
        assertFalse(App.sIsUserConvertCoupon)
    }

    @Test
    fun paidOrderReloadsTheUser() {
        login()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // The default pay answer is not a success, so WXPayEntryActivity shows a toast and starts
        // nothing.
        WeChatStandIn.answerPay(main)
        val unpaid = Robolectric.buildActivity(WXPayEntryActivity::class.java, started(main)).setup().get()
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
        assertNull(started(unpaid))

        val before = App.sUserInfoEntity
        // A PayResp with errCode 0 reaches WXPayEntryActivity, which then starts MainActivity with
        // isBuyOk set.
        WeChatStandIn.send(main, "WXPayEntryActivity", PayResp().apply { errCode = 0 })
        val paid = Robolectric.buildActivity(WXPayEntryActivity::class.java, started(main)).setup().get()
        val result = started(paid)!!
        assertTrue(result.getBooleanExtra("isBuyOk", false))
        // Passing that intent to the running MainActivity through newIntent makes it load a new
        // user entity, which the My page then shows.
        controller.newIntent(result)
        assertTrue(waitFor { App.sUserInfoEntity !== before })
        assertTrue(myText(main).contains(App.sUserInfoEntity.data.userId))
    }
}
