/*
 * Plays a list of episodes from an AnimationDetail full screen with ExoPlayer, either from local
 * files or over HTTP. initViews reads the launch extras and builds one radio button per episode.
 * doBusiness then creates the player, prepares the episode at mPosition and starts the trial
 * timer, so it relies on the list initViews filled. mPosition is shared by the episode buttons,
 * the NextVideoPlayer event, download and share. For tourist logins, a one-second poll and the
 * scrub-stop handler both cap playback at 30,000 ms, pause, and show the trial-end dialog. When
 * playback reaches STATE_ENDED the finish dialog opens, and its "next" choice comes back over
 * EventBus.
 */
package com.pelderio.english.main.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import butterknife.OnClick

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.TimeBar
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSource
import com.pelderio.english.R
import com.pelderio.english.base.BaseActivity
import com.pelderio.english.customer_service.view.CustomerServiceActivity
import com.pelderio.english.entity.MsgEvent
import com.pelderio.english.learn.entity.AnimationDetail
import com.pelderio.english.share.view.ShareDialogFragment
import com.pelderio.english.utils.Global
import com.pelderio.english.utils.LogManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MediaPlayerActivity : BaseActivity(), TimeBar.OnScrubListener, Player.EventListener {

    /**
     * Null until initializePlayer runs; every use goes through ?. so calls before that do nothing.
     */
    private var mPlayer: ExoPlayer? = null
    /**
     * When true, playback is limited to the first 30,000 ms of each episode.
     */
    private var isTouristLogin: Boolean = false

    /**
     * Selects the file-based source in startPlay and hides the download button; otherwise the HTTP
     * source is used.
     */
    private var isLocalVideo: Boolean = false
    private var mMediaUrlList: List<AnimationDetail.RowsEntity>? = null

    private var mVideoTitle: String = ""
    /**
     * Zero-based index into mMediaUrlList; labels show it plus one, so 2 is shown as 第3集.
     */
    private var mPosition: Int = 0
    private var mAnimationDetail: AnimationDetail? = null
    /**
     * The tourist poll; addStartDetectTime disposes the old one first, so at most one runs at a
     * time.
     */
    private var disposable: Disposable? = null
    /**
     * initializePlayer applies these three to the new player, and releasePlayer stores the
     * position and window reached.
     */
    private var playWhenReady = true
    private var currentWindow: Int = 0
    private var playbackPosition: Long = 0

    /**
     * 设置当前activity全屏
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so the window is already full screen when the base setup
        // runs.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
    }

    /**
     * 播放器progress观察者 当拖动停止
     */
    override fun onScrubStop(timeBar: TimeBar?, position: Long, canceled: Boolean) {
        LogManager.e(TAG, "position is $position")
        // Releasing the thumb always resumes playback, so the icon switches to pause.
        mPlayer?.playWhenReady = true
        findViewById<ImageView>(R.id.exo_play).setImageResource(R.drawable.exo_icon_pause)
        // A tourist who drags to 30,000 ms or later is held at 30,000. For example, a drag to
        // 45,000 seeks to 30,000, pauses, shows the play icon and the trial-end dialog.
        if (isTouristLogin && position >= 30000) {
            mPlayer?.seekTo(30000)
            findViewById<ImageView>(R.id.exo_play).setImageResource(R.drawable.exo_icon_play)
            mPlayer?.playWhenReady = false
            showEndDialogFragment(getString(R.string.tv_dialog_audition_end))
            return
        }
        mPlayer?.seekTo(position)
    }

    override fun onScrubMove(timeBar: TimeBar?, position: Long) {
    }

    override fun onScrubStart(timeBar: TimeBar?, position: Long) {
        // Restarts the tourist poll when a drag begins, because the poll disposes itself once it
        // has stopped playback.
        addStartDetectTime()
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Only the ended state is handled; buffering, ready and idle are ignored.
        if(playbackState == Player.STATE_ENDED){
            videoFinishTip()
        }
    }

    private fun videoFinishTip() {
        // The index advances only on NextVideoPlayer, so share and download keep the episode that
        // ended. isLast is true when it was the last, for example index 4 of a 5-item list. A null
        // list counts as size 0.
        val isLast = mPosition + 1 >= (mMediaUrlList?.size ?: 0)
        VideoFinishDialogFragment.getInstance(isLast).show(supportFragmentManager, "videoFinishTip")
    }

    override fun initViews(rootView: View?) {
        val intent = intent
        if (intent != null) {
            val bundle = intent.extras
            if (bundle != null) {
                // The cast requires VIDEO_TITLE to be present in the extras.
                mVideoTitle = bundle.getString("VIDEO_TITLE") as String
                // Defaults to 0, the first episode, when absent.
                mPosition = bundle.getInt("position")
                mAnimationDetail = bundle.getSerializable("AnimationDetail") as AnimationDetail?
                isTouristLogin = bundle.getBoolean("Tourist_login")
                isLocalVideo = bundle.getBoolean("LOCAl_URL")
            }
        }
        // Null when no AnimationDetail was passed; then no episode buttons are built and the list
        // size counts as 0.
        mMediaUrlList = mAnimationDetail?.list
        val dots = findViewById<RadioGroup>(R.id.rg_video_nums)
        addDotViews(dots, mMediaUrlList?.size ?: 0)
        findViewById<TextView>(R.id.tv_media_title).text = mVideoTitle
        findViewById<TextView>(R.id.tv_media_num).text = String.format("第%s集", mPosition + 1)
        // Sends drag events on the progress bar to onScrubStart and onScrubStop.
        findViewById<DefaultTimeBar>(R.id.exo_progress).addListener(this)
    }

    override fun doBusiness(context: Context) {
        // The player must exist before startPlay prepares a source on it.
        initializePlayer()
        startPlay(mPosition)
        addStartDetectTime()
    }

    @OnClick(R.id.exo_play)
    fun playVideo(view: View?) {
        mPlayer?.let {
            // Toggles play and pause; the icon follows the new state, and resuming restarts the
            // tourist poll.
            it.playWhenReady = !it.playWhenReady
            findViewById<ImageView>(R.id.exo_play).setImageResource(if (it.playWhenReady) R.drawable.exo_icon_pause else R.drawable.exo_icon_play)
            if (it.playWhenReady) {
                addStartDetectTime()
            }
        }
    }

    /**
     * 视频数量指示
     * @param dotsRg RadioGroup
     * @param pages Int
     */
    private fun addDotViews(dotsRg: RadioGroup, pages: Int) {
        // Clearing first keeps repeated calls from adding duplicate buttons.
        dotsRg.removeAllViews()

        for (i in 0 until pages) {
            val radioButton = RadioButton(this@MediaPlayerActivity)
            radioButton.setBackgroundResource(R.drawable.login_btn_bg)
            radioButton.buttonDrawable = ContextCompat.getDrawable(this, R.color.transparent)
            radioButton.setPadding(80, 0, 80, 0)
            radioButton.text = String.format(getString(R.string.tv_media_player_few_episode), i + 1)
            radioButton.setTextColor(ContextCompat.getColor(this, R.color.white))
            radioButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Stores the chosen index so download, share and the next-episode event work
                    // from it.
                    mPosition = i
                    startPlay(i)
                }
            })

            val layoutParams = RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT)
            layoutParams.setMargins(20, 0, 20, 0)

            dotsRg.addView(radioButton, layoutParams)
        }
    }

    @OnClick(R.id.iv_media_back)
    fun back(view: View?) {
        finish()
    }

    @OnClick(R.id.iv_media_download)
    fun downLoad(view: View?) {
        // With a null list the URL falls back to an empty string.
        val rowsEntity = mMediaUrlList?.get(mPosition)
        val url = rowsEntity?.al_viedo ?: ""
        // For example, title ABC at index 0 gives "ABC 第1集.mp4".
        val name = String.format("%s 第%s集.mp4", mVideoTitle, mPosition + 1)
        FragmentDownLoadDialog.getInstance(url, "video", name)?.show(supportFragmentManager, "downLoad")
    }

    @OnClick(R.id.iv_media_share)
    fun share(view: View?) {
        val rowsEntity = mMediaUrlList?.get(mPosition)
        val shareUrl = Global.mShareUrl
        // Uses the row's own title, not mVideoTitle, and the one-based episode number.
        val string = String.format("%s 第%s集", rowsEntity?.title, mPosition + 1)
        ShareDialogFragment.getInstance(shareUrl, string, rowsEntity?.logo ?: "").show(supportFragmentManager, "shareDialogFragment")
    }

    override fun onPause() {
        super.onPause()
        // Only pauses; the player and its position are kept until onDestroy.
        mPlayer?.playWhenReady = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Saves the position and frees the player, then stops any tourist poll.
        releasePlayer()
        dispose()
    }

    private fun dispose() {
        // Disposes only when a poll exists and is still active.
        disposable?.let {
            if (!it.isDisposed) {
                disposable?.dispose()
            }
        }
    }

    /**
     * 添加视频播放事件检测
     */
    private fun addStartDetectTime() {
        // Non-tourists have no time limit, so no poll is started.
        if (!isTouristLogin) {
            return
        }
        dispose()
        // Ticks at once and then every 1000 ms on the main thread, so the player and views are
        // read on the UI thread.
        disposable = Observable.interval(0L, 1000L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(object : Consumer<Long> {
            override fun accept(t: Long?) {
                // A null player reads as 0 ms, which never trips the limit.
                val time: Int = mPlayer?.let { it.currentPosition.toInt() } ?: 0
                LogManager.d(TAG, "time is $time")
                // The poll disposes itself first, so the dialog opens once per poll.
                if (time >= 30 * 1000) {
                    dispose()
                    showEndDialogFragment(getString(R.string.tv_dialog_audition_end))
                    mPlayer?.playWhenReady = false
                    mPlayer?.seekTo(30000)
                    findViewById<ImageView>(R.id.exo_play).setImageResource(R.drawable.exo_icon_play)
                }
            }
        })
    }

    /**
     * 初始化播放器
     */
    private fun initializePlayer() {
        mPlayer = ExoPlayerFactory.newSimpleInstance(this, DefaultTrackSelector())
        findViewById<PlayerView>(R.id.video_surface_view).player = mPlayer
        // Hides the overlay layer that PlayerView draws over the video.
        findViewById<PlayerView>(R.id.video_surface_view).overlayFrameLayout.visibility = View.GONE
        mPlayer?.playWhenReady = playWhenReady
        // Starts at the stored window and position, which are 0 unless releasePlayer has already
        // run.
        mPlayer?.seekTo(currentWindow, playbackPosition)
        // Registers the activity so onPlayerStateChanged sees the end of playback.
        mPlayer?.addListener(this)
        // The title group and share icon are given the same visibility as the playback controls,
        // so they show and hide together.
        findViewById<PlayerView>(R.id.video_surface_view).setControllerVisibilityListener(object : PlayerControlView.VisibilityListener {
            override fun onVisibilityChange(visibility: Int) {
                LogManager.d("", visibility.toString())
                findViewById<Group>(R.id.group_media_player).visibility = visibility
                findViewById<ImageView>(R.id.iv_media_share).visibility = visibility
            }
        })
    }

    private fun startPlay(pos: Int) {
        // Local path: the file is opened up front, and the factory hands the player that same
        // opened FileDataSource.
        if (isLocalVideo) {
            findViewById<ImageView>(R.id.iv_media_download).visibility = View.GONE
            val url = mMediaUrlList?.get(pos)?.al_viedo
            val uri = Uri.parse(url)
            val dataSpec = DataSpec(uri)
            val fileDataSource = FileDataSource()
            fileDataSource.open(dataSpec)
            val factory = DataSource.Factory { fileDataSource }
            val videoSource = ExtractorMediaSource(fileDataSource.uri,
                    factory, DefaultExtractorsFactory(), null, null)

            mPlayer?.prepare(videoSource)
        } else {
            val url = mMediaUrlList?.get(pos)?.al_viedo
            val uri = Uri.parse(url)
            val mediaSource = buildMediaSource(uri)
            // Resets position and state, so a newly chosen episode starts from 0.
            mPlayer?.prepare(mediaSource, true, true)
            // Only this branch updates the episode label; local playback keeps the label set in
            // initViews.
            findViewById<TextView>(R.id.tv_media_num).text = String.format("第%s集", pos + 1)
        }
    }

    private fun buildMediaSource(uri: Uri): MediaSource {
        // The string is the user agent sent with HTTP requests.
        val dataSourceFactory = DefaultHttpDataSourceFactory("exoplayer-codelab")
        return ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
    }

    /**
     * 释放播放器
     */
    private fun releasePlayer() {
        mPlayer?.let {
            // Reads the position and window before release, while the player can still report
            // them.
            playbackPosition = it.currentPosition
            currentWindow = it.currentWindowIndex
            it.playWhenReady = it.playWhenReady
            it.release()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun nextVideoPlay(nextVideoPlayer: MsgEvent.NextVideoPlayer) {
        // Moves to the next index and prepares it.
        mPosition++
        startPlay(mPosition)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun contactServer(customerService: MsgEvent.ContactService) {
        // Opens the customer service screen when a ContactService event is posted.
        startActivity(Intent(this@MediaPlayerActivity, CustomerServiceActivity::class.java))
    }

    override fun bindLayout(): Int {
        return R.layout.activity_media_player
    }

    companion object {
        private val TAG = MediaPlayerActivity::class.java.simpleName
    }
}
