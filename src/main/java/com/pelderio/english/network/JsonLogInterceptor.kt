package com.pelderio.english.network

import android.text.TextUtils
import android.util.Log
import com.socks.library.KLog
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.IOException
import kotlin.text.Charsets

class JsonLogInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()
        // URLs carry the user's token and bodies the user's data: they are logged only where a
        // developer turns this tag on (adb shell setprop log.tag.JsonLogInterceptor DEBUG).
        val verbose = Log.isLoggable("JsonLogInterceptor", Log.DEBUG)
        if (verbose) Log.i("JsonLogInterceptor", "request : ${request.url()}")

        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            // The caller gets the network error itself.
            throw e
        }

        Log.i("debug", "response : ${response.code()} ${response.message()}")

        val body = response.body()
        val srcStr =  body!!.bytes().toString(Charsets.UTF_8)

        if(verbose && !TextUtils.isEmpty(srcStr) && srcStr.length>2) {

            Log.i("debug", " respone : $srcStr")

            val firstStr: String = srcStr.substring(0, 1)
            val lastStr: String = srcStr.substring(srcStr.length - 1, srcStr.length)
            if ((firstStr == "{" && lastStr == "}") || (firstStr == "[" && lastStr == "]")) {

                KLog.json("debug", srcStr);
            }
        }

        // The original body has been consumed, so it is always replaced with a fresh one
        val responseBody = ResponseBody.create(response.body()?.contentType(), srcStr)

        return response.newBuilder().body(responseBody).build()
    }
}
