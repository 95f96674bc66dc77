package com.braronix.naoli.mvp.model

import android.os.Handler
import android.os.Looper
import com.braronix.naoli.Constant
import com.braronix.naoli.manager.StudyManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Calls the app's server at Constant.sBaseUrl. A 2xx answer's body goes to querySuccess, any other
 * status to queryError as its number (such as "502"), a failed connection as its message; both on
 * the main thread, since the callers touch views.
 */
object Api {
    private val client = OkHttpClient()
    private val main = Handler(Looper.getMainLooper())

    @JvmStatic
    fun call(path: String, params: Map<String, String?>, post: Boolean, callback: StudyManager.QueryCallback?) {
        val url = (Constant.sBaseUrl + path).toHttpUrl().newBuilder()
        val form = FormBody.Builder()
        params.forEach { (k, v) -> if (post) form.add(k, v ?: "") else url.addQueryParameter(k, v) }
        val request = Request.Builder().url(url.build())
        if (post) request.post(form.build())
        client.newCall(request.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { callback?.queryError(e.toString()) }
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.use { it.body?.string() ?: "" }
                main.post {
                    if (response.isSuccessful) callback?.querySuccess(body) else callback?.queryError(response.code.toString())
                }
            }
        })
    }
}
