/*
 * Holds one LiveData per learning-screen request and fills each from the HTTP API with RxJava.
 * Every request method works the same way: it builds a call on HttpApi, runs it on the io
 * scheduler and switches to the Android main thread. A response with code 1 posts its data to the
 * matching LiveData. Any other code posts the server message to mToastLiveData, and a thrown error
 * posts a fixed text there. All methods share mToastLiveData for failures, each subscription is
 * added to mCompositeDisposable from BaseViewModel, and no method needs another to have run first.
 */
package com.pelderio.english.learn.viewmodel

import androidx.lifecycle.MutableLiveData
import com.pelderio.english.base.BaseViewModel
import com.pelderio.english.learn.entity.AdvertiseEntity
import com.pelderio.english.learn.entity.AnimationCourse
import com.pelderio.english.learn.entity.AnimationDetail
import com.pelderio.english.learn.entity.BalladEntity
import com.pelderio.english.learn.entity.ChapelEntity
import com.pelderio.english.learn.entity.DubbingEntity
import com.pelderio.english.learn.entity.HonorEntity
import com.pelderio.english.learn.entity.MyPbookDetail
import com.pelderio.english.learn.entity.MyPicBook
import com.pelderio.english.learn.entity.PicBookCourse
import com.pelderio.english.learn.entity.PicBookDetail
import com.pelderio.english.learn.entity.ThemeComment
import com.pelderio.english.learn.entity.ThemeDetail
import com.pelderio.english.learn.entity.ThemeEntity
import com.pelderio.english.learn.entity.WorkPaperEntity
import com.pelderio.english.network.HttpApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Each LiveData field keeps only the latest value posted to it, and a new observer receives that
 * value when it starts observing. Paged requests such as searchPicBookList therefore replace the
 * previous page instead of adding to it, so the observing screen must merge pages itself.
 * mToastLiveData is shared by every request: when two requests fail close together, the second
 * message can overwrite the first before it is shown.
 */
public class LearnViewModel : BaseViewModel() {
    //轮播图片
    val mBannerListLiveData: MutableLiveData<List<AdvertiseEntity>> = MutableLiveData()
    //荣誉坞列表
    val mHonorListLiveData: MutableLiveData<List<HonorEntity>> = MutableLiveData()
    //动画列表
    val mAnimationsLiveData: MutableLiveData<AnimationCourse> = MutableLiveData()
    //动画详情
    val mAnimationDetailLiveData: MutableLiveData<AnimationDetail> = MutableLiveData()
    //绘本列表
    val mPicBooksLiveData: MutableLiveData<PicBookCourse> = MutableLiveData()
    //绘本详情
    val mPicBookDetailLiveData: MutableLiveData<PicBookDetail> = MutableLiveData()
    //民谣
    val mBalladEntitiesLiveData: MutableLiveData<BalladEntity> = MutableLiveData()
    //更新民谣浏览量
    val mBalladBrowseLiveData: MutableLiveData<String> = MutableLiveData()
    //更新动画浏览量
    val mAnimationBrowseLiveData: MutableLiveData<String> = MutableLiveData()
    //主题课程
    val mThemeCoursesLiveData: MutableLiveData<ThemeEntity> = MutableLiveData()
    //主题课程详情
    val mThemeCourseDetailLiveData: MutableLiveData<ThemeDetail> = MutableLiveData()
    //主题课程评论
    val mThemeCommentLiveData: MutableLiveData<ThemeComment> = MutableLiveData()
    //做主题课程
    val mDoThemeLiveData: MutableLiveData<String> = MutableLiveData()
    //小礼堂
    val mChapelAudiosLiveData: MutableLiveData<ChapelEntity> = MutableLiveData()
    //工作纸列表
    val mWorkPapersLiveData: MutableLiveData<WorkPaperEntity> = MutableLiveData()
    //秀配音
    val mDubbingShowsLiveData: MutableLiveData<DubbingEntity> = MutableLiveData()
    //提示语
    val mToastLiveData: MutableLiveData<String> = MutableLiveData()
    //报名
    val mSignUpLiveData: MutableLiveData<Int> = MutableLiveData()
    //我的绘本
    val mMyPicBookListLiveData: MutableLiveData<MyPicBook> = MutableLiveData()
    //我的绘本详情
    val mMyPicBookDetailLiveData: MutableLiveData<List<MyPbookDetail>> = MutableLiveData()
    //做我的绘本
    val mDoMyPicBookLiveData: MutableLiveData<String> = MutableLiveData()
    //做绘本
    val mDoPicBookLiveData: MutableLiveData<String> = MutableLiveData()
    //点赞
    val mDoUpbkLikeLiveData: MutableLiveData<String> = MutableLiveData()

    /**
     * Needs no token and goes through createCommon rather than createUser. On success the banner
     * list reaches mBannerListLiveData as the server returned it, including an empty list.
     */
    fun getBannerList() {
        // subscribeOn(io) keeps the network call off the main thread, and observeOn(mainThread)
        // runs both callbacks on the main thread. postValue would also be safe from a background
        // thread.
        var disposable1 = HttpApi.getInstance().createCommon().getBannerList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.code != 1) {
                    // Code 1 is the only success value: any other code, for example 0, sends
                    // result.msg to the toast LiveData. The data LiveData is left unchanged, so it
                    // keeps its previous value.
                    mToastLiveData.postValue(result.msg)
                    // The labelled return leaves only the success lambda, so the data of a failed
                    // response is never posted.
                    return@subscribe
                }
                // postValue queues the value for the main thread. If several posts to the same
                // LiveData happen before that thread runs, observers get only the last one.
                mBannerListLiveData.postValue(result.data)
            }, { e ->
                mToastLiveData.postValue("请求错误")
            })
        // Registering the Disposable with the inherited composite lets the base class dispose it
        // together with every other request. Without this, the subscription could still deliver
        // after the view model is no longer used.
        mCompositeDisposable.add(disposable1)
    }

    /**
     * The token is passed to the API unchanged, including null. The service decides what a missing
     * token means.
     */
    fun getHonorList(token: String?) {
        var disposable1 = HttpApi.getInstance().createUser().getHonorList(token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.code != 1) {
                    mToastLiveData.postValue(result.msg)
                    return@subscribe
                }
                mHonorListLiveData.postValue(result.data)
            }, { e ->
                mToastLiveData.postValue("请求错误")
            })
        mCompositeDisposable.add(disposable1)
    }

    /**
     * page_no goes straight to the API, so each call gives one page in mAnimationsLiveData.
     * Calling with page 1 and then page 2 leaves only page 2 in the LiveData.
     */
    fun searchAnimationList(token: String?, page_no: Int) {
        var disposable1 = HttpApi.getInstance().createUser().searchAnimationList(token, page_no)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    if (result.code != 1) {
                        mToastLiveData.postValue(result.msg)
                        return@subscribe
                    }
                    mAnimationsLiveData.postValue(result.data)
                },
                {
                    mToastLiveData.postValue("请求错误")
                }
            )
        mCompositeDisposable.add(disposable1)
    }

    /**
     * Sends a view-count update for the animation with this id. On success the string in
     * result.data is posted to mAnimationBrowseLiveData, which is a separate stream from the
     * animation list.
     */
    fun setAnimationPageviews(id: String?) {
        var disposable1 = HttpApi.getInstance().createUser().setAnimationRow(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.code != 1) {
                    mToastLiveData.postValue(result.msg)
                    return@subscribe
                }
                mAnimationBrowseLiveData.postValue(result.data)
            }, { e ->
                mToastLiveData.postValue("请求错误")
            })
        mCompositeDisposable.add(disposable1)
    }

    /**
     * Unlike the list calls, this one takes sn as a non-null String and sends no token.
     */
    fun searchAnimationDetail(sn: String) {
        var disposable1 = HttpApi.getInstance().createUser().searchAnimationDetail(sn)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    if (result.code != 1) {
                        mToastLiveData.postValue(result.msg)
                        return@subscribe
                    }
                    mAnimationDetailLiveData.postValue(result.data)
                },
                {
                    mToastLiveData.postValue("请求错误")
                }
            )
        mCompositeDisposable.add(disposable1)
    }

    /**
     * This follows the same path as searchAnimationList, but the result goes to mPicBooksLiveData.
     * As there, a later page replaces the earlier one.
     */
    fun searchPicBookList(token: String?, page_no: Int) {
        var disposable1 = HttpApi.getInstance().createUser().searchPicBookList(token, page_no)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    if (result.code != 1) {
                        mToastLiveData.postValue(result.msg)
                        return@subscribe
                    }
                    mPicBooksLiveData.postValue(result.data)
                },
                {
                    mToastLiveData.postValue("请求错误")
                }
            )
        mCompositeDisposable.add(disposable1)
    }

    /**
     * Both sn and usn are nullable and are sent to getPicBookDetail unchanged. The detail result
     * goes to mPicBookDetailLiveData.
     */
    fun searchPicBookDetail(sn: Int?, usn: Int?) {
        var disposable1 = HttpApi.getInstance().createUser().getPicBookDetail(sn, usn)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.code != 1) {
                    mToastLiveData.postValue(result.msg)
                    return@subscribe
                }
                mPicBookDetailLiveData.postValue(result.data)
            }, { e ->
                mToastLiveData.postValue("请求错误")
            })
        mCompositeDisposable.add(disposable1)
    }

    /**
     * Ballad pages go to mBalladEntitiesLiveData. A failure toasts and leaves the previous page in
     * place.
     */
    fun searchBalladList(token: String?, page_no: Int) {
        val disposable1 = HttpApi.getInstance().createUser().searchBalladList(token, page_no)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    if (result.code != 1) {
                        mToastLiveData.postValue(result.msg)
                        return@subscribe
                    }
                    mBalladEntitiesLiveData.postValue(result.data)
                }, {
                    mToastLiveData.postValue("请求错误")
                }
            )
        mCompositeDisposable.add(disposable1)
    }

    /**
     * This is the ballad counterpart of setAnimationPageviews. Its result goes to
     * mBalladBrowseLiveData, so the ballad and animation view-count replies never share a
     * LiveData.
     */
    fun setBalladPageviews(id: String?) {
        var disposable1 = HttpApi.getInstance().createUser().setBalladRow(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.code != 1) {
                    mToastLiveData.postValue(result.msg)
                    return@subscribe
                }
                mBalladBrowseLiveData.postValue(result.data)
            }, { e ->
                mToastLiveData.postValue("请求错误")
            })
        mCompositeDisposable.add(disposable1)
    }

    /**
     * page_no is nullable here, while the animation and ballad list calls take a non-null Int. A
     * null page is sent to the API as it is.
     */
    fun searchThemeCourseList(token: String?, page_no: Int?) {
        var disposable1 = HttpApi.getInstance().createUser().searchThemeCourseList(token, page_no)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    if (result.code != 1) {
                        mToastLiveData.postValue(result.msg)
                        return@subscribe
                    }
                    mThemeCoursesLiveData.postValue(result.data)
                }, {
                    mToastLiveData.postValue("请求错误")
                }
            )
        mCompositeDisposable.add(disposable1)
    }

    /**
     * Takes the parent id pid as a non-null Int. The theme detail is posted to
     * mThemeCourseDetailLiveData.
     */
    fun searchThemeCourseDetail(pid: Int) {
        val disposable1 = HttpApi.getInstance().createUser().searchThemeCourseDetail(pid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.code != 1) {
                    mToastLiveData.postValue(result.msg)
                    return@subscribe
                }
                mThemeCourseDetailLiveData.postValue(result.data)
            }, {
                mToastLiveData.postValue("请求错误")
            })
        mCompositeDisposable.add(disposable1)
    }

    /**
     * Comments are paged by page_no for the theme whose id is given. Each page replaces the one
     * before in mThemeCommentLiveData.
     */
    fun searchThemeComment(id: Int?, page_no: Int?) {
        val disposable1 = HttpApi.getInstance().createUser().searchThemeComment(id, page_no)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.code != 1) {
                    mToastLiveData.postValue(result.msg)
                    return@subscribe
                }
                mThemeCommentLiveData.postValue(result.data)
            }, {
                mToastLiveData.postValue("请求错误")
            })
        mCompositeDisposable.add(disposable1)
    }

    /**
     * Sends a theme submission made of id, cs, voice and type, all passed through unchanged. The
     * returned string is posted to mDoThemeLiveData only when code is 1.
     */
    fun doTheme(token: String?, id: Int?, cs: String?, voice: String?, type: Int?) {
        val disposable1 = HttpApi.getInstance().createUser().doTheme(token, id, cs, voice, type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    if (result.code != 1) {
                        mToastLiveData.postValue(result.msg)
                        return@subscribe
                    }
                    mDoThemeLiveData.postValue(result.data)
                }, {
                    mToastLiveData.postValue("请求错误")
                }
            )
        mCompositeDisposable.add(disposable1)
    }

    /**
     * The chapel audio list is paged like the other lists and posted to mChapelAudiosLiveData.
     */
    fun searchChapelAudioList(token: String?, page_no: Int) {
        var disposable1 = HttpApi.getInstance().createUser().searchChapelAudioList(token, page_no)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    if (result.code != 1) {
                        mToastLiveData.postValue(result.msg)
                        return@subscribe
                    }
                    mChapelAudiosLiveData.postValue(result.data)
                },
                {
                    mToastLiveData.postValue("请求错误")
                }
            )
        mCompositeDisposable.add(disposable1)
    }

    /**
     * page_no defaults to 0, so searchWorkPaperList(token) requests page 0. The other paged
     * methods have no default and must be given a page.
     */
    fun searchWorkPaperList(token: String?, page_no: Int = 0) {
        var disposable1 = HttpApi.getInstance().createUser().searchWorkPaperList(token, page_no)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    if (result.code != 1) {
                        mToastLiveData.postValue(result.msg)
                        return@subscribe
                    }
                    mWorkPapersLiveData.postValue(result.data)
                },
                {
                    mToastLiveData.postValue("请求错误")
                }
            )
        mCompositeDisposable.add(disposable1)
    }

    //秀配音列表
    fun searchDubbingShowList(page_no: Int?) {
        // This is the only paged list that sends no token. Like getBannerList, it goes through
        // createCommon.
        var disposable1 = HttpApi.getInstance().createCommon().searchDubbingList(page_no)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    if (result.code != 1) {
                        mToastLiveData.postValue(result.msg)
                        return@subscribe
                    }
                    mDubbingShowsLiveData.postValue(result.data)
                },
                {
                    mToastLiveData.postValue("请求错误")
                }
            )
        mCompositeDisposable.add(disposable1)
    }

    //绘本点赞
    fun doPicBookLike(token: String?, id: Int?) {
        // The like request for a picture book goes to doUpbk with the token and the book id. The
        // returned string reaches mDoUpbkLikeLiveData.
        var disposable1 = HttpApi.getInstance().createUser().doUpbk(token, id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    if (result.code != 1) {
                        mToastLiveData.postValue(result.msg)
                        return@subscribe
                    }
                    mDoUpbkLikeLiveData.postValue(result.data)
                },
                {
                    mToastLiveData.postValue("请求错误")
                }
            )
        mCompositeDisposable.add(disposable1)
    }

    //报名
    fun learnEnroll(
        token: String?,
        name: String,
        age: String,
        sex: Int,
        english: Int,
        phone: Long
    ) {
        // name, age, sex, english and phone are sent as they are given, with no checks here. phone
        // is a Long, so the API receives it as a number.
        val disposable1 = HttpApi.getInstance().createUser().enroll(token, name, age, sex, english, phone)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    if (response.code == 1) {
                        // Unlike the other methods, this posts response.code instead of
                        // response.data. On this branch the code is 1, so an observer of
                        // mSignUpLiveData always receives 1 after a successful sign-up.
                        mSignUpLiveData.postValue(response.code)
                    } else {
                        // The branch order here is the reverse of the other methods, but the
                        // result is the same: any code other than 1 shows the server message.
                        mToastLiveData.postValue(response.msg)
                    }
                },
                {
                    mToastLiveData.postValue("请求错误")
                }
            )
        mCompositeDisposable.add(disposable1)
    }

    /**
     * Loads the user's own picture books by page into mMyPicBookListLiveData. The layout is the
     * same as searchPicBookList, with a separate LiveData.
     */
    fun searchMyPicBook(token: String?, page_no: Int?) {
        var disposable1 = HttpApi.getInstance().createUser().getMyPicBookList(token, page_no)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    if (result.code != 1) {
                        mToastLiveData.postValue(result.msg)
                        return@subscribe
                    }
                    mMyPicBookListLiveData.postValue(result.data)
                },
                {
                    mToastLiveData.postValue("请求错误")
                }
            )
        mCompositeDisposable.add(disposable1)
    }

    /**
     * This detail call sends no token, only the id. Its result is a list and is posted to
     * mMyPicBookDetailLiveData; an empty list counts as a success.
     */
    fun searchMyPicBookDetail(id: Int?) {
        var disposable1 = HttpApi.getInstance().createUser().getMyPicBookDetail(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    if (result.code != 1) {
                        mToastLiveData.postValue(result.msg)
                        return@subscribe
                    }
                    mMyPicBookDetailLiveData.postValue(result.data)
                },
                {
                    mToastLiveData.postValue("请求错误")
                }
            )
        mCompositeDisposable.add(disposable1)
    }

    //做我的绘本
    fun doMyPicBook(token: String?, id: Int?, type: Int?) {
        // Submits an action of the given type on the user's own picture book with this id. On
        // success the returned string is posted to mDoMyPicBookLiveData.
        var disposable1 = HttpApi.getInstance().createUser().doMyPbook(token, id, type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    if (result.code != 1) {
                        mToastLiveData.postValue(result.msg)
                        return@subscribe
                    }
                    mDoMyPicBookLiveData.postValue(result.data)
                },
                {
                    mToastLiveData.postValue("请求错误")
                }
            )
        mCompositeDisposable.add(disposable1)
    }

    //做绘本
    fun doPicBook(token: String?, sn: Int?, id: Int?, page_no: Int?, voice: String?) {
        // Sends the dubbing for one page of a picture book, using sn, id, page_no and voice. The
        // reply goes to mDoPicBookLiveData, not mDoMyPicBookLiveData.
        var disposable1 =
            HttpApi.getInstance().createUser().doPickBookDubbing(token, sn, id, page_no, voice)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result ->
                        if (result.code != 1) {
                            mToastLiveData.postValue(result.msg)
                            return@subscribe
                        }
                        mDoPicBookLiveData.postValue(result.data)
                    },
                    {
                        mToastLiveData.postValue("请求错误")
                    }
                )
        // As in every other method, the subscription is added to the shared composite once it is
        // built. Any later change to that composite's lifetime affects all requests in this view
        // model at once.
        mCompositeDisposable.add(disposable1)
    }
}
