/*
 * Runs once per process, before any activity starts. It sets the share app id through
 * WxShareUtils, installs a StrictMode VM policy, initializes SharedPreferencesUtil and then
 * installs the CrashHandler.
 */
package com.pelderio.english.base

import android.app.Application
import android.os.StrictMode

import com.pelderio.english.share.utils.WxShareUtils
import com.pelderio.english.utils.CrashHandler
import com.pelderio.english.utils.SharedPreferencesUtil

class KathyApp : Application() {

    override fun onCreate() {
        super.onCreate()
        WxShareUtils.setWxAppId(this, "YOUR_WX_APP_ID")

        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()

        // Done here so later callers find preferences already initialized.
        SharedPreferencesUtil.initSharedPreference(this)

        CrashHandler.get()?.init(this)
    }

}
