// Stand-in for com.dotools umlibrary's analytics (not served): logs each event with its parameters.
package com.dotools.umlibrary

import android.content.Context
import android.util.Log

object UMPostUtils {
    fun onEvent(context: Context, event: String) {
        Log.i("UMPostUtils", event)
    }

    fun onEventMap(context: Context, event: String, map: Map<String, String>) {
        Log.i("UMPostUtils", "$event $map")
    }
}
