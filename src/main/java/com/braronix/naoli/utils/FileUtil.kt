/*
 * Helpers for local media files: a fixed folder under DCIM, timestamped file names, path
 * splitting, downloading a URL into a file, asking the media scanner to index a file, and sharing
 * an image or video through the system chooser. Everything sits on one object with no mutable
 * state; its only stored value is the folder path, computed once when the object is first used.
 * downloadFile and share finish asynchronously, so callers learn the outcome from callbacks or the
 * chooser rather than from a return value. Two private helpers format byte counts and strip file
 * extensions.
 */
package com.braronix.naoli.utils

import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import com.dotools.umlibrary.UMPostUtils

import java.io.File
import java.io.IOException
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import okio.BufferedSink
import okio.buffer
import okio.sink

object FileUtil {
    /**
     * Ends with a separator, so a name from getNewImgName and the like can be appended directly,
     * giving a path like .../DCIM/jiaofu/<name>.png.
     */
    val jiaoFuPATH = Environment.getExternalStorageDirectory().path + File.separator + Environment.DIRECTORY_DCIM + File.separator + "jiaofu" + File.separator

    /**
     * Calling it again once the folder exists does nothing.
     */
    fun initJiaoFuDir() {
        creatDirectory(jiaoFuPATH)
    }

    /**
     * mkdirs also creates any missing parent folders; an existing path is left alone.
     */
    fun creatDirectory(path: String) {
        val filePath = File(path)
        if (!filePath.exists()) {
            filePath.mkdirs()
        }
    }

    fun fileIsExist(path: String): Boolean = File(path).exists()

    /**
     * The name has one-second resolution in the device's default time zone, so two calls within
     * the same second return the same name.
     */
    fun getNewImgName(): String {
        val time = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(Date())
        return StringBuffer().append(time).append(".png").toString()
    }

    /**
     * Same pattern as getNewImgName; this one and getNewVideoName differ only in the suffix.
     */
    fun getNewGifName(): String {
        val time = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(Date())
        return StringBuffer().append(time).append(".gif").toString()
    }

    fun getNewVideoName(): String {
        val time = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(Date())
        return StringBuffer().append(time).append(".mp4").toString()
    }

    /**
     * Reports the outcome of downloadFile; downloadFile accepts null here, and then no outcome is
     * reported.
     */
    interface DownloadCallBack {
        fun success()
        fun failure()
    }

    /**
     * OkHttp runs the callbacks on its own background thread, so success() and failure() are never
     * called on the main thread. The whole body replaces any file at path. An error status, a null
     * body or any write error ends in failure(), and an error status leaves the file as it was.
     */
    fun downloadFile(url: String, path: String, callback: DownloadCallBack?) {
        // Used only for the timing log written after a successful write.
        val startTime = System.currentTimeMillis()

        Log.i("DOWNLOAD", "startTime=" + startTime)

        val request = Request.Builder().url(url).build()

        // A new OkHttpClient is built for every download, so no connection pool or settings are
        // shared between calls.
        val call = OkHttpClient().newCall(request)

        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                callback?.failure()

            }

            // OkHttp calls this for any HTTP response, error statuses included, which is why
            // isSuccessful is checked first.
            override fun onResponse(call: Call, response: Response) {
                var sink: BufferedSink? = null

                try {
                    if (!response.isSuccessful) throw IOException("HTTP " + response.code)
                    // A missing parent folder makes opening the sink throw, which ends in
                    // failure().
                    sink = File(path).sink().buffer()
                    sink.writeAll(response.body!!.source())

                    sink.close()

                    if (null != callback) {
                        callback.success()
                    }

                    Log.i("DOWNLOAD", "totalTime=" + (System.currentTimeMillis() - startTime))
                } catch (e: Exception) {
                    e.printStackTrace()
                    callback?.failure()
                } finally {
                    // Runs on every path, so the file and the response are released even when
                    // writing throws; closing the already closed sink again on success has no
                    // effect in Okio.
                    sink?.close()
                    response.close()
                }
            }
        })

    }

    /**
     * 转换文件大小
     */
    private fun toFileSize(fileS: Long): String {
        val format = DecimalFormat("#.00")
        val fileSizeString: String
        if (fileS == 0L) {
            return "0B"
        }
        // 500 bytes gives "500.00B"; 1536 bytes is below 1048576, so it becomes 1536 / 1024 = 1.5,
        // formatted as "1.50KB"; zero has already returned "0B".
        if (fileS < 1024) {
            fileSizeString = format.format(fileS.toDouble()) + "B"
        } else if (fileS < 1048576) {
            fileSizeString = format.format(fileS.toDouble() / 1024) + "KB"
        } else if (fileS < 1073741824) {
            fileSizeString = format.format(fileS.toDouble() / 1048576) + "MB"
        } else {
            fileSizeString = format.format(fileS.toDouble() / 1073741824) + "GB"
        }
        return fileSizeString
    }

    /**
     * 获得不带后缀的文件名
     */
    private fun getFileNameNoEx(filename: String?): String? {
        if (filename != null && filename.isNotEmpty()) {
            // The last dot is used, so "a.tar.gz" gives "a.tar" and ".nomedia" gives an empty
            // string; a null, empty or dotless name is returned unchanged.
            val dot = filename.lastIndexOf('.')
            if (dot > -1 && dot < filename.length) {
                return filename.substring(0, dot)
            }
        }
        return filename
    }


    fun indexFile(context: Context, fileName: String) {
        // An empty name returns at once; otherwise the single path is handed to the media scanner,
        // and its completion callback ignores the result.
        if (TextUtils.isEmpty(fileName)) {
            return
        }
        val scanPath = ArrayList<String>()
        scanPath.add(fileName)
        MediaScannerConnection.scanFile(context, scanPath.toTypedArray(), null,
                object : MediaScannerConnection.OnScanCompletedListener {
                    override fun onScanCompleted(path: String?, uri: Uri?) {}
                })
    }

    fun share(context: Context, path: String, isVideo: Boolean) {
        try {
            val intent = Intent(Intent.ACTION_SEND)
            // Lets startActivity work when context is not an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            if (isVideo) {
                intent.type = "video/*"
                UMPostUtils.onEvent(context, "my_video_share")
            } else {
                intent.type = "image/*"
                UMPostUtils.onEvent(context, "my_photo_share")
            }

            if (Build.VERSION.SDK_INT >= 24) {
                // Declared before construction so the anonymous client can refer back to the
                // connection, both to scan and later to disconnect.
                var mediaScannerConnection: MediaScannerConnection? = null
                mediaScannerConnection = MediaScannerConnection(context, object : MediaScannerConnection.MediaScannerConnectionClient {
                    override fun onMediaScannerConnected() {
                        mediaScannerConnection!!.scanFile(path, null)
                    }

                    override fun onScanCompleted(filePath: String?, uri: Uri?) {
                        // uri is null when the scan yields none, and the chooser still opens with
                        // that null stream.
                        intent.putExtra(Intent.EXTRA_STREAM, uri)
                        context.startActivity(Intent.createChooser(intent, "分享到"))
                        mediaScannerConnection!!.disconnect()
                    }
                })
                mediaScannerConnection!!.connect()

                // Added to the same intent object, so the flag is already set when the scan
                // callback later starts the chooser.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(path)))
                context.startActivity(Intent.createChooser(intent, "分享到"))

            }
        } catch (e: Exception) {
            // Catches only errors thrown before this method returns; from API 24 the chooser is
            // started later in the scanner callback, outside this try.
            e.printStackTrace()
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 判断是否有中文
     */
    fun hasChineseByRange(str: String?): Boolean {
        if (str == null) {
            return false
        }
        val chars = str.toCharArray()
        for (c in chars) {
            // Each UTF-16 char is tested against U+4E00..U+9FBF in the CJK Unified Ideographs
            // block; characters outside it, including those stored as surrogate pairs, never
            // match, and null gives false.
            if (c in '\u4e00'..'\u9fbf') {
                return true
            }
        }
        return false
    }

    fun getFileNameByPath(path: String): String {
        // "/a/b/c.png" gives "c.png"; with no slash lastIndexOf is -1, so the whole string is
        // returned.
        return path.substring(path.lastIndexOf("/") + 1)
    }

    fun getFileBasePathByPath(path: String): String {
        // "/a/b/c.png" gives "/a/b/", keeping the trailing slash; with no slash the result is
        // empty.
        return path.substring(0, path.lastIndexOf("/") + 1)
    }
}
