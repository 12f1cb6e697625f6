/*
 * Shows a theme's rows as ViewPager pages and loads each page's comments through LearnViewModel,
 * keeping them in a map keyed by page index. Pressing and holding the voice views records audio.
 * Recordings of at least one second are uploaded through SettingViewModel, and the first uploaded
 * file is then posted as a reply to the current row, after which that row's comments are reloaded.
 * EventBus events open the full comment screen or send a like. mCurrentPosition, set only on page
 * selection, decides which row sharing, replying and the comment screen act on.
 */
package com.pelderio.english.learn.view

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import butterknife.OnClick

import com.pelderio.english.R
import com.pelderio.english.base.BaseActivity
import com.pelderio.english.entity.MsgEvent
import com.pelderio.english.learn.adapter.ThemeDetailAdapter
import com.pelderio.english.learn.entity.ThemeComment
import com.pelderio.english.learn.entity.ThemeDetail
import com.pelderio.english.learn.viewmodel.LearnViewModel
import com.pelderio.english.me.viewmodel.SettingViewModel
import com.pelderio.english.share.view.ShareDialogFragment
import com.pelderio.english.utils.FileUtils
import com.pelderio.english.utils.Global
import com.pelderio.english.utils.LogManager
import com.pelderio.english.utils.NormalPlayUtils
import com.pelderio.english.utils.PermissionsChecker
import com.pelderio.english.utils.PlayVoiceUtils
import com.pelderio.english.utils.RecordVoiceUtils
import com.pelderio.english.utils.SlowPlayUtils
import com.pelderio.english.utils.StringUtil

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.ConcurrentHashMap

import kotlinx.android.synthetic.main.activity_theme_detail.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ThemeDetailActivity : BaseActivity(), PermissionsChecker.PermissionCheckListener,
        View.OnTouchListener, ViewPager.OnPageChangeListener {

    private var mThemeDetail: ThemeDetail? = null
    private var mThemeDetailAdapter: ThemeDetailAdapter? = null
    /**
     * The theme's rows in page order: ViewPager position n shows row n.
     */
    private var mRowsEntityList: List<ThemeDetail.RowsEntity>? = null
    private var mCurrentPosition: Int = 0
    /**
     * Written only by the comment observer and read when opening the comment screen; a page whose
     * comments have not arrived has no entry.
     */
    private val mThemeCommentMap = ConcurrentHashMap<Int, ThemeComment>()
    private var mMeViewModel: SettingViewModel? = null
    private var mLearnViewModel: LearnViewModel? = null
    /**
     * Time of the last finished recording or swallowed touch; 0 at start, so the first touch
     * always passes the 500 ms check.
     */
    private var mSendAudioTime: Long = 0

    companion object {
        private val TAG = ThemeDetailActivity::class.java.simpleName
    }

    override fun bindLayout(): Int {
        return R.layout.activity_theme_detail
    }

    override fun initViews(view: View?) {
        // A missing extra leaves mThemeDetail null, so the row list, title and comment requests
        // all fall back to null.
        mThemeDetail = intent?.extras?.getSerializable("THEME_DETAIL") as ThemeDetail?
        registerEventBus()

        initThemeDetailView()
    }

    private fun initThemeDetailView() {
        mRowsEntityList = mThemeDetail?.list
        // The ViewPager does not report the initial page as selected, so the first title is set
        // here.
        setThemeDetailTitle(0)
        iv_theme_detail_reply_voice.setOnTouchListener(this)
        btn_theme_detail_talk.setOnTouchListener(this)
        viewPager_theme_detail.addOnPageChangeListener(this)

        mThemeDetailAdapter = ThemeDetailAdapter(this, mThemeDetail)
        viewPager_theme_detail.adapter = mThemeDetailAdapter
        // Keeps every page alive, so pages swiped away keep their comment lists; five rows give a
        // limit of 5, and a null list gives 1.
        viewPager_theme_detail.offscreenPageLimit = mRowsEntityList?.size?:1

    }

    private fun setThemeDetailTitle(pos: Int) {
        // Shows an empty title when the list or the row's tl_txt is null.
        tv_header_title.text = mRowsEntityList?.get(pos)?.tl_txt?:""
    }


    override fun doBusiness(context: Context) {
        initLearnViewModel()
        // Both permission callbacks only log, so recording is attempted whether or not the
        // permission is granted.
        mPermissionsChecker.doCheck(context, Manifest.permission.RECORD_AUDIO, this)
        // Only the first row's comments are requested here; other pages load when onPageSelected
        // fires.
        mLearnViewModel?.searchThemeComment(mThemeDetail?.list?.get(0)?.id, 1)
    }

    private fun initLearnViewModel() {
        mLearnViewModel = ViewModelProviders.of(this).get(LearnViewModel::class.java)
        mMeViewModel = ViewModelProviders.of(this).get(SettingViewModel::class.java)
        // Closes the loading dialog opened by onPageSelected or by the reply upload.
        mLearnViewModel?.mThemeCommentLiveData?.observe(this, Observer { themComments ->
            hideLoadDialogFragment()
            // The comments go to the page they belong to (their cpid), which need not be the
            // current one when the user has swiped on; a result with no rows goes to the current
            // page.
            val position = themComments?.list?.firstOrNull()?.let { comment ->
                mRowsEntityList?.indexOfFirst { it.id == comment.cpid }?.takeIf { it >= 0 }
            } ?: mCurrentPosition
            // ConcurrentHashMap rejects null values, so a null result is stored as an empty
            // ThemeComment.
            mThemeCommentMap.put(position, themComments ?: ThemeComment())
            mThemeDetailAdapter?.setDayOneCommentAdapter(position, themComments)
        })
        // Fires after a reply or a like succeeds and reloads the current page; the comment
        // observer above stores the result.
        mLearnViewModel?.mDoThemeLiveData?.observe(this, Observer {
            //回复成功后刷新页面
            mLearnViewModel?.searchThemeComment(mThemeDetail?.list?.get(mCurrentPosition)?.id, 1)
        })
        // Failures from comment loading or posting also close the loading dialog, so it never
        // stays open on error.
        mLearnViewModel?.mToastLiveData?.observe(this, Observer {
            showToast(it)
            hideLoadDialogFragment()
        })
        // The dialog is already hidden before the empty check, so an empty upload result ends
        // silently.
        mMeViewModel?.mUploadFileLiveData?.observe(this, Observer { list ->
            hideLoadDialogFragment()
            if (list.isNullOrEmpty()) return@Observer
            // Milliseconds become seconds: 3450 ms gives 3.45 before float2RetainOne formats it,
            // and no recorder gives 0.0.
            var timeLen = StringUtil.float2RetainOne(RecordVoiceUtils.get()?.let { it.recordTimeLen().toInt() / 1000.0f } ?: 0.0f)
            // Uses the page current when the upload finishes, which may differ from the page where
            // recording began.
            mLearnViewModel?.doTheme(Global.mToken, mThemeDetail?.list?.get(mCurrentPosition)?.id, timeLen,list[0],1)
        })
        mMeViewModel?.mToastLiveData?.observe(this, Observer {
            hideLoadDialogFragment()
            showToast(it)
        })
    }

    @OnClick(R.id.iv_theme_detail_back)
    fun back(view: View) {
        finish()
    }

    @OnClick(R.id.iv_theme_detail_share)
    fun share(view: View) {
        // Null when there is no row list; the dialog gets Global.mShareUrl either way.
        var shareContent: String? = mThemeDetail?.list?.get(mCurrentPosition)?.tl_txt
        ShareDialogFragment.getInstance(Global.mShareUrl, shareContent).show(supportFragmentManager, "shareDialogFragment")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun gotoActivityDetailComment(themeCommentMsg: MsgEvent.ToThemeComment) {
        var bundle = Bundle()
        // Null when the current page's comments have not been stored yet, so ThemeCommentActivity
        // then receives a null extra.
        bundle.putSerializable("THEME_COMMENT", mThemeCommentMap.get(mCurrentPosition))
        var intent: Intent = Intent(this@ThemeDetailActivity, ThemeCommentActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun themeCommentLike(themeCommentLike: MsgEvent.ThemeCommentLike) {
        // A like tapped on the all-comments screen above this one is that screen's to send.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
        // Stops any playing voice animation before the like is sent with 2 as the last doTheme
        // argument.
        PlayVoiceUtils.stopGifImage()
        mLearnViewModel?.doTheme(Global.mToken, themeCommentLike.id, "", "", 2)
    }


    override fun permissionAccess(perimission: String) {
        LogManager.d("permissionAccess")
    }

    override fun permissionDenied() {
        LogManager.d("permissionDenied")
    }

    /**
     * Shared by the reply-voice icon and the talk button; it always returns true, so the view
     * keeps receiving events for the whole press.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // ignore touches that follow a finished recording too closely
        if (System.currentTimeMillis() - mSendAudioTime < 500) {
            LogManager.d("onTouch", "onTouch time is ${System.currentTimeMillis() - mSendAudioTime}")
            // Re-stamping extends the quiet period: an end at 1000 ms and touches at 1300 and 1700
            // ms are both swallowed, since each is within 500 ms of the one before.
            mSendAudioTime = System.currentTimeMillis()
            return true
        }
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                btn_theme_detail_talk.text = getString(R.string.btn_customer_server_stop)
                // The button label switches to the stop text while recording.
                RecordVoiceUtils.get()?.startRecordVoice(this)
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // A press swallowed above started no recording: its release has nothing to send.
                if ((RecordVoiceUtils.get()?.mStartTime ?: 0L) < mSendAudioTime) return true
                RecordVoiceUtils.get()?.stopRecordVoice()
                recordVoiceToShort()
                // Stamped after sending, so a new press within 500 ms is ignored.
                mSendAudioTime = System.currentTimeMillis()
                btn_theme_detail_talk.text = getString(R.string.btn_customer_server_talk)
            }
            else -> {

            }
        }
        return true
    }

    /**
     * A start of 2000 and an end of 2800 give 800 ms, so the file is deleted with a toast; 1000 ms
     * or more uploads it, and the upload observer then posts the reply.
     */
    private fun recordVoiceToShort() {
        var mStartTime:Long = RecordVoiceUtils.get()?.mStartTime?:0
        var mEndTime:Long = RecordVoiceUtils.get()?.mEndTime?:0
        LogManager.e(TAG, "mEndTime is $mEndTime, mStartTime is $mStartTime")
        if (mEndTime - mStartTime < 1000) {
            showToast(getString(R.string.tv_talking_time_is_too_short))
            RecordVoiceUtils.get()?.mRecordVoiceFilePath?.let {
                FileUtils.deleteFile(it)
            }
        } else {
            showLoadDialogFragment()
            // Without a recorder the path is empty and a File for "" is still uploaded.
            val mRecordVoiceFilePath = RecordVoiceUtils.get()?.mRecordVoiceFilePath ?: ""
            var file: File = File(mRecordVoiceFilePath)
            var fileList: ArrayList<File> = ArrayList()
            fileList.add(file)
            mMeViewModel?.uploadFile(fileList.toTypedArray())
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * mCurrentPosition is updated first, so later replies, shares and comment-screen opens target
     * the new row.
     */
    override fun onPageSelected(position: Int) {
        mCurrentPosition = position
        setThemeDetailTitle(position)
        showLoadDialogFragment()
        // Comments are fetched again on every selection, even for pages already stored; the
        // observer overwrites the map entry.
        mLearnViewModel?.searchThemeComment(mThemeDetail?.list?.get(position)?.id, 1)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerEventBus in initViews.
        unRegisterEventBus()
        recycleGifImage()
    }

    override fun onPause() {
        super.onPause()
        // Animations are also released whenever the screen leaves the foreground, not only on
        // destroy.
        recycleGifImage()
    }

    private fun recycleGifImage() {
        // Runs the three recycle calls on an IO thread; failures are only logged, and the
        // subscription is added to mCompositeDisposable.
        var disposable = Observable.fromCallable {
            PlayVoiceUtils.recycleGifImage()
            NormalPlayUtils.recycleGifImage()
            SlowPlayUtils.recycleGifImage()
        }.subscribeOn(Schedulers.io()).subscribe({
            LogManager.d("recycleGifImage", "recycleGifImage success")
        }, {
            LogManager.d("recycleGifImage", "recycleGifImage error")
        })
        mCompositeDisposable.add(disposable)
    }

}
