/*
 * Fetches the user agreement text on an IO thread and handles the reply on the main thread. It
 * posts the text when the code is 1, and posts a message for a toast on any other code or on a
 * request error.
 */
package com.pelderio.english.register.viewmodel

import androidx.lifecycle.MutableLiveData

import com.pelderio.english.base.BaseViewModel
import com.pelderio.english.network.HttpApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RegisterViewModel : BaseViewModel() {
    val mUserProtocolLiveData = MutableLiveData<String>()

    val mToastLiveData = MutableLiveData<String>()

    /**
     * 获取用户协议
     */
    fun getUserProtocol() {
        HttpApi.getInstance().createCommon().getSystemInfo("agreement")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.code != 1) {
                    mToastLiveData.postValue(result.msg)
                    // Leaving only this lambda means a failed code never posts to
                    // mUserProtocolLiveData.
                    return@subscribe
                }
                mUserProtocolLiveData.postValue(result.data)
            }, {
                mToastLiveData.postValue("请求错误")
            }).apply {
                mCompositeDisposable.add(this)
            }
    }
}
