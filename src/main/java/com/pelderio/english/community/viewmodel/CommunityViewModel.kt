/*
 * Loads and submits community data: each public method sends one request through the HttpApi
 * singleton on the RxJava io scheduler, switches back to the Android main thread, and hands the
 * outcome to observers through a LiveData field. A response with a code other than 1 sends its
 * server message to mToastLiveData, a successful one posts its data to the LiveData that belongs
 * to that method, and a transport error posts a fixed failure text to mToastLiveData. The methods
 * share no state beyond these fields, so they can be called in any order. Calling one twice starts
 * two requests, and the later post wins regardless of which call was made first.
 */
package com.pelderio.english.community.viewmodel

import androidx.lifecycle.MutableLiveData

import com.pelderio.english.base.BaseViewModel
import com.pelderio.english.community.entity.CommentEntity
import com.pelderio.english.community.entity.CommunityEntity
import com.pelderio.english.community.entity.DayOneComment
import com.pelderio.english.community.entity.DayOneEntity
import com.pelderio.english.community.entity.ResourceEntity
import com.pelderio.english.community.entity.ResourcesDetail
import com.pelderio.english.learn.entity.ActivityDetail
import com.pelderio.english.learn.entity.ActivityEntity
import com.pelderio.english.network.HttpApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Observers subscribe to the public LiveData fields below, and the public methods only ever write
 * to them.
 */
class CommunityViewModel : BaseViewModel() {
    val mCommentsLiveData = MutableLiveData<List<CommentEntity>>()
    val mProgramsLiveData = MutableLiveData<List<String>>()
    /**
     * Filled by getCommunityForSpellingList. It has the same entity type as the next field, and
     * the two are kept apart only by which method writes each one.
     */
    val mCommunityForSpellingLiveData = MutableLiveData<CommunityEntity>()
    val mCommunityForReadLiveData = MutableLiveData<CommunityEntity>()
    val mLibrariesLiveData = MutableLiveData<ResourceEntity>()
    val mLibraryDetailLiveData = MutableLiveData<ResourcesDetail>()
    val mActivitySignUpLiveData = MutableLiveData<String>()
    val mOneSentencesLiveData = MutableLiveData<DayOneEntity>()
    val mOneSentenceCommentLiveData = MutableLiveData<DayOneComment>()
    val mNewestActivityLiveData = MutableLiveData<ActivityEntity>()
    val mNewestActivityDetail = MutableLiveData<ActivityDetail>()
    /**
     * Holds the string the server returns for the "activity_logo" system-info key, as fetched by
     * getNewestActivityTop.
     */
    val mNewestTopActivityLiveData = MutableLiveData<String>()
    val mDoDayoneLiveData = MutableLiveData<String>()

    /**
     * Shared by every method for two kinds of text, the server's msg when code is not 1 and the
     * fixed text on a network or parsing error. Because postValue only delivers the latest value,
     * two failures posted before the main thread runs show a single message.
     */
    val mToastLiveData = MutableLiveData<String>()

    /**
     *获取交流区拼写加分秀
     */
    fun getCommunityForSpellingList(page_no: Int = 0) {
        // The first argument to getCommunityList selects the list. This method passes 1 and
        // getCommunityForReadList passes 2, and otherwise the two methods are identical.
        var disposable1 = HttpApi.getInstance().createCommon()
                .getCommunityList(1, page_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.code != 1) {
                        // Only code 1 counts as success. For example, a reply with code 0 stops
                        // here, and the spelling LiveData keeps its previous value.
                        mToastLiveData.postValue(result.msg)
                        return@subscribe
                    }
                    // postValue is used even though observeOn already moved to the main thread.
                    // Delivery still happens on the main thread, just one loop later than setValue
                    // would.
                    mCommunityForSpellingLiveData.postValue(result.data)
                }, {
                    // This error callback catches failures the stream itself raises, such as a
                    // connection error or a body that cannot be parsed. It never receives a reply
                    // that arrived with a non-1 code.
                    mToastLiveData.postValue("请求错误")
                })
        // The subscription is registered with the inherited composite so that it can be disposed
        // together with this ViewModel's other requests.
        mCompositeDisposable.add(disposable1)
    }

    /**
     *获取交流区朗读加分秀
     */
    fun getCommunityForReadList(page_no: Int = 0) {
        // Same flow as the spelling list with category 2. Results go to mCommunityForReadLiveData,
        // and page_no defaults to 0 when omitted.
        var disposable1 = HttpApi.getInstance().createCommon()
                .getCommunityList(2, page_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.code != 1) {
                        mToastLiveData.postValue(result.msg)
                        return@subscribe
                    }
                    mCommunityForReadLiveData.postValue(result.data)
                }, {
                    mToastLiveData.postValue("请求错误")
                })
        mCompositeDisposable.add(disposable1)
    }

    /**
     *获取资料列表数据
     */
    fun searchLibraryList(page_no: Int?) {
        // page_no is nullable and is forwarded as is. Whatever the API does with null is decided
        // inside getResourcesList, not here.
        var disposable1 = HttpApi.getInstance().createCommon()
                .getResourcesList(page_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.code != 1) {
                        mToastLiveData.postValue(result.msg)
                        return@subscribe
                    }
                    mLibrariesLiveData.postValue(result.data)
                }, {
                    mToastLiveData.postValue("请求错误")
                })
        mCompositeDisposable.add(disposable1)
    }


    /**
     *获取资料详情
     */
    fun searchLibraryDetail(id: Int?) {
        // The detail result goes to a separate LiveData from the list, so loading a detail leaves
        // the list observers untouched.
        var disposable1 = HttpApi.getInstance().createCommon()
                .getResourcesDetail(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.code != 1) {
                        mToastLiveData.postValue(result.msg)
                        return@subscribe
                    }
                    mLibraryDetailLiveData.postValue(result.data)
                }, {
                    mToastLiveData.postValue("请求错误")
                })
        mCompositeDisposable.add(disposable1)
    }

    /**
     *活动报名
     */
    fun activitySignUp(id: Int, name: String, phone: String, num: Int) {
        // All four arguments are sent unchanged, and any field checks happen on the server. On
        // success, the string the server returns is posted for the sign-up screen.
        var disposable1 = HttpApi.getInstance().createCommon()
                .activityEnroll(id, name, phone, num)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.code != 1) {
                        mToastLiveData.postValue(result.msg)
                        return@subscribe
                    }
                    mActivitySignUpLiveData.postValue(result.data)
                }, {
                    mToastLiveData.postValue("请求错误")
                })
        mCompositeDisposable.add(disposable1)
    }

    /**
     *获取一句话列表
     */
    fun searchOneSentenceList(token: String?, page_no: Int?) {
        // This method uses createUser instead of createCommon and passes the caller's token along.
        // getOneSentenceComment and doDayone use createUser too.
        var disposable1 = HttpApi.getInstance().createUser()
                .searchDayOneList(token, page_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.code != 1) {
                        mToastLiveData.postValue(result.msg)
                        return@subscribe
                    }
                    mOneSentencesLiveData.postValue(result.data)
                }, {
                    mToastLiveData.postValue("请求错误")
                })
        mCompositeDisposable.add(disposable1)
    }

    /**
     *获取一句话评论
     */
    fun getOneSentenceComment(id: Int?, page_no: Int?) {
        // Comment pages for one sentence are selected by id, and each page replaces the previous
        // value of mOneSentenceCommentLiveData rather than being appended to it.
        var disposable1 = HttpApi.getInstance().createUser()
                .searchDayOneCommentList(id, page_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.code != 1) {
                        mToastLiveData.postValue(result.msg)
                        return@subscribe
                    }
                    mOneSentenceCommentLiveData.postValue(result.data)
                }, {
                    mToastLiveData.postValue("请求错误")
                })
        mCompositeDisposable.add(disposable1)
    }
    /**
     *获取最新活动列表
     */
    fun getNewestActivityList(page_no: Int?) {
        // Each page of the activity list replaces the previous value. Any merging of pages would
        // have to happen in the observer.
        var disposable1 = HttpApi.getInstance().createCommon()
                .getActivityList(page_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.code != 1) {
                        mToastLiveData.postValue(result.msg)
                        return@subscribe
                    }
                    mNewestActivityLiveData.postValue(result.data)
                }, {
                    mToastLiveData.postValue("请求错误")
                })
        mCompositeDisposable.add(disposable1)
    }

    /**
     *获取活动详情
     */
    fun getActivityDetail(id: Int?) {
        // The detail goes to mNewestActivityDetail, which is the only field here without the
        // LiveData suffix.
        var disposable1 = HttpApi.getInstance().createCommon()
                .getActivityDetail(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.code != 1) {
                        mToastLiveData.postValue(result.msg)
                        return@subscribe
                    }
                    mNewestActivityDetail.postValue(result.data)
                }, {
                    mToastLiveData.postValue("请求错误")
                })
        mCompositeDisposable.add(disposable1)
    }

    /**
     *获取最新活动头部
     */
    fun getNewestActivityTop( ) {
        // This method takes no arguments and always asks for the fixed key "activity_logo".
        var disposable1 = HttpApi.getInstance().createCommon()
                .getSystemInfo("activity_logo")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.code != 1) {
                        mToastLiveData.postValue(result.msg)
                        return@subscribe
                    }
                    mNewestTopActivityLiveData.postValue(result.data)
                }, {
                    mToastLiveData.postValue("请求错误")
                })
        mCompositeDisposable.add(disposable1)
    }

    /**
     *做一句话
     */
    fun doDayone(token: String?, id: Int?, cs: String? = "", voice: String? = "",type: Int?) {
        // type has no default value but follows two parameters that do. A caller who wants to omit
        // cs and voice must therefore pass type by name, for example doDayone(token, id, type =
        // 1). Those two omitted values are then sent as empty strings, not null.
        var disposable1 = HttpApi.getInstance().createUser()
                .doDayone(token, id, cs, voice, type )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.code != 1) {
                        mToastLiveData.postValue(result.msg)
                        return@subscribe
                    }
                    // The server's reply string is posted to mDoDayoneLiveData. Repeated
                    // submissions keep only the most recent reply.
                    mDoDayoneLiveData.postValue(result.data)
                }, {
                    mToastLiveData.postValue("请求错误")
                })
        mCompositeDisposable.add(disposable1)
    }
}
