/*
 * Measures and clears the app's cache: the internal cache directory always, and the external cache
 * directory only while external storage reports MEDIA_MOUNTED. getFolderSize sums the size in
 * bytes recursively, and getFormatSize turns it into a two-decimal KB, MB, GB or TB string.
 * Clearing walks the same directories depth first through deleteDir.
 */
package com.pelderio.english.me.utils

import android.content.Context
import android.os.Environment
import java.io.File
import java.math.BigDecimal

/**
 * 缓存文件帮助类
 */
object CacheUtils {
    /**
     * 获取总缓存大小
     * @throws Exception
     */
    @Throws(Exception::class)
    fun getTotalCacheSize(context: Context): String {
        var cacheSize = getFolderSize(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            cacheSize += getFolderSize(context.externalCacheDir)
        }
        return getFormatSize(cacheSize.toDouble())
    }

    fun clearAllCache(context: Context) {
        deleteDir(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            deleteDir(context.externalCacheDir)
        }
    }

    /**
     * Children go first because File.delete cannot remove a non-empty directory. The first child
     * that fails stops the walk and returns false, and later entries are left in place.
     */
    private fun deleteDir(dir: File?): Boolean {
        if (dir == null) {
            return false
        }
        if (dir.isDirectory) {
            val children = dir.list()
            for (i in children!!.indices) {
                val success = deleteDir(File(dir, children[i]))
                if (!success) {
                    return false
                }
            }
        }
        return dir.delete()
    }

    /**
     * 获取指定文件夹内所有文件大小的和
     *
     *
     * @param file file对象
     * @return file的大小
     */
    @Throws(Exception::class)
    fun getFolderSize(file: File?): Long {
        // Throws on a null directory. Otherwise it adds up file lengths in bytes and recurses into
        // subdirectories, whose own entries add nothing.
        var size: Long = 0
        if (file == null) throw NullPointerException()
        val fileList = file.listFiles()
        for (aFileList in fileList) {
            if (aFileList.isDirectory) {
                size += getFolderSize(aFileList)
            } else {
                size += aFileList.length()
            }
        }
        return size
    }
    /**
     * 格式化单位
     *
     *
     * @param size 文件大小(字节) KB(1K-1M),MB(1M-1G),GB(1G-1T),TB(1T以上)
     */
    private fun getFormatSize(size: Double): String {
        // Each step divides by 1024, and the first value below 1 picks the unit before it, rounded
        // half up to two places. For example, 1536 bytes gives 1.5 kilo and about 0.0015 mega, so
        // the result is "1.50KB". Anything under 1024 bytes returns "0K".
        val kiloByte = size / 1024
        if (kiloByte < 1) {
            return "0K"
        }
        val megaByte = kiloByte / 1024
        if (megaByte < 1) {
            val result1 = BigDecimal(kiloByte.toString())
            return (result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                    + "KB")
        }
        val gigaByte = megaByte / 1024
        if (gigaByte < 1) {
            val result2 = BigDecimal(megaByte.toString())
            return (result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "MB")
        }
        val teraBytes = gigaByte / 1024
        if (teraBytes < 1) {
            val result3 = BigDecimal(gigaByte.toString())
            return (result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "GB")
        }
        val result4 = BigDecimal(teraBytes)
        return (result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB")
    }
}
