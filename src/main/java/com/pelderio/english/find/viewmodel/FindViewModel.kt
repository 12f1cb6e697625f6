/*
 * Loads three discovery lists, for children's songs, picture books and animations, with one
 * independent request each. Each request runs on the IO scheduler and hands its result to the main
 * thread. It then posts either the list to its own LiveData or a message to a toast LiveData that
 * all three requests share. Each subscription's disposable is added to the composite from the base
 * view model.
 */
package com.pelderio.english.find.viewmodel

import androidx.lifecycle.MutableLiveData
import com.pelderio.english.base.BaseViewModel
import com.pelderio.english.learn.entity.AnimationEntity
import com.pelderio.english.learn.entity.PicBookEntity
import com.pelderio.english.learn.entity.SingingEntity
import com.pelderio.english.network.HttpApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FindViewModel : BaseViewModel() {

    val mLearnChildSingLiveData = MutableLiveData<List<SingingEntity>>()
    val mPicBookLiveData = MutableLiveData<List<PicBookEntity>>()
    val mAnimationLiveData = MutableLiveData<List<AnimationEntity>>()
    /**
     * All three requests share this LiveData for server messages and failure text, so an observer
     * sees whichever was posted last.
     */
    val mToastLiveData = MutableLiveData<String>()

    fun searchLearnChildSongList(){
        val disposable = HttpApi.getInstance().createCommon().getDiscoverForSinging()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({data ->
                when(data.code){
                    // A code of 1 passes the list on. Any other code posts the server's msg
                    // instead, and the list LiveData keeps its earlier value.
                    1 -> mLearnChildSingLiveData.postValue(data.data)
                    else -> mToastLiveData.postValue(data.msg)
                }
            }, {
                // Any error from the stream posts a fixed text, not the exception's message.
                mToastLiveData.postValue("请求错误")
            })
        mCompositeDisposable.add(disposable)
    }

    fun searchPicBookList(){
        val disposable = HttpApi.getInstance().createCommon().getDiscoverForPicBook()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                when(data.code){
                    1 -> mPicBookLiveData.postValue(data.data)
                    else -> mToastLiveData.postValue(data.msg)
                }
            }, {
                mToastLiveData.postValue("请求错误")
            })
        mCompositeDisposable.add(disposable)
    }


    fun searchAnimationList(){
        val disposable = HttpApi.getInstance().createCommon().getDiscoverForAnimation()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                when(data.code){
                    1 -> mAnimationLiveData.postValue(data.data)
                    else -> mToastLiveData.postValue(data.msg)
                }
            }, {
                mToastLiveData.postValue("请求错误")
            })
        mCompositeDisposable.add(disposable)
    }

}
