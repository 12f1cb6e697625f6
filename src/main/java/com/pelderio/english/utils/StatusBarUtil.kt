/*
 * Applies status-bar color, transparency and icon-text darkness to an activity's window, choosing
 * a strategy by API level and by vendor checks. setStatusColor is the only public entry: on API 23
 * and up it uses the platform light-status-bar flag, and on 21–22 it tries isColorOS_3,
 * isMIUI6Later and isFlyme4Later in that order, then falls back to plain transparency or color.
 * The detection getters are recomputed on every call, reading system properties or build fields,
 * and return false on any exception. Below API 21 nothing is changed.
 */
package com.pelderio.english.utils

import android.annotation.TargetApi
import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import java.util.Locale
import java.util.regex.Pattern

object StatusBarUtil {
    private const val KEY_VERSION_MIUI = "ro.miui.ui.version.name"
    private const val KEY_VERSION_OPPO = "ro.build.version.opporom"
    private const val KEY_VERSION_SMARTISAN = "ro.smartisan.version"
    private const val KEY_VERSION_VIVO = "ro.vivo.os.version"
    private const val KEY_VERSION_EMUI = "ro.build.version.emui"

    /**
     * 设置状态栏颜色
     *
     * @param activity    需要设置的activity
     * @param isTranslate 是否应用沉浸式，对于 4.4 以下系统无效
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun setStatusColor(activity: Activity, isTranslate: Boolean, isDarkText: Boolean, bgColor: Int) {
        if (Build.VERSION.SDK_INT >= 23) {
            val window = activity.window
            val decorView = window.decorView
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // Assignment replaces every earlier systemUiVisibility flag. For example,
            // isDarkText=true and isTranslate=false leave only SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            // set.
            decorView.systemUiVisibility = (if (isDarkText)
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            else
                0) or if (isTranslate)
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            else
                0
            // bgColor is a color resource id. It is resolved only when isTranslate is false.
            window.statusBarColor = if (isTranslate) Color.TRANSPARENT else ContextCompat.getColor(activity, bgColor)
        } else if (Build.VERSION.SDK_INT >= 21) {
            // The order of the checks matters, because only the first matching branch runs.
            if (isColorOS_3) {
                //ColorOS 3 状态栏文字颜色标志
                val flags = if (isDarkText)
                    // The two literal values are chosen by isDarkText and are OR-ed with the
                    // optional fullscreen-layout flag below.
                    16
                else
                    1638400
                val decorView = activity.window.decorView
                decorView.systemUiVisibility = (if (isTranslate)
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                else
                    0) or flags
                val window = activity.window
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = if (isTranslate) Color.TRANSPARENT else ContextCompat.getColor(activity, bgColor)
            } else if (isMIUI6Later) {
                // Adds or clears FLAG_TRANSLUCENT_STATUS.
                setMIUI6Translate(activity, isTranslate)
                // The dark-text setting goes through the reflective extra-flags call rather than
                // systemUiVisibility.
                setMIUI6StatusBarDarkMode(activity, isDarkText)
            } else if (isFlyme4Later) {
                // Icon darkness is set on the window attributes first. Transparency, if asked for,
                // is applied afterwards.
                darModeForFlyme4(activity, isDarkText)
                if (isTranslate)
                    setStatusTranslate(activity)
            } else {
                if (isTranslate)
                    setStatusTranslate(activity)
                // When isTranslate is true, setStatusTranslate has already made the bar
                // transparent, and the color is set to TRANSPARENT again here.
                setStatusBarColor(activity, if (isTranslate) Color.TRANSPARENT else ContextCompat.getColor(activity, bgColor))
            }
        }
    }

    /**
     * MIUI 6 及以上
     */
    private val isMIUI6Later: Boolean
        get() {
            try {
                // The hidden SystemProperties.get(String) is reached by reflection. A static
                // invoke needs null as the receiver.
                val c = Class.forName("android.os.SystemProperties")
                val get = c.getMethod("get", String::class.java)
                val invoke = get.invoke(null, KEY_VERSION_MIUI)
                val replace = invoke as String
                // Strips v or V before parsing, so a value such as "V12" becomes 12, which is at
                // least 6 and gives true.
                val name = replace.replace("[vV]".toRegex(), "")
                // Throws for an empty or non-numeric value. The catch below then turns that into
                // false.
                val version = name.toInt()
                if (version >= 6) {
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return false
        }

    private fun setMIUI6Translate(activity: Activity, isTranslate: Boolean) {
        val window = activity.window
        val localLayoutParams = window.attributes
        if (isTranslate) {
            localLayoutParams.flags = localLayoutParams.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        } else {
            // Clears only the translucent bit and keeps the other window flags.
            localLayoutParams.flags = localLayoutParams.flags and (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS.inv())
        }
        // The attributes must be assigned back for the window to apply the changed flags.
        window.attributes = localLayoutParams
    }

    /**
     * 设置状态栏图标颜色
     */
    private fun setMIUI6StatusBarDarkMode(activity: Activity, darkmode: Boolean) {
        val clazz = activity.window.javaClass
        try {
            var darkModeFlag = 0
            val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
            darkModeFlag = field.get(layoutParams) as Int
            // The looked-up method takes (value, mask). Passing (flag, flag) sets the dark-mode
            // bit, and passing (0, flag) clears it.
            val extraFlagField = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
            if (darkmode) {
                extraFlagField.invoke(activity.window, darkModeFlag, darkModeFlag)
            } else {
                extraFlagField.invoke(activity.window, 0, darkModeFlag)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * OPPO ColorOS3.0 版本
     */
    private val isColorOS_3: Boolean
        get() {
            var c: Class<*>? = null
            try {
                c = Class.forName("android.os.SystemProperties")
                val get = c!!.getMethod("get", String::class.java)
                val invoke = get.invoke(null, KEY_VERSION_OPPO)
                val replace = invoke as String
                val name = replace.replace("[vV]".toRegex(), "")
                // Guards substring below, which would throw on an empty string.
                if (name.isEmpty()) {
                    return false
                }
                // Only the first character is parsed. For example, "V3.0" becomes "3.0", then "3",
                // so the version is 3 and the result is true.
                val ret = name.substring(0, 1)
                val version = ret.toInt()
                if (version >= 3) {
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return false
        }

    /**
     * 魅族 flyme 4.X
     */
    private val isFlyme4Later: Boolean
        get() = Build.BRAND.trim { it <= ' ' }.uppercase(Locale.getDefault()) == "MEIZU" && (Build.FINGERPRINT.contains("Flyme_OS_4") || Build.VERSION.INCREMENTAL.contains("Flyme_OS_4") || Pattern.compile("Flyme_OS_[4|5]", Pattern.CASE_INSENSITIVE).matcher(Build.DISPLAY).find())

    private fun darModeForFlyme4(activity: Activity, darkmode: Boolean) {
        try {
            // on flyme4.0+ small window can change state bar icon color.
            val layoutParams = activity.window.attributes
            // Both the flag constant and the per-window flags field are declared fields looked up
            // on WindowManager.LayoutParams. If either is absent, the catch logs the failure and
            // the window is left unchanged.
            val darkFlag = WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meizuFlags = WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
            darkFlag.isAccessible = true
            meizuFlags.isAccessible = true
            // The bit is read statically (null receiver), while the current flags value is read
            // from this window's layoutParams.
            val bit = darkFlag.getInt(null)
            var value = meizuFlags.getInt(layoutParams)
            if (darkmode) {
                value = value or bit
            } else {
                value = value and bit.inv()
            }
            meizuFlags.setInt(layoutParams, value)
            // Reassigning the attributes makes the window apply the modified flags.
            activity.window.attributes = layoutParams
        } catch (e: Exception) {
            LogManager.e("StatusBar", "darkIcon: failed")
        }

    }

    /**
     * 设置状态栏全透明
     *
     * @param activity 需要设置的activity
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun setStatusTranslate(activity: Activity) {
        //5.0以上系统状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = activity.window.decorView
            //两个 flag 要结合使用，表示让应用的主体内容占用系统状态栏的空间
            val option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            // Overwrites all earlier visibility flags, so content is laid out behind the status
            // bar.
            decorView.systemUiVisibility = option
            //设置状态栏颜色为透明
            activity.window.statusBarColor = Color.TRANSPARENT
        } else {
            //4.4 到 5.0 设置透明状态栏
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * 设置状态栏颜色
     *
     * @param activity 需要设置的 activity
     * @param bgColor  状态栏颜色值
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun setStatusBarColor(activity: Activity, bgColor: Int) {
        //5.0及以上，android自带方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Below LOLLIPOP the call does nothing.
            activity.window.statusBarColor = bgColor
        }
    }
}
