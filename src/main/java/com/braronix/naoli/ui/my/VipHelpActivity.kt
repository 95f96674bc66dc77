/*
 * Shows one help text resource on a plain screen; a subclass changes only helpText to reuse it.
 */
package com.braronix.naoli.ui.my

import android.os.Bundle
import android.widget.TextView
import com.braronix.naoli.R
import com.braronix.naoli.ui.BaseActivity

/** How to get VIP. */
open class VipHelpActivity : BaseActivity() {
    /**
     * Read in onCreate, so an override takes effect.
     */
    open val helpText = R.string.vip_help

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        findViewById<TextView>(R.id.help_txt).setText(helpText)
    }
}
