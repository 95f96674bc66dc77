/*
 * Queries courses from the server by key and stores the study history. saveCourseHistory writes
 * the whole list locally first, replacing this user's earlier row, and then posts it to history
 * without a callback, so the upload's result is not reported.
 */
package com.braronix.naoli.mvp.model

import android.content.Context
import com.braronix.naoli.db.database.PicturebookDatabase
import com.braronix.naoli.db.entity.JsonEntity
import com.braronix.naoli.manager.StudyManager

class CourseModel(private val ctx: Context) {
    abstract class QueryCallback : StudyManager.QueryCallback

    fun queryCourseList(key: String, callback: QueryCallback) = Api.call("course/list", mapOf("key" to key), false, callback)

    /** The single banner course. */
    fun queryBannerList(key: String, callback: QueryCallback) = Api.call("course/banner", mapOf("key" to key), false, callback)

    /** Keeps the user's whole history list in the database and uploads it to the server. */
    fun saveCourseHistory(json: String, userId: String) {
        // The insert runs on the calling thread, which this database allows even on the main
        // thread.
        PicturebookDatabase.getDatabase(ctx).JsonDao().insert(JsonEntity().also {
            it.type = StudyManager.HISTORY
            it.userId = userId
            it.json = json
        })
        Api.call("history", mapOf("userId" to userId, "json" to json), true, null)
    }
}
