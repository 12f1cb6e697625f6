/*
 * Backs a settings screen by running user and common HTTP calls off the main thread and publishing
 * each outcome through LiveData fields that the view observes. Each public method builds an Rx
 * request from HttpApi, subscribes on the IO scheduler and observes on the main thread. A response
 * whose code is 1 goes to that method's own LiveData, and any other code's msg goes to
 * mToastLiveData. Transport or parsing failures reach the error callback, which posts a fixed
 * error text to the same toast LiveData. Every subscription is added to mCompositeDisposable from
 * BaseViewModel, and no method needs another to have run first.
 */
package com.pelderio.english.me.viewmodel

import androidx.lifecycle.MutableLiveData

import com.pelderio.english.base.BaseViewModel
import com.pelderio.english.customer_service.entity.ChatRowEntity
import com.pelderio.english.learn.entity.UserEntity
import com.pelderio.english.network.HttpApi
import com.pelderio.english.utils.LogManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class SettingViewModel : BaseViewModel() {
  val mUserDetailLiveData = MutableLiveData<UserEntity>()
  val mSetNickNameLiveData = MutableLiveData<String>()
  /**
   * Holds a raw response code rather than data, because updateUserPwd posts the code whatever its
   * value.
   */
  val mSetPwdLiveData = MutableLiveData<Int>()
  /**
   * Shared by every method: it receives the server's msg for codes other than 1 and the fixed
   * error text for failed requests, so one observer can show all errors for this screen.
   */
  val mToastLiveData = MutableLiveData<String>()
  val mUpdateHeaderLiveData = MutableLiveData<String>()
  val mAboutPlatformLiveData = MutableLiveData<String>()
  val mChatWebSocketLiveData = MutableLiveData<String>()
  val mShareUrlLiveData = MutableLiveData<String>()
  val mWebLogoLiveData = MutableLiveData<String>()
  val mDefaultHeaderLiveData = MutableLiveData<String>()
  /**
   * Receives the list that the upload endpoint returns on success.
   */
  val mUploadFileLiveData = MutableLiveData<List<String>>()
  val mChatListLiveData = MutableLiveData<ChatRowEntity>()

  fun searchUserDetail(token: String?) {
    val disposable = HttpApi.getInstance().createUser()
        .searchUserDetail(token)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ result ->
          if (result.code != 1) {
            // A code other than 1 means the server refused the request; only its msg is posted, so
            // mUserDetailLiveData keeps whatever value it held before.
            mToastLiveData.postValue(result.msg)
          } else {
            mUserDetailLiveData.postValue(result.data)
          }
        }) { mToastLiveData.postValue("请求错误") }
    // Adding the disposable to the base class's container lets the pending request be disposed
    // with the others; a subscription not added there is not tracked by it.
    mCompositeDisposable.add(disposable)
  }

  fun setNickName(
    token: String?,
    nickName: String?
  ) {
    val disposable = HttpApi.getInstance().createUser()
        .setNickName(token, nickName)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ result ->
          if (result.code != 1) {
            mToastLiveData.postValue(result.msg)
          } else {
            mSetNickNameLiveData.postValue(result.data)
          }
        }) { mToastLiveData.postValue("请求错误") }
    mCompositeDisposable.add(disposable)
  }

  fun updateUserPwd(
    token: String?,
    oldPwd: String?,
    newPwd: String?
  ) {
    // Unlike the other methods, the code is posted whether or not it is 1, so the observer must
    // compare it itself; for example a code of 0 arrives in mSetPwdLiveData, not in the toast. A
    // network failure posts only to the toast and leaves mSetPwdLiveData unchanged.
    val disposable = HttpApi.getInstance().createUser()
        .updateUserPwd(token, oldPwd, newPwd)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ result ->
          mSetPwdLiveData.postValue(result.code)
        }) { mToastLiveData.postValue("请求错误") }
    mCompositeDisposable.add(disposable)
  }

  fun updateHeaderFile(
    token: String?,
    headerPic: String?
  ) {
    val disposable = HttpApi.getInstance().createUser()
        .updateHeaderPic(token, headerPic)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ result ->
          if (result.code != 1) {
            mToastLiveData.postValue(result.msg)
          } else {
            mUpdateHeaderLiveData.postValue(result.data)
          }
        }) { mToastLiveData.postValue("请求错误") }
    mCompositeDisposable.add(disposable)
  }

  fun getAboutPlatform() {
    // getSystemInfo is keyed by a string; this method and the four like it differ only in the key
    // sent, here "about", and in the LiveData that receives the data.
    val disposable = HttpApi.getInstance().createCommon()
        .getSystemInfo("about")
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ result ->
          if (result.code != 1) {
            mToastLiveData.postValue(result.msg)
          } else {
            mAboutPlatformLiveData.postValue(result.data)
          }
        }) { mToastLiveData.postValue("请求错误") }
    mCompositeDisposable.add(disposable)
  }

  fun uploadFile(files: Array<File>?) {
    val parts: MutableList<MultipartBody.Part> = ArrayList()
    // A null array is treated as empty, and the request is still sent with zero parts.
    if (files != null) {
      for (file in files) {
        // Each file becomes a body typed multipart/form-data; OkHttp reads the file's bytes when
        // the request body is written, not at this point.
        val requestFile = RequestBody.create(
            MediaType.parse("multipart/form-data"), file)
        // Every part uses the same field name "file[]" with the file's own name, so two files
        // a.jpg and b.png become two parts under file[], told apart only by filename.
        val part = MultipartBody.Part.createFormData("file[]", file.name, requestFile)
        parts.add(part)
      }
    }
    val disposable = HttpApi.getInstance().createCommon()
        .uploadFile(parts)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ result ->
          if (result.code != 1) {
            mToastLiveData.postValue(result.msg)
          } else {
            mUploadFileLiveData.postValue(result.data)
            LogManager.e("uploadFile msg is " + result.data)
          }
        }) { mToastLiveData.postValue("请求错误") }
    mCompositeDisposable.add(disposable)
  }

  fun getChatByWebsocket() {
    // Sends the key "chat" and posts the returned string to mChatWebSocketLiveData.
    val disposable = HttpApi.getInstance().createCommon()
        .getSystemInfo("chat")
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ result ->
          if (result.code != 1) {
            mToastLiveData.postValue(result.msg)
          } else {
            mChatWebSocketLiveData.postValue(result.data)
          }
        }) { mToastLiveData.postValue("请求错误") }
    mCompositeDisposable.add(disposable)
  }

  fun getShareUrl() {
    val disposable = HttpApi.getInstance().createCommon()
        .getSystemInfo("share")
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ result ->
          if (result.code != 1) {
            mToastLiveData.postValue(result.msg)
          } else {
            mShareUrlLiveData.postValue(result.data)
          }
        }) { mToastLiveData.postValue("请求错误") }
    mCompositeDisposable.add(disposable)
  }

  fun getWebLogoUrl() {
    val disposable = HttpApi.getInstance().createCommon()
        .getSystemInfo("weblogo")
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ result ->
          if (result.code != 1) {
            mToastLiveData.postValue(result.msg)
          } else {
            mWebLogoLiveData.postValue(result.data)
          }
        }) { mToastLiveData.postValue("请求错误") }
    mCompositeDisposable.add(disposable)
  }

  fun getDefaultHeaderUrl() {
    // The key "defaul_face" is sent as it stands and must match the key the server expects; the
    // returned string goes to mDefaultHeaderLiveData.
    val disposable = HttpApi.getInstance().createCommon()
        .getSystemInfo("defaul_face")
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ result ->
          if (result.code != 1) {
            mToastLiveData.postValue(result.msg)
          } else {
            mDefaultHeaderLiveData.postValue(result.data)
          }
        }) { mToastLiveData.postValue("请求错误") }
    mCompositeDisposable.add(disposable)
  }

  fun getChatList(token: String?) {
    // Goes through the user service rather than the common one, passes the token, and posts a
    // single ChatRowEntity rather than a list.
    val disposable = HttpApi.getInstance().createUser()
        .getChatList(token)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ result ->
          if (result.code != 1) {
            mToastLiveData.postValue(result.msg)
          } else {
            mChatListLiveData.postValue(result.data)
          }
        }) { mToastLiveData.postValue("请求错误") }
    mCompositeDisposable.add(disposable)
  }
}
