/*
 * Declares, as a Retrofit interface, the HTTP calls the app makes; each returns an RxJava2
 * Observable whose request runs only when it is subscribed. Paths are relative, so each call
 * resolves against the base URL of the HttpApi proxy it is invoked on. The two WeChat methods need
 * the createWeChat proxy. App endpoints answer with a CommonResult envelope around the payload
 * type, while the WeChat calls parse straight into their entities. GET calls send their arguments
 * as query parameters and POST calls send form fields, except uploadFile, which sends multipart
 * parts.
 */
package com.pelderio.english.network

import com.pelderio.english.community.entity.CommunityEntity
import com.pelderio.english.community.entity.DayOneComment
import com.pelderio.english.community.entity.DayOneEntity
import com.pelderio.english.community.entity.ResourceEntity
import com.pelderio.english.community.entity.ResourcesDetail
import com.pelderio.english.customer_service.entity.ChatRowEntity
import com.pelderio.english.learn.entity.ActivityDetail
import com.pelderio.english.learn.entity.ActivityEntity
import com.pelderio.english.learn.entity.AdvertiseEntity
import com.pelderio.english.learn.entity.AnimationCourse
import com.pelderio.english.learn.entity.AnimationDetail
import com.pelderio.english.learn.entity.AnimationEntity
import com.pelderio.english.learn.entity.BalladEntity
import com.pelderio.english.learn.entity.ChapelEntity
import com.pelderio.english.learn.entity.DubbingEntity
import com.pelderio.english.learn.entity.HonorEntity
import com.pelderio.english.learn.entity.MyPbookDetail
import com.pelderio.english.learn.entity.MyPicBook
import com.pelderio.english.learn.entity.PicBookCourse
import com.pelderio.english.learn.entity.PicBookDetail
import com.pelderio.english.learn.entity.PicBookEntity
import com.pelderio.english.learn.entity.SingingEntity
import com.pelderio.english.learn.entity.ThemeComment
import com.pelderio.english.learn.entity.ThemeDetail
import com.pelderio.english.learn.entity.ThemeEntity
import com.pelderio.english.learn.entity.UserEntity
import com.pelderio.english.learn.entity.WorkPaperEntity
import com.pelderio.english.wxapi.entity.AccessTokenEntity
import com.pelderio.english.wxapi.entity.WxLoginEntity
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Kotlin default values on these methods are filled in at Kotlin call sites, so a default such as
 * type = 3 is sent as if the caller had passed it. Retrofit leaves out any query parameter or form
 * field whose value is null.
 */
interface WebService {

    /**
     * Phone is a Long because an 11-digit number exceeds Int.MAX_VALUE (2147483647); the same
     * reasoning applies to the other phone fields typed as Long.
     */
    @POST("BindPhone")
    @FormUrlEncoded
    fun bindPhone(@Field("token") token:String?, @Field("phone") phone:Long, @Field("code") code:Int, @Field("password") password:String?)
            : Observable<CommonResult<UserEntity>>

    @POST("ForgetPsd")
    @FormUrlEncoded
    fun forgetPwd(@Field("phone") phone:Long, @Field("code") code:Int, @Field("password") password:String?)
            : Observable<CommonResult<List<String>>>

    @POST("CreatUser")
    @FormUrlEncoded
    fun register(@Field("phone") phone:Long, @Field("code") code:Int, @Field("password") password:String?)
            : Observable<CommonResult<List<String>>>

    /**
     * Returns the logged-in UserEntity inside CommonResult, the same payload shape that bindPhone,
     * searchUserDetail and wxLogin return.
     */
    @POST("Login")
    @FormUrlEncoded
    fun login(@Field("phone") phone:Long, @Field("password") password:String?)
            : Observable<CommonResult<UserEntity>>

    @GET("getTokenInfo")
    fun searchUserDetail(@Query("token") token: String?)
            : Observable<CommonResult<UserEntity>>

    @POST("restPsd")
    @FormUrlEncoded
    fun updateUserPwd(@Field("token")token: String?, @Field("old")oldPwd: String?, @Field("new")newPwd: String?)
            : Observable<CommonResult<String>>

    /**
     * GetDiscover serves three lists, chosen by type: 3 here, 2 in getDiscoverForPicBook and 1 in
     * getDiscoverForSinging. Each method fixes the element type that Gson parses into, so the type
     * value and the method must stay paired.
     */
    @GET("GetDiscover")
    fun getDiscoverForAnimation(@Query("type")type:Int = 3)
            : Observable<CommonResult<List<AnimationEntity>>>
    @POST("sendSms")
    @FormUrlEncoded
    fun sendSms(@Field("phone") phone:Long): Observable<CommonResult<String>>

    @GET("GetDiscover")
    fun getDiscoverForPicBook(@Query("type")type:Int = 2) : Observable<CommonResult<List<PicBookEntity>>>

    @GET("GetDiscover")
    fun getDiscoverForSinging(@Query("type")type:Int = 1) : Observable<CommonResult<List<SingingEntity>>>

    /**
     * With both defaults in place, a Kotlin call to getCommunityList() requests
     * GetCommunity?type=0&page_no=0.
     */
    @GET("GetCommunity")
    fun getCommunityList(@Query("type")type:Int = 0, @Query("page_no")page_no:Int = 0)
            : Observable<CommonResult<CommunityEntity>>

    @GET("GetBanner")
    fun getBannerList(): Observable<CommonResult<List<AdvertiseEntity>>>

    @GET("GetSysinfo")
    fun getSystemInfo(@Query("name")name:String?) : Observable<CommonResult<String>>

    @GET("GetHonor")
    fun getHonorList(@Query("token")token:String?) : Observable<CommonResult<List<HonorEntity>>>

    @GET("GetChapel")
    fun searchChapelAudioList(@Query("token")token:String?, @Query("page_no")page_no:Int)
            : Observable<CommonResult<ChapelEntity>>

    @GET("GetPbook")
    fun searchPicBookList(@Query("token")token:String?, @Query("page_no")page_no:Int)
            : Observable<CommonResult<PicBookCourse>>

    @GET("GetBallad")
    fun searchBalladList(@Query("token")token:String?, @Query("page_no")page_no:Int)
            : Observable<CommonResult<BalladEntity>>

    @GET("GetAnimation")
    fun searchAnimationList(@Query("token")token:String?, @Query("page_no")page_no:Int)
            : Observable<CommonResult<AnimationCourse>>

    @GET("GetAnimationList")
    fun searchAnimationDetail(@Query("sn")sn:String?)
            : Observable<CommonResult<AnimationDetail>>

    /**
     * page_no is nullable here, and passing null drops it from the URL, so the request then
     * carries only token.
     */
    @GET("GetDayone")
    fun searchDayOneList(@Query("token")token:String?, @Query("page_no")page_no:Int?)
            : Observable<CommonResult<DayOneEntity>>

    @GET("GetTheme")
    fun searchThemeCourseList(@Query("token")token:String?, @Query("page_no")page_no:Int?)
            : Observable<CommonResult<ThemeEntity>>

    @GET("GetTask")
    fun searchWorkPaperList(@Query("token")token:String?, @Query("page_no")page_no:Int)
            : Observable<CommonResult<WorkPaperEntity>>

    @GET("GetUpbook")
    fun searchDubbingList(@Query("page_no")page_no:Int?)
            : Observable<CommonResult<DubbingEntity>>

    @GET("GetActivity")
    fun getActivityList(@Query("page_no")page_no: Int?)
            : Observable<CommonResult<ActivityEntity>>

    @GET("GetResources")
    fun getResourcesList(@Query("page_no")page_no: Int?)
            : Observable<CommonResult<ResourceEntity>>

    @GET("GetActivityInfo")
    fun getActivityDetail(@Query("id") id: Int? = 0) : Observable<CommonResult<ActivityDetail>>

    @GET("GetResourcesInfo")
    fun getResourcesDetail(@Query("id") id: Int? = 0) : Observable<CommonResult<ResourcesDetail>>

    @GET("GetMyPbook")
    fun getMyPicBookList(@Query("token")token: String?, @Query("page_no")page_no: Int?)
            : Observable<CommonResult<MyPicBook>>

    @GET("GetMyPbookInfo")
    fun getMyPicBookDetail(@Query("id") id: Int? = 0) : Observable<CommonResult<List<MyPbookDetail>>>

    /**
     * sn and usn are separate query parameters, and a null for either one is left out of the URL
     * rather than sent as an empty value.
     */
    @GET("GetPbookInfo")
    fun getPicBookDetail(@Query("sn")sn: Int?, @Query("usn")usn: Int?) : Observable<CommonResult<PicBookDetail>>

    @GET("GetThemeInfo")
    fun searchThemeCourseDetail(@Query("pid")pid: Int, @Query("page_no")page_no: Int = 0):
            Observable<CommonResult<ThemeDetail>>

    @GET("GetThemeCommt")
    fun searchThemeComment(@Query("id")id: Int?, @Query("page_no")page_no: Int?) : Observable<CommonResult<ThemeComment>>

    @GET("GetDayoneCommt")
    fun searchDayOneCommentList(@Query("id")id: Int?, @Query("page_no")page_no: Int?)
            : Observable<CommonResult<DayOneComment>>

    /**
     * This is a form POST with one field, so a null id sends a form body with no fields.
     */
    @FormUrlEncoded
    @POST("GetBalladRow")
    fun setBalladRow(@Field("id")id:String?): Observable<CommonResult<String>>

    @FormUrlEncoded
    @POST("GetAnimationadRow")
    fun setAnimationRow(@Field("id")id:String?): Observable<CommonResult<String>>

    /**
     * Kotlin callers may omit id, cs and type, which then send 0, an empty cs field and 0. voice
     * has no default, so it must always be passed, though passing null leaves it out.
     */
    @FormUrlEncoded
    @POST("DoTheme")
    fun doTheme(@Field("token") token:String?, @Field("id") id:Int? = 0, @Field("cs") cs:String? = "",
                @Field("voice") voice:String?, @Field("type") type:Int? = 0)
            : Observable<CommonResult<String>>
    /**
     * All three fields have defaults, so calling doMyPbook() with no arguments posts token as an
     * empty string, id as 0 and type as 0.
     */
    @FormUrlEncoded
    @POST("DoMyPbook")
    fun doMyPbook(@Field("token") token:String? = "", @Field("id") id:Int? = 0, @Field("type") type:Int? = 0)
            : Observable<CommonResult<String>>

    @FormUrlEncoded
    @POST("DoDayone")
    fun doDayone(@Field("token") token:String?, @Field("id") id:Int?, @Field("cs") cs:String?, @Field("voice") voice:String?,
                 @Field("type") type:Int?
    ) : Observable<CommonResult<String>>

    @FormUrlEncoded
    @POST("DoPbook")
    fun doPickBookDubbing(@Field("token") token:String?, @Field("sn") sn: Int?, @Field("id") id:Int?,
                          @Field("page") page:Int?, @Field("voice") voice:String?
    ): Observable<CommonResult<String>>

    @FormUrlEncoded
    @POST("DoUpbk")
    fun doUpbk(@Field("token") token:String?, @Field("id") id:Int?) : Observable<CommonResult<String>>

    @FormUrlEncoded
    @POST("Enroll")
    fun enroll(@Field("token") token:String?, @Field("name") name:String?, @Field("age") age:String?
               , @Field("sex") sex:Int, @Field("english") english:Int, @Field("phone") phone:Long
    ) : Observable<CommonResult<String>>

    @FormUrlEncoded
    @POST("ActivityEnroll")
    fun activityEnroll(@Field("id") id:Int, @Field("name") name:String?, @Field("phone") phone:String?
                       , @Field("num") num:Int
    ) : Observable<CommonResult<String>>

    /**
     * setNickName and updateHeaderPic post to the same setInfo path and differ only in the type
     * field, which is 1 here and 0 in updateHeaderPic; str carries the value for that type.
     */
    @FormUrlEncoded
    @POST("setInfo")
    fun setNickName(@Field("token")token:String?, @Field("str") str:String?, @Field("type") type:Int = 1)
            : Observable<CommonResult<String>>

    @FormUrlEncoded
    @POST("setInfo")
    fun updateHeaderPic(@Field("token")token:String?, @Field("str") str:String?, @Field("type") type:Int = 0)
            : Observable<CommonResult<String>>

    /**
     * The caller builds each part with its own form name and content type, and the whole list is
     * sent as one multipart body.
     */
    @Multipart
    @POST("uploadFile")
    fun uploadFile(@Part parts: List<MultipartBody.Part>)
            : Observable<CommonResult<List<String>>>

    @GET("GetChat")
    fun getChatList(@Query("token") token:String?): Observable<CommonResult<ChatRowEntity>>

    /**
     * This uses the WeChat OAuth root, so it only resolves correctly on the proxy from
     * createWeChat. grant_type defaults to authorization_code, the OAuth 2.0 value for exchanging
     * an authorization code for an access token.
     */
    @GET("oauth2/access_token")
    fun getAccessTokenFromWeChat(
        @Query("appid")appid:String?,
        @Query("secret")secret:String?,
        @Query("code")code:String?,
        @Query("grant_type")grant_type:String? = "authorization_code"
    ) : Observable<AccessTokenEntity>

    /**
     * Expects an access token and openid, such as those obtained through getAccessTokenFromWeChat;
     * like that call, the reply is parsed with no CommonResult wrapper.
     */
    @GET("userinfo")
    fun getUserInfoFromWeChat(@Query("access_token")access_token:String?, @Query("openid")openid:String?)
            : Observable<WxLoginEntity>

    /**
     * This call goes back to the app's own server. Every field defaults to an empty string or 0,
     * and these defaults are sent as real fields rather than omitted, because only null values are
     * dropped.
     */
    @FormUrlEncoded
    @POST("WxLogin")
    fun wxLogin(@Field("face")face:String? = "",
                        @Field("sex")sex:Int = 0, @Field("nickname")nickname:String? = "",
                        @Field("openid")openid:String? = ""
    ) : Observable<CommonResult<UserEntity>>
}
