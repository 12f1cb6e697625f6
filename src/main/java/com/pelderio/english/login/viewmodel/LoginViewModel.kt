/*
 * Runs the account requests for phone login, wxLogin, registration, SMS code sending and phone
 * binding, and hands the results to the UI through LiveData fields. Each method builds a request
 * from HttpApi, runs it on the IO scheduler, observes it on the main thread and adds the
 * subscription to mCompositeDisposable, which onCleared clears. Every reply's msg goes to
 * mToastLiveData, and only code 1 puts data on the method's own LiveData.
 */
package com.pelderio.english.login.viewmodel

import androidx.lifecycle.MutableLiveData
import com.pelderio.english.base.BaseViewModel
import com.pelderio.english.learn.entity.UserEntity
import com.pelderio.english.network.HttpApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LoginViewModel : BaseViewModel(){

    val mLoginLiveData = MutableLiveData<UserEntity>()
    val mWxLoginLiveData = MutableLiveData<UserEntity>()
    /**
     * Receives the data when wxLogin gets code 2, which is then not also posted as a login.
     */
    val mNeedBindPhoneLiveData = MutableLiveData<UserEntity>()
    val mToastLiveData = MutableLiveData<String>()
    /**
     * Holds the reply code, which is only posted when it equals 1.
     */
    val mRegisterLiveData = MutableLiveData<Int>()
    val mSendCodeLiveData = MutableLiveData<String>()
    val mBindPhoneLiveData = MutableLiveData<UserEntity>()

    fun login(phone: String, loginPwd: String){
        // phone.toLong() runs before the request is built, so a non-numeric phone throws here
        // instead of reaching the error callback.
        val disposable = HttpApi.getInstance().createUser().login(phone.toLong(), loginPwd).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            // Posted before the code check, so failed replies still show their msg.
            mToastLiveData.postValue(it.msg)
            if (it.code != 1) return@subscribe
            mLoginLiveData.postValue(it.data)
        },{
            // Any stream error shows one fixed message, and the throwable is dropped.
            mToastLiveData.postValue("请求错误")
        })
        mCompositeDisposable.add(disposable)
    }

    fun wxLogin(face: String, sex: Int, nickName: String, openId: String){
        val disposable = HttpApi.getInstance().createUser().wxLogin(face, sex, nickName, openId).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            mToastLiveData.postValue(it.msg)
            // A code of 2 posts here, and then the next check returns, so mWxLoginLiveData is
            // skipped.
            if (it.code == 2) mNeedBindPhoneLiveData.postValue(it.data)
            if (it.code != 1) return@subscribe
            mWxLoginLiveData.postValue(it.data)
        },{
            mToastLiveData.postValue("请求错误")
        })
        mCompositeDisposable.add(disposable)
    }

    /**
     * 注册
     */
    fun register(phone: String, code: Int, loginPwd: String){
        val disposable = HttpApi.getInstance().createUser().register(phone.toLong(), code, loginPwd).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mToastLiveData.postValue(it.msg)
                if (it.code != 1) return@subscribe
                mRegisterLiveData.postValue(it.code)
            },{
                mToastLiveData.postValue("请求错误")
            })
        mCompositeDisposable.add(disposable)
    }

    fun sendCode(phone: String){
        val disposable = HttpApi.getInstance().createCommon().sendSms(phone.toLong()).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mToastLiveData.postValue(it.msg)
                if (it.code != 1) return@subscribe
                mSendCodeLiveData.postValue(it.data)
            },{
                mToastLiveData.postValue("请求错误")
            })
        mCompositeDisposable.add(disposable)
    }

    fun bindPhone(token: String, phone: Long, code: Int, password: String){
        val disposable = HttpApi.getInstance().createUser().bindPhone(token, phone, code, password).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mToastLiveData.postValue(it.msg)
                if (it.code != 1) return@subscribe
                mBindPhoneLiveData.postValue(it.data)
            },{
                mToastLiveData.postValue("请求错误")
            })
        mCompositeDisposable.add(disposable)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes the subscriptions still pending, so their callbacks stop after the ViewModel is
        // gone.
        mCompositeDisposable.clear()
    }

}
