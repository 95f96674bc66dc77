/*
 * Tests the login flow. LoginWXActivity refuses to log in while the app is not installed. A login
 * answer delivered to WXEntryActivity logs the user in and stores the userId. The My page shows
 * the user and links to login and purchase.
 */
package com.braronix.naoli

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.braronix.naoli.manager.StudyManager
import com.braronix.naoli.ui.LoginWXActivity
import com.braronix.naoli.ui.main.MainActivity
import com.braronix.naoli.ui.pay.BuyActivity
import com.braronix.naoli.utils.PreferencesUtil
import com.braronix.naoli.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import stubs.WeChatStandIn

class LoginTest : AppTest() {
    @Test
    fun weChatAuthCodeLogsTheUserIn() {
        val login = Robolectric.buildActivity(LoginWXActivity::class.java).setup().get()
        login.findViewById<Button>(R.id.login_btn).performClick()
        assertEquals("手机中未安装微信，无法登录", ShadowToast.getTextOfLatestToast())

        installWeChat()
        ShadowToast.reset()
        login.findViewById<Button>(R.id.login_btn).performClick()
        // With the app installed the click shows no toast. Setting App.sFromByLogin to pay makes
        // WXEntryActivity add BuyActivity after MainActivity.
        assertNull(ShadowToast.getTextOfLatestToast())
        App.sFromByLogin = "pay"
        WeChatStandIn.answerLogin(login, "code-7")
        // The entry activity is built from the intent that answerLogin started.
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, started(login)).setup().get()
        assertTrue(waitFor { App.sIsLogin })
        assertEquals(App.sUserInfoEntity.data.userId, PreferencesUtil.getString("userId"))
        // Back to the main screen, and on to the purchase page the login came from.
        assertEquals(BuyActivity::class.java.name, started(entry)!!.component!!.className)
        // The second started(entry) call gives MainActivity, because started yields the newest
        // intent first, the reverse of the array passed to startActivities.
        assertEquals(MainActivity::class.java.name, started(entry)!!.component!!.className)
        assertTrue(entry.isFinishing)
    }

    @Test
    fun myPageShowsTheUserAndLeadsToLoginAndPurchase() {
        val main = launchMain()
        // The My page is taken as the parent of user_txt, so its login_btn and buy_btn lookups
        // stay within that page.
        val page = main.findViewById<View>(R.id.user_txt).parent as View
        assertEquals("未登录", page.findViewById<TextView>(R.id.user_txt).text)
        page.findViewById<View>(R.id.login_btn).performClick()
        assertEquals(LoginWXActivity::class.java.name, started(main)!!.component!!.className)
        page.findViewById<View>(R.id.buy_btn).performClick()
        assertEquals(BuyActivity::class.java.name, started(main)!!.component!!.className)

        val userId = login()
        var reloaded = false
        main.mMyFragment!!.queryUserInfo(object : StudyManager.QueryCallback {
            override fun querySuccess(json: String) { reloaded = true }
            override fun queryError(msg: String) = throw AssertionError(msg)
        })
        assertTrue(waitFor { reloaded })
        // queryUserInfo only reloads the data, and updateUserInfo redraws the page. The redraw
        // shows the user id with the non-VIP line and hides the login button.
        main.mMyFragment!!.updateUserInfo()
        assertEquals("用户ID：$userId\n普通用户", page.findViewById<TextView>(R.id.user_txt).text)
        assertEquals(View.GONE, page.findViewById<View>(R.id.login_btn).visibility)
    }
}
