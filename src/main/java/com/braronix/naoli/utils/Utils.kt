/*
 * Helpers that open a URL with an ACTION_VIEW intent and check whether a given package is
 * installed.
 */
package com.braronix.naoli.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

object Utils {
    fun jumpBrowserByUrl(url: String, act: Activity) {
        try {
            // When no installed activity can handle the URL, ActivityNotFoundException is caught
            // and ignored, so the call simply does nothing.
            act.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
        }
    }

    /** Opens the app's own page scheme://<package>/<page>; url is "<package>/<page>". */
    fun jumpActivityByScheme(url: String, act: Activity) = jumpBrowserByUrl("scheme://$url", act)

    /**
     * getPackageInfo throws NameNotFoundException when com.tencent.mm is not installed, and that
     * exception becomes false.
     */
    fun isWeixinAvilible(ctx: Context) = try {
        ctx.packageManager.getPackageInfo("com.tencent.mm", 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
