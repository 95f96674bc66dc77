package com.braronix.naoli.utils

import android.app.Activity
import androidx.appcompat.app.AlertDialog

object GlobalConfigMgr {
    /** Offers to open the app's page in the app market. */
    fun showAppMarketDialog(act: Activity) {
        AlertDialog.Builder(act)
            .setMessage("喜欢这些课程吗？去应用市场给我们评个分吧")
            .setPositiveButton("去评分") { _, _ -> Utils.jumpBrowserByUrl("market://details?id=${act.packageName}", act) }
            .setNegativeButton("以后再说", null)
            .show()
    }
}
