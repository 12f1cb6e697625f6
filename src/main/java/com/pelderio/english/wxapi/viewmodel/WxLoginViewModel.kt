/*
 * Requests a WeChat access token and WeChat user info through HttpApi's WeChat service, running
 * each request on an IO thread and observing on the main thread. Results reach observers through
 * the two LiveData fields; a failed request posts null, so observers must handle null.
 */
package com.pelderio.english.wxapi.viewmodel

import androidx.lifecycle.MutableLiveData

import com.pelderio.english.base.BaseViewModel
import com.pelderio.english.network.HttpApi
import com.pelderio.english.wxapi.entity.AccessTokenEntity
import com.pelderio.english.wxapi.entity.WxLoginEntity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class WxLoginViewModel: BaseViewModel() {
    val mGetWeChatTokenLiveData = MutableLiveData<AccessTokenEntity>()
    val mGetWeChatUserInfoLiveData = MutableLiveData<WxLoginEntity>()

    /**
     * The three arguments go unchanged to the token request, and nothing here checks them for
     * being empty.
     */
    fun getAccessTokenFromWeChat(appId: String, secret: String, code: String) {
        val disposable = HttpApi.getInstance().createWeChat().getAccessTokenFromWeChat(appId, secret, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                        // postValue delivers the value asynchronously even though this callback
                        // already runs on the main thread.
                        mGetWeChatTokenLiveData.postValue(it)
                }, Consumer { mGetWeChatTokenLiveData.postValue(null) })

        mCompositeDisposable.add(disposable)
    }

    /**
     * Takes the token and openId from the caller; this method does not read
     * mGetWeChatTokenLiveData.
     */
    fun getUserInfoFromWeChat(access_token: String, openId: String) {
        val disposable = HttpApi.getInstance().createWeChat().getUserInfoFromWeChat(access_token, openId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    mGetWeChatUserInfoLiveData.postValue(it)
                }, Consumer { mGetWeChatUserInfoLiveData.postValue(null) })

        mCompositeDisposable.add(disposable)
    }
}
