/*
 * Fetches the banner list with a GET to ad/banner; the answer goes to the callback.
 */
package com.braronix.naoli.mvp.model

import android.content.Context
import com.braronix.naoli.manager.StudyManager

class AdModel(ctx: Context) {
    abstract class QueryCallback : StudyManager.QueryCallback

    fun queryBannerList(callback: QueryCallback) = Api.call("ad/banner", mapOf(), false, callback)
}
