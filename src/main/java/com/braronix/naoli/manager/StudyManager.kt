package com.braronix.naoli.manager

import com.braronix.naoli.App
import com.braronix.naoli.Constant
import com.braronix.naoli.bean.CourseDo
import com.braronix.naoli.db.database.PicturebookDatabase
import com.braronix.naoli.mvp.model.Api
import com.braronix.naoli.mvp.model.CourseModel
import com.google.gson.Gson

/** The study history (Constant.sHistoryList, kept per user) and the user info query. */
object StudyManager {
    const val HISTORY = "historylist"

    interface QueryCallback {
        fun querySuccess(json: String)
        fun queryError(msg: String)
    }

    fun getInstance() = this

    /** Logged-in users only; a course already in the history is not added again. */
    fun saveHistory(course: CourseDo) {
        if (!App.sIsLogin || Constant.sHistoryList.any { it.courseId == course.courseId }) {
            return
        }
        Constant.sHistoryList.add(course)
        CourseModel(App.sContent).saveCourseHistory(Gson().toJson(Constant.sHistoryList), App.sUserInfoEntity.data.userId)
    }

    /** Loads this user's stored history into Constant.sHistoryList. */
    fun initHistoryList() {
        Constant.sHistoryList.clear()
        if (!App.sIsLogin) {
            return
        }
        val row = PicturebookDatabase.getDatabase(App.sContent).JsonDao().getJson(HISTORY, App.sUserInfoEntity.data.userId) ?: return
        Constant.sHistoryList.addAll(Gson().fromJson(row.json, Array<CourseDo>::class.java))
    }

    /** Reloads the user's info from the server into App. */
    fun queryUserInfo(callback: QueryCallback) {
        Api.call("user/info", mapOf("userId" to App.sUserInfoEntity.data.userId), false, object : QueryCallback {
            override fun querySuccess(json: String) {
                AccountManager.getInstance().setUserInfo(json)
                callback.querySuccess(json)
            }

            override fun queryError(msg: String) = callback.queryError(msg)
        })
    }
}
