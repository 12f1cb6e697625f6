package com.pelderio.english.utils

import android.content.Context
import android.net.Uri
import java.io.File

object GetPathFromUri {

    /**
     * The file path behind a picked uri: a file uri gives its own path, a content uri is copied
     * into the cache folder and that copy's path is given. Null when it can't be read.
     */
    fun getPath(context: Context, uri: Uri): String? {
        if (uri.scheme == "file") return uri.path
        val input = context.contentResolver.openInputStream(uri) ?: return null
        val file = File(context.cacheDir, "picked_" + System.currentTimeMillis())
        input.use { i -> file.outputStream().use { i.copyTo(it) } }
        return file.path
    }
}
