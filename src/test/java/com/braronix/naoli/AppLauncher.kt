package com.braronix.naoli

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.viewpager.widget.ViewPager
import com.braronix.naoli.ui.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.StandInServer
import java.io.File

/**
 * The start, not a test: Robolectric, the app's host here, creates App and launches MainActivity against the
 * stand-in server, then saves a picture of the main screen to target/main-screen.png.
 * mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppLauncher {
    @Test
    fun start() {
        Constant.sBaseUrl = StandInServer.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { Constant.sCourseList.dataList.data.isNotEmpty() }
        // Time for Glide to bring the covers and banners.
        waitFor(3000) { false }
        val root = activity.window.decorView
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        File("target/main-screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("MainActivity is on page ${activity.findViewById<ViewPager>(R.id.home_vp).currentItem}" +
            " with ${Constant.sCourseList.dataList.data.size} courses; picture: target/main-screen.png")
    }
}
