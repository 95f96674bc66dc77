/*
 * Receives WeChat SDK callbacks in an Activity: onCreate hands the launching intent to the API,
 * which calls back onReq or onResp. A successful SendAuth response passes its code to
 * AccountManager.loginByWxCode. When that login succeeds, the history list is reloaded,
 * ACTION_UPDATE_USER is broadcast locally and MainActivity is started, followed by BuyActivity
 * when App.sFromByLogin is "pay". Failed or non-auth responses and login errors go through fail,
 * which shows a toast and closes the activity; subclasses reuse fail.
 */
package com.braronix.naoli.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.braronix.naoli.App
import com.braronix.naoli.Constant
import com.braronix.naoli.manager.AccountManager
import com.braronix.naoli.manager.StudyManager
import com.braronix.naoli.ui.main.MainActivity
import com.braronix.naoli.ui.pay.BuyActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/** WeChat's fixed entry for this app: a login's auth code comes back here and logs the user in. */
open class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // handleIntent returns false when the intent carries nothing the SDK can dispatch, and the
        // activity then closes instead of staying open and empty.
        if (!WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID, false).handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onReq(req: BaseReq) = finish()

    override fun onResp(resp: BaseResp) {
        if (resp !is SendAuth.Resp || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            fail("登录失败")
            return
        }
        AccountManager.getInstance().loginByWxCode(resp.code, object : StudyManager.QueryCallback {
            override fun querySuccess(json: String) {
                StudyManager.getInstance().initHistoryList()
                LocalBroadcastManager.getInstance(this@WXEntryActivity).sendBroadcast(Intent("ACTION_UPDATE_USER"))
                // Back to the main screen, and on to the purchase page when the login came from there.
                val intents = arrayListOf(Intent(this@WXEntryActivity, MainActivity::class.java))
                // The flag is cleared right after it is read, so a later login that was not
                // started from the purchase page does not open BuyActivity.
                if (App.sFromByLogin == "pay") intents.add(Intent(this@WXEntryActivity, BuyActivity::class.java))
                App.sFromByLogin = ""
                startActivities(intents.toTypedArray())
                finish()
            }

            override fun queryError(msg: String) = fail("登录失败")
        })
    }

    fun fail(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
        finish()
    }
}
