package com.braronix.naoli.wxapi

import android.content.Intent
import com.braronix.naoli.ui.main.MainActivity
import com.tencent.mm.opensdk.modelbase.BaseResp

/** WeChat's pay result: a paid order brings MainActivity back with isBuyOk. */
class WXPayEntryActivity : WXEntryActivity() {

    override fun onResp(resp: BaseResp) {
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            fail("支付失败")
            return
        }
        startActivity(Intent(this, MainActivity::class.java).putExtra("isBuyOk", true))
        finish()
    }
}
