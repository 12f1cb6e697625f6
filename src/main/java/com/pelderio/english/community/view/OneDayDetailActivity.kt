/*
 * Shows one daily sentence taken from the intent, plays its normal and slow audio, and lets the
 * user record a voice reply by pressing and releasing a button. A release stops the recorder, and
 * a recording of at least one second is uploaded through SettingViewModel. The upload result feeds
 * CommunityViewModel.doDayone with type 1, and when that finishes the comment list is requested
 * again. The comment LiveData fills a list that shows at most two replies. A like tapped in a row
 * travels over EventBus to dayOneCommentLike, which sends doDayone with type 2. mSendAudioTime is
 * shared by the touch handlers to drop touches that come too close together.
 */
package com.pelderio.english.community.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import butterknife.OnClick
import com.pelderio.english.R
import com.pelderio.english.adapter.CommonAdapter
import com.pelderio.english.adapter.ViewHolder
import com.pelderio.english.base.BaseActivity
import com.pelderio.english.community.entity.DayOneComment
import com.pelderio.english.community.entity.DayOneEntity
import com.pelderio.english.community.viewmodel.CommunityViewModel
import com.pelderio.english.entity.MsgEvent
import com.pelderio.english.me.viewmodel.SettingViewModel
import com.pelderio.english.share.view.ShareDialogFragment
import com.pelderio.english.utils.DateUtils
import com.pelderio.english.utils.FileUtils
import com.pelderio.english.utils.GlideUtils
import com.pelderio.english.utils.Global
import com.pelderio.english.utils.ListViewUtils
import com.pelderio.english.utils.LogManager
import com.pelderio.english.utils.NormalPlayUtils
import com.pelderio.english.utils.PlayVoiceUtils
import com.pelderio.english.utils.RecordVoiceUtils
import com.pelderio.english.utils.SlowPlayUtils
import com.pelderio.english.utils.StringUtil
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.android.synthetic.main.activity_one_day_detail.*
import kotlinx.android.synthetic.main.reply_view.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements OnTouchListener so that the reply voice icon and the talk button share one
 * press-and-release recording handler.
 */
class OneDayDetailActivity : BaseActivity(), View.OnTouchListener {
    @OnClick(R.id.back)
    fun back(view: View) {
        finish()
    }

    /**
     * Read in doBusiness from the "RowsEntity" extra. If the extra is missing it stays null, so
     * the header shows null fields and requests carry a null id.
     */
    private var mRowsEntity: DayOneEntity.RowsEntity? = null
    private var mCommunityViewModel: CommunityViewModel? = null
    private var mMeViewModel: SettingViewModel? = null
    /**
     * The last non-empty comment result, kept so lookOverAllComment can hand it on. It is null
     * until such a result arrives.
     */
    private var mDayOneComment: DayOneComment? = null
    /**
     * Time in ms of the last accepted release or swallowed touch. onTouch ignores any event that
     * comes within 500 ms of it.
     */
    private var mSendAudioTime: Long = 0

    override fun initViews(view: View?) {
        // Both views send their touches to onTouch, so a press on either one starts recording.
        iv_one_sentence_reply_voice?.setOnTouchListener(this)
        btn_one_day_talk?.setOnTouchListener(this)
        tv_onsentence_lookover_bg.visibility = View.GONE
        tv_onsentence_lookover.visibility = View.GONE
        iv_onsentence_lookover.visibility = View.GONE
        tv_onsentence_lookover_line.visibility = View.INVISIBLE
    }

    override fun doBusiness(context: Context) {
        // The nullable cast turns a missing extra into null, but an extra of another type would
        // throw.
        mRowsEntity = intent?.extras?.getSerializable("RowsEntity") as DayOneEntity.RowsEntity?
        setDayOneView(mRowsEntity)
        initViewModel()

        // Requests comments for this sentence with 1 as the second argument. This runs after
        // initViewModel has attached the observers that render the result.
        mCommunityViewModel?.getOneSentenceComment(mRowsEntity?.id, 1)
    }

    override fun bindLayout(): Int {
        return R.layout.activity_one_day_detail
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the recorder first. Then the GIFs of all three players are recycled on an io
        // thread, and the success or failure is only logged.
        RecordVoiceUtils.get()?.closeVoice()
        //释放资源
        val disposable = Observable.fromCallable {
            PlayVoiceUtils.recycleGifImage()
            NormalPlayUtils.recycleGifImage()
            SlowPlayUtils.recycleGifImage()
        }.subscribeOn(Schedulers.io())
                .subscribe ({
                    LogManager.d("recycleGifImage","recycleGifImage success")
                }, {
                    LogManager.d("recycleGifImage","recycleGifImage erroe")
                })
        mCompositeDisposable.add(disposable)
    }

    override fun onPause() {
        super.onPause()
        // Stops every animation and pauses recording so that nothing keeps running while the
        // screen is hidden.
        PlayVoiceUtils.stopGifImage()
        NormalPlayUtils.stopGifImage()
        SlowPlayUtils.stopGifImage()
        RecordVoiceUtils.get()?.pause()
    }


    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Example: a release at 10 000 sets the mark. A down at 10 300 is swallowed and moves the
        // mark to 10 300, so a down at 10 700 is swallowed too. Each swallowed touch extends the
        // window, and the event is still consumed.
        if (System.currentTimeMillis() - mSendAudioTime < 500) {
            LogManager.d("onTouch", "onTouch time is ${System.currentTimeMillis() - mSendAudioTime}")
            mSendAudioTime = System.currentTimeMillis()
            return true
        }

        val action = event?.action
        // A down switches the button label to its stop text and starts recording with this
        // activity as context.
        if (action == MotionEvent.ACTION_DOWN) {
            btn_one_day_talk.text = getString(R.string.btn_customer_server_stop)
            RecordVoiceUtils.get()?.startRecordVoice(this)
        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            // A press swallowed above started no recording: its release has nothing to send.
            if ((RecordVoiceUtils.get()?.mStartTime ?: 0L) < mSendAudioTime) return true
            // Stops the recorder before marking the time, so the next press falls in the 500 ms
            // window. The length check comes last.
            RecordVoiceUtils.get()?.stopRecordVoice()
            mSendAudioTime = System.currentTimeMillis()
            btn_one_day_talk.text = getString(R.string.btn_customer_server_talk)
            recordVoiceToShort()
        }
        return true
    }

    private fun recordVoiceToShort() {
        // With no recorder both times fall back to 0, which gives a duration of 0 and so counts as
        // too short.
        val mStartTime = RecordVoiceUtils.get()?.mStartTime ?: 0L
        val mEndTime = RecordVoiceUtils.get()?.mEndTime ?: 0L
        LogManager.e(TAG, "mEndTime is $mEndTime, mStartTime is $mStartTime")
        val tempTime = mEndTime - mStartTime
        // Example: start 5000 and end 5800 give 800 ms. That shows the toast, deletes the file and
        // skips the upload.
        if (tempTime < 1000) {
            showToast(getString(R.string.tv_talking_time_is_too_short))
            RecordVoiceUtils.get()?.mRecordVoiceFilePath?.let { FileUtils.deleteFile(it) }
            return
        }

        uploadFile()
    }

    private fun uploadFile() {
        // The loading dialog stays up until the upload-empty, post-result or toast observer hides
        // it.
        showLoadDialogFragment()
        val path = RecordVoiceUtils.get()?.mRecordVoiceFilePath ?: ""
        val files = arrayOf(File(path))
        mMeViewModel?.uploadFile(files)
    }

    private fun initViewModel() {
        mCommunityViewModel = ViewModelProviders.of(this).get(CommunityViewModel::class.java)
        mMeViewModel = ViewModelProviders.of(this).get(SettingViewModel::class.java)

        // A non-empty list shows the "look over all" link and fills the adapter. A null or empty
        // result hides the link and shows the reply count as 0.
        mCommunityViewModel?.mOneSentenceCommentLiveData
                ?.observe(this, Observer { oneSentenceComment ->
                    if (oneSentenceComment != null && oneSentenceComment.list != null
                            && oneSentenceComment.list?.isNotEmpty() == true) {
                        mDayOneComment = oneSentenceComment
                        tv_reply_loockover_all?.visibility = View.VISIBLE
                        setDayOneCommentAdapter(oneSentenceComment)
                        return@Observer
                    }

                    tv_reply_loockover_all?.visibility = View.GONE
                    tv_onsentence_reply_nums?.let {
                        var numsStr = getString(R.string.tv_onsentence_reply_nums)
                        numsStr = String.format(numsStr, 0)
                        it.setText(numsStr)
                    }
                })

        mMeViewModel?.mUploadFileLiveData
                ?.observe(this, Observer { voiceFiles ->
                    if (voiceFiles == null || voiceFiles.isEmpty()) {
                        hideLoadDialogFragment()
                        return@Observer
                    }
                    // Converts the recorder's length from ms to seconds (2350 ms becomes 2.35f)
                    // and formats it with StringUtil.float2RetainOne. It is posted with the first
                    // uploaded file and type 1.
                    val dayVoiceTime = RecordVoiceUtils.get()?.recordTimeLen()?.div(1000.0f)?.let { StringUtil.float2RetainOne(it) }
                    mCommunityViewModel?.doDayone(Global.mToken, mRowsEntity?.id,
                            dayVoiceTime, voiceFiles[0], 1)
                })

        // Every post or like result closes the dialog and reloads the comments, so a new reply or
        // a changed like count appears.
        mCommunityViewModel?.mDoDayoneLiveData
                ?.observe(this, Observer {
                    hideLoadDialogFragment()
                    mCommunityViewModel?.getOneSentenceComment(mRowsEntity?.id, 1)
                })

        // A toast from either view model also closes the loading dialog, which ends a failed
        // upload or post.
        mMeViewModel?.mToastLiveData
                ?.observe(this, Observer { msg ->
                    showToast(msg)
                    hideLoadDialogFragment()
                })

        mCommunityViewModel?.mToastLiveData
                ?.observe(this, Observer { msg ->
                    showToast(msg)
                    hideLoadDialogFragment()
                })
    }

    /**
     * Fills the header from the entity. A null entity leaves the texts null and gives both players
     * an empty audio path.
     */
    private fun setDayOneView(rowsEntity: DayOneEntity.RowsEntity?) {
        mCommunityViewModel?.getOneSentenceComment(rowsEntity?.id, 1)

        tv_one_sentence_title?.text = rowsEntity?.dl_tname
        tv_one_sentence_english?.text = rowsEntity?.dl_etxt
        tv_one_sentence_chinese?.text = rowsEntity?.dl_txt
        tv_one_sentence_comment?.text = rowsEntity?.dl_comt.toString()

        tv_voice_normal_playlen?.let {
            var playLen = getString(R.string.tv_voice_normal_playlen)
            // The normal-speed length comes from dl_vtime, and the slow one below from dl_svtime.
            playLen = String.format(playLen, rowsEntity?.dl_vtime)
            it.setText(playLen)
        }

        tv_voice_slow_playlen?.let {
            var playLen = getString(R.string.tv_voice_slow_playlen)
            playLen = String.format(playLen, rowsEntity?.dl_svtime)
            it.setText(playLen)
        }

        GlideUtils.getInstance().loadUrlImage(this, rowsEntity?.dl_logo, iv_one_sentence_bg)

        // Each click stops the other player's GIF before toggling its own, so only one of the two
        // header animations runs.
        NormalPlayUtils.startPlayVoice(this, oneday_voice_normal_play_gif)
        iv_one_day_normal.setOnClickListener {
            SlowPlayUtils.stopGifImage()
            NormalPlayUtils.setOnclickListener(rowsEntity?.dl_voice ?: "", oneday_voice_normal_play_gif, iv_one_day_normal)
        }

        SlowPlayUtils.startPlayVoice(this, oneday_voice_slow_play_gif)
        iv_one_day_slow.setOnClickListener {
            NormalPlayUtils.stopGifImage()
            SlowPlayUtils.setOnclickListener(rowsEntity?.dl_slowvoice ?: "", oneday_voice_slow_play_gif, iv_one_day_slow)
        }

    }

    private fun setDayOneCommentAdapter(dayOneComment: DayOneComment) {
        var mReplyList = dayOneComment.list
        // Shows the server's comment count, as the header below does.
        tv_one_sentence_comment?.text = dayOneComment.count.toString()

        val size = mReplyList?.size ?: 0
        // Only the first two replies are listed; with 5 replies, rows 0 and 1 are shown. The full
        // result stays in mDayOneComment.
        if(size > 2) {
            mReplyList = mReplyList?.subList(0, 2)
        }

        tv_onsentence_reply_nums?.let {
            var numsStr = getString(R.string.tv_onsentence_reply_nums)
            // Uses the server's total count rather than the size of the trimmed list.
            numsStr = String.format(numsStr, dayOneComment.count)
            it.setText(numsStr)
        }

        lv_one_sentence_comment?.adapter = OneDayCommentAdapter(this, mReplyList)
        // Recomputes the ListView height from its rows after the adapter changes.
        lv_one_sentence_comment?.let { ListViewUtils.setListViewHeightBasedOnChildren(it) }

        focusedToTop(tv_one_sentence_top)
    }

    /**
     * Handles a like posted by an adapter row on the main thread. It stops comment audio and sends
     * doDayone with the comment id, an empty duration and file, and type 2. The resulting LiveData
     * reloads the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dayOneCommentLike(dayOneComment: MsgEvent.DayOneDetail) {
        PlayVoiceUtils.stopGifImage()
        mCommunityViewModel?.doDayone(Global.mToken, dayOneComment.id, "","",2)
    }

    /**
     * Declared as a nested class, not an inner one, so it has no reference to the activity. For
     * that reason likes are sent over EventBus.
     */
    internal class OneDayCommentAdapter(context: Context, datas: List<DayOneComment.RowsEntity>?)
        : CommonAdapter<DayOneComment.RowsEntity>(context, datas, R.layout.reply_view) {
        override fun convert(helper: ViewHolder?, item: DayOneComment.RowsEntity?, position: Int) {
            helper?.getConvertView()?.let {
                GlideUtils.getInstance().loadUrlImage(it.context, item?.cface, it.iv_reply_header)

                it.tv_reply_name.text = item?.cname
                it.tv_comment_time.text = DateUtils.timestamp2DateToDay(item?.create_at)

                val playLenView = it.tv_reply_playlen
                var playLen = it.context.getString(R.string.tv_voice_normal_playlen)
                // Shows the comment's duration cs, or 0 when cs is null.
                playLen = String.format(playLen, StringUtil.float2RetainOne(item?.cs?.toFloat() ?: 0.toFloat()))
                playLenView.setText(playLen)

                it.findViewById<TextView>(R.id.tv_like_nums)?.text = item?.czannum.toString()

                it.findViewById<ImageView>(R.id.iv_like_status)?.setOnClickListener {
                    EventBus.getDefault().post(MsgEvent.DayOneDetail(item?.id))
                }

                PlayVoiceUtils.startPlayVoice(it.context, it.gif_comment_voice_play)
                // Recycles both header GIFs before toggling this comment's voice playback.
                it.iv_comment_voice_play.setOnClickListener { _ ->

                    NormalPlayUtils.recycleGifImage()
                    SlowPlayUtils.recycleGifImage()
                    PlayVoiceUtils.setOnclickListener(item?.cvoide ?: "", it.gif_comment_voice_play, it.iv_comment_voice_play)
                }

                var isselect = false
                // Sets the default icon before the early return, so a reused row never keeps a
                // previous item's selected state.
                it.iv_like_status.setImageResource(R.drawable.lick_default_icon)
                if (item?.czanid.isNullOrEmpty()) {
                    return
                }
                // czanid holds comma-separated ids of the users who liked it. For example, "12,34"
                // with a current user id of "34" shows the selected icon.
                isselect = item?.czanid?.split(",")?.contains(Global.mUserEntity?.id) ?: false
                it.iv_like_status.setImageResource(if (isselect) R.drawable.lick_select_icon else R.drawable.lick_default_icon)

            }
        }
    }

    @OnClick(R.id.btn_library_study, R.id.tv_one_sentence_share, R.id.iv_one_sentence_share)
    fun oneSentenceLearn(view: View) {
        // Each of the three views opens the share dialog with the global share URL and the
        // sentence title.
        ShareDialogFragment.getInstance(Global.mShareUrl, mRowsEntity?.dl_tname).show(supportFragmentManager, "oneSentenceLearn")
    }

    @OnClick(R.id.tv_reply_loockover_all)
    fun lookOverAllComment(view: View) {
        val bundle = Bundle()
        // Passes the stored comment result, which is null if no non-empty result has loaded yet.
        bundle.putSerializable("DayOneComment", mDayOneComment)
        val intent = Intent(this, DayOneCommentActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    companion object {
        private val TAG = OneDayDetailActivity::class.java.simpleName
    }
}
