/*
 * Builds Retrofit service proxies from one shared pair of static Retrofit and OkHttp builders.
 * getInstance must come first: each call stores the base URL and replaces both builders, which
 * drops any factories or interceptors added before it. The chained add methods then configure
 * those builders. create builds a client and a Retrofit from whatever has accumulated, so
 * configuration has to finish before create is called.
 */
package com.pelderio.english.network;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 二次封装retrofit
 */
public class RetrofitHelper {

    private static RetrofitHelper mMyHttp;
    private static Retrofit.Builder mBuilder;
    private static okhttp3.OkHttpClient.Builder mHttpBuilder;
    private static String BaseUrl;

    /**
     * Only the first call constructs the helper, but every call resets the builders and base URL,
     * so callers that interleave getInstance and create share and overwrite this state.
     */
    public static synchronized RetrofitHelper getInstance(String baseUrl) {
        if (mMyHttp == null) {
            mMyHttp = new RetrofitHelper();
        }
        BaseUrl = baseUrl;
        mBuilder = new Retrofit.Builder();
        mHttpBuilder = new OkHttpClient.Builder()
                .connectTimeout(25L, TimeUnit.SECONDS);
        return mMyHttp;
    }

    public <T> T create(Class<T> service) {
        // Each call builds a new client from the current builder state, so an interceptor added
        // after one create reaches only services created later.
        OkHttpClient okHttpClient = mHttpBuilder.build();
        Retrofit retrofit = mBuilder
                .client(okHttpClient)
                .baseUrl(BaseUrl)
                .build();
        return retrofit.create(service);
    }

    public RetrofitHelper addConverterFactory(Converter.Factory factory) {
        mBuilder.addConverterFactory(factory);
        return this;
    }

    public RetrofitHelper addCallAdapterFactory(CallAdapter.Factory factory) {
        mBuilder.addCallAdapterFactory(factory);
        return this;
    }

    public RetrofitHelper addInterceptor(Interceptor interceptor) {
        mHttpBuilder.addInterceptor(interceptor);
        return this;
    }

    public RetrofitHelper enableRetryOnFailure() {
        mHttpBuilder.retryOnConnectionFailure(true);
        return this;
    }

    public RetrofitHelper baseUrl(String baseUrl) {
        BaseUrl = baseUrl;
        return this;
    }

    public interface HttpImpl<T> {
        <U> U createCommon(Class<U> service);

        T createCommon();

        <U> U createUser(Class<U> service);

        T createUser();

        <U> U createWeChat(Class<U> service);

        T createWeChat();
    }
}
