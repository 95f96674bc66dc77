/*
 * Common parent of the app's activities; adds nothing to AppCompatActivity.
 */
package com.braronix.naoli.ui

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity()
