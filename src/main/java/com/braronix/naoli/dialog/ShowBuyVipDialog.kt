package com.braronix.naoli.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** The new user's popup on the purchase page: get VIP for free, or buy it. */
class ShowBuyVipDialog(context: Context, callBack: DialogCallBack) : AlertDialog(context) {
    interface DialogCallBack {
        fun onGetVip()
        fun onBuy()
    }

    init {
        setMessage("新用户可免费领取VIP，也可直接购买")
        setButton(BUTTON_POSITIVE, "免费领VIP") { _, _ -> callBack.onGetVip() }
        setButton(BUTTON_NEGATIVE, "直接购买") { _, _ -> callBack.onBuy() }
    }
}
