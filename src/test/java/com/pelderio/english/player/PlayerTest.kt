/*
 * Drives the app end to end under Robolectric to check the audio player, the video player, the
 * 30-second audition limit for tourists, downloads started from the players and the download lists
 * that play and delete saved files. Each test logs in through mainScreen, either as a member or
 * not, moves between screens with next, and lets playback, progress ticks and dialogs happen in
 * fake time through idleFor. The @Before hook gives every medium a length of 60 s. It also makes
 * Rx's main-thread timing read the looper clock, and the @After hook undoes that. Dialogs are
 * found by their fragment tags and checked through the texts they show.
 */
package com.pelderio.english.player

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.pelderio.english.AppTestBase
import com.pelderio.english.R
import com.pelderio.english.customer_service.view.CustomerServiceActivity
import com.pelderio.english.entity.MsgEvent
import com.pelderio.english.learn.view.AnimationDetailActivity
import com.pelderio.english.learn.view.ChapelListActivity
import com.pelderio.english.learn.view.CourseActivity
import com.pelderio.english.main.view.AudioPlayerActivity
import com.pelderio.english.main.view.DownLoadAudioActivity
import com.pelderio.english.main.view.DownloadActivity
import com.pelderio.english.main.view.MainActivity
import com.pelderio.english.main.view.MediaPlayerActivity
import com.pelderio.english.utils.Global
import com.pelderio.english.utils.SharedPreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import io.reactivex.Scheduler
import io.reactivex.android.plugins.RxAndroidPlugins
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import java.io.File
import java.util.concurrent.TimeUnit

/** The audio and video players, their audition limits, downloads and the downloaded files. */
class PlayerTest : AppTestBase() {

    /**
     * The 60 s given here sets the "01:00" end time, the 45 s that a drag to 75% reaches, and the
     * 61 s waits that run a video to its end.
     */
    @Before
    fun device() {
        // The host's media player learns each medium's length from here: 60 s.
        ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(60_000, 0) }
        // Wraps whatever main-thread scheduler Rx would otherwise use, so work still runs on the
        // main looper and only Rx's sense of the current time changes.
        RxAndroidPlugins.setMainThreadSchedulerHandler { LooperClock(it) }
    }

    /**
     * Removes the handler so that LooperClock does not carry over into other test classes.
     */
    @After
    fun wallClock() = RxAndroidPlugins.reset()

    /**
     * The main thread's Rx scheduler with the host's clock: Rx times repeating ticks by the wall
     * clock, which stands still here while the looper's clock runs.
     */
    private class LooperClock(val main: Scheduler) : Scheduler() {
        // Reports SystemClock.uptimeMillis in the unit Rx asks for. Robolectric advances that
        // clock as the looper idles, so after idleFor(5000) this reads 5 000 ms later (5 under
        // SECONDS).
        override fun now(unit: TimeUnit) = unit.convert(SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS)
        // Each worker passes scheduling and disposal to a worker of the wrapped scheduler and
        // overrides only now. Rx times periodic tasks by the worker's now, so it must read the
        // same clock as the scheduler.
        override fun createWorker(): Worker = main.createWorker().let { w ->
            object : Worker() {
                override fun schedule(run: Runnable, delay: Long, unit: TimeUnit) = w.schedule(run, delay, unit)
                override fun now(unit: TimeUnit) = this@LooperClock.now(unit)
                override fun dispose() = w.dispose()
                override fun isDisposed() = w.isDisposed
            }
        }
    }

    /**
     * Saves a login, optionally turns the user into a member, launches the app and returns the
     * MainActivity it reaches.
     */
    private fun mainScreen(member: Boolean): MainActivity {
        val user = savedLogin("13800000001", "abc123")
        if (member) { // a member since before the saved login
            // The flag goes into both the server's user record and the saved user info, so the app
            // sees a member whichever one it reads.
            server.user("13800000001")!!.addProperty("ci_isok", 1)
            SharedPreferencesUtil.getInstance().setUserInfo(user.apply { ci_isok = 1 })
        }
        launch()
        return next(MainActivity::class.java)
    }

    /** A finger's tap (the tabs only switch on a pressed button). */
    private fun Activity.tap(id: Int) {
        // The button counts as pressed only while performClick runs. The 10 ms idle afterwards
        // lets the posted tab switch take place.
        view<View>(id).apply { isPressed = true; performClick(); isPressed = false }
        idleFor(10)
    }

    private fun Activity.list(id: Int): AdapterView<*> {
        // A pull-to-refresh wrapper is unwrapped to the AdapterView inside it. Any other view must
        // itself be an AdapterView, or the cast throws.
        val list = view<View>(id).let { if (it is PullToRefreshBase<*>) it.refreshableView as AdapterView<*> else it as AdapterView<*> }
        // Blocks until the adapter has at least one row; a missing adapter counts as zero rows.
        waitFor("rows of $id") { (list.adapter?.count ?: 0) > 0 }
        // Gives the rows time to lay out before callers index them with getChildAt.
        idleFor(100)
        return list
    }

    private fun AdapterView<*>.clickRow(position: Int) {
        // getChildAt counts only the visible children, so the position is shifted by
        // firstVisiblePosition. For example, with row 3 first on screen, position 5 is child 2.
        performItemClick(getChildAt(position - firstVisiblePosition), position, adapter.getItemId(position))
        idleFor(10)
    }

    /**
     * Opens the Find tab through a pressed-button tap, since a plain click does not switch tabs.
     */
    private fun findTab(member: Boolean): MainActivity = mainScreen(member).apply { tap(R.id.rb_tab_main_find) }

    private fun AppCompatActivity.dialog(tag: String) =
        supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    private fun AppCompatActivity.dialogTexts(tag: String) =
        dialog(tag)?.dialog?.takeIf { it.isShowing }?.window?.decorView?.let { texts(it) } ?: emptyList()

    /**
     * The TextView's current text as a String, so it can be compared with plain literals.
     */
    private fun text(a: Activity, id: Int) = a.view<TextView>(id).text.toString()

    /** A drag on a seek bar from its middle to the given fraction of its width. */
    private fun drag(bar: View, to: Float) {
        // All three events share the down time t, and the move and up follow 50 ms and 100 ms
        // later. On a 400 px bar with to = 0.75, the finger ends at x = 300.
        val t = SystemClock.uptimeMillis()
        val y = bar.height / 2f
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.width / 2f, y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.width * to, y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.width * to, y, 0))
    }

    /**
     * The resource id the ImageView's drawable was built from, checked against exo_icon_play or
     * exo_icon_pause.
     */
    private fun iconOf(a: Activity, id: Int) = shadowOf(a.view<ImageView>(id).drawable).createdFromResId

    @Test
    fun audioPlayerPlaysTheSongList() {
        val find = findTab(member = true)
        find.list(R.id.gv_find_learn_childsong).clickRow(1)
        val player = next(AudioPlayerActivity::class.java)
        assertEquals("Old MacDonald Had a Farm", text(player, R.id.tv_header_title))
        // After 5 s of play the position reads 00:05, and the end time is the 60 s from device().
        idleFor(5000)
        assertEquals("01:00", text(player, R.id.tv_audio_player_endtime))
        assertEquals("00:05", text(player, R.id.tv_audio_player_starttime))
        // The first click pauses: 3 s later the position is still 00:05 and the control shows the
        // play icon.
        player.click(R.id.fb_audio_player_play)
        idleFor(3000)
        assertEquals("00:05", text(player, R.id.tv_audio_player_starttime))
        assertEquals(R.drawable.exo_icon_play, iconOf(player, R.id.audio_player_control))
        // The second click resumes before the drag. 75% of 60 s is 45 s, and 1 s of play then
        // gives 00:45 or 00:46, depending on where the one-second tick falls.
        player.click(R.id.fb_audio_player_play)
        drag(player.view(R.id.sb_audio_player), 0.75f)
        idleFor(1000)
        val at = text(player, R.id.tv_audio_player_starttime)
        assertTrue(at, at in setOf("00:45", "00:46"))
        // From row 1, next moves one song forward. Two steps back then land on the song before the
        // one first opened.
        player.click(R.id.fb_audio_player_next)
        assertEquals("The Wheels on the Bus", text(player, R.id.tv_header_title))
        player.click(R.id.fb_audio_player_previous)
        player.click(R.id.fb_audio_player_previous)
        assertEquals("Twinkle Twinkle Little Star", text(player, R.id.tv_header_title))
        // Opening the share dialog leaves the control showing the play icon.
        player.click(R.id.iv_share)
        assertTrue(player.dialog("shareDialogFragment")!!.dialog!!.isShowing)
        assertEquals(R.drawable.exo_icon_play, iconOf(player, R.id.audio_player_control))
    }

    @Test
    fun touristHearsThirtySecondsOfASong() {
        val find = findTab(member = false)
        find.list(R.id.gv_find_learn_childsong).clickRow(0)
        val player = next(AudioPlayerActivity::class.java)
        val tip = player.getString(R.string.tv_audition_end_tips)
        // 32 s passes the 30 s audition limit with some slack. The dialog must show exactly the
        // tip and its two buttons, in that order.
        idleFor(32_000)
        assertEquals(listOf(tip, "返回", "联系客服"), player.dialogTexts("BaseActivity"))
        idleFor(5000)
        // Five more seconds leave the position at 00:30, so playback is held at the limit.
        assertEquals("00:30", text(player, R.id.tv_audio_player_starttime))
        player.dialog("BaseActivity")!!.dialog!!.findViewById<View>(R.id.fb_audition_end).performClick()
        idleFor(10)
        assertTrue(player.dialogTexts("BaseActivity").isEmpty())
        // After the dialog is dismissed, a drag to 75% still cannot move past 00:30. The dialog is
        // back for the contact-service click below.
        drag(player.view(R.id.sb_audio_player), 0.75f)
        idleFor(2000)
        assertEquals("00:30", text(player, R.id.tv_audio_player_starttime))
        player.dialog("BaseActivity")!!.dialog!!.findViewById<View>(R.id.fb_audition_end_contact_service).performClick()
        idleFor(10)
        // The application's queue of started activities shows what the contact button opened.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(CustomerServiceActivity::class.java.name, started.component!!.className)
    }

    /** The audio player's one-second progress ticks. */
    class Ticks {
        var count = 0
        @Subscribe fun tick(e: MsgEvent.UpdateAudioProgress) { count++ }
    }

    @Test
    fun audioPlayerTurnedThenLeft() {
        val find = findTab(member = false)
        find.list(R.id.gv_find_learn_childsong).clickRow(0)
        // The screen is built from the intent the Find tab started, so the test holds the
        // lifecycle controller and can recreate and destroy it.
        val screen = Robolectric.buildActivity(AudioPlayerActivity::class.java, started(AudioPlayerActivity::class.java)).setup()
        val tip = screen.get().getString(R.string.tv_audition_end_tips)
        idleFor(32_000)
        screen.recreate()                                           // the device turned
        idleFor(10)
        val player = screen.get()
        // After recreation the audition-end dialog is still showing with the same texts.
        assertEquals(listOf(tip, "返回", "联系客服"), player.dialogTexts("BaseActivity"))
        player.dialog("BaseActivity")!!.dialog!!.findViewById<View>(R.id.fb_audition_end).performClick()
        player.click(R.id.iv_back)
        // Runs the screen through pause, stop and destroy.
        screen.pause().stop().destroy()
        // The counter is registered only after destruction. Any tick in the next 3 s would mean
        // the progress timer outlived the screen.
        val ticks = Ticks().also { EventBus.getDefault().register(it) }
        idleFor(3000)
        assertEquals(0, ticks.count)
    }

    @Test
    fun videoPlayerTurnedAtTheEndOfAnEpisode() {
        val find = findTab(member = true)
        find.click(R.id.iv_watch_animation_view)
        val screen = Robolectric.buildActivity(MediaPlayerActivity::class.java, started(MediaPlayerActivity::class.java)).setup()
        // 61 s runs past the 60 s medium. The finish dialog then offers only its text and the quit
        // button.
        idleFor(61_000)
        assertEquals(listOf("本集已播放完毕", "退出"), screen.get().dialogTexts("videoFinishTip"))
        screen.recreate()                                           // the device turned
        idleFor(10)
        // After recreation the screen still shows the first episode.
        assertEquals("第1集", text(screen.get(), R.id.tv_media_num))
    }

    @Test
    fun videoPlayerPlaysTheEpisodes() {
        val main = mainScreen(member = true)
        main.view<View>(R.id.btn_member_learn_animation).performClick()
        val course = next(CourseActivity::class.java)
        course.click(R.id.rb_course_animation)
        course.list(R.id.lv_animation).clickRow(0)
        val detail = next(AnimationDetailActivity::class.java)
        detail.list(R.id.gs_animation_detail).clickRow(0)
        val player = next(MediaPlayerActivity::class.java)
        assertEquals("小猪佩奇 第一季", text(player, R.id.tv_media_title))
        assertEquals("第1集", text(player, R.id.tv_media_num))
        // Each child of the RadioGroup is one episode button. Clicking child 1 switches to the
        // second episode within 1 s.
        val episodes = player.view<android.widget.RadioGroup>(R.id.rg_video_nums)
        assertEquals(listOf("第1集", "第2集", "第3集"), texts(episodes))
        episodes.getChildAt(1).performClick()
        idleFor(1000)
        assertEquals("第2集", text(player, R.id.tv_media_num))
        // exo_play toggles playback, and its icon shows the action now on offer.
        player.click(R.id.exo_play)
        assertEquals(R.drawable.exo_icon_play, iconOf(player, R.id.exo_play))
        // 97% of 60 s is 58.2 s, and the drag resumes play. The 3 s idle then reaches the end, and
        // because this is not the last episode the dialog offers the next one.
        drag(player.view(R.id.exo_progress), 0.97f)
        assertEquals(R.drawable.exo_icon_pause, iconOf(player, R.id.exo_play))
        idleFor(3000)
        val finish = player.dialogTexts("videoFinishTip")
        assertTrue(finish.toString(), "播放下一集" in finish)
        player.dialog("videoFinishTip")!!.dialog!!.findViewById<View>(R.id.btn_next_play_not_last).performClick()
        idleFor(10)
        // The third episode is the last. After it runs out, the finish dialog lacks the
        // next-episode button and shows only the text and quit.
        assertEquals("第3集", text(player, R.id.tv_media_num))
        idleFor(61_000)
        assertFalse("播放下一集" in player.dialogTexts("videoFinishTip"))
        assertEquals(listOf("本集已播放完毕", "退出"), player.dialogTexts("videoFinishTip"))
        player.dialog("videoFinishTip")!!.dialog!!.findViewById<View>(R.id.tv_quit).performClick()
        idleFor(10)
        player.click(R.id.iv_media_share)
        assertTrue(player.dialog("shareDialogFragment")!!.dialog!!.isShowing)
    }

    @Test
    fun touristSeesThirtySecondsOfAnAnimation() {
        val find = findTab(member = false)
        find.click(R.id.iv_watch_animation_view)
        var player = next(MediaPlayerActivity::class.java)
        val tip = player.getString(R.string.tv_dialog_audition_end)
        // 31 s crosses the 30 s limit, which pauses the video and shows the audition dialog.
        idleFor(31_000)
        assertEquals(listOf(tip, "返回", "联系客服"), player.dialogTexts("BaseActivity"))
        assertEquals(R.drawable.exo_icon_play, iconOf(player, R.id.exo_play))
        player.dialog("BaseActivity")!!.dialog!!.findViewById<View>(R.id.fb_audition_end).performClick()
        // 40 s after dismissing, there is still no finish dialog, so the video never reached its
        // 60 s end.
        idleFor(40_000)
        assertNull(player.dialog("videoFinishTip"))
        player.click(R.id.iv_media_back)
        // Scrubbing past 30 s: stopped at once.
        find.click(R.id.iv_watch_animation_view)
        player = next(MediaPlayerActivity::class.java)
        idleFor(5000)
        // 5 s in, a drag to 75% (45 s) jumps past the limit. The play icon is checked before any
        // idle, so the stop must happen at once, and the dialog follows within 10 ms.
        drag(player.view(R.id.exo_progress), 0.75f)
        assertEquals(R.drawable.exo_icon_play, iconOf(player, R.id.exo_play))
        idleFor(10)
        assertEquals(listOf(tip, "返回", "联系客服"), player.dialogTexts("BaseActivity"))
        idleFor(40_000)
        assertNull(player.dialog("videoFinishTip"))
    }

    @Test
    fun videoIsDownloadedFromThePlayer() {
        // Sets the fake server's mediaPaceMs to 300, so the download spans several polls and the
        // dialog shows more than one percentage.
        server.mediaPaceMs = 300
        val find = findTab(member = true)
        find.click(R.id.iv_watch_animation_view)
        val player = next(MediaPlayerActivity::class.java)
        player.click(R.id.iv_media_download)
        val progress = mutableListOf<String>()
        waitFor("the download's end") {
            // On each poll, the dialog's second text is recorded whenever it differs from the last
            // one kept. Waiting stops once the download dialog is no longer added.
            player.dialogTexts("downLoad").getOrNull(1)?.let { if (progress.lastOrNull() != it) progress.add(it) }
            player.dialog("downLoad")?.isAdded != true
        }
        // Trimming '%' turns each text into a number, and the numbers must rise strictly with more
        // than one recorded. For example, [12%, 47%, 100%] passes, while [50%, 50%] could not be
        // recorded.
        assertTrue(progress.toString(), progress.size > 1 && progress.map { it.trimEnd('%').toInt() }.zipWithNext().all { it.first < it.second })
        assertEquals(player.getString(R.string.tv_download_success_tip), latestToast())
        val file = File(Global.sdCardRoot + "kathy/download/video/小猪佩奇 第一季 第1集.mp4")
        // The saved file must exist under download/video, named after the title and episode, and
        // be 24 bytes long.
        assertEquals(24L, file.length())
    }

    @Test
    fun cancelledOrFailedDownloadsCloseTheDialog() {
        server.mediaPaceMs = 300
        val chapels = server.data().getAsJsonArray("chapels")
        // Rewrites one chapel's recording URL on the fake server before the list loads.
        chapels[1].asJsonObject.addProperty("cs_voice", server.baseUrl() + "uploads/none.mp3")
        val main = mainScreen(member = true)
        main.view<View>(R.id.tv_learn_all_course).performClick()
        val recordings = next(ChapelListActivity::class.java)
        val rows = recordings.list(R.id.lv_record_of_classroom)
        rows.getChildAt(1).findViewById<View>(R.id.iv_item_record_next).performClick()
        idleFor(10)
        // Waits for a percentage other than 0% so that the cancel lands mid-download.
        waitFor("progress") { recordings.dialogTexts("downLoad").getOrNull(1).let { it != null && it != "0%" } }
        recordings.dialog("downLoad")!!.dialog!!.findViewById<View>(R.id.tv_download_cancel).performClick()
        waitFor("the dialog to close") { recordings.dialog("downLoad")?.isAdded != true }
        // After a cancel, the audio folder is empty or was never made, so no partial file remains.
        assertTrue(File(Global.sdCardRoot + "kathy/download/audio").list()?.isEmpty() ?: true)
        rows.getChildAt(2).findViewById<View>(R.id.iv_item_record_next).performClick()
        idleFor(10)
        // This download ends without any click: the dialog closes by itself, and no file is left
        // behind.
        waitFor("the dialog to close") { recordings.dialog("downLoad")?.isAdded != true }
        assertTrue(File(Global.sdCardRoot + "kathy/download/audio").list()?.isEmpty() ?: true)
    }

    @Test
    fun downloadedVideosArePlayedAndDeleted() {
        val dir = File(Global.sdCardRoot + "kathy/download/video").apply { mkdirs() }
        // Two 24-byte files are placed in the video folder, so the list has saved videos to show
        // without any download.
        File(dir, "超级飞侠 第1集.mp4").writeBytes(ByteArray(24))
        File(dir, "超级飞侠 第2集.mp4").writeBytes(ByteArray(24))
        val main = mainScreen(member = true)
        main.view<View>(R.id.btn_member_learn_animation).performClick()
        next(CourseActivity::class.java).click(R.id.iv_title_menu)
        val downloads = next(DownloadActivity::class.java)
        val rows = downloads.list(R.id.lv_download)
        // Each row also shows its delete button's text, which is filtered out to leave the file
        // names.
        assertEquals(setOf("超级飞侠 第1集.mp4", "超级飞侠 第2集.mp4"), texts(rows).filter { it != "删除" }.toSet())
        val first = texts(rows)[0]
        rows.clickRow(0)
        val player = next(MediaPlayerActivity::class.java)
        assertEquals(first, text(player, R.id.tv_media_title))
        // A saved file plays under its own name, and its player hides the download button.
        assertEquals(View.GONE, player.view<View>(R.id.iv_media_download).visibility)
        idleFor(61_000)
        assertTrue(player.dialog("videoFinishTip")!!.isAdded)
        // Deleting row 0 shows the success toast. The folder then holds only the other file, which
        // has moved up to row 0.
        rows.getChildAt(0).findViewById<View>(R.id.btn_download_delete).performClick()
        idleFor(100)
        assertEquals(downloads.getString(R.string.tv_dubbing_delete_success), latestToast())
        assertEquals(listOf(File(dir, texts(rows)[0]).name), dir.list()!!.toList())
        assertFalse(first in texts(rows))
    }

    @Test
    fun downloadedRecordingsArePlayedAndDeleted() {
        val dir = File(Global.sdCardRoot + "kathy/download/audio").apply { mkdirs() }
        File(dir, "第二课 课堂录音.mp3").writeBytes(ByteArray(417))
        File(dir, "第三课 课堂录音.mp3").writeBytes(ByteArray(417))
        val main = mainScreen(member = true)
        main.view<View>(R.id.tv_learn_all_course).performClick()
        next(ChapelListActivity::class.java).click(R.id.iv_title_menu)
        val downloads = next(DownLoadAudioActivity::class.java)
        val rows = downloads.list(R.id.lv_download)
        // Rows show recording names without ".mp3", while the player's title keeps the extension.
        val names = texts(rows).filter { it != "删除" }
        assertEquals(setOf("第二课 课堂录音", "第三课 课堂录音"), names.toSet())
        rows.clickRow(1)
        val player = next(AudioPlayerActivity::class.java)
        assertEquals(names[1] + ".mp3", text(player, R.id.tv_header_title))
        idleFor(2000)
        // The file plays like any medium: after 2 s the position reads 00:02.
        assertEquals("00:02", text(player, R.id.tv_audio_player_starttime))
        // Going back from row 1 plays the row-0 recording.
        player.click(R.id.fb_audio_player_previous)
        assertEquals(names[0] + ".mp3", text(player, R.id.tv_header_title))
        rows.getChildAt(0).findViewById<View>(R.id.btn_download_delete).performClick()
        idleFor(100)
        assertEquals(downloads.getString(R.string.tv_dubbing_delete_success), latestToast())
        assertEquals(listOf(names[1]), texts(rows).filter { it != "删除" })
        // After row 0 is deleted, only the other recording remains in both the list and the
        // folder.
        assertEquals(listOf(names[1] + ".mp3"), dir.list()!!.toList())
    }
}
