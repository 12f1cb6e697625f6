/*
 * Plays a list of audio items with ExoPlayer, from local files or network URLs, starting at an
 * index passed in the intent extras. The URL, title and logo lists run in parallel, so one
 * playlist window index selects all three for the header and image. A one-second RxJava interval
 * posts UpdateAudioProgress on EventBus, and updateProgress receives it on the main thread to
 * refresh the seek bar and time labels. The interval starts when a media load begins or the play
 * button is pressed. Tourist mode caps playback at 30000 ms in both the tick handler and the seek
 * handler. doBusiness registers the bus and reads the extras before building the player, and
 * onDestroy unregisters the bus, releases the player and stops the interval.
 */
package com.pelderio.english.main.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.view.View

import butterknife.OnClick

import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.DefaultMediaSourceEventListener
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSource
import com.pelderio.english.R
import com.pelderio.english.base.BaseActivity
import com.pelderio.english.customer_service.view.CustomerServiceActivity
import com.pelderio.english.entity.MsgEvent
import com.pelderio.english.share.view.ShareDialogFragment
import com.pelderio.english.utils.DateUtils
import com.pelderio.english.utils.GlideUtils
import com.pelderio.english.utils.Global
import com.pelderio.english.utils.LogManager
import com.pelderio.english.view.XSeekBar

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_audio_player.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AudioPlayerActivity : BaseActivity(), XSeekBar.OnSeekBarChangeListener {

    companion object {
        private val TAG = AudioPlayerActivity::class.java.simpleName
    }

    /**
     * Null until initializePlayer runs, so every use goes through a safe call.
     */
    private var mPlayer: SimpleExoPlayer? = null
    /**
     * Must have an entry at every window index, because setAudioPlayerUrl reads the title and logo
     * lists by that same index.
     */
    private var mAudioUrlList = ArrayList<String>()
    private var mAudioTitleList = ArrayList<String>()
    private var mAudioLogoList = ArrayList<String>()
    /**
     * Starting window index from the intent, used for the first header update and the initial
     * seek.
     */
    private var mPosition: Int = 0
    private var isTouristLogin: Boolean = false
    private var mConcatenatingMediaSource: ConcatenatingMediaSource? = null

    private var disposable: Disposable? = null
    private var isLocalAudio: Boolean = false
    /**
     * Kept as one instance so onDestroy can remove the same object that initializePlayer added.
     */
    private val mSourceEventListener: SourceEventListener = SourceEventListener()

    override fun bindLayout(): Int = R.layout.activity_audio_player

    override fun initViews(view: View?) {
        sb_audio_player.setOnSeekBarChangeListener(this)
    }

    override fun doBusiness(context: Context) {
        registerEventBus()
        val args = intent?.extras
        if (args != null) {
            // All three keys must be present, since casting a missing (null) value to the non-null
            // ArrayList type throws.
            mAudioUrlList = args.getSerializable("AUDIO_URL_LIST") as ArrayList<String>
            mAudioLogoList = args.getSerializable("AUDIO_LOGO_LIST") as ArrayList<String>
            mAudioTitleList = args.getSerializable("AUDIO_TITLE_LIST") as ArrayList<String>
            // A missing "position" key gives 0, the default of getInt.
            mPosition = intent.extras?.getInt("position") ?: 0
            isTouristLogin = args.getBoolean("Tourist_login")
            isLocalAudio = args.getBoolean("LOCAl_URL")
        }
        setAudioPlayerUrl(mPosition)
        initializePlayer()
    }

    private fun initializePlayer() {
        mPlayer = ExoPlayerFactory.newSimpleInstance(this, DefaultTrackSelector())
        // The second argument is the user-agent string for network requests made by sources built
        // from this factory.
        val dataSourceFactory = DefaultDataSourceFactory(this, "audio/mpeg")
        mConcatenatingMediaSource = ConcatenatingMediaSource()
        if (mConcatenatingMediaSource == null) return

        // Callbacks arrive on the looper of the thread that created this Handler.
        mConcatenatingMediaSource?.addEventListener(Handler(), mSourceEventListener)
        mPlayer?.playWhenReady = true
        // One child per URL in list order, so window i plays URL i; nesting this inside the outer
        // source keeps those windows.
        val extractorMediaSourceList = ConcatenatingMediaSource()
        for (url in mAudioUrlList) {
            if (isLocalAudio) {
                val uri = Uri.parse(url)
                val dataSpec = DataSpec(uri)
                val fileDataSource = FileDataSource()
                // Opened once here, and the factory below returns this same instance on every
                // createDataSource call.
                fileDataSource.open(dataSpec)
                val factory = object : DataSource.Factory {
                    override fun createDataSource(): DataSource {
                        return fileDataSource
                    }
                }
                val audioSource = ExtractorMediaSource(fileDataSource.uri, factory,
                        DefaultExtractorsFactory(), null, null)
                extractorMediaSourceList.addMediaSource(audioSource)
            } else {
                extractorMediaSourceList.addMediaSource(ExtractorMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(Uri.parse(url)))
            }
        }
        mConcatenatingMediaSource?.addMediaSource(extractorMediaSourceList)

        mPlayer?.prepare(mConcatenatingMediaSource)
        // Seeks to window mPosition at 0 ms; for example, position 2 starts at the third URL.
        mPlayer?.seekTo(mPosition, 0)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateProgress(updateProgress: MsgEvent.UpdateAudioProgress) {
        // Values are in milliseconds, with 100 and 0 as fallbacks when there is no player. For
        // example, a duration of 185000 sets the bar max to 185000, and the end label is built
        // from 185 seconds.
        val maxPro = mPlayer?.duration?.toInt() ?: 100
        val curPro = mPlayer?.currentPosition?.toInt() ?: 0
        sb_audio_player.max = maxPro
        sb_audio_player.progress = curPro
        LogManager.d("updateProgress", "maxPro = $maxPro ,curPro = $curPro")
        tv_audio_player_endtime.text = DateUtils.second2HourMinute(maxPro / 1000)
        tv_audio_player_starttime.text = DateUtils.second2HourMinute(curPro / 1000)

        // When the position reaches the duration, the button is reset to the play icon.
        if (maxPro == curPro) {
            audio_player_control.setImageResource(R.drawable.exo_icon_play)
        }
        // Tourists may only listen to the first 30 seconds
        if (mPlayer != null && mPlayer?.playWhenReady!! && isTouristLogin) {
            if (curPro >= 30000) {
                showEndDialogFragment(getString(R.string.tv_audition_end_tips))
                mPlayer?.seekTo(30000)
                tv_audio_player_starttime.text = DateUtils.second2HourMinute(30)
                pauseStatus()
            }
        }
    }

    override fun onProgressChanged(seekBar: XSeekBar?, progress: Int, fromUser: Boolean) {}

    override fun onStartTrackingTouch(seekBar: XSeekBar?) {}

    override fun onStopTrackingTouch(seekBar: XSeekBar?) {
        // The bar's max was set to the duration, so its progress is a position in milliseconds.
        val progress = seekBar?.progress?.toLong() ?: 0
        // Releasing the thumb resumes playback, unless the tourist branch below pauses it again.
        mPlayer?.playWhenReady = true
        audio_player_control.setImageResource(R.drawable.exo_icon_pause)
        if (isTouristLogin && progress >= 30000) {
            mPlayer?.seekTo(30000)
            pauseStatus()
            showEndDialogFragment(getString(R.string.tv_audition_end_tips))
        } else {
            mPlayer?.seekTo(progress)
        }
    }

    /**
     * Sets the play icon and the paused state together so the button matches the player.
     */
    private fun pauseStatus() {
        audio_player_control.setImageResource(R.drawable.exo_icon_play)
        mPlayer?.playWhenReady = false
    }

    override fun onDestroy() {
        super.onDestroy()
        unRegisterEventBus()
        // The listener is removed before the player is released.
        mConcatenatingMediaSource?.removeEventListener(mSourceEventListener)
        mPlayer?.release()
        dispose()
    }

    private inner class SourceEventListener : DefaultMediaSourceEventListener() {
        /**
         * Runs each time a load begins. The duration may not be known yet, so the max is set again
         * on later ticks in updateProgress.
         */
        override fun onLoadStarted(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: MediaSourceEventListener.LoadEventInfo?, mediaLoadData: MediaSourceEventListener.MediaLoadData?) {
            sb_audio_player.max = mPlayer?.duration?.toInt() ?: 100
            startLoadProgress()
        }
    }

    @OnClick(R.id.iv_back)
    fun back(view: View) {
        this.finish()
    }

    @OnClick(R.id.fb_audio_player_play)
    fun playAudio(view: View) {
        // A local copy lets the null check smart-cast the mutable property.
        val playControl = mPlayer
        if (playControl != null) {
            playControl.playWhenReady = !playControl.playWhenReady
            audio_player_control.setImageResource(if ( playControl.playWhenReady ) R.drawable.exo_icon_pause else R.drawable.exo_icon_play)
        }
        // Restarts the ticker whether the toggle paused or resumed playback.
        startLoadProgress()
    }

    private fun startLoadProgress() {
        // Stops any earlier interval first so only one ticker posts events. Its ticks are emitted
        // on the main thread.
        dispose()
        disposable = Observable.interval(0, 1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe {
                    EventBus.getDefault().post(MsgEvent.UpdateAudioProgress())
                }
    }

    private fun dispose() {
        if (disposable != null && !disposable?.isDisposed!!) {
            disposable?.dispose()
        }
    }

    @OnClick(R.id.fb_audio_player_previous)
    fun previous(view: View) {
        // With no player the check is skipped, previous() does nothing, and the header falls back
        // to index 0.
        if (mPlayer != null && !mPlayer?.hasPrevious()!!) {
            return
        }
        mPlayer?.previous()
        // Reads the window index after the skip so the title and logo follow the new item.
        setAudioPlayerUrl(mPlayer?.currentWindowIndex ?: 0)
    }

    private fun setAudioPlayerUrl(position: Int) {
        // An index outside either list throws IndexOutOfBoundsException.
        tv_header_title.text = mAudioTitleList[position]
        GlideUtils.getInstance().loadUrlImage(this, mAudioLogoList[position], iv_audio_player)
    }

    @OnClick(R.id.fb_audio_player_next)
    fun next(view: View) {
        if (mPlayer != null && !mPlayer?.hasNext()!!) {
            return
        }
        mPlayer?.next()
        setAudioPlayerUrl(mPlayer?.currentWindowIndex ?: 0)
    }

    @OnClick(R.id.iv_share)
    fun share(view: View) {
        // Playback is paused before the share dialog opens.
        pauseStatus()
        // The shared title is the item playing now.
        val mShareDialogFragment: ShareDialogFragment = ShareDialogFragment.getInstance(Global.mShareUrl, mAudioTitleList[mPlayer?.currentWindowIndex ?: mPosition])
        mShareDialogFragment.show(supportFragmentManager, "shareDialogFragment")
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen pauses playback and updates the icon.
        pauseStatus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun contactServer(customerService: MsgEvent.ContactService) {
        startActivity(Intent(this, CustomerServiceActivity::class.java))
    }
}
