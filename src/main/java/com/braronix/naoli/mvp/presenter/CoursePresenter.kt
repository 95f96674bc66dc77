/*
 * Loads the course list and banners through CourseModel and AdModel, parses the JSON with Gson,
 * and pushes the results to the view. Banner loading falls back from the multi-banner query to a
 * single course banner whenever the first query returns an error or no data. The click handlers
 * then open PlayerActivity, a browser or a scheme link, and record watched courses in
 * Constant.sHistoryList. The jump methods rely on state that the queries fill in, so a banner
 * click does nothing until the matching query has stored its data.
 */
package com.braronix.naoli.mvp.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import com.braronix.naoli.App
import com.braronix.naoli.Constant
import com.braronix.naoli.bean.BannerDo
import com.braronix.naoli.bean.CourseDo
import com.braronix.naoli.bean.CourseEntity
import com.braronix.naoli.bean.CourseListEntity
import com.braronix.naoli.db.entity.ResponseData
import com.braronix.naoli.manager.StudyManager
import com.braronix.naoli.mvp.contract.CourseContract
import com.braronix.naoli.mvp.model.AdModel
import com.braronix.naoli.mvp.model.CourseModel
import com.braronix.naoli.ui.play.PlayerActivity
import com.braronix.naoli.utils.Utils

class CoursePresenter(view: CourseContract.View,cxt: Context) : CourseContract.Presenter {
    private var view: CourseContract.View? = view
    private var courseModel = CourseModel(cxt)
    private var adModel = AdModel(cxt)
    private var mContext :Context? = cxt
    private var mGson = Gson()
    /**
     * Only set when queryBannerList gets a non-empty list; a later empty or failed query leaves
     * the previous list in place.
     */
    private var mBannerList:List<BannerDo>? = null
    /**
     * Starts as an empty entity and is replaced by each successful queryBannerCourse.
     */
    private var mBannerEntity = CourseEntity()

    override fun queryCourseList() {
        courseModel.queryCourseList("72c438de4a8411eba9aa1560a20d5b9f",object : CourseModel.QueryCallback(){
            override fun querySuccess(json: String) {
                // The parsed list is cached globally because saveHistory(url) later searches
                // Constant.sCourseList.dataList.data for a matching video URL.
                Constant.sCourseListEntityJson = json
                Constant.sCourseList = mGson.fromJson(json, CourseListEntity::class.java)
                view?.refreshCourseList(json)
                view?.refreshListView()
            }

            override fun queryError(msg: String) {
                view?.courseNone()
            }

        })
    }

    override fun queryBannerList() {
        adModel.queryBannerList(object : AdModel.QueryCallback(){
            override fun querySuccess(json: String) {
                // A TypeToken is needed because of generic type erasure: Gson must get the full
                // parameterized type to build a List of BannerDo inside ResponseData.
                val result = mGson.fromJson<ResponseData<List<BannerDo>>>(json, object : TypeToken<ResponseData<List<BannerDo>>>(){}.type)
                // A null or empty list is handled like an error, so the view receives either
                // refreshBannerList or, through the fallback, refreshBanner.
                if(result?.data != null && !result.data.isEmpty()){
                    mBannerList = result.data
                    view?.refreshBannerList(mBannerList!!)
                }else{
                    Logger.e("多功能banner接口无数据")
                    queryBannerCourse()
                }
            }

            override fun queryError(msg: String) {
                Logger.e("多功能banner接口错误:"+msg)
                queryBannerCourse()
            }
        })
    }

    override fun jumpPlayerForBannerList(act: Activity, position: Int) {
        if(mBannerList == null){
            return
        }
        if(mBannerList!!.isEmpty()){
            return
        }
        // Dispatches on the banner action type. OPEN_URL and DOWNLOAD behave the same, and any
        // unlisted type does nothing.
        when(mBannerList!![position].bannerActionType){
            "OPEN_URL"-> {
                Utils.jumpBrowserByUrl(mBannerList!![position].bannerActionUrl,act)
                countAppWall(act, mBannerList!![position].bannerActionUrl)
            }
            "DOWNLOAD"->{
                Utils.jumpBrowserByUrl(mBannerList!![position].bannerActionUrl,act)
                countAppWall(act, mBannerList!![position].bannerActionUrl)
            }
            "EVERYDAY_API"->{
                var intent = Intent(act,PlayerActivity::class.java)
                intent.putExtra("videoUrl",mBannerList!![position].bannerActionUrl)
                // Uses request code 1, the same code as the other player launches that expect a
                // result.
                act.startActivityForResult(intent,1)
                // History is saved only if this URL matches a course in the cached course list;
                // otherwise nothing is recorded.
                saveHistory(mBannerList!![position].bannerActionUrl)
            }
            "INNER_JUMP"->{
                if(!TextUtils.isEmpty(mBannerList!![position].bannerActionUrl)){
                    countAppWall(act, mBannerList!![position].bannerActionUrl)
                    // Builds the target by putting the package name in front of the banner URL.
                    // For example, package "a.b" with URL "/VipHelpActivity" gives
                    // "a.b/VipHelpActivity".
                    Utils.jumpActivityByScheme(act.packageName+mBannerList!![position].bannerActionUrl, act)
                    UMPostUtils.onEvent(act,"how_get_vip_banner_click")
                }
            }
            "TOUTIAO"->{
            }
            "WXAPP"->{
            }
        }
    }

    fun countAppWall(act: Activity,url: String){
        // Uses a substring match, so any URL that contains "AppWallActivity" is counted as an
        // app-wall entrance click.
        if (url.contains("AppWallActivity")){
            val map= HashMap<String,String>()
            map.put("name","fp")
            UMPostUtils.onEventMap(act,"app_wall_entrance_click",map)
        }
    }

    override fun jumpPlayerForBannerDefault(act: Activity, index: Int) {
        if(index == 0){
            act.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("scheme://${act.packageName}/VipHelpActivity")))
            UMPostUtils.onEvent(act,"how_get_vip_banner_click")
            return
        }
        if(index == 1){
            jumpPlayerForBanner(act)
            UMPostUtils.onEvent(act,"recommend_banner_click")
        }
    }

    override fun queryBannerCourse(){
        courseModel.queryBannerList("72c438de4a8411eba9aa1560a20d5b9f",object : CourseModel.QueryCallback(){
            override fun querySuccess(json: String) {
                // Replaces the stored entity that jumpPlayerForBanner and
                // saveBannerCourseToHistory read later.
                mBannerEntity = mGson.fromJson(json, CourseEntity::class.java)
                view?.refreshBanner(mBannerEntity.data)
            }

            override fun queryError(msg: String) {
                Logger.e("单功能banner请求失败")
            }

        })
    }

    override fun jumpPlayerForBanner(act: Activity){
        // Returns without action until queryBannerCourse has produced data.
        if(mBannerEntity == null || mBannerEntity.data == null){
            return
        }
        var intent = Intent(act,PlayerActivity::class.java)
        intent.putExtra("videoUrl",mBannerEntity.data.courseVideoUrl)
        // Only the banner course is launched with isfree set to true.
        intent.putExtra("isfree",true)
        act.startActivityForResult(intent,1)
        saveBannerCourseToHistory(mBannerEntity)
    }

    override fun jumpPlayerForCourseList(act: Activity, courese: CourseDo,position:Int) {

        // History is written before the player starts, and saveHistory skips guests and duplicate
        // course IDs.
        StudyManager.getInstance().saveHistory(courese)
        var intent = Intent(act,PlayerActivity::class.java)
        intent.putExtra("videoUrl",courese.courseVideoUrl)
        intent.putExtra("videoindex",position)
        act.startActivityForResult(intent,1)
    }

    override fun jumpPlayerForCourseListForHistory(act: Activity, courese: CourseDo, courseListInAlbum: ArrayList<String>,position:Int) {

        StudyManager.getInstance().saveHistory(courese)
        var intent = Intent(act,PlayerActivity::class.java)
        intent.putExtra("videoindex",position)
        intent.putExtra("name",courese.courseName)
        intent.putExtra("videoUrl",courese.courseVideoUrl)
        // Passes the album's URL list together with the start index. It uses startActivity, so no
        // result returns to this screen, unlike the other launches.
        intent.putStringArrayListExtra("videoUrlList",courseListInAlbum)
        act.startActivity(intent)
    }

    override fun saveBannerCourseToHistory(bannerCourse: CourseEntity) {
        if(bannerCourse.data == null){
            return
        }
        // Copies the banner fields into a CourseDo so the banner course is stored in history in
        // the same form as list courses.
        val cd  = CourseDo()
        cd.courseCoverImageUrl = bannerCourse.data.courseCoverImageUrl
        cd.courseDuratio = bannerCourse.data.courseDuratio
        cd.courseNo = bannerCourse.data.courseNo
        cd.courseVideoUrl = bannerCourse.data.courseVideoUrl
        cd.courseId = bannerCourse.data.courseId
        cd.courseName = bannerCourse.data.courseName
        saveHistory(cd)
    }

    override fun saveHistory(course: CourseDo) {
        // Users who are not logged in get no history, either in memory or on the server.
        if(!App.sIsLogin){
            return
        }
        if(!checkIsHave(course)){
            Constant.sHistoryList.add(course)
            // Each new course is added to the in-memory list, and then the whole list is
            // serialized and sent again with the user's ID.
            courseModel.saveCourseHistory(mGson.toJson(Constant.sHistoryList),App.sUserInfoEntity.data.userId)
        }
    }

    override fun saveHistory(url:String):Boolean {
        if(TextUtils.isEmpty(url)){
            return false
        }
        // Scans the list in order and records only the first course whose video URL matches.
        for(courseDo in Constant.sCourseList.dataList.data){
            if(courseDo.courseVideoUrl == url){
                this.saveHistory(courseDo)
                return true
            }
        }
        return false
    }

    private fun checkIsHave(course: CourseDo):Boolean{
        // An exception during the scan is printed and treated as "not found", so the caller will
        // add the course.
        try {
            for(courseDo:CourseDo in Constant.sHistoryList){
                if(courseDo.courseId == course.courseId){
                    return true
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return false
    }
}
