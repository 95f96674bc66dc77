/*
 * Shows a course list in a RecyclerView: setCourseList hands in a CourseListEntity, and
 * getItemCount and onBindViewHolder read its dataList.data. Each row's binding gets the course, a
 * cover image loaded with Glide and a price badge that depends on the login state. A tap passes
 * the course and its position to the presenter's jumpPlayerForCourseList and logs an analytics
 * event. setCourseList only swaps the reference, so the caller has to call a RecyclerView notify
 * method before the list redraws.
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
import com.google.gson.Gson
import com.braronix.naoli.R
import com.braronix.naoli.bean.CourseListEntity
import com.braronix.naoli.databinding.ItemCourselistBinding
import com.braronix.naoli.manager.AccountManager
import com.braronix.naoli.mvp.contract.CourseContract
import com.braronix.naoli.ui.play.PlayerActivity

/**
 * The activity serves as Glide's lifecycle owner and as the context for the presenter and for
 * analytics; the presenter is held as nullable, so the click handler checks it before each use.
 */
class CourseAdapter(act: Activity, coursePresent: CourseContract.Presenter) : RecyclerView.Adapter<CourseAdapter.CourseViewHolder>() {
    var mGson: Gson
   var mCourseList: CourseListEntity? = null
    var mAct: Activity
    var mCoursePresenter:CourseContract.Presenter? = null

    var jumpPlayerListener: PlayerActivity.OnJumpPlayerListener? = null

    init {
        this.mAct = act
        this.mGson = Gson()
        mCoursePresenter = coursePresent
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseViewHolder {
        val binding = DataBindingUtil.inflate<ItemCourselistBinding>(LayoutInflater.from(parent.context), R.layout.item_courselist, parent, false)

        return CourseViewHolder(binding)
    }

    override fun getItemCount(): Int {
        try {
            // An empty list, or a null at any level of the nested chain, yields 0. For example, a
            // non-null entity whose dataList.data holds 5 items returns 5. Any exception thrown
            // while reading the chain is swallowed and also gives 0.
            return if (mCourseList == null || mCourseList?.dataList == null || mCourseList?.dataList?.data == null || mCourseList?.dataList?.data!!.size <= 0) {
                0
            } else mCourseList?.dataList?.data!!.size
        } catch (ex: Exception) {
        }

        return 0
    }

    override fun onBindViewHolder(holder: CourseViewHolder, position: Int) {
        // The chain is force-unwrapped, so this relies on getItemCount having reported a non-empty
        // list; position indexes straight into dataList.data.
        holder.binding.courseList = mCourseList?.dataList?.data!![position]
        Glide.with(mAct).load(mCourseList?.dataList?.data!![position].courseCoverImageUrl).into(holder.binding.imgVideoitem)
        // VIP users get no badge. Other users get the free label in its own colour when the course
        // isFree, and the VIP label otherwise.
        if (AccountManager.getInstance().getLoginState() === AccountManager.LoginStateEnum.VIP) {
            holder.binding.freeTxt.setVisibility(View.GONE)
        } else {
            holder.binding.freeTxt.setVisibility(View.VISIBLE)
            if (AccountManager.getInstance().getLoginState() !== AccountManager.LoginStateEnum.VIP) {
                if (mCourseList?.dataList?.data!![position].isFree) {
                    holder.binding.freeTxt.setText("免费")
                    holder.binding.freeTxt.setTextColor(Color.parseColor("#3EB37F"))
                } else {
                    holder.binding.freeTxt.setText("VIP")
                    holder.binding.freeTxt.setTextColor(Color.parseColor("#E97423"))
                }
            } else {
                holder.binding.freeTxt.setText("VIP")
                holder.binding.freeTxt.setTextColor(Color.parseColor("#E97423"))
            }
        }


        // The listener captures the position from this bind, so a click uses the index the row had
        // when it was last bound.
        holder.binding.itemLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Block repeated taps until the delayed re-enable below runs
                holder.binding.itemLayout.setClickable(false)
                // The presenter receives the activity, the clicked course and its position, and is
                // the one that opens the player.
                if (mCoursePresenter != null) mCoursePresenter!!.jumpPlayerForCourseList(mAct, mCourseList?.dataList?.data!![position], position)
                UMPostUtils.onEvent(mAct, "fp_video_click")

                // Handler() takes the looper of the thread that creates it, here the main thread
                // where clicks arrive, and makes the row clickable again after 1000 ms.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        holder.binding.itemLayout.setClickable(true);
                    }
                }, 1000)

            }
        })


        // Applies the data-binding changes at once rather than on the next frame, so the row shows
        // the new course as soon as it appears.
        holder.binding.executePendingBindings()
    }

    /**
     * Keeps the generated binding so that onBindViewHolder can reach the row's views and its
     * courseList variable.
     */
    inner class CourseViewHolder(binding: ItemCourselistBinding) : RecyclerView.ViewHolder(binding.root) {

        val binding: ItemCourselistBinding = binding
    }

    /**
     * Only replaces the reference; this method makes no notify call.
     */
    fun setCourseList(bean: CourseListEntity?) {
        this.mCourseList = bean
    }

    fun setOnJumpPlayerListener(listener: PlayerActivity.OnJumpPlayerListener) {
        jumpPlayerListener = listener
    }
}
