/*
 * Sends the phone, code and new password to HttpApi's forgetPwd call. The request runs on the IO
 * scheduler and results arrive on the main thread. Every response message is posted as a toast,
 * and only code 1 is also posted to mRetrieveLiveData. A network error posts a fixed toast text
 * instead.
 */
package com.pelderio.english.forget.viewmodel

import androidx.lifecycle.MutableLiveData
import com.pelderio.english.base.BaseViewModel
import com.pelderio.english.network.HttpApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ForgetPwdViewModel: BaseViewModel() {
  val mRetrieveLiveData=MutableLiveData<Int>()
  val mToastLiveData=MutableLiveData<String>()

  fun retrieveUserPwd(phone:String,verification_code:String,userPwd:String){
      val disposable = HttpApi.getInstance()
              .createUser()
              .forgetPwd(phone.toLong(),verification_code.toInt(),userPwd)
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe({ result ->
                  mToastLiveData.postValue(result.msg)
                  if (result.code != 1)
                  {
                      return@subscribe
                  }
                  else
                      mRetrieveLiveData.postValue(result.code)
              }, { t -> mToastLiveData.postValue("请求错误") })
      // The subscription is kept in BaseViewModel's mCompositeDisposable.
      mCompositeDisposable.add(disposable)
  }
}
