/*
 * Tests the help and coupon-conversion pages. The floating VIP button on MainActivity opens
 * VipHelpActivity, and scheme links resolve to the help activities. ConvertCouponActivity is
 * checked with an empty, a rejected and an accepted code.
 */
package com.braronix.naoli

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.braronix.naoli.ui.my.ConvertCouponActivity
import com.braronix.naoli.ui.my.CouponHelpActivity
import com.braronix.naoli.ui.my.VipHelpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class HelpTest : AppTest() {
    @Test
    fun helpPagesOpenFromTheFloatButtonAndTheirLinks() {
        val main = launchMain()
        main.findViewById<View>(R.id.img_getvip).performClick()
        val help = Robolectric.buildActivity(VipHelpActivity::class.java, started(main)).setup().get()
        assertEquals(app.getString(R.string.vip_help), help.findViewById<TextView>(R.id.help_txt).text)
        for (page in listOf(VipHelpActivity::class.java, CouponHelpActivity::class.java)) {
            val link = Intent(Intent.ACTION_VIEW, Uri.parse("scheme://com.braronix.naoli/${page.simpleName}"))
            assertEquals(page.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        }
    }

    @Test
    fun convertCouponRefusesAnEmptyFieldAndShowsTheServersAnswer() {
        login()
        val convert = Robolectric.buildActivity(ConvertCouponActivity::class.java).setup().get()
        val button = convert.findViewById<View>(R.id.convert_btn)
        button.performClick()
        assertEquals("请输入兑换码", ShadowToast.getTextOfLatestToast())
        convert.findViewById<EditText>(R.id.code_edit).setText("QUAN123456")
        button.performClick()
        // With the default server reply the code is refused with a toast, the page stays open and
        // the coupon flag stays false.
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "兑换码无效" })
        assertFalse(App.sIsUserConvertCoupon || convert.isFinishing)

        // Once coupon/convert replies with code 0, the same click closes the page and sets
        // App.sIsUserConvertCoupon.
        fakeServer(mapOf("coupon/convert" to """{"code":0}"""))
        button.performClick()
        assertTrue(waitFor { convert.isFinishing })
        assertTrue(App.sIsUserConvertCoupon)
    }
}
