/*
 * Drives the learn course screens through Robolectric, starting from a saved member login and the
 * home screen's theme button. Each test then checks both what the views show and what the server's
 * JSON data records. Every test goes through courses() first, which also sets me, so the like
 * checks can compare likers with the member's id. The MediaPlayer info provider appends each data
 * source to played, and assertions compare that list with addresses built by url. Holding the
 * server's lock while a screen opens or a page changes keeps its answers back until the block
 * ends, so tests can order replies against user actions.
 */
package com.pelderio.english.learn

import android.Manifest
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.AbsListView
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.children
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshGridView
import com.handmark.pulltorefresh.library.PullToRefreshListView
import com.pelderio.english.AppTestBase
import com.pelderio.english.R
import com.pelderio.english.learn.entity.AnimationDetail
import com.pelderio.english.learn.entity.PicBookDetail
import com.pelderio.english.learn.view.AnimationDetailActivity
import com.pelderio.english.learn.view.CourseActivity
import com.pelderio.english.learn.view.DubbingActivity
import com.pelderio.english.learn.view.ThemeCommentActivity
import com.pelderio.english.learn.view.ThemeDetailActivity
import com.pelderio.english.main.view.AudioPlayerActivity
import com.pelderio.english.main.view.DownloadActivity
import com.pelderio.english.main.view.FragmentMessageDialog
import com.pelderio.english.main.view.MainActivity
import com.pelderio.english.utils.RecordVoiceUtils
import com.pelderio.english.utils.SharedPreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

/** Issue 8: the course list, its items, theme lessons and their comments, from the app's start. */
class CourseThemeTest : AppTestBase() {
    /**
     * Filled in call order by the provider set up in media. Each test gets a fresh list, and
     * assertions compare it exactly, so an extra or reordered play fails them.
     */
    private val played = mutableListOf<DataSource>()
    /**
     * The member's id, set only by courses(); reading it before that throws, so the like tests
     * must open the courses first.
     */
    private lateinit var me: String

    /**
     * Runs before each test. MediaInfo(1000, 0) gives every source a 1000 ms length and no
     * preparation delay, so a play starts at once.
     */
    @Before
    fun media() = ShadowMediaPlayer.setMediaInfoProvider { played += it; ShadowMediaPlayer.MediaInfo(1000, 0) }

    /** A member opens the courses with the Learn tab's theme button. */
    private fun courses(): CourseActivity {
        // The saved login is marked as a member locally, and the next line marks the server's user
        // record too, so the stored user and the server's answers agree.
        val user = savedLogin("13800000008", "secret8").apply { ci_isok = 1 } // a member's saved login
        server.user("13800000008")!!.addProperty("ci_isok", 1)
        // Stored before launch() so the app starts with this user logged in.
        SharedPreferencesUtil.getInstance().setUserInfo(user)
        me = user.id
        launch()
        val main = next(MainActivity::class.java)
        // Clicking before the member button is shown could miss it while the home is still loading
        // the user.
        waitFor("the member's home") { main.findViewById<View>(R.id.btn_member_learn_theme)?.isShown == true }
        main.click(R.id.btn_member_learn_theme)
        return next(CourseActivity::class.java)
    }

    /**
     * The first theme's lesson; the controller lets the test play the host's part when another screen covers it.
     * [slow]: the server holds its answers while the lesson opens.
     */
    private fun theme(slow: Boolean = false): ActivityController<ThemeDetailActivity> {
        val grid = courses().view<PullToRefreshGridView>(R.id.lv_animation)
        // The server data holds two themes; tapping before they arrive would click an empty grid.
        waitFor("the themes") { grid.refreshableView.count == 2 }
        tap(grid.refreshableView, 0)
        // The test builds the lesson itself from the intent the tap started, so a test can later
        // pause and stop it by hand.
        val lesson = Robolectric.buildActivity(ThemeDetailActivity::class.java, started(ThemeDetailActivity::class.java))
        // With slow, setup() runs while the test holds the server's lock, so requests the lesson
        // makes while being created, started and resumed are only answered after setup returns.
        return if (slow) synchronized(server) { lesson.setup() } else lesson.setup()
    }

    private fun tap(list: AbsListView, pos: Int) {
        // The adapter position becomes a child index by subtracting the first visible position:
        // with position 3 and first visible 2, child 1 is clicked. The position must be on screen,
        // or getChildAt gives null.
        list.performItemClick(list.getChildAt(pos - list.firstVisiblePosition), pos, list.adapter.getItemId(pos))
        idleFor(10)
    }

    private fun touch(v: View, action: Int, y: Float) {
        // x is fixed at 50, and the event goes straight to v in its own coordinates rather than
        // through the window.
        val e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50f, y, 0)
        v.dispatchTouchEvent(e); e.recycle()
    }

    /** A finger drag over a pull-to-refresh view: down from its top, or up at its end. */
    private fun pull(ptr: PullToRefreshBase<*>, up: Boolean) {
        val list = ptr.refreshableView as AbsListView
        // The list is first set to its last item for a pull up, or to its first for a pull down,
        // since the pull-to-refresh view reacts only at the matching end.
        list.setSelection(if (up) list.count - 1 else 0); idleFor(50)
        val d = if (up) -1 else 1
        touch(ptr, MotionEvent.ACTION_DOWN, 300f)
        // With d = -1 the finger goes down at 300, moves to 260, 100 and -100, and lifts there.
        // With d = 1 it moves to 340, 500 and 700. Either way it travels 400 px.
        for (y in listOf(300f + 40 * d, 300f + 200 * d, 300f + 400 * d)) touch(ptr, MotionEvent.ACTION_MOVE, y)
        touch(ptr, MotionEvent.ACTION_UP, 300f + 400 * d)
    }

    /**
     * Pages are found by their English line because ViewPager children need not be in page order;
     * first throws if that page has no view yet.
     */
    private fun page(pager: ViewPager, english: String) = pager.children.first { it.text(R.id.tv_theme_detail_english) == english }
    /**
     * Only laid-out rows that have a reply name count, which leaves out headers and other
     * children.
     */
    private fun rows(list: ListView) = list.children.filter { it.findViewById<View>(R.id.tv_reply_name) != null }.toList()
    /**
     * The resource id the like icon's drawable was loaded from, read through Robolectric's shadow,
     * so it can be compared with R.drawable ids.
     */
    private fun likeIcon(row: View) = shadowOf(row.findViewById<android.widget.ImageView>(R.id.iv_like_status).drawable).createdFromResId
    /**
     * Throws NoSuchElementException when the server has no comment with that id.
     */
    private fun comment(id: Int): JsonObject = server.comments().first { it["id"].asInt == id }
    private fun url(path: String) = server.baseUrl() + "media/" + path

    /**
     * Switches tabs while a request is out, pages the songs up and down, and lets a page request
     * fail and retries it. It then checks the other tabs and the download menu.
     */
    @Test
    fun courseListTabsPagesAndDownloads() {
        val course = courses()
        val grid = course.view<PullToRefreshGridView>(R.id.lv_animation)
        waitFor("the themes") { texts(grid).containsAll(listOf("我的家", "My Family")) }
        course.view<View>(R.id.rb_course_singing).performClick() // the songs are asked for,
        course.click(R.id.rb_course_theme) // and the user is back on the themes before they come
        // No message dialog left means the songs' answer has come and been handled.
        waitFor("the songs' answer") { course.supportFragmentManager.fragments.none { it is FragmentMessageDialog } }
        // The late songs answer must not replace the themes that are now selected.
        assertEquals(2, grid.refreshableView.count) // still the themes
        assertTrue(texts(grid).containsAll(listOf("我的家", "颜色")))
        course.click(R.id.rb_course_singing)
        waitFor("page 1 of the songs") { grid.refreshableView.count == 10 }
        assertTrue(texts(grid).contains("Twinkle Twinkle Little Star"))
        pull(grid, up = true)
        // Page 1 holds 10 songs and page 2 adds one more, so 11 means page 2 was appended once.
        waitFor("page 2 added") { grid.refreshableView.count == 11 }
        pull(grid, up = false)
        // Pulling down reloads page 1 in place of both pages, so the count falls back to 10.
        waitFor("page 1 again") { grid.refreshableView.count == 10 }
        val songs = server.data()["ballads"].asJsonArray
        songs.add(JsonNull.INSTANCE) // the server fails on the list
        pull(grid, up = true)
        waitFor("the failure shown") { latestToast() == "请求错误" }
        songs.remove(songs.size() - 1)
        pull(grid, up = true) // the next pull goes through
        // Still 11 after the retry: page 2 came once, so the failed pull neither appended nor
        // skipped a page.
        waitFor("page 2 after the failure") { grid.refreshableView.count == 11 }
        course.click(R.id.rb_course_picbook)
        waitFor("the picture books") { grid.refreshableView.count == 3 && texts(grid).contains("好饿的毛毛虫") }
        course.click(R.id.rb_course_animation)
        waitFor("the animations") { grid.refreshableView.count == 3 && texts(grid).containsAll(listOf("小猪佩奇 第一季", "全3集", "230人学习")) }
        course.click(R.id.iv_title_menu)
        next(DownloadActivity::class.java)
    }

    /**
     * Opens one item of each tab and checks the screen it starts and the extras it passes.
     */
    @Test
    fun courseItemsOpenTheirScreens() {
        val course = courses()
        val grid = course.view<PullToRefreshGridView>(R.id.lv_animation).refreshableView
        waitFor("the themes") { grid.count == 2 }
        tap(grid, 0)
        val lesson = next(ThemeDetailActivity::class.java)
        assertEquals(3, lesson.view<ViewPager>(R.id.viewPager_theme_detail).adapter!!.count)

        course.click(R.id.rb_course_singing)
        waitFor("the songs") { grid.count == 10 }
        tap(grid, 1)
        // started gives the intent the tap launched; its position is the tapped index, 1.
        val song = started(AudioPlayerActivity::class.java).extras!!
        assertEquals(1, song.getInt("position"))
        assertEquals(url("song2.mp3"), (song.getSerializable("AUDIO_URL_LIST") as List<*>)[1])
        // The tap also reports a view to the server; the count in its data reaching 99 shows that
        // report arrived.
        waitFor("the song's view counted") { server.data()["ballads"].asJsonArray[1].asJsonObject["bl_see"].asInt == 99 }

        course.click(R.id.rb_course_picbook)
        waitFor("the picture books") { grid.count == 3 }
        tap(grid, 0)
        val book = started(DubbingActivity::class.java).extras!!
        assertEquals(101, book.getInt("PIC_BOOK_NUM"))
        assertEquals(3, (book.getSerializable("PIC_BOOK_DETAIL") as PicBookDetail).list!!.size)

        course.click(R.id.rb_course_animation)
        waitFor("the animations") { grid.count == 3 && texts(grid).contains("小猪佩奇 第一季") }
        tap(grid, 0)
        val anim = next(AnimationDetailActivity::class.java)
        // The grid showed 230 for this animation, so 231 means the tap added one view.
        waitFor("the animation's view counted") { server.data()["animations"].asJsonArray[0].asJsonObject["views"].asInt == 231 }
        val episodes = anim.view<AbsListView>(R.id.gs_animation_detail)
        // The title followed by the three episode numbers; any other text on the screen would
        // break this.
        assertEquals(listOf("小猪佩奇 第一季", "1", "2", "3"), texts(anim.window.decorView))
        // Tapping episode 1 passes position 1, and item 1 of the passed detail holds the second
        // episode's address.
        tap(episodes, 1)
        val video = started(com.pelderio.english.main.view.MediaPlayerActivity::class.java).extras!!
        assertEquals(1, video.getInt("position"))
        assertEquals(url("anim1_2.mp4"), (video.getSerializable("AnimationDetail") as AnimationDetail).list!![1].al_viedo)
    }

    /**
     * Opens the lesson with answers held back and checks that comment answers land on the page
     * that asked. Also covers the translation toggle, both voices, and a short and a long press of
     * the talk button.
     */
    @Test
    fun themeLessonPagesVoicesCommentsAndHoldToTalk() {
        val lesson = theme(slow = true).get()
        // Opening the lesson asks for the microphone permission.
        assertTrue(shadowOf(lesson).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.RECORD_AUDIO))
        val pager = lesson.view<ViewPager>(R.id.viewPager_theme_detail)
        Thread.sleep(500) // page 1's comments come back...
        // The swipe happens under the server's lock, so page 2's request waits; page 1's answer
        // must still go to page 1, not to the page now current.
        synchronized(server) { pager.currentItem = 1; idleFor(10) } // ...as the user swipes to page 2, whose own come later
        val p1 = page(pager, "This is my father.")
        waitFor("page 1's comments on page 1") { p1.text(R.id.tv_theme_detail_nums) == "1条回复" }
        waitFor("page 2's own") { page(pager, "This is my mother.").text(R.id.tv_theme_detail_nums) == "0条回复" }
        assertEquals("王小米", rows(p1.findViewById(R.id.lv_theme_detail_comment))[0].text(R.id.tv_reply_name))
        assertEquals("2.1″", p1.text(R.id.tv_theme_detail_normal_playlen))
        val chinese = p1.findViewById<TextView>(R.id.tv_theme_detail_chinese)
        // The Chinese line stays hidden until the translate box is clicked.
        assertFalse(chinese.isShown)
        p1.findViewById<View>(R.id.cb_theme_detail_translate).performClick()
        assertTrue(chinese.isShown && chinese.text == "这是我的爸爸。")
        p1.findViewById<View>(R.id.iv_theme_detail_normal).performClick()
        p1.findViewById<View>(R.id.iv_theme_detail_slow).performClick()
        // The normal voice, then the slow one, in exactly that order and nothing else.
        assertEquals(listOf("theme1_1.mp3", "theme1_1_slow.mp3").map { DataSource.toDataSource(url(it)) }, played)

        val p2 = page(pager, "This is my mother.")
        waitFor("page 2 without comments") { p2.text(R.id.tv_theme_detail_nums) == "0条回复" }
        // The header follows the current page, so it shows page 2's Chinese line.
        assertEquals("这是我的妈妈。", lesson.view<TextView>(R.id.tv_header_title).text)
        val talk = lesson.view<TextView>(R.id.btn_theme_detail_talk)
        touch(talk, MotionEvent.ACTION_DOWN, 5f)
        // Pressing switches the button's label until release.
        assertEquals("松开 结束", talk.text)
        touch(talk, MotionEvent.ACTION_UP, 5f)
        // A press this short shows a toast and leaves no file at the recorder's path.
        assertEquals("说话时间太短", latestToast())
        assertFalse(File(RecordVoiceUtils.get()!!.mRecordVoiceFilePath).exists())
        Thread.sleep(600)
        touch(talk, MotionEvent.ACTION_DOWN, 5f)
        val start = System.currentTimeMillis()
        // The length counts in real time, so this waits until over 1100 ms of wall clock have
        // passed since the press.
        waitFor("a recording of over a second") { System.currentTimeMillis() - start > 1100 }
        // Writing known bytes into the recorder's file stands in for the microphone; the upload
        // check below expects these bytes back.
        File(RecordVoiceUtils.get()!!.mRecordVoiceFilePath).writeBytes("m4a-voice".toByteArray()) // the microphone
        touch(talk, MotionEvent.ACTION_UP, 5f)
        val list = p2.findViewById<ListView>(R.id.lv_theme_detail_comment)
        waitFor("the new comment shown") { p2.text(R.id.tv_theme_detail_nums) == "1条回复" && rows(list).size == 1 }
        assertEquals("学员0008", rows(list)[0].text(R.id.tv_reply_name))
        assertTrue(p2.findViewById<View>(R.id.tv_reply_loockover_all).isShown)
        val upload = server.uploads().single()
        assertEquals("m4a-voice", String(upload.bytes))
        val mine = server.comments().last()
        // Comments posted with id 11 show on page 1 in a later test, so cpid 12 is page 2. cvoide
        // holds the uploaded file's address.
        assertEquals(listOf(12, upload.url), listOf(mine["cpid"].asInt, mine["cvoide"].asString))
    }

    /**
     * Liking a comment twice adds, then removes, exactly one like, and the play button plays that
     * comment's voice.
     */
    @Test
    fun likeTogglesOncePerTapAndPlayPlaysTheComment() {
        val lesson = theme().get()
        val p1 = page(lesson.view(R.id.viewPager_theme_detail), "This is my father.")
        val list = p1.findViewById<ListView>(R.id.lv_theme_detail_comment)
        waitFor("the comment") { rows(list).size == 1 }
        val id = server.comments()[0]["id"].asInt
        // The seeded comment starts with 3 likes and the default icon.
        assertEquals("3" to R.drawable.lick_default_icon, rows(list)[0].let { it.text(R.id.tv_like_nums) to likeIcon(it) })
        rows(list)[0].findViewById<View>(R.id.iv_like_status).performClick()
        // getOrNull, because the list may be rebuilt after the like and briefly have no row.
        waitFor("liked") { rows(list).getOrNull(0)?.text(R.id.tv_like_nums) == "4" }
        assertEquals(R.drawable.lick_select_icon, likeIcon(rows(list)[0]))
        // single() throws unless the member is the only liker.
        assertEquals(me, comment(id)["likers"].asJsonArray.single().asString)
        rows(list)[0].findViewById<View>(R.id.iv_like_status).performClick()
        waitFor("unliked") { rows(list).getOrNull(0)?.text(R.id.tv_like_nums) == "3" }
        assertEquals(R.drawable.lick_default_icon, likeIcon(rows(list)[0]))
        rows(list)[0].findViewById<View>(R.id.iv_comment_voice_play).performClick()
        assertEquals(listOf(DataSource.toDataSource(url("comment_1.mp3"))), played)
    }

    /**
     * Another user posts 10 voice comments on page 1. The member then opens the all-comments
     * screen, pages it, likes the newest comment and plays it.
     */
    @Test
    fun allCommentsPageLikeOnceAndPlay() {
        registerUser("13900000009", "other9")
        val other = post("api/user/Login", "phone" to "13900000009", "password" to "other9")["data"].asJsonObject["token"].asString
        // Ten comments on theme page 11, with voices c1.mp3 to c10.mp3; with the seeded one, page
        // 1 has 11.
        for (k in 1..10) post("api/user/DoTheme", "token" to other, "id" to "11", "cs" to "1.5", "voice" to url("c$k.mp3"), "type" to "1")
        val controller = theme()
        val lesson = controller.get()
        val p1 = page(lesson.view(R.id.viewPager_theme_detail), "This is my father.")
        waitFor("page 1's comments") { p1.text(R.id.tv_theme_detail_nums) == "11条回复" }
        // The lesson page shows only two of the 11 comments.
        assertEquals(2, rows(p1.findViewById(R.id.lv_theme_detail_comment)).size)
        p1.findViewById<View>(R.id.tv_reply_loockover_all).performClick()
        val intent = started(ThemeCommentActivity::class.java)
        // The test built the lesson itself, so it pauses and stops it by hand as the new screen
        // covers it.
        controller.pause().stop() // the host puts the lesson behind the new screen
        val all = Robolectric.buildActivity(ThemeCommentActivity::class.java, intent).setup().get()
        val ptr = all.view<PullToRefreshListView>(R.id.lv_comment)
        val list = ptr.refreshableView
        // The ListView counts its header views, so they are taken off.
        fun shown() = list.count - list.headerViewsCount
        assertEquals(10, shown())
        pull(ptr, up = true)
        waitFor("page 2") { shown() == 11 }
        list.setSelection(0); idleFor(50)
        val top = rows(list)[0]
        // The comment posted last is the newest, c10's, and sits at the top.
        val id = server.comments().last()["id"].asInt
        assertEquals("学员0009", top.text(R.id.tv_reply_name))
        top.findViewById<View>(R.id.iv_like_status).performClick()
        waitFor("liked once") { rows(list).getOrNull(0)?.text(R.id.tv_like_nums) == "1" }
        // Extra idle time lets any reload the like starts finish before the checks.
        idleFor(200)
        assertEquals(me, comment(id)["likers"].asJsonArray.single().asString)
        // After the like the list holds page 1 alone, not page 1 appended to the two loaded pages.
        assertEquals(10, shown()) // page 1 again, not appended to the loaded pages
        rows(list)[0].findViewById<View>(R.id.iv_comment_voice_play).performClick()
        assertEquals(listOf(DataSource.toDataSource(url("c10.mp3"))), played)
    }
}
