/*
 * Installs itself as the process-wide default uncaught exception handler. On a crash it gathers
 * the app version and Build fields, writes them with the stack trace to a timestamped log file,
 * shows a toast, and kills the process after a delay. init must run first, because it stores the
 * Context that later steps dereference and keeps the previous default handler. uncaughtException
 * calls handleException, which runs the collect-and-save work on an io thread and posts the toast
 * to the main thread. Only after that does uncaughtException schedule the exit timer. The infos
 * map is filled by collectDeviceInfo and read by saveCrashInfo2File, and it keeps entries across
 * crashes in the same process.
 */
package com.pelderio.english.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.util.Log
import com.pelderio.english.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess

class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {

    private val TAG = CrashHandler::class.java.simpleName

    /**
     * Root folder for crash logs; files go into its logs subfolder.
     */
    private var sLogPath = Environment.getExternalStorageDirectory().path + File.separator + "kathy"

    // 程序的Context对象
    private var mContext: Context? = null
    // 系统默认的UncaughtException处理类
    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null

    private var uncaughtExceptionDisposable: Disposable? = null
    private var handleExceptionDisposable: Disposable? = null
    // 用来存储设备信息和异常信息
    private val infos = HashMap<String, String>()

    // 用于格式化日期,作为日志文件名的一部分
    private val formatter = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")

    companion object {

        private var instance: CrashHandler? = null

        private fun setInstance(handler: CrashHandler) {
            instance = handler
        }

        private fun getInstance(): CrashHandler {
            if (instance == null) {
                instance = CrashHandler()
            }
            return instance!!
        }

        fun get(): CrashHandler {
            return getInstance()
        }
    }

    private fun getCachePath(context: Context?): String {
        // External cache when external storage is mounted or built in, otherwise internal cache;
        // both branches need the context stored by init.
        return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
            context!!.externalCacheDir!!.path
        } else context!!.cacheDir.path
    }

    /**
     * 初始化
     *
     * @param context
     */
    fun init(context: Context) {
        mContext = context
        // Only above API 28 (P) is the root moved under the app cache path; at P and below the
        // field's default stays.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
            sLogPath = getCachePath(context) + File.separator + "kathy"
        // 获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    private fun dispose(disposable: Disposable?) {
        // Null or already disposed subscriptions are skipped, so fields that were never set can be
        // passed.
        if (disposable != null && !disposable.isDisposed) {
            disposable.dispose()
        }
    }

    /**
     * Runs on the crashing thread and returns once the work is scheduled, leaving the save and the
     * exit to RxJava io threads.
     */
    override fun uncaughtException(thread: Thread, ex: Throwable) {
        if (!handleException(ex) && mDefaultHandler != null) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            mDefaultHandler!!.uncaughtException(thread, ex)
        } else {
            //如果处理了，让程序继续运行3s再退出，保证文件保存
            dispose(uncaughtExceptionDisposable)
            // The 3000 ms delay gives the background save time to finish before the process ends.
            // Disposing first leaves only one pending exit timer. The exit runs off the main
            // thread, whose looper no longer runs after a crash there.
            uncaughtExceptionDisposable = Observable.timer(3000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe {
                    // 退出程序
                    android.os.Process.killProcess(android.os.Process.myPid())
                    // Reached only if killProcess has not already ended the process.
                    exitProcess(1)
                }
        }
    }

    /**
     * 自定义错误处理,收集错误信息并保存到文件.
     *
     * @param ex
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private fun handleException(ex: Throwable?): Boolean {
        if (ex == null) {
            return false
        }
        // Disposing any earlier save first means at most one save subscription is held.
        dispose(handleExceptionDisposable)
        // fromCallable needs a non-null result, so the block returns 0 after its side effects.
        handleExceptionDisposable = Observable.fromCallable {
            // 收集设备参数信息
            collectDeviceInfo(mContext!!)
            // 保存日志文件
            saveCrashInfo2File(ex)
            0
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // 使用Toast来显示异常信息
                if (mContext != null) {
                    // Runs only after the file is written, since the result reaches the main
                    // thread through observeOn.
                    ToastUtils.get()?.showToast(mContext!!, mContext!!.getString(R.string.crash_tip))
                }
            }
        return true
    }

    /**
     * 收集设备参数信息
     *
     * @param ctx
     */
    private fun collectDeviceInfo(ctx: Context) {
        try {
            val pm = ctx.packageManager
            val pi = pm.getPackageInfo(ctx.packageName, PackageManager.GET_ACTIVITIES)
            if (pi != null) {
                // A missing versionName is stored as the text null, so every map value stays a
                // String.
                val versionName = if (pi.versionName == null) "null" else pi.versionName
                val versionCode = pi.versionCode.toString() + ""
                infos["versionName"] = versionName
                infos["versionCode"] = versionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "an error occured when collect package info", e)
        }

        // Reads every declared field of Build with get(null), which reads a static field, and
        // stores its string form under its name. A field that throws, including one holding null,
        // is logged and skipped.
        val fields = Build::class.java.declaredFields
        for (field in fields) {
            try {
                field.isAccessible = true
                infos[field.name] = field.get(null).toString()
                Log.d(TAG, field.name + " : " + field.get(null))
            } catch (e: Exception) {
                Log.e(TAG, "an error occured when collect crash info", e)
            }

        }
    }

    /**
     * 保存错误信息到文件中
     *
     * @param ex
     */
    private fun saveCrashInfo2File(ex: Throwable) {
        val sb = StringBuilder()
        // Each entry becomes one key=value line, for example versionCode=12. HashMap iteration
        // sets the line order, and the stack traces follow the entries.
        for ((key, value) in infos) {
            sb.append(key).append("=").append(value).append("\n")
        }

        val writer = StringWriter()
        val printWriter = PrintWriter(writer)
        ex.printStackTrace(printWriter)
        // Walks the cause links until null, appending each cause's trace as its own block after
        // the main trace.
        var cause: Throwable? = ex.cause
        while (cause != null) {
            cause.printStackTrace(printWriter)
            cause = cause.cause
        }
        printWriter.close()
        val result = writer.toString()
        sb.append(result)
        Log.e(TAG, result)

        try {
            val timestamp = System.currentTimeMillis()
            val dateTime = formatter.format(Date())
            // Yields crash-<yyyy-MM-dd-HH-mm-ss>-<epoch millis>.log, so two crashes in the same
            // second still get different names.
            val fileName = "/crash" + "-" + dateTime + "-" + timestamp + ".log"
            val path = sLogPath + "/logs/"
            FileUtils.createDirs(path)
            val tempLogPath = path + fileName

            // Opens in overwrite mode; any failure here is only logged, so the toast and exit
            // still follow.
            val fos = FileOutputStream(tempLogPath, false)
            fos.write(sb.toString().toByteArray())
            fos.close()
        } catch (e: Exception) {
            Log.e(TAG, "an error occured while writing file...", e)
        }
    }
}
