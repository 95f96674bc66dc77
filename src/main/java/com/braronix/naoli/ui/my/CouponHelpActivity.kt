package com.braronix.naoli.ui.my

import com.braronix.naoli.R

/** How to get a coupon. */
class CouponHelpActivity : VipHelpActivity() {
    override val helpText = R.string.coupon_help
}
