/*
 * Lets the user record their own voice over each page of a picture book shown in a ViewPager, play
 * that recording or the page's original voice, and upload each recording. initViews reads the book
 * from the intent extras and builds the pages and page dots. doBusiness checks the RECORD_AUDIO
 * permission, wires the view models and creates one player for the user's recordings and another
 * for the original voice. Holding the record button records; on release a take of at least one
 * second is stored per page index and uploaded, and the upload result is sent to doPicBook, which
 * leads to the book detail being fetched again. Playback progress comes from a one-second Rx
 * ticker that posts an EventBus event to updateProgress, and once every page has a file the
 * last-page panel replaces the dubbing controls.
 */
package com.pelderio.english.learn.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import butterknife.OnClick

import com.pelderio.english.R
import com.pelderio.english.base.BaseActivity
import com.pelderio.english.entity.MsgEvent
import com.pelderio.english.entity.RecordEntity
import com.pelderio.english.learn.adapter.DubbingAdapter
import com.pelderio.english.learn.entity.PicBookDetail
import com.pelderio.english.learn.viewmodel.LearnViewModel
import com.pelderio.english.me.viewmodel.SettingViewModel
import com.pelderio.english.utils.FileUtils
import com.pelderio.english.utils.Global
import com.pelderio.english.utils.LogManager
import com.pelderio.english.utils.PermissionsChecker
import com.pelderio.english.utils.RecordVoiceUtils
import com.pelderio.english.utils.StringUtil
import com.pelderio.english.view.XSeekBar

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.io.File
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_dubbing.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DubbingActivity : BaseActivity(), ViewPager.OnPageChangeListener, View.OnTouchListener,
        PermissionsChecker.PermissionCheckListener, XSeekBar.OnSeekBarChangeListener {
    private var mLearnViewModel: LearnViewModel? = null
    private var mSettingViewModel: SettingViewModel? = null
    /**
     * Recorded file path per page index. Its size against the page count is all that isAllRecord
     * checks.
     */
    private var mCurrentRecordFileStatusMap = ConcurrentHashMap<Int, String>()//当前页面录音文件
    /**
     * Null for a page means that page is not yet in dubbing mode. iWillDubbing fills every index,
     * and uploadFile sets recordLen in seconds.
     */
    private var mCurrentRecordStatusMap = ConcurrentHashMap<Int, RecordEntity>()//配音、再次配音按钮状态，和录音信息
    private var mPicBookDetails: PicBookDetail? = null//绘本详情
    private var isTouristLogin: Boolean = false//是否是游客登录
    private var mDubbingAdapter: DubbingAdapter? = null
    /**
     * Book number read from the extras and passed to searchPicBookDetail.
     */
    private var mPicBookNum: Int = 0
    private var mPicBookTitle = ""
    /**
     * Index of the page on screen. It keys both maps and the upload, so it must stay in step with
     * the ViewPager.
     */
    private var mCurrentPosition = 0
    /**
     * Holds the list object taken from mPicBookDetails in initViews, so it keeps every page even
     * after the preview paths assign a new list to mPicBookDetails.
     */
    private var mPicBookList = ArrayList<PicBookDetail.RowsEntity>()
    /**
     * True when isopen is 1, unless RE_VOICE was passed. It keeps the dubbing button disabled and
     * labelled as dubbed.
     */
    private var isDubbed = false//是否已经配音过
    private var isReVoice = false//是否是重新配音
    private var isPlayOrigVoice = false//播放原配音
    private var isPauseOrigVoice = false//暂停原配音
    private var isPlayVoice = false//是否是播放录音
    private var isPauseVoice = false//暂停录音
    /**
     * Records the user's voice and plays it back; mOrigVoiceUtils only plays a page's pl_voice.
     * They are kept apart so each has its own pause state.
     */
    private var mRecordVoiceUtils: RecordVoiceUtils? = null
    private var mOrigVoiceUtils: RecordVoiceUtils? = null
    /** 上次处理录音触摸事件的时间，500毫秒内的触摸事件会被忽略 */
    private var mSendAudioTime: Long = 0
    /**
     * Only one ticker is kept; startDetectTime disposes the previous one before replacing it.
     */
    private var disposable: Disposable? = null // for audio progress

    override fun bindLayout(): Int {
        return R.layout.activity_dubbing
    }

    /**
     * Must run before any LiveData result arrives, which is why doBusiness calls it before
     * recording can start.
     */
    private fun initViewModel() {
        mLearnViewModel = ViewModelProviders.of(this).get(LearnViewModel::class.java)
        mSettingViewModel = ViewModelProviders.of(this).get(SettingViewModel::class.java)
        // Once doPicBook reports back, the book detail is fetched again for the current user.
        mLearnViewModel?.mDoPicBookLiveData?.observe(this, Observer {
            mLearnViewModel?.searchPicBookDetail(mPicBookNum, Global.mUserEntity?.ci_sn)
        })
        mLearnViewModel?.mPicBookDetailLiveData?.observe(this, Observer { picBookDetails ->
            hideLoadDialogFragment()
            // An empty or null list leaves the current adapter in place; only the loading dialog
            // is closed.
            picBookDetails.list?.let {
                if (it.isEmpty()) {
                    return@Observer
                }
                setDubbingAdapter(picBookDetails)
            }
        })
        // An empty upload result only closes the dialog. Otherwise the first returned value is
        // sent with the page's pl_psn, id and 1-based page number, e.g. index 2 becomes page 3.
        mSettingViewModel?.mUploadFileLiveData?.observe(this, Observer {
            if (it.isNullOrEmpty()) {
                hideLoadDialogFragment()
                return@Observer
            }
            val rowsEntity = mPicBookList[mCurrentPosition]
            mLearnViewModel?.doPicBook(Global.mToken, rowsEntity.pl_psn, rowsEntity.id, mCurrentPosition + 1, it[0])
        })
        mLearnViewModel?.mToastLiveData?.observe(this, Observer {
            showToast(it)
            hideLoadDialogFragment()
        })
        mSettingViewModel?.mToastLiveData?.observe(this, Observer {
            hideLoadDialogFragment()
            showToast(it)
        })
    }

    override fun initViews(view: View) {
        intent?.extras?.let {
            // Missing extras leave the defaults: no book, empty title, number 0, not a tourist,
            // not re-voicing.
            mPicBookDetails = it.getSerializable("PIC_BOOK_DETAIL") as PicBookDetail?
            mPicBookTitle = it.getString("PIC_BOOK_TITLE") ?: ""
            mPicBookNum = it.getInt("PIC_BOOK_NUM")
            isTouristLogin = it.getBoolean("Tourist_login")
            isReVoice = it.getBoolean("RE_VOICE")
        }
        iv_dubbing_start_record.setOnTouchListener(this)
        mPicBookList = mPicBookDetails?.list as ArrayList<PicBookDetail.RowsEntity>
        isDubbed = mPicBookDetails?.isopen == 1
        // Re-voicing always starts as not dubbed, so the button becomes usable even for an opened
        // book.
        isDubbed = if (isReVoice) false else isDubbed
        setDubbingAdapter(mPicBookDetails)
        addDotViews(mPicBookList.size)
        // The counter starts at page 1, matching onPageSelected's position + 1.
        btn_dubbing_current_page.text = String.format(getString(R.string.tv_dubbing_current_page), 1)
        tv_header_title.text = mPicBookTitle
        btn_i_will_dubbing.text = getString(if (isDubbed) R.string.btn_dubbed else R.string.btn_i_will_dubbing)
        btn_i_will_dubbing.isEnabled = !isDubbed
        btn_i_will_dubbing.isClickable = !isDubbed
    }

    override fun doBusiness(context: Context) {
        // The result arrives in permissionAccess or permissionDenied, which enable or disable the
        // dubbing button.
        mPermissionsChecker.doCheck(context, "android.permission.RECORD_AUDIO", this)
        initViewModel()
        mRecordVoiceUtils = RecordVoiceUtils()
        mOrigVoiceUtils = RecordVoiceUtils()
    }

    private fun setDubbingAdapter(picBookDetails: PicBookDetail?) {
        mDubbingAdapter = DubbingAdapter(this, picBookDetails?.list)
        viewPager_dubbing.addOnPageChangeListener(this)
        viewPager_dubbing.adapter = mDubbingAdapter
        // Restores the current page after the detail is reloaded, so the user stays on the page
        // just uploaded.
        viewPager_dubbing.setCurrentItem(mCurrentPosition, true)
    }

    /** 根据绘本页数动态添加点点 */
    private fun addDotViews(page: Int) {
        rg_dubbing_tip.removeAllViews()
        // Density is truncated to an Int, e.g. 2.75 gives 2, so each dot is 16 px with 2 px
        // margins.
        val density: Int = resources.displayMetrics.density.toInt()
        val params: RadioGroup.LayoutParams = RadioGroup.LayoutParams(8 * density, 8 * density)
        params.setMargins(density, density, density, density)
        for (i in 0 until page) {
            val radioButton = RadioButton(this)
            radioButton.setBackgroundResource(R.drawable.dubbing_tip_selector)
            radioButton.setButtonDrawable(ContextCompat.getDrawable(this, R.color.transparent))
            rg_dubbing_tip.addView(radioButton, params)
        }
        // A book with no pages has no dot to check.
        if (rg_dubbing_tip.childCount == 0)
            return
        val childAt: RadioButton = rg_dubbing_tip.getChildAt(0) as RadioButton
        childAt.isChecked = true
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /** 滑动ViewPage是改变当前页面数和当前页面录音状态*/
    override fun onPageSelected(position: Int) {
        //同时改变底部点点位置
        val childAt: RadioButton? = rg_dubbing_tip.getChildAt(position) as RadioButton?
        childAt?.let {
            it.isChecked = true
        }
        btn_dubbing_current_page.text = String.format(getString(R.string.tv_dubbing_current_page), position + 1)
        mCurrentPosition = position
        // Updates the bottom controls for the page just selected.
        setRecordStatus(position)
    }

    /** 根据该页录音状态设置底部配音按钮状态 */
    private fun setRecordStatus(position: Int) {
        // Hidden first so the panel shows only when every page is recorded.
        include_dubbing_lastpage.visibility = View.GONE
        // When every page is recorded, the last-page panel replaces both the dubbing group and the
        // button.
        if (isAllRecord()) {//重新开始配音
            include_dubbing_lastpage.visibility = View.VISIBLE
            group_dubbing.visibility = View.GONE
            btn_i_will_dubbing.visibility = View.GONE
            return
        }
        btn_i_will_dubbing.visibility = View.VISIBLE
        // An already dubbed book keeps its button disabled and labelled dubbed on every page.
        btn_i_will_dubbing.isEnabled = !isDubbed
        // A page with no status entry shows the start-dubbing label, or the dubbed label for a
        // dubbed book.
        if (mCurrentRecordStatusMap[mCurrentPosition] == null) {//我要配音
            group_dubbing.visibility = View.GONE
            btn_i_will_dubbing.text = getString(if (isDubbed) R.string.btn_dubbed else R.string.btn_i_will_dubbing)
        } else {//预览作品，如果全部录音完成，则可点击；否则不可点击
            btn_i_will_dubbing.text = getString(R.string.tv_dubbing_preview_works)
            // This branch is reached only when not all pages are recorded, so here the preview
            // button ends up disabled.
            btn_i_will_dubbing.isEnabled = isAllRecord()
            // Shows the page's length in seconds as returned by StringUtil.float2RetainOne,
            // followed by "s".
            tv_dubbing_current_record_len.text = String.format("%ss", mCurrentRecordStatusMap[mCurrentPosition]?.run { StringUtil.float2RetainOne(recordLen) })
            group_dubbing.visibility = View.VISIBLE
        }
    }

    @OnClick(R.id.btn_title_back)
    fun back(view: View) {
        finish()
    }

    @OnClick(R.id.btn_again_dubbing)
    fun againDubbing(view: View) {
        // Clearing the status map returns every page to the start-dubbing state.
        mCurrentRecordStatusMap.clear()
        include_dubbing_lastpage.visibility = View.GONE
        btn_i_will_dubbing.visibility = View.VISIBLE
        btn_i_will_dubbing.text = getString(R.string.btn_i_will_dubbing)
        btn_i_will_dubbing.isEnabled = true
        //删除所有录音
        mCurrentRecordFileStatusMap.forEach { _: Int, filePath: String ->
            Observable.fromCallable {
                FileUtils.deleteFile(filePath)
            }.observeOn(AndroidSchedulers.mainThread()).subscribe()
        }
        // Emptying the map makes isAllRecord false again, so the last-page panel will not come
        // back on its own.
        mCurrentRecordFileStatusMap.clear()
    }

    @OnClick(R.id.btn_completed_dubbing)
    fun completedDubbing(view: View) {
        // Opens the completion dialog with the book's share URL, name and logo.
        DubbingCompletedFragment.getInstance(mPicBookDetails?.shareurl, mPicBookDetails?.sharename, mPicBookDetails?.sharelogo).show(supportFragmentManager, "completedDubbing")
    }

    @OnClick(R.id.btn_i_will_dubbing)
    fun iWillDubbing(view: View) {
        // The button's mode is read from its label, so the preview label text must match the one
        // set in setRecordStatus and below.
        if (btn_i_will_dubbing.text.toString() == getString(R.string.tv_dubbing_preview_works)) {
            val bundle = Bundle()
            // For a preview of one page, the book's list becomes just the current page, with
            // pl_voice set to its recorded path or empty.
            mPicBookDetails?.list = mutableListOf<PicBookDetail.RowsEntity>().also {
                val rowsEntity = mPicBookList[mCurrentPosition]
                rowsEntity.pl_voice = mCurrentRecordFileStatusMap[mCurrentPosition] ?: ""
                it.add(rowsEntity)
            }
            bundle.putSerializable("PIC_BOOK_DETAIL", mPicBookDetails as Serializable)
            bundle.putString("PIC_BOOK_TITLE", mPicBookTitle)
            bundle.putBoolean("Tourist_login", false)
            val intent = Intent(this@DubbingActivity, PicBookDetailActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
            return
        }
        // Entering dubbing mode gives every page a status entry with length 0, so each page then
        // shows the recording controls.
        mPicBookDetails?.list?.forEachIndexed { index, _ ->
            mCurrentRecordStatusMap[index] = RecordEntity(true, 0.0f)
        }
        btn_i_will_dubbing.text = getString(R.string.tv_dubbing_preview_works)
        group_dubbing.visibility = View.VISIBLE
        setRecordStatus(mCurrentPosition)
    }

    @OnClick(R.id.iv_dubbing_play_record)
    fun playRecord(view: View) {
        // After the first press, later presses toggle pause until playFinish or the end of the
        // playback (updateProgress) clears isPlayVoice. The next press then plays again from the
        // start.
        if (isPlayVoice) {
            if (isPauseVoice) {
                isPauseVoice = false
                mRecordVoiceUtils?.restore()
            } else {
                isPauseVoice = true
                mRecordVoiceUtils?.pause()
            }
        } else {
            isPlayOrigVoice = false
            isPauseOrigVoice = false
            isPlayVoice = true
            isPauseVoice = false
            // Starts the user's recording and pauses the original voice, so only one plays at a
            // time.
            mRecordVoiceUtils?.playVoice()
            mOrigVoiceUtils?.pause()
            // The seek bar works in milliseconds and spans the whole recording; 0 if there is no
            // player.
            sb_dubbing.max = mRecordVoiceUtils?.recordTimeLen()?.toInt() ?: 0
            sb_dubbing.setOnSeekBarChangeListener(this)
            startDetectTime()
            mRecordVoiceUtils?.mOnPlayListener = object : RecordVoiceUtils.OnPlayListener {
                override fun playFinish() {
                    isPlayVoice = false
                }
            }
        }
    }

    // for audio progress
    private fun startDetectTime() {
        // Stops any earlier ticker so that only one posts progress events.
        dispose()
        // Ticks every second on the main thread; each tick is handled by updateProgress.
        disposable = Observable.interval(1000L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe {
                    EventBus.getDefault().post(MsgEvent.UpdateProgressNotice())
                }
        disposable?.let {
            mCompositeDisposable.add(it)
        }
    }

    // for audio progress
    private fun dispose() {
        disposable?.run { dispose() }
    }

    /**
     * Last playback position in milliseconds that updateProgress stored.
     */
    private var upProgress = 0
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateProgress(updateProgress: MsgEvent.UpdateProgressNotice) {
        // A paused recording keeps its place and its ticker; the ticks go on once it plays again.
        if (isPauseVoice) return
        // 设置当前音频进度值
        val curProgress: Int = mRecordVoiceUtils?.currentPosition ?: 0
        sb_dubbing.progress = curProgress
        LogManager.d("updateProgress", "curPro == $curProgress, maxProgress == ${sb_dubbing.max}")
        // A new position more than 100 ms short of the seek bar's maximum is stored and polling
        // goes on. A tick whose position equals the previous one also reaches the wind-down below.
        if (upProgress != curProgress) {//变化收到进度通知，才继续记录此次进度
            // For example, with max 5000 a position of 3000 is stored and polling goes on, while
            // 4950 is within 100 ms and starts the wind-down.
            if (Math.abs(curProgress - sb_dubbing.max) >= 100) {//最后容错范围：100毫秒
                upProgress = curProgress
                return
            }
        }
        // The wind-down stops the ticker, rewinds the recording to 0 and pauses it, and the next
        // press plays it again from the beginning.
        dispose()//否则，以下是播放完毕的收尾工作
        isPlayVoice = false
        mRecordVoiceUtils?.seekTo(0)
        sb_dubbing.progress = 0
        mRecordVoiceUtils?.pause()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dubbingBack(dubbingBack: MsgEvent.DubbingBack) {
        // Finishes and deletes every file under Global.AUDIO_PATH, which includes this session's
        // recordings.
        finish()
        FileUtils.deleteAllFileOfPath(Global.AUDIO_PATH)
    }

    /** 跳转“预览作品” */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dubbingViewWork(dubbingViewWork: MsgEvent.DubbingViewWork) {
        val bundle = Bundle()
        // Builds the full page list, giving each page its recorded path or an empty string.
        mPicBookDetails?.list = mutableListOf<PicBookDetail.RowsEntity>().also {
            mPicBookList.forEachIndexed { index, rowsEntity ->
                rowsEntity.pl_voice = mCurrentRecordFileStatusMap[index] ?: ""
                it.add(rowsEntity)
            }
        }
        bundle.putSerializable("PIC_BOOK_DETAIL", mPicBookDetails as Serializable)
        bundle.putString("PIC_BOOK_TITLE", mPicBookTitle)
        bundle.putBoolean("Tourist_login", false)
        val intent = Intent(this@DubbingActivity, PicBookDetailActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
        // This screen closes after the preview opens.
        this.finish()
    }

    override fun permissionAccess(permission: String) {
        LogManager.d("permissionAccess")
        // Access granted still leaves a dubbed book's button disabled.
        btn_i_will_dubbing.isEnabled = !isDubbed
    }

    override fun permissionDenied() {
        LogManager.d("permissionDenied")
        btn_i_will_dubbing.isEnabled = false
        showToast(getString(R.string.tv_permission_tips))
    }

    /**
     * Both the play icon and the layout with id linearLayout start or toggle the original voice.
     */
    @OnClick(R.id.iv_dubbing_play_origvoice, R.id.linearLayout)
    fun playOriginalVoice(view: View) {
        // Plays the pl_voice of the page on screen, or an empty path if it has none.
        val rowsEntity = mPicBookList[mCurrentPosition]
        if (isPlayOrigVoice) {
            if (isPauseOrigVoice) {
                isPauseOrigVoice = false
                mOrigVoiceUtils?.restore()
            } else {
                isPauseOrigVoice = true
                mOrigVoiceUtils?.pause()
            }
        } else {
            // Starting the original clears the recording's play flags and pauses it, so the next
            // press on the recording plays it from the start.
            isPlayVoice = false
            isPauseVoice = false
            isPlayOrigVoice = true
            mRecordVoiceUtils?.pause()
            mOrigVoiceUtils?.playVoice(rowsEntity.pl_voice ?: "")
            mOrigVoiceUtils?.mOnPlayListener = object : RecordVoiceUtils.OnPlayListener {
                override fun playFinish() {
                    isPlayOrigVoice = false
                }
            }
        }
    }

    /** 开始录音和录音按钮状态设置 */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Any event within 500 ms of the last handled release is swallowed and renews the
        // timestamp. For example, touches 300 ms apart keep being ignored until a 500 ms gap.
        if (System.currentTimeMillis() - mSendAudioTime < 500) {
            LogManager.d("onTouch", "onTouch time is ${System.currentTimeMillis() - mSendAudioTime}")
            mSendAudioTime = System.currentTimeMillis()
            return true
        }
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {//开始录音
                // Both players are closed before recording, so nothing is playing during capture.
                mRecordVoiceUtils?.closeVoice()//点击录音前，关闭播放原声
                mOrigVoiceUtils?.closeVoice()
                mRecordVoiceUtils?.startRecordVoice(this)
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {//停止录音，处理录音结果
                // A press swallowed above started no recording: its release has nothing to send.
                if ((mRecordVoiceUtils?.mStartTime ?: 0L) < mSendAudioTime) return true
                // Stopping must come before recordVoiceToShort, which reads the start and end
                // times and length that this sets.
                mRecordVoiceUtils?.stopRecordVoice()
                recordVoiceToShort()
                // Timestamp of this release; it starts the 500 ms window and is what the check
                // above compares mStartTime against.
                mSendAudioTime = System.currentTimeMillis()
                // Runs after the upload step has stored the page's path, so isAllRecord already
                // counts this page.
                setRecordStatus(mCurrentPosition)
            }
            else -> {
            }
        }
        // Every event is consumed, so the button gets no other click handling.
        return true
    }

    /** 录音时长处理，如果时长小于1s则清除录音，否则上传*/
    private fun recordVoiceToShort() {
        val mStartTime = mRecordVoiceUtils?.mStartTime ?: 0L
        val mEndTime = mRecordVoiceUtils?.mEndTime ?: 0L
        LogManager.e(TAG, "mEndTime is $mEndTime, mStartTime is $mStartTime")
        // For example, an 800 ms take shows the too-short toast and its file is deleted, so the
        // page gets no entry in the file map.
        if ((mRecordVoiceUtils?.recordTimeLen() ?: 0L) < 1000) { //录音时长不足1秒提醒
            showToast(getString(R.string.tv_talking_time_is_too_short))//time too short
            mRecordVoiceUtils?.mRecordVoiceFilePath?.let {
                FileUtils.deleteFile(it)
            }
            return
        }
        uploadFile()
    }

    /** 上传文件 */
    private fun uploadFile() {
        mRecordVoiceUtils?.mRecordVoiceFilePath?.let {
            // The path is stored before the upload, so the page counts as recorded whatever the
            // upload result.
            mCurrentRecordFileStatusMap[mCurrentPosition] = it
        }
        showLoadDialogFragment()
        val recordLen = mRecordVoiceUtils?.recordTimeLen()
        // Converts milliseconds to seconds, e.g. 2350 becomes 2.35, but only when the page has a
        // status entry.
        mCurrentRecordStatusMap[mCurrentPosition]?.recordLen = if (recordLen != null) (recordLen.toFloat() / 1000) else 0f
        val file = File(mCurrentRecordFileStatusMap[mCurrentPosition])
        val fileList = mutableListOf<File>()
        fileList.add(file)
        // The upload result arrives in the mUploadFileLiveData observer in initViewModel.
        mSettingViewModel?.uploadFile(fileList.toTypedArray())
    }

    /** 停止进度检测并关闭播放 */
    override fun onDestroy() {
        super.onDestroy()
        dispose()
        mRecordVoiceUtils?.closeVoice()
        mOrigVoiceUtils?.closeVoice()
    }

    /** 从前台切换到后台，直接暂停播放 */
    override fun onPause() {
        super.onPause()
        mRecordVoiceUtils?.pause()
        mOrigVoiceUtils?.pause()
    }

    override fun onProgressChanged(seekBar: XSeekBar?, progress: Int, fromUser: Boolean) {
    }

    override fun onStartTrackingTouch(seekBar: XSeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: XSeekBar?) {
        // The progress is in milliseconds, as the max set in playRecord.
        val seekProgress = seekBar?.progress ?: 0
        // Jumps the user's recording to the released seek bar position.
        mRecordVoiceUtils?.seekTo(seekProgress)
    }

    private fun isAllRecord(): Boolean {
        // For example, 8 pages with 8 stored paths count as all recorded; after againDubbing the
        // map is empty, so this is false.
        return mCurrentRecordFileStatusMap.size == mPicBookList.size
    }

    companion object {
        /**
         * Log tag used in recordVoiceToShort.
         */
        private val TAG = DubbingActivity::class.java.simpleName
    }
}
