/*
 * Robolectric tests of BuyActivity, run against server replies set with fakeServer. They cover the
 * price tiers, tier selection, the coupon buttons, starting a payment, error toasts, the redirect
 * to login and the lifetime-VIP alert. Each check builds a fresh BuyActivity through buy(), which
 * pauses 300 ms so the price request can finish. Results are read from views, from App fields and
 * from the intents returned by started.
 */
package com.braronix.naoli

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.braronix.naoli.dialog.AllOnedDialog
import com.braronix.naoli.dialog.ShowBuyVipDialog
import com.braronix.naoli.ui.LoginWXActivity
import com.braronix.naoli.ui.my.ConvertCouponActivity
import com.braronix.naoli.ui.my.CouponHelpActivity
import com.braronix.naoli.ui.my.VipHelpActivity
import com.braronix.naoli.ui.pay.BuyActivity
import com.braronix.naoli.utils.PreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class BuyTest : AppTest() {
    /**
     * Builds a price-list reply with n tiers. For example, tiers(2) gives ids p1 and p2, titles t1
     * and t2, and prices 10.0 and 20.0, because each price is the index followed by 0.0.
     */
    private fun tiers(n: Int) = """{"code":0,"data":[""" +
        (1..n).joinToString(",") { """{"afpId":"p$it","afpTitle":"t$it","afpPrice":${it}0.0}""" } + "]}"

    private fun buy(): BuyActivity = Robolectric.buildActivity(BuyActivity::class.java).setup().get().also {
        waitFor(300) { false }
    }

    private fun BuyActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun BuyActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun buyShowsTiersAndPaysTheSelectedOneByWeChat() {
        login()
        val buy = buy()
        // The purchase page opens a ShowBuyVipDialog, and its positive button leads to
        // VipHelpActivity.
        val popup = ShadowDialog.getLatestDialog() as ShowBuyVipDialog
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(VipHelpActivity::class.java.name, started(buy)!!.component!!.className)
        // With the default replies the first tier reads ￥19.9, while price_txt, long_txt and
        // mSelectPriceId start on the third tier, p3.
        assertEquals("￥19.9", buy.text(R.id.price_0_txt))
        assertEquals("99.0", buy.text(R.id.price_txt))
        assertEquals("有效期终身", buy.text(R.id.long_txt))
        assertEquals("p3", buy.mSelectPriceId)

        buy.findViewById<View>(R.id.price_0_layout).performClick()
        assertEquals("19.9", buy.text(R.id.price_txt))
        assertEquals("月度", App.sCurBuyType)
        // On the first tier the coupon button is not clickable; after the third tier is chosen,
        // the same button opens CouponHelpActivity.
        assertFalse(buy.findViewById<View>(R.id.btn_get_coupon).isClickable)
        buy.findViewById<View>(R.id.price_2_layout).performClick()
        buy.findViewById<View>(R.id.btn_get_coupon).performClick()
        assertEquals(CouponHelpActivity::class.java.name, started(buy)!!.component!!.className)
        buy.findViewById<View>(R.id.btn_covert_coupon).performClick()
        assertEquals(ConvertCouponActivity::class.java.name, started(buy)!!.component!!.className)

        buy.findViewById<View>(R.id.pay_btn).performClick()
        // Paying without the app installed only shows a toast. After installWeChat, the next click
        // starts a purchase, which shows up as App.sCurBuyAction becoming vip.
        assertEquals("手机中未安装微信无法支付，请先安装微信客户端", ShadowToast.getTextOfLatestToast())
        installWeChat()
        buy.findViewById<View>(R.id.pay_btn).performClick()
        assertTrue(waitFor { App.sCurBuyAction == "vip" })
        // A second click within two seconds is dropped.
        App.sCurBuyAction = ""
        buy.findViewById<View>(R.id.pay_btn).performClick()
        // waitFor still returns false after 500 ms, which shows that the repeated click did not
        // set the action again.
        assertFalse(waitFor(500) { App.sCurBuyAction == "vip" })
    }

    @Test
    fun tiersCouponPriceAndErrors() {
        login()
        fakeServer(mapOf("price/list" to tiers(1)))
        buy().run {
            // One tier hides the second and third tier layouts and gives the 31-day validity text.
            // Two tiers show the second layout only, with the 90-day text.
            assertFalse(shown(R.id.price_1_layout) || shown(R.id.price_2_layout))
            assertEquals("有效期31天", text(R.id.long_txt))
        }
        fakeServer(mapOf("price/list" to tiers(2)))
        buy().run {
            assertTrue(shown(R.id.price_1_layout) && !shown(R.id.price_2_layout))
            assertEquals("有效期90天", text(R.id.long_txt))
        }
        // Once a coupon has been converted, the third tier shows 9.9 in place of its listed price
        // and the coupon row is hidden.
        App.sIsUserConvertCoupon = true
        fakeServer(mapOf("price/list" to tiers(3)))
        buy().run {
            assertEquals("￥9.9", text(R.id.price_2_txt))
            assertEquals("9.9", text(R.id.price_txt))
            assertFalse(shown(R.id.coupon_layout))
        }
        ShadowToast.reset()
        // A 500 reply shows no toast, while a 502 reply shows the network_error string.
        fakeServer(mapOf(), 500)
        buy()
        assertNull(ShadowToast.getTextOfLatestToast())
        fakeServer(mapOf(), 502)
        buy()
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun loggedOutGoesToLoginAndALifetimeVipIsToldOnceUntilMuted() {
        // When logged out, the page shows a toast, starts LoginWXActivity, sets App.sFromByLogin
        // to pay so a successful login comes back to the purchase page, and finishes.
        val refused = buy()
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        val toLogin = started(refused)!!
        assertEquals(LoginWXActivity::class.java.name, toLogin.component!!.className)
        assertEquals("pay", App.sFromByLogin)
        assertTrue(refused.isFinishing)

        login()
        App.sIsUserConvertVip = true
        App.sIsAllOneVip = true
        buy()
        waitFor(600) { false }
        val alert = ShadowDialog.getLatestDialog() as AllOnedDialog
        // The neutral button of the AllOnedDialog stores alloned_nobuy_noalert. On the next visit
        // no new dialog opens, so the latest dialog is still the old one.
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idle()
        assertTrue(PreferencesUtil.getBoolean("alloned_nobuy_noalert"))
        buy()
        waitFor(600) { false }
        assertTrue(ShadowDialog.getLatestDialog() === alert)
    }
}
