/*
 * Hosts the app's three main pages (home, study history, my) in a ViewPager and keeps a
 * BottomNavigationView in step with it in both directions; the study tab first needs a login. On
 * create it builds the fragments, loads the price list and study history, and registers a local
 * broadcast receiver that can switch pages or refresh user info. Each onResume refreshes the
 * fragments, then schedules delayed work: showing or hiding the floating VIP button, and checking
 * for an automatic VIP code or coupon. A purchase result that arrives through onNewIntent reloads
 * the user info before the home and my pages are redrawn.
 */
package com.braronix.naoli.ui.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.dotools.umlibrary.UMPostUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.braronix.naoli.App
import com.braronix.naoli.R
import com.braronix.naoli.bean.PriceEntity
import com.braronix.naoli.manager.AccountManager
import com.braronix.naoli.manager.PayManager
import com.braronix.naoli.manager.StudyManager
import com.braronix.naoli.ui.BaseActivity
import com.braronix.naoli.ui.LoginWXActivity
import com.braronix.naoli.ui.home.HomeFragment
import com.braronix.naoli.ui.my.MyFragment
import com.braronix.naoli.ui.my.VipHelpActivity
import com.braronix.naoli.ui.study.StudyHistoryFragment
import com.braronix.naoli.utils.GlobalConfigMgr
import com.braronix.naoli.view.NoScrollViewPager

class MainActivity : BaseActivity() {
    /**
     * Registered in receiveDataRefresh and unregistered in onDestroy; set only once, in onCreate,
     * so it is non-null by the time onDestroy runs.
     */
    var mDataRefreshReceiver: BroadcastReceiver? = null
    var mAdapter: MainPagerAdapter? = null
    var mHomeFrag: HomeFragment? = null
    var mStudyFragment: StudyHistoryFragment? = null
    var mBroadcastManager: LocalBroadcastManager? = null
    var mGson = Gson()

    /**
     * Created while the activity is constructed, so the delayed runnables posted in onResume run
     * on the main thread and may touch views.
     */
    var mHandler = Handler()
    var mMyFragment: MyFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The fragments must exist before initView, because it builds the pager's page list from
        // these fields.
        mHomeFrag = HomeFragment()
        mMyFragment = MyFragment()
        mStudyFragment = StudyHistoryFragment()
        initView()
        // The price list loads in the background; App.sPriceEntity is replaced only when the
        // parsed result and its data are both non-null, so a failed or empty reply leaves the
        // earlier value in place.
        PayManager.getInstance().queryPriceList(this, object : PayManager.QueryCallback {
            override fun querySuccess(json: String) {
                val entity = mGson.fromJson(json, PriceEntity::class.java)
                if (entity != null && entity.data != null) {
                    App.sPriceEntity = entity
                }
            }

            override fun queryError(msg: String) {
            }
        })
        StudyManager.getInstance().initHistoryList()
        receiveDataRefresh()

        UMPostUtils.onEvent(this, "fp_show")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only intents flagged isBuyOk cause a reload; the user info is queried again, and the
        // home list and my page are redrawn only after that query succeeds.
        if (intent != null && intent.getBooleanExtra("isBuyOk", false)) {
            try {
                Logger.e("isBuyOk")
                mMyFragment?.let {
                    it.queryUserInfo(object : StudyManager.QueryCallback {
                        override fun querySuccess(json: String) {
                            Logger.e("querySuccess:" + App.sUserInfoEntity.isVip)
                            mHomeFrag?.updateListView()
                            mMyFragment?.updateUserInfo()
                        }

                        override fun queryError(msg: String) {
                        }
                    })
                }
            } catch (e: Exception) {
            }
        }
    }

    private fun initView() {
        findViewById<ImageView>(R.id.img_getvip).setOnClickListener {
            startActivity(Intent(this, VipHelpActivity::class.java))
            UMPostUtils.onEvent(this, "float_box_click")
        }
        // Page order sets the indices used everywhere else in this class: 0 home, 1 study history,
        // 2 my.
        var list = listOf(mHomeFrag, mStudyFragment, mMyFragment) as List<Fragment>
        mAdapter = MainPagerAdapter(list, supportFragmentManager)
        // With three pages, a limit of 2 keeps every page alive from any position; for example,
        // from page 0 both page 1 and page 2 stay within range.
        findViewById<NoScrollViewPager>(R.id.home_vp).offscreenPageLimit = 2
        findViewById<NoScrollViewPager>(R.id.home_vp).adapter = mAdapter
        val csl =
            resources.getColorStateList(R.color.bnav_setting_btn_text_selector)//改变 bottomNavigationView的颜色

        findViewById<BottomNavigationView>(R.id.bottomView).itemTextColor = csl//改变bottomNavigationView 状态的颜色
        findViewById<BottomNavigationView>(R.id.bottomView).itemIconTintList = null//禁止颜色反转
        // Returning true lets the tapped item become selected; returning false keeps the old
        // selection.
        findViewById<BottomNavigationView>(R.id.bottomView).setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_home -> {
                    findViewById<NoScrollViewPager>(R.id.home_vp).currentItem = 0
                    true
                }
                R.id.navigation_my -> {
                    findViewById<NoScrollViewPager>(R.id.home_vp).currentItem = 2
                    true
                }
                R.id.navigation_study -> {
                    // When the user is not logged in, checkLogin opens the login screen and
                    // returns false, so both the page and the tab stay where they were.
                    if (checkLogin(this)) {
                        findViewById<NoScrollViewPager>(R.id.home_vp).currentItem = 1
                        true
                    } else {
                        false
                    }
                }
                else -> {
                    true
                }
            }
        }
        findViewById<NoScrollViewPager>(R.id.home_vp).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Keeps the bottom bar in step when the page changes in code, for example from a
            // broadcast or a redeemed code, so the selected tab always matches the visible page.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        mHomeFrag?.let {
                            mHomeFrag?.adapterNotify()
                        }
                        findViewById<BottomNavigationView>(R.id.bottomView).selectedItemId =
                            R.id.navigation_home
                    }
                    1 -> {
                        UMPostUtils.onEvent(this@MainActivity, "bottom_record_click")
                        findViewById<BottomNavigationView>(R.id.bottomView).selectedItemId =
                            R.id.navigation_study
                    }
                    2 -> {
                        findViewById<BottomNavigationView>(R.id.bottomView).selectedItemId =
                            R.id.navigation_my
                    }
                }


            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })


    }


    /**
     * Returns true when logged in; otherwise it starts LoginWXActivity from cxt and returns false,
     * and the caller must not switch pages.
     */
    fun checkLogin(cxt: Context): Boolean {
        if (AccountManager.getInstance().getLoginState() == AccountManager.LoginStateEnum.NOLOGIN) {
            startActivity(Intent(cxt, LoginWXActivity::class.java))
            return false
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // intent here is still the one that launched the activity, because nothing calls
        // setIntent; when it carries isBuyOk=true, this refresh is skipped.
        if (intent != null && !intent.getBooleanExtra("isBuyOk", false)) {
            mHomeFrag?.updateListView()
            mMyFragment?.updateUserInfo()
            mStudyFragment?.updateListView()
        }
        showFloatBox()
        getClipData()
    }

    private fun getClipData() {
        // Runs only when App allows a clipboard check; otherwise neither code check is scheduled.
        if (!App.isCheckClipData()) {
            return
        }
        // Waits 500 ms before running two independent checks; each one that succeeds refreshes the
        // user info and goes back to page 0, and failures are ignored.
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                AccountManager.getInstance()
                    .checkAutoVipCode(this@MainActivity, object : AccountManager.ConvertCodeCallback {
                        override fun Success() {
                            mMyFragment?.updateUserInfo()
                            findViewById<NoScrollViewPager>(R.id.home_vp).currentItem = 0
                        }

                        override fun Error(msg: String, code: Int) {
                        }
                    })
                AccountManager.getInstance()
                    .checkAutoCoupon(this@MainActivity, object : AccountManager.ConvertCodeCallback {
                        override fun Success() {
                            mMyFragment?.updateUserInfo()
                            findViewById<NoScrollViewPager>(R.id.home_vp).currentItem = 0
                        }

                        override fun Error(msg: String, code: Int) {
                        }
                    })

            }
        }, 500)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver was registered in onCreate, so it is removed here before the process ends.
        mBroadcastManager?.unregisterReceiver(mDataRefreshReceiver!!)
        System.exit(0)
    }

    /**
     * 注册更新数据内容 广播
     */
    fun receiveDataRefresh() {
        // The receiver is local to the app, so only broadcasts sent through LocalBroadcastManager
        // with one of these two actions reach it.
        mBroadcastManager = LocalBroadcastManager.getInstance(this)
        val filter = IntentFilter()
        filter.addAction("ACTION_JUMP_HOME")
        filter.addAction("ACTION_UPDATE_USER")
        mDataRefreshReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                Logger.e("接收:" + intent?.action)
                when (intent?.action) {
                    "ACTION_JUMP_HOME" -> {
                        // ACTION_JUMP_HOME moves to page 1, the study history slot, not page 0.
                        findViewById<NoScrollViewPager>(R.id.home_vp).currentItem = 1
                    }
                    "ACTION_UPDATE_USER" -> {
                        mMyFragment?.updateUserInfo()
                    }
                }
            }
        }
        mBroadcastManager?.registerReceiver(mDataRefreshReceiver!!, filter)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 leads to the app market dialog; other results are passed on to super
        // and nothing more.
        if (requestCode == 1) {
            GlobalConfigMgr.showAppMarketDialog(this)
        }
    }

    private fun showFloatBox() {
        // After a 1000 ms delay, the floating VIP button is hidden only for a logged-in user with
        // App.sIsUserConvertVip set; in every other case it is shown and float_box_show is logged.
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                if (AccountManager.getInstance()
                        .getLoginState() != AccountManager.LoginStateEnum.NOLOGIN
                ) {
                    if (App.sIsUserConvertVip) {
                        //如果是VIP 隐藏悬浮窗口
                        findViewById<ImageView>(R.id.img_getvip).visibility = View.GONE
                    } else {
                        UMPostUtils.onEvent(this@MainActivity, "float_box_show")
                        findViewById<ImageView>(R.id.img_getvip).visibility = View.VISIBLE
                    }

                } else {
                    UMPostUtils.onEvent(this@MainActivity, "float_box_show")
                    findViewById<ImageView>(R.id.img_getvip).visibility = View.VISIBLE
                }
            }
        }, 1000);
    }

}
