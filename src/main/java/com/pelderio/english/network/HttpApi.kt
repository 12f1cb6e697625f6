/*
 * Builds Retrofit service proxies for three server roots: the WeChat API, the app's common API and
 * its user API. Each create method takes its base URL from a JVM system property, or from the
 * matching constant when the property is unset. It passes that URL to RetrofitHelper.getInstance
 * and adds RxJava2 call adapting, Gson conversion and JsonLogInterceptor before creating the
 * proxy. HttpApi itself is a lazily created singleton.
 */
package com.pelderio.english.network

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class HttpApi : RetrofitHelper.HttpImpl<WebService> {


    companion object {
        /**
         * Holds the single HttpApi and stays null until the first getInstance call.
         */
        private var instance: HttpApi? = null

        var BaseUrl = "http://backend.english-app.example/api/common/";
        /**
         * These are the default roots; each create method uses one of them unless the matching
         * system property overrides it.
         */
        const val WECHAT_URL:String = "https://api.weixin.qq.com/sns/"
        const val COMMON_URL: String = "https://www.english-app.example/api/common/"
        const val USER_URL: String = "https://www.english-app.example/api/user/"

        //双重校验锁式
        fun getInstance(): HttpApi {

            if (instance == null) {
                synchronized(this) {
                    // This second check runs under the lock, so a thread that waited while another
                    // thread created the instance does not replace it.
                    if (instance == null) {
                        instance = HttpApi()
                    }
                }
            }
            // This cannot be null here, because one of the branches above has assigned it.
            return instance!!
        }
    }

    /**
     * WebService paths are relative, so the same method resolves against whichever root built the
     * proxy.
     */
    override fun createWeChat(): WebService {

        return createWeChat(WebService::class.java)
    }

    override fun <U> createWeChat(clazz: Class<U>): U {
        // Responses go through JsonLogInterceptor, which reads each body into a UTF-8 string and
        // rebuilds it, so every body is buffered in memory.
        return RetrofitHelper.getInstance(System.getProperty("english.wechat.url", WECHAT_URL))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addInterceptor(JsonLogInterceptor())
            .create(clazz)
    }

    override fun <U> createUser(clazz: Class<U>): U {

        return RetrofitHelper.getInstance(System.getProperty("english.user.url", USER_URL))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addInterceptor(JsonLogInterceptor())
            .create(clazz)
    }

    override fun createUser(): WebService {
        return createUser(WebService::class.java)
    }

    override fun createCommon(): WebService {
        return createCommon(WebService::class.java)
    }

    override fun <U> createCommon(clazz: Class<U>): U {

        return RetrofitHelper.getInstance(System.getProperty("english.common.url", COMMON_URL))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addInterceptor(JsonLogInterceptor())
            .create(clazz)
    }


}
