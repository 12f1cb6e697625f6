package com.pelderio.english.main.utils

import android.os.Handler
import android.os.Looper

import com.pelderio.english.main.listener.OnDownloadListener
import com.pelderio.english.utils.Global
import com.pelderio.english.utils.LogManager

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Downloads one file with OkHttp on its own thread into Global.sdCardRoot + "kathy/download/"
 * + saveDir + "/" + fileName. Progress (0..100) is reported from the download thread; success and
 * failure are delivered on the main thread. cancelTask() stops the transfer, which then ends in
 * onDownloadFailed.
 */
class DownloadUtil {

    private val mMainHandler = Handler(Looper.getMainLooper())
    private var mCall: Call? = null

    fun download(url: String, saveDir: String, fileName: String, listener: OnDownloadListener) {
        val request = try {
            Request.Builder().url(url).build()
        } catch (e: IllegalArgumentException) {
            // An empty or malformed url cannot be requested.
            LogManager.e(TAG, "download url is invalid: $url")
            mMainHandler.post { listener.onDownloadFailed() }
            return
        }
        val file = File(Global.sdCardRoot + "kathy/download/" + saveDir, fileName)
        mCall = okHttpClient.newCall(request)
        mCall?.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogManager.e(TAG, "download failed: " + e.message)
                mMainHandler.post { listener.onDownloadFailed() }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    response.use {
                        val body = it.body()
                        if (!it.isSuccessful || body == null) throw IOException("HTTP " + it.code())
                        file.parentFile?.mkdirs()
                        val total = body.contentLength()
                        var done = 0L
                        var lastProgress = -1
                        body.byteStream().use { input ->
                            FileOutputStream(file).use { output ->
                                val buffer = ByteArray(8 * 1024)
                                while (true) {
                                    if (call.isCanceled) throw IOException("Canceled")
                                    val len = input.read(buffer)
                                    if (len == -1) break
                                    output.write(buffer, 0, len)
                                    done += len
                                    // An unknown length (-1) reports only the final 100.
                                    val progress = if (total > 0) (done * 100 / total).toInt() else 0
                                    if (progress != lastProgress && total > 0) {
                                        lastProgress = progress
                                        listener.onDownloading(progress)
                                    }
                                }
                            }
                        }
                        if (lastProgress != 100) listener.onDownloading(100)
                    }
                    mMainHandler.post { listener.onDownloadSuccess() }
                } catch (e: IOException) {
                    LogManager.e(TAG, "download failed: " + e.message)
                    file.delete()
                    mMainHandler.post { listener.onDownloadFailed() }
                }
            }
        })
    }

    /**
     * Cancels the running download; the listener then gets onDownloadFailed.
     */
    fun cancelTask() {
        mCall?.cancel()
    }

    companion object {
        private val TAG = DownloadUtil::class.java.simpleName
        private val okHttpClient = OkHttpClient()
    }
}
