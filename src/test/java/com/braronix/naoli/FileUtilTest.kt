/*
 * Tests FileUtil's download, directory, media-index and file-name helpers, together with
 * GridePagerAdapter and HomeViewModel, under Robolectric with the app's test server. Downloads are
 * judged by their callbacks and by the bytes written to disk.
 */
package com.braronix.naoli

import com.braronix.naoli.ui.home.GridePagerAdapter
import com.braronix.naoli.ui.home.HomeViewModel
import com.braronix.naoli.utils.FileUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowMediaScannerConnection
import java.io.File

class FileUtilTest : AppTest() {
    /**
     * Turns the callback API into a value: it waits until success or failure sets result, and
     * returns null if neither callback arrives before waitFor gives up.
     */
    private fun download(url: String, file: File): Boolean? {
        var result: Boolean? = null
        FileUtil.downloadFile(url, file.path, object : FileUtil.DownloadCallBack {
            override fun success() { result = true }
            override fun failure() { result = false }
        })
        waitFor { result != null }
        return result
    }

    @Test
    fun downloadIndexNamesAndPaths() {
        FileUtil.initJiaoFuDir()
        assertTrue(FileUtil.fileIsExist(FileUtil.jiaoFuPATH))
        val file = File(FileUtil.jiaoFuPATH + FileUtil.getNewImgName())
        val cover = File("stubs/server/files/cover.png").readBytes()
        assertEquals(true, download(Constant.sBaseUrl + "files/cover.png", file))
        assertArrayEquals(cover, file.readBytes())
        // A refused connection and a missing file both report failure, and the failed second
        // download into the same file leaves the earlier cover bytes in place.
        assertEquals(false, download("http://localhost:1/none.png", File(file.path + ".2")))
        assertEquals(false, download(Constant.sBaseUrl + "files/none.png", file))
        assertArrayEquals(cover, file.readBytes())
        FileUtil.indexFile(app, file.path)
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.path))

        // New video names are four digits followed by five dash-separated pairs of digits, ending
        // in .mp4.
        assertTrue(Regex("""\d{4}(-\d\d){5}\.mp4""").matches(FileUtil.getNewVideoName()))
        assertEquals("c.mp4", FileUtil.getFileNameByPath("a/b/c.mp4"))
        assertEquals("a/b/", FileUtil.getFileBasePathByPath("a/b/c.mp4"))
        assertEquals("c.mp4", FileUtil.getFileNameByPath("c.mp4"))
        // A bare file name has an empty base path, while a path with folders keeps its trailing
        // slash.
        assertEquals("", FileUtil.getFileBasePathByPath("c.mp4"))
        assertTrue(FileUtil.hasChineseByRange("课程abc"))
        // A full-width comma alone does not count as Chinese for hasChineseByRange.
        assertFalse(FileUtil.hasChineseByRange("abc，"))
    }

    @Test
    fun titledPagesAndTheHomeText() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val pages = listOf(Fragment(), Fragment())
        val adapter = GridePagerAdapter(pages, listOf("一", "二"), activity.supportFragmentManager)
        assertEquals(2, adapter.count)
        assertEquals("二", adapter.getPageTitle(1))
        assertTrue(adapter.getItem(1) === pages[1])
        assertEquals("This is home Fragment", HomeViewModel(app).text.value)
    }
}
