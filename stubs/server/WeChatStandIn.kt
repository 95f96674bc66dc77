// Stand-in for the WeChat app (sign-in and billing), which can't run here: it answers the app's WeChat entry
// activities the way WeChat does, through the served SDK's own message channel. A login gets the auth code
// it is handed; a payment always ends unpaid.
package stubs

import android.content.Context
import android.os.Bundle
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp

object WeChatStandIn {
    fun answerLogin(context: Context, code: String) = send(context, "WXEntryActivity", SendAuth.Resp().also {
        it.code = code
        it.errCode = BaseResp.ErrCode.ERR_OK
    })

    fun answerPay(context: Context) = send(context, "WXPayEntryActivity", PayResp().also { it.errCode = BaseResp.ErrCode.ERR_USER_CANCEL })

    fun send(context: Context, activity: String, resp: BaseResp) = MMessageActV2.send(context, MMessageActV2.Args().also {
        it.targetPkgName = context.packageName
        it.targetClassName = "${context.packageName}.wxapi.$activity"
        it.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID"
        it.bundle = Bundle().also(resp::toBundle).apply { putString("wx_token_key", "com.tencent.mm.openapi.token") }
    })
}
