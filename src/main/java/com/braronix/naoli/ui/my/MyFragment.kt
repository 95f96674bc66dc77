/*
 * Shows the user's id and plan, or a not-logged-in text, and hides the login button once logged
 * in. onViewCreated draws from App's current fields at once, then for a logged-in user reloads the
 * info from the server and redraws on success; a failure leaves the first drawing in place.
 */
package com.braronix.naoli.ui.my

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.braronix.naoli.App
import com.braronix.naoli.R
import com.braronix.naoli.manager.AccountManager
import com.braronix.naoli.manager.StudyManager
import com.braronix.naoli.ui.LoginWXActivity
import com.braronix.naoli.ui.pay.BuyActivity

/** My page: the login and VIP state, the way to log in and to buy VIP. */
class MyFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_my, container, false)
        view.findViewById<View>(R.id.login_btn).setOnClickListener { startActivity(Intent(requireActivity(), LoginWXActivity::class.java)) }
        view.findViewById<View>(R.id.buy_btn).setOnClickListener { startActivity(Intent(requireActivity(), BuyActivity::class.java)) }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        updateUserInfo()
        if (App.sIsLogin) {
            queryUserInfo(object : StudyManager.QueryCallback {
                override fun querySuccess(json: String) = updateUserInfo()

                override fun queryError(msg: String) {
                }
            })
        }
    }

    /** Reloads the user's info from the server into App. */
    fun queryUserInfo(callback: StudyManager.QueryCallback) = StudyManager.getInstance().queryUserInfo(callback)

    fun updateUserInfo() {
        // Returns early once the view is gone, since the reload can answer after the fragment's
        // view is destroyed.
        val view = view ?: return
        // Kotlin's property form of getLoginState(), which follows App.sIsLogin and the server's
        // isVip.
        val state = AccountManager.getInstance().loginState
        view.findViewById<TextView>(R.id.user_txt).text = when (state) {
            AccountManager.LoginStateEnum.NOLOGIN -> "未登录"
            AccountManager.LoginStateEnum.VIP -> "用户ID：${App.sUserInfoEntity.data.userId}\nVIP会员"
            else -> "用户ID：${App.sUserInfoEntity.data.userId}\n普通用户"
        }
        // A logged-in user, VIP or not, loses the login button.
        view.findViewById<View>(R.id.login_btn).visibility =
            if (state == AccountManager.LoginStateEnum.NOLOGIN) View.VISIBLE else View.GONE
    }
}
