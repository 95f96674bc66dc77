package com.braronix.naoli

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import com.braronix.naoli.bean.CourseListEntity
import com.braronix.naoli.bean.PriceEntity
import com.braronix.naoli.bean.UserInfoEntity
import com.braronix.naoli.db.database.PicturebookDatabase
import com.braronix.naoli.manager.AccountManager
import com.braronix.naoli.manager.StudyManager
import com.braronix.naoli.ui.main.MainActivity
import com.sun.net.httpserver.HttpServer
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StandInServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration

/**
 * Runs the main looper, its clock going on with real time, until cond holds (answers from the server
 * arrive on it), for at most millis.
 */
fun waitFor(millis: Long = 5000, cond: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (cond()) return true
        Thread.sleep(20)
    }
    return false
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Each test starts logged out, against the stand-in server, with a new database. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun resetApp() {
        // Answers the last test still had coming arrive first, so they can't change this test's state.
        waitFor(100) { false }
        Constant.sBaseUrl = StandInServer.start()
        App.sIsLogin = false
        App.sUserInfoEntity = UserInfoEntity()
        App.sPriceEntity = PriceEntity()
        App.sIsUserConvertVip = false
        App.sIsUserConvertCoupon = false
        App.sIsAllOneVip = false
        App.sFromByLogin = ""
        Constant.sCourseList = CourseListEntity()
        Constant.sHistoryList.clear()
        val database = PicturebookDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (database.get(null) as PicturebookDatabase?)?.close()
        database.set(null, null)
    }

    fun login(code: String = "code-1"): String {
        var done = false
        AccountManager.getInstance().loginByWxCode(code, object : StudyManager.QueryCallback {
            override fun querySuccess(json: String) { done = true }
            override fun queryError(msg: String) = throw AssertionError(msg)
        })
        waitFor { done }
        return App.sUserInfoEntity.data.userId
    }

    fun installWeChat() = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = "com.tencent.mm"
        signatures = arrayOf(Signature("00"))
    })

    fun launchMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        waitFor { Constant.sCourseList.dataList.data.isNotEmpty() }
    }

    fun started(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** A server of the test's own that gives every path in routes its body, and any other path status. */
    fun fakeServer(routes: Map<String, String>, status: Int = 404): String {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            val body = routes[exchange.requestURI.path.trimStart('/')]
            val bytes = (body ?: "").toByteArray()
            exchange.sendResponseHeaders(if (body != null) 200 else status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        return "http://127.0.0.1:${server.address.port}/".also { Constant.sBaseUrl = it }
    }
}
