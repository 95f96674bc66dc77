/*
 * Lets the user type a coupon code and sends it through AccountManager.convertCoupon. Success
 * shows a toast and closes the screen; an error shows the message given.
 */
package com.braronix.naoli.ui.my

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.braronix.naoli.R
import com.braronix.naoli.manager.AccountManager
import com.braronix.naoli.ui.BaseActivity

/** Sends a coupon code to the server. */
class ConvertCouponActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_convert_coupon)
        findViewById<View>(R.id.convert_btn).setOnClickListener {
            // Trimmed, so a code of only spaces counts as empty and is never sent.
            val code = findViewById<EditText>(R.id.code_edit).text.toString().trim()
            if (code.isEmpty()) {
                toast("请输入兑换码")
                return@setOnClickListener
            }
            AccountManager.getInstance().convertCoupon(code, object : AccountManager.ConvertCodeCallback {
                override fun Success() {
                    toast("兑换成功")
                    finish()
                }

                // Shows msg as given; for a non-2xx answer that is only the status number.
                override fun Error(msg: String, code: Int) = toast(msg)
            })
        }
    }

    private fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
}
