package com.pelderio.english.utils

import android.content.Context
import java.io.File

object FileUtils {

    /** Deletes the file at path; true when it is gone. */
    fun deleteFile(path: String): Boolean {
        val file = File(path)
        return !file.exists() || file.delete()
    }

    /** Creates the file at path with its folders, keeping what an existing file holds. */
    fun createFile(context: Context, path: String): File {
        val file = File(path)
        file.parentFile?.mkdirs()
        if (!file.exists()) file.createNewFile()
        return file
    }

    /** Deletes every file under the folder at path, keeping the folder. */
    fun deleteAllFileOfPath(path: String) {
        File(path).listFiles()?.forEach { it.deleteRecursively() }
    }

    fun createDirs(path: String): Boolean {
        val dir = File(path)
        return dir.isDirectory || dir.mkdirs()
    }
}
