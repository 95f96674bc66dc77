/*
 * Holds one course row's views, each found by id once, and writes the bound course's name and
 * duration into its text views when executePendingBindings runs. Callers set courseList and then
 * call executePendingBindings; the image and the free badge are left to the caller.
 */
package com.braronix.naoli.databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.braronix.naoli.R
import com.braronix.naoli.bean.CourseDo

/** What the data-binding compiler makes from item_courselist: its views, and courseList bound to the name and duration. */
class ItemCourselistBinding(root: View) : ViewDataBinding(root) {
    /**
     * The row's root view must itself be a LinearLayout, or this cast throws.
     */
    val itemLayout = root as LinearLayout
    val imgVideoitem: ImageView = root.findViewById(R.id.img_videoitem)
    val freeTxt: TextView = root.findViewById(R.id.free_txt)
    private val courseName: TextView = root.findViewById(R.id.course_name)
    private val courseDuration: TextView = root.findViewById(R.id.course_duration)
    var courseList: CourseDo? = null

    override fun executePendingBindings() {
        courseName.text = courseList?.courseName
        courseDuration.text = courseList?.courseDuratio
    }

    companion object {
        @JvmStatic
        fun bind(view: View) = ItemCourselistBinding(view)
    }
}
