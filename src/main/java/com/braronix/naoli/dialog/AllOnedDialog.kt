package com.braronix.naoli.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.braronix.naoli.utils.PreferencesUtil

/** Tells a lifetime VIP there is nothing more to buy; "don't remind me" is kept under alloned_nobuy_noalert. */
class AllOnedDialog(context: Context, callBack: (() -> Unit)?) : AlertDialog(context) {
    init {
        setMessage("您已是终身会员，无需再次购买")
        setButton(BUTTON_POSITIVE, "知道了") { _, _ -> callBack?.invoke() }
        setButton(BUTTON_NEUTRAL, "不再提醒") { _, _ -> PreferencesUtil.putBoolean("alloned_nobuy_noalert", true) }
    }
}
