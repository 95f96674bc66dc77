/*
 * RecyclerView adapter that lists courses from a study history. setCourseList stores the courses
 * and builds a matching list of video URLs. Each bound row shows the course data and cover image,
 * plus a "VIP" tag for users who are not VIP. A tap passes the course, the URL list and its
 * position to the presenter, then blocks further taps on that row for one second.
 */
package com.braronix.naoli.ui.study

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dotools.umlibrary.UMPostUtils
import com.braronix.naoli.R
import com.braronix.naoli.bean.CourseDo
import com.braronix.naoli.databinding.ItemCourselistBinding
import com.braronix.naoli.manager.AccountManager
import com.braronix.naoli.mvp.contract.CourseContract
import java.util.ArrayList

class HistoryAdapter(cxt: Activity, coursePresent: CourseContract.Presenter) : RecyclerView.Adapter<HistoryAdapter.CourseViewHolder>() {
    /**
     * Stays null until setCourseList runs, and getItemCount reports 0 while it is null.
     */
    var mCourseList: ArrayList<CourseDo>? = null
    var mContent: Activity
    /**
     * Video URLs in the same order as mCourseList, so one index points to the same course in both
     * lists.
     */
    var mCourseListInAlbum = ArrayList<String>()
   var mCoursePresenter:CourseContract.Presenter? = null
    init {
        this.mContent = cxt
        mCoursePresenter = coursePresent

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseViewHolder {
        val binding = DataBindingUtil.inflate<ItemCourselistBinding>(LayoutInflater.from(parent.context), R.layout.item_courselist, parent, false)

        return CourseViewHolder(binding)
    }

    override fun getItemCount(): Int {

            return if (mCourseList == null || mCourseList!!.size <= 0) {
                0
            } else mCourseList!!.size

    }

    override fun onBindViewHolder(holder: CourseViewHolder, position: Int) {
        // Needs setCourseList to have run first, because this line dereferences mCourseList with
        // !!.
        holder.binding.courseList = mCourseList!![position]
        Glide.with(mContent).load(mCourseList!![position].courseCoverImageUrl).into(holder.binding.imgVideoitem)
        // Only the VIP login state hides the tag. Every other state shows an orange "VIP" label.
        if (AccountManager.getInstance().getLoginState() === AccountManager.LoginStateEnum.VIP) {
            holder.binding.freeTxt.setVisibility(View.GONE)
        } else {
            holder.binding.freeTxt.setVisibility(View.VISIBLE)
            holder.binding.freeTxt.setText("VIP")
            holder.binding.freeTxt.setTextColor(Color.parseColor("#E97423"))
        }


        holder.binding.itemLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Block repeated taps until the delayed re-enable below runs
                holder.binding.itemLayout.setClickable(false)
                // Uses the position captured at bind time, which the presenter receives together
                // with the URL list.
                if (mCoursePresenter != null) mCoursePresenter!!.jumpPlayerForCourseListForHistory(mContent, mCourseList!![position], mCourseListInAlbum, position)
                UMPostUtils.onEvent(mContent, "study_recored_video_click")
                // A Handler with no arguments uses the current thread's looper. Click callbacks
                // run on the main thread, so the re-enable runs there after 1000 ms.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        holder.binding.itemLayout.setClickable(true);
                    }
                }, 1000)

            }
        })



        // Applies the courseList binding right away, so a reused row never shows the previous
        // item's data.
        holder.binding.executePendingBindings()
    }

    inner class CourseViewHolder(binding: ItemCourselistBinding) : RecyclerView.ViewHolder(binding.root) {

        val binding: ItemCourselistBinding = binding
    }



    /**
     * Replaces the URL list instead of appending to it, so both lists keep the same length and
     * order.
     */
    fun setCourseList(list :ArrayList<CourseDo>) {
        mCourseListInAlbum = ArrayList()
        this.mCourseList = list
        list.forEach {
            mCourseListInAlbum.add(it.courseVideoUrl)
        }
    }
}
