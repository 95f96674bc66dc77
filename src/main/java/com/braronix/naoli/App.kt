package com.braronix.naoli

import android.app.Application
import android.content.Context
import com.braronix.naoli.bean.PriceEntity
import com.braronix.naoli.bean.UserInfoEntity
import com.braronix.naoli.utils.PreferencesUtil
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        sContent = this
        Logger.addLogAdapter(AndroidLogAdapter())
        // A login survives a restart: AccountManager keeps the user id in preferences.
        PreferencesUtil.getString("userId")?.let {
            sUserInfoEntity.data.userId = it
            sIsLogin = true
        }
    }

    companion object {
        @JvmField var sIsLogin = false
        @JvmField var sUserInfoEntity = UserInfoEntity()
        @JvmField var sPriceEntity = PriceEntity()
        lateinit var sContent: Context
        /** What the current WeChat payment buys ("vip") and which tier ("月度", "季度", "终身"). */
        @JvmField var sCurBuyAction = ""
        @JvmField var sCurBuyType = ""
        /** "pay" when the login screen was opened from the purchase page. */
        @JvmField var sFromByLogin = ""
        @JvmField var sIsUserConvertVip = false
        @JvmField var sIsUserConvertCoupon = false
        @JvmField var sIsAllOneVip = false

        /** Codes in the clipboard are sent with the user id, so only a logged-in user's are checked. */
        @JvmStatic
        fun isCheckClipData() = sIsLogin
    }
}
