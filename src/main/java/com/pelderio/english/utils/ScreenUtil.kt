/*
 * Rescales the density of the application and of an activity so that dp layouts fit a fixed design
 * size: 360 dp wide, or 480x640 dp when the screen is close to 4:3. The first call saves the
 * system density and scaled density. It also registers a callback that refreshes the saved scaled
 * density after a font change. Each call then derives a target density from the pixel size and
 * writes density, scaledDensity and densityDpi into both metrics.
 */
package com.pelderio.english.utils

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics
import kotlin.math.absoluteValue

object ScreenUtil {
    private var originalDensity = 0f
    private var originalScaledDensity = 0f

    fun setCustomDensityByLongEdge(activity: Activity, application: Application) {
        setCustomDensity(activity, application, true)
    }

    fun setCustomDensityByShortEdge(activity: Activity, application: Application) {
        setCustomDensity(activity, application, false)
    }

    private fun setCustomDensity(activity: Activity?, application: Application,
                                 isByLongEdge: Boolean) {
        val appDisplayMetrics = application.applicationContext.resources.displayMetrics
        // Zero means nothing is captured yet; saving only once keeps later calls scaling from the
        // system values rather than from the ones written below.
        if (originalDensity == 0f) {
            originalDensity = appDisplayMetrics.density
            originalScaledDensity = appDisplayMetrics.scaledDensity
            application.registerComponentCallbacks(object : ComponentCallbacks {
                override fun onConfigurationChanged(newConfig: Configuration) {
                    if (newConfig.fontScale > 0) {
                        originalScaledDensity = application.resources.displayMetrics.scaledDensity
                    }
                }

                override fun onLowMemory() {}
            })
        }
        val targetDensity = getTargetDensity(activity, isByLongEdge, appDisplayMetrics)
        // Keeps the user's font scale, e.g. a saved density of 3.0 and scaled density of 3.3 with
        // a target of 2.0 give 2.2.
        val targetScaleDensity = targetDensity * (originalScaledDensity / originalDensity)
        // Android counts 160 dpi per 1.0 of density, so a target of 2.5 gives 400.
        val targetDensityDpi = (160 * targetDensity).toInt()
        appDisplayMetrics.density = targetDensity
        appDisplayMetrics.scaledDensity = targetScaleDensity
        appDisplayMetrics.densityDpi = targetDensityDpi
        if (activity != null) {
            val activityDisplayMetrics = activity.resources.displayMetrics
            activityDisplayMetrics.density = targetDensity
            activityDisplayMetrics.scaledDensity = targetScaleDensity
            activityDisplayMetrics.densityDpi = targetDensityDpi
        }
    }

    private fun getTargetDensity(activity: Activity?, isByLongEdge: Boolean, appDisplayMetrics: DisplayMetrics): Float {
        val presetScreenWidth: Float
        val presetScreenHeight: Float
        val deviationThreshold = 0.15f
        var screenWidth: Int
        var screenHeight = (if (activity != null) activity.requestedOrientation else 0).let {
            if (it == 0) appDisplayMetrics.heightPixels
            else appDisplayMetrics.widthPixels
        }
        screenWidth = if (screenHeight == appDisplayMetrics.heightPixels) appDisplayMetrics.widthPixels
        else appDisplayMetrics.heightPixels
        // Whichever dimension the orientation branch picked, after this swap screenHeight is the
        // longer edge and the ratio is at least 1.
        if (screenHeight <= screenWidth) {
            screenHeight = screenWidth.also { screenWidth = screenHeight }
        }
        val screenAspectRatio = screenHeight.toFloat() / screenWidth
        // 宽高比接近 4:3 时按 480x640 适配，否则按宽 360 适配
        return ((screenAspectRatio - 1.3333334f).absoluteValue > deviationThreshold)
                .let {
                    presetScreenWidth = if (it) 360f else 480f
                    presetScreenHeight = if (it) screenAspectRatio * 360f else 640f
                    // For 1080x1920 the ratio is 1.78, more than 0.15 from 4:3, so the presets are
                    // 360 by 640 and either edge gives 3.0. For 1200x1700 the ratio is 1.42,
                    // within 0.15, so the short edge gives 1200/480 = 2.5 and the long edge
                    // 1700/640 ≈ 2.66. Outside the 4:3 case, both edges always give the same
                    // value.
                    if (isByLongEdge) screenHeight / presetScreenHeight
                    else screenWidth / presetScreenWidth
                }
    }

    fun getStatusBarHeight(context: Context): Int {
        var result = 0
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // A resource id of 0 means the platform has no such dimension, and the result stays 0.
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }
}
