package com.braronix.naoli

import com.braronix.naoli.bean.CourseDo
import com.braronix.naoli.bean.CourseListEntity

object Constant {
    /** The app's server; the launcher and the tests point it at the stand-in server on this machine. */
    @JvmField var sBaseUrl = "http://localhost:8790/"
    const val WX_APP_ID = "YOUR_WECHAT_APP_ID"

    @JvmField var sCourseListEntityJson = ""
    @JvmField var sCourseList = CourseListEntity()
    @JvmField var sHistoryList = ArrayList<CourseDo>()
}
