/*
 * Callbacks for a download's progress and its success or failure.
 */
package com.pelderio.english.main.listener

/**
 * 下载监听器
 */
interface OnDownloadListener {
    fun onDownloadSuccess()
    fun onDownloadFailed()
    fun onDownloading(progress: Int)
}
