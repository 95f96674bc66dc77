/*
 * Shows the study history held in the shared list Constant.sHistoryList in a RecyclerView, and
 * lets the user wipe it. The list is pushed into HistoryAdapter when the fragment becomes visible
 * through setUserVisibleHint, or when another caller invokes updateListView, and both show it in
 * reversed order. Tapping the history text asks for confirmation. It then deletes the stored
 * history rows for the current user on an IO thread and, once that completes on the main thread,
 * clears the shared list and the adapter. A CoursePresenter is built only to be handed to the
 * adapter, and every CourseContract.View callback here is empty.
 */
package com.braronix.naoli.ui.study

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.braronix.naoli.App
import com.braronix.naoli.Constant
import com.braronix.naoli.R
import com.braronix.naoli.bean.BannerDo
import com.braronix.naoli.bean.CourseDo
import com.braronix.naoli.db.database.PicturebookDatabase
import com.braronix.naoli.manager.StudyManager
import com.braronix.naoli.mvp.contract.CourseContract
import com.braronix.naoli.mvp.presenter.CoursePresenter

import io.reactivex.CompletableObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class StudyHistoryFragment : Fragment(), CourseContract.View {
    /**
     * Shown only while the adapter has no items; updateNoneTxt switches it.
     */
    var mNoneTxt: TextView? = null
    var mHistoryView: RecyclerView? = null
    var mHistoryTxt: TextView? = null
    private var mCoursePresent: CourseContract.Presenter? = null
    var mAdapter: HistoryAdapter? = null
    var mGson = Gson()

    override fun setPresenter(presenter: CourseContract.Presenter?) {
        mCoursePresent = presenter
    }

    /**
     * This and the four callbacks below are empty, so presenter pushes never change this screen;
     * its content comes from Constant.sHistoryList instead.
     */
    override fun refreshListView() {
    }

    override fun refreshBannerList(list: List<BannerDo>) {
    }

    override fun refreshBanner(courseEntity: CourseDo) {
    }

    override fun refreshCourseList(json: String) {
    }

    override fun courseNone() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_history, container, false)
        mHistoryTxt = view.findViewById(R.id.history_txt)
        mHistoryView = view.findViewById(R.id.history_list)
        mNoneTxt = view.findViewById(R.id.none_txt)

        mHistoryTxt?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A click with a null or empty shared list does nothing, so the dialog opens only
                // when there is history to delete.
                if (Constant.sHistoryList != null && Constant.sHistoryList.size > 0) {
                    // The negative button leaves the database and the list untouched, and a tap
                    // outside the dialog cannot dismiss it.
                    MaterialDialog.Builder(requireActivity())
                            .title("确认删除")
                            .positiveColorRes(R.color.colorPrimary)
                            .positiveText("确认")
                            .negativeText("取消")
                            .canceledOnTouchOutside(false)
                            .negativeColorRes(R.color.colorPrimary)
                            .onPositive { _, _ ->
                                PicturebookDatabase
                                        .getDatabase(App.sContent).JsonDao().delJsonByType(StudyManager.HISTORY, App.sUserInfoEntity.data.userId)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(object : CompletableObserver {
                                            // Runs on the main thread because of observeOn, so the
                                            // views and adapter can be touched here; the in-memory
                                            // list is cleared only after the database delete has
                                            // completed.
                                            override fun onComplete() {
                                                Constant.sHistoryList.clear()
                                                mAdapter?.setCourseList(arrayListOf())
                                                mAdapter?.notifyDataSetChanged()
                                                updateNoneTxt()
                                                Toast.makeText(App.sContent, "清除成功！", Toast.LENGTH_LONG).show()
                                            }

                                            override fun onSubscribe(d: Disposable) {

                                            }

                                            // On failure the shared list and the adapter keep
                                            // their items.
                                            override fun onError(e: Throwable) {
                                                Toast.makeText(App.sContent, "清除失败！", Toast.LENGTH_LONG).show()
                                            }

                                        })
                            }
                            .show()
                }
            }
        })

        // The presenter is always rebuilt here, replacing any value given through setPresenter.
        mCoursePresent = CoursePresenter(this, requireContext())

        // mCoursePresent was assigned on the line above, so the !! here cannot fail.
        mAdapter = HistoryAdapter(requireActivity(), mCoursePresent!!)
        mHistoryView?.layoutManager = LinearLayoutManager(requireActivity())
        mHistoryView?.adapter = mAdapter

        return view
    }

    /**
     * Called by a pager-style host when this page's visibility changes; before onCreateView,
     * mAdapter is null and the list and empty-text updates are skipped.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // A list of zero or one item looks the same reversed, so it is handed over as is; with
            // A, B, C the adapter gets a new list C, B, A while sHistoryList keeps its own order.
            if (Constant.sHistoryList != null && Constant.sHistoryList.size > 1) {
                mAdapter?.setCourseList(Constant.sHistoryList.reversed() as ArrayList<CourseDo>)
            } else {
                mAdapter?.setCourseList(Constant.sHistoryList)
            }
            mAdapter?.notifyDataSetChanged()
            updateNoneTxt()
            UMPostUtils.onEvent(requireActivity(), "study_recored_show")
        }
    }


    /**
     * Does nothing until onCreateView has built the adapter; after that it hides the empty text at
     * one or more items and shows it at zero.
     */
    private fun updateNoneTxt() {
        if (mAdapter == null) {
            return
        }

        if (mAdapter!!.itemCount > 0) {
            mNoneTxt?.visibility = View.GONE
        } else {
            mNoneTxt?.visibility = View.VISIBLE
        }
    }

    /**
     * Applies the same list update as setUserVisibleHint but without the visibility check or the
     * analytics event; isAdded skips it while the fragment is not attached.
     */
    fun updateListView() {
        if (isAdded) {
            mAdapter?.setCourseList(if (Constant.sHistoryList.size > 1) Constant.sHistoryList.reversed() as ArrayList<CourseDo> else Constant.sHistoryList)
            mAdapter?.notifyDataSetChanged()
            updateNoneTxt()
        }
    }
}
