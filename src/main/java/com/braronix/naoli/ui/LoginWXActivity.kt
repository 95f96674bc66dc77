/*
 * Shows the login screen, whose button sends WeChat an authorization request for the user's
 * profile.
 */
package com.braronix.naoli.ui

import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.braronix.naoli.Constant
import com.braronix.naoli.R
import com.braronix.naoli.utils.Utils
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/** Asks WeChat for an auth code; the code comes back to wxapi.WXEntryActivity. */
class LoginWXActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViewById<View>(R.id.login_btn).setOnClickListener {
            // With WeChat absent the request could not be answered, so the user is told and
            // nothing is sent.
            if (!Utils.isWeixinAvilible(this)) {
                Toast.makeText(this, "手机中未安装微信，无法登录", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            val api = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID, true)
            api.registerApp(Constant.WX_APP_ID)
            api.sendReq(SendAuth.Req().apply {
                // snsapi_userinfo asks for the user's profile; the state "login" comes back with
                // the auth code.
                scope = "snsapi_userinfo"
                state = "login"
            })
        }
    }
}
