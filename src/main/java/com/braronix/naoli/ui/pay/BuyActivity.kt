/*
 * Runs the VIP purchase screen: it checks login, registers the WeChat API, loads the price list
 * into App.sPriceEntity and lets the user pick one of up to three price cards before paying with
 * WeChat Pay. Each card tap, and updatePrice when a third tier exists, stores the chosen amount
 * and tier id in mSelectPrice and mSelectPriceId. The pay button goes through buyVip, which
 * throttles clicks, requires login and submits an order through PayManager, then wXPay turns the
 * returned order into a PayReq. regToWx must run before wXPay, because wXPay dereferences api with
 * !!. Price, coupon and VIP flags are shared with the rest of the app through static fields on
 * App.
 */
package com.braronix.naoli.ui.pay

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Toast
import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.braronix.naoli.App
import com.braronix.naoli.Constant
import com.braronix.naoli.PayEnum
import com.braronix.naoli.R
import com.braronix.naoli.bean.PriceEntity
import com.braronix.naoli.bean.WxSubmitOrderEntity
import com.braronix.naoli.dialog.AllOnedDialog
import com.braronix.naoli.dialog.ShowBuyVipDialog
import com.braronix.naoli.manager.AccountManager
import com.braronix.naoli.manager.PayManager
import com.braronix.naoli.ui.BaseActivity
import com.braronix.naoli.ui.LoginWXActivity
import com.braronix.naoli.ui.my.ConvertCouponActivity
import com.braronix.naoli.ui.my.CouponHelpActivity
import com.braronix.naoli.ui.my.VipHelpActivity
import com.braronix.naoli.utils.PreferencesUtil
import com.braronix.naoli.utils.Utils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_buyvip.*

class BuyActivity : BaseActivity() {

    // WeChat API handle created in regToWx and used by wXPay to send the payment request.
    private var api: IWXAPI? =null
    // Whole seconds since the epoch of the last accepted pay click; it starts at 0, so the first
    // click always passes the throttle.
    var lastClickTime = 0
    // Amount sent with the order; it stays 0.0 until a card is tapped or updatePrice finds a third
    // tier.
    var mSelectPrice=0.0
    var mGson=Gson()
    private val SDK_ALIPAY_FLAG = 1
    private val SDK_WXIPAY_FLAG = 2
    // Only the value 1 makes buyVip submit a WeChat order, and nothing in this class changes it.
    private var payType=1
    var mSelectPriceId=""

    // Has no message handling of its own; allOneNoBuyAlert uses it only to post a delayed dialog.
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buyvip)
        // Can open the login screen and finish this activity, but the rest of onCreate still runs.
        initUserInfo()
        regToWx(this)
        text_1.paintFlags=price_0_txt.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        updatePrice()

        back_img.setOnClickListener {
            finish()
        }

        pay_btn.setOnClickListener {
            //微信支付
            if (!Utils.isWeixinAvilible(this)) {
                Toast.makeText(
                    this,
                    "手机中未安装微信无法支付，请先安装微信客户端",
                    Toast.LENGTH_LONG
                ).show()
            } else {
                buyVip()
            }

        }

        btn_get_coupon.setOnClickListener {
            UMPostUtils.onEvent(this, "purchase_all_discount_click")
            startActivity(Intent(this, CouponHelpActivity::class.java))
        }

        btn_covert_coupon.setOnClickListener {
            UMPostUtils.onEvent(this, "purchase_all_discount_exchange_click")
            startActivity(Intent(this, ConvertCouponActivity::class.java))
        }

        // Listeners read App.sPriceEntity when a card is tapped, not now, so they use whatever
        // list is loaded at that moment.
        initPriceSelect()
        refreshCouponView()
        allOneNoBuyAlert()
    }

    /**
     * 提交所选价格的微信支付订单
     */
    fun buyVip() {
        //避免重复点击
        if (System.currentTimeMillis() / 1000 - lastClickTime < 2) {
            // Both values are truncated to seconds. For example, with the last click accepted at
            // 1000 and now at 1001.7, the check gives 1001 − 1000 = 1, which is under 2, so the
            // click is dropped.
            Logger.e("太频繁点击")
            return
        }
        UMPostUtils.onEvent(this, "perchase_click")
        // Stamped before the login check, so a click that redirects to login also starts the
        // two-second window.
        lastClickTime = (System.currentTimeMillis() / 1000).toInt()

        if (AccountManager.getInstance().loginState==AccountManager.LoginStateEnum.NOLOGIN) {
            jumpLoginActivity()
            return
        }

        // With no price list loaded, the click does nothing and gives no feedback.
        if(App.sPriceEntity.data==null) return

        if(App.sPriceEntity.data.size>0){
            if(payType==1){
                // The amount goes out as text, so 9.9 becomes "9.9", together with the selected
                // tier id.
                PayManager.getInstance().payCustomPriceOrder(this,PayEnum.WECHAT_PAY,mSelectPrice.toString(),
                   mSelectPriceId, object : PayManager.QueryCallback {
                        override fun querySuccess(json: String) {
                             val data=mGson.fromJson(json, WxSubmitOrderEntity::class.java)
                                // WeChat is launched only when the parsed response has a non-null
                                // data block; sCurBuyAction is set to "vip" just before.
                                if (data!=null && data.data != null) {
                                    App.sCurBuyAction = "vip"
                                    wXPay(data)
                                }
                            Logger.e("submitOrder:${json}")
                        }

                        override fun queryError(msg: String) {

                        }
                    })
            }
        }
    }

    // Not logged in leads to jumpLoginActivity. A logged-in user who has not converted a VIP sees
    // a promo dialog, where "get VIP" opens VipHelpActivity and the buy choice adds no action
    // here.
    fun initUserInfo() {
        if (AccountManager.getInstance().loginState==AccountManager.LoginStateEnum.NOLOGIN) {
            jumpLoginActivity()
        }else{
            if(!App.sIsUserConvertVip){
                UMPostUtils.onEvent(this, "perchase_new_pop_show")

              ShowBuyVipDialog(this, object :ShowBuyVipDialog.DialogCallBack{
                    override fun onGetVip() {
                        UMPostUtils.onEvent(this@BuyActivity, "perchase_new_pop_get_vip_click")
                        startActivity(Intent(this@BuyActivity, VipHelpActivity::class.java))
                    }
                    override fun onBuy() {
                    }
                }).show()
            }
        }
    }


    // When the activity is brought back with a new intent, prices are queried again.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        updatePrice()
    }


    // Parses the JSON into PriceEntity, stores it globally and fills up to three cards on the UI
    // thread. Each later tier overwrites long_txt, so with two tiers it ends on the 90-day text.
    // With three tiers the third is preselected: its id is stored and its price is used, or 9.9
    // for users who converted a coupon.
    fun updatePrice() {
        PayManager.getInstance().queryPriceList(this, object : PayManager.QueryCallback {
            override fun querySuccess(json: String) {
                val priceEntity = mGson.fromJson(json, PriceEntity::class.java)
                if (priceEntity!=null && priceEntity.data != null) {
                    App.sPriceEntity = priceEntity
                    // View changes run inside runOnUiThread, so they work whichever thread
                    // delivers the callback.
                    runOnUiThread {
                        price_0_txt.text = "￥${App.sPriceEntity.data[0].afpPrice}"
                        price_0_name.text = App.sPriceEntity.data[0].afpTitle
                        long_txt.text = "有效期31天"
                        if (App.sPriceEntity.data.size>1) {
                            price_1_layout.visibility = View.VISIBLE
                            price_1_txt.text = "￥${App.sPriceEntity.data[1].afpPrice}"
                            price_1_name.text = App.sPriceEntity.data[1].afpTitle
                            long_txt.text = "有效期90天"
                        } else {
                            price_1_layout.visibility = View.GONE
                        }

                        if (App.sPriceEntity.data.size>2) {
                            price_2_layout.visibility = View.VISIBLE
                            if (App.sIsUserConvertCoupon) {
                                // The third tier's own id is still sent, but the amount becomes
                                // 9.9.
                                mSelectPrice = 9.9
                                price_2_txt.text = "￥9.9"
                            } else {
                                mSelectPrice = App.sPriceEntity.data[2].afpPrice
                                price_2_txt.text = "￥${App.sPriceEntity.data[2].afpPrice}"
                            }
                            price_2_name.text = App.sPriceEntity.data[2].afpTitle
                            mSelectPriceId = App.sPriceEntity.data[2].afpId
                            price_txt.text = mSelectPrice.toString()
                            long_txt.text = "有效期终身"
                        } else {
                            price_2_layout.visibility = View.GONE
                        }
                    }
                }
            }

            override fun queryError(msg: String) {
                // Only the error "502" shows the network-error toast; other errors stay silent.
                if(msg.equals("502")){
                    runOnUiThread {
                        Toast.makeText(this@BuyActivity, R.string.network_error, Toast.LENGTH_LONG).show()
                    }
                }
            }

        })
    }

    /**
     * 跳转到登录页面
     */
    fun jumpLoginActivity() {
        // Tells the user to log in first and records the sign-up page view with the pay page as
        // its source. It marks App.sFromByLogin as "pay", opens LoginWXActivity and finishes this
        // screen.
        Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show()

        val map = HashMap<String, String>()
        map.put("from", "支付页")
        UMPostUtils.onEventMap(this, "sign_up_page_show", map)
        val intent = Intent(this, LoginWXActivity::class.java)
        intent.putExtra("from", "pay")
        App.sFromByLogin = "pay"
        startActivity(intent)
        finish()
    }

    /**
     * 注册微信
     */
    fun regToWx(context: Context) {
        // The same app id is used to create the handle and to register it.
        api=WXAPIFactory.createWXAPI(context,Constant.WX_APP_ID)
        api?.registerApp(Constant.WX_APP_ID) //注册到微信

    }

    /**
     * 微信支付
     */
    fun wXPay(submitOrderBean: WxSubmitOrderEntity) {
        val request = PayReq()
        request.appId = submitOrderBean.data.appid
        request.nonceStr = submitOrderBean.data.noncestr
        request.partnerId = submitOrderBean.data.partnerid
        request.prepayId = submitOrderBean.data.prepayid
        // Fixed package value expected by the WeChat Pay SDK for app payments.
        request.packageValue = "Sign=WXPay"
        // The timestamp comes from the outer entity, while every other field comes from its data
        // block.
        request.timeStamp = submitOrderBean.timeStamp.toString()
        request.sign = submitOrderBean.data.sign
        api!!.sendReq(request)
    }


    /**
     * 初始化价格选择逻辑
     */
    private fun initPriceSelect() {
        // Each card highlights itself, resets the other two, copies its tier's price and id, and
        // sets App.sCurBuyType and the validity text. Only the third card turns the coupon buttons
        // blue and clickable; the first two grey them out.
        price_0_layout.setOnClickListener {
            price_0_layout.setBackgroundResource(R.drawable.price_selected_radius_bg)

            price_1_layout.setBackgroundResource(R.drawable.price_normal_radius_bg)

            price_2_layout.setBackgroundResource(R.drawable.price_normal_radius_bg)
            mSelectPrice = App.sPriceEntity.data[0].afpPrice
            mSelectPriceId = App.sPriceEntity.data[0].afpId
            price_txt.text = mSelectPrice.toString()

            // These are set after setOnClickListener has made the buttons clickable, so the coupon
            // buttons ignore taps while this tier is selected.
            btn_covert_coupon.isClickable = false
            btn_get_coupon.isClickable = false
            btn_covert_coupon.setBackgroundResource(R.drawable.grey_radius_bg)
            btn_get_coupon.setBackgroundResource(R.drawable.grey_radius_bg)
            App.sCurBuyType = "月度"

            long_txt.text = "有效期31天"
        }

        price_1_layout.setOnClickListener {
            price_0_layout.setBackgroundResource(R.drawable.price_normal_radius_bg)

            price_1_layout.setBackgroundResource(R.drawable.price_selected_radius_bg)

            price_2_layout.setBackgroundResource(R.drawable.price_normal_radius_bg)
            mSelectPrice = App.sPriceEntity.data[1].afpPrice
            mSelectPriceId = App.sPriceEntity.data[1].afpId

            price_txt.text = mSelectPrice.toString()

            btn_covert_coupon.isClickable= false
            btn_get_coupon.isClickable = false
            btn_covert_coupon.setBackgroundResource(R.drawable.grey_radius_bg)
            btn_get_coupon.setBackgroundResource(R.drawable.grey_radius_bg)
            App.sCurBuyType = "季度"

            long_txt.text = "有效期90天"
        }

        price_2_layout.setOnClickListener {
            price_0_layout.setBackgroundResource(R.drawable.price_normal_radius_bg)

            price_1_layout.setBackgroundResource(R.drawable.price_normal_radius_bg)

            price_2_layout.setBackgroundResource(R.drawable.price_selected_radius_bg)
            mSelectPrice = App.sPriceEntity.data[2].afpPrice
            mSelectPriceId = App.sPriceEntity.data[2].afpId
            // This applies the same 9.9 override as updatePrice, so preselection and a manual tap
            // charge the same amount.
            if (App.sIsUserConvertCoupon) {
                mSelectPrice = 9.9
            }
            price_txt.text = mSelectPrice.toString()

            btn_covert_coupon.setBackgroundResource(R.drawable.blue_radius_bg)
            btn_get_coupon.setBackgroundResource(R.drawable.blue_radius_bg)
            btn_covert_coupon.isClickable = true
            btn_get_coupon.isClickable = true
            App.sCurBuyType = "终身"

            long_txt.text = "有效期终身"
        }
    }


    // Hides the coupon area once the user has converted a coupon and shows it otherwise.
    fun refreshCouponView() {
        if (App.sIsUserConvertCoupon) {
            coupon_layout.visibility = View.GONE
        } else {
            coupon_layout.visibility = View.VISIBLE
        }
    }

    /**
     * 终身会员且未关闭提醒时弹出提示
     */
    private fun allOneNoBuyAlert() {
        // Only lifetime VIP users get this reminder.
        if (!App.sIsAllOneVip) return

        val allOnedNoBuy = PreferencesUtil.getBoolean("alloned_nobuy_noalert")
        // A stored true suppresses the dialog; otherwise AllOnedDialog appears 500 ms later
        // through mHandler.
        if (allOnedNoBuy == false) {
            mHandler.postDelayed({ AllOnedDialog(this, null).show() }, 500)
        }
    }

}
