/*
 * Covers picture books through Robolectric from a saved login. The tests dub a book page by page,
 * block the dubbing button, keep a dialog across a turned device, read from the Find tab, hit a
 * tourist's limit, and work with the user's own dubbings and other users' works. Helpers chain
 * screens: home leads to course and then dubbing or open, or to works and then myDubbings;
 * findBook goes through the Find tab. Server state is set up by editing pbooks before a screen
 * loads, or by posting to the server's endpoints with a user's token through dubbed. The
 * MediaPlayer info provider appends every source to played, which heard checks in any order.
 */
package com.pelderio.english.learn

import android.Manifest
import android.content.pm.PackageManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.AbsListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.handmark.pulltorefresh.library.PullToRefreshGridView
import com.handmark.pulltorefresh.library.PullToRefreshListView
import com.pelderio.english.AppTestBase
import com.pelderio.english.R
import com.pelderio.english.customer_service.view.CustomerServiceActivity
import com.pelderio.english.find.tap
import com.pelderio.english.learn.view.*
import com.pelderio.english.main.view.MainActivity
import com.pelderio.english.utils.Global
import com.pelderio.english.view.XSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/** Issue 9: picture books — dubbing, reading, my dubbings, my book and others' works, from the app's start. */
class PictureBookTest : AppTestBase() {
    /**
     * A CopyOnWriteArrayList, so heard can walk it while the provider appends.
     */
    private val played = CopyOnWriteArrayList<DataSource>()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun media() = ShadowMediaPlayer.setMediaInfoProvider { played += it; ShadowMediaPlayer.MediaInfo(3000, 0) }

    private fun heard(path: String) = DataSource.toDataSource(path) in played
    private fun url(f: String) = server.baseUrl() + "media/" + f
    /**
     * The live array in the server's data; changes to it show in what the server answers next.
     */
    private fun pbooks() = server.data()["pbooks"].asJsonArray

    /** The user's home after the start; a member unless [tourist]. Returns the user's token. */
    private fun home(phone: String, tourist: Boolean = false): Pair<MainActivity, String> {
        // The saved password is pw followed by the phone.
        val user = savedLogin(phone, "pw$phone")
        // Members are marked on the server record only; a tourist skips this.
        if (!tourist) server.user(phone)!!.addProperty("ci_isok", 1)
        launch()
        val main = next(MainActivity::class.java)
        // Waits for the tourist layout or for the member's picture-book button, whichever this
        // user should see.
        waitFor("the home") { main.findViewById<View>(if (tourist) R.id.include_tourist_layout else R.id.btn_member_learn_picbook)?.isShown == true }
        // The token comes from the saved login; !! throws if it has none.
        return main to user.token!!
    }

    /** The Learn tab's picture-book button → the picture-book course tab. */
    private fun course(main: MainActivity): CourseActivity {
        main.click(R.id.btn_member_learn_picbook)
        return next(CourseActivity::class.java)
    }

    private fun open(course: CourseActivity, pos: Int): DubbingActivity = dubbing(course, pos).get()

    /** The book at [pos] of the picture-book tab; the controller lets the test play the host's part (a turned device). */
    private fun dubbing(course: CourseActivity, pos: Int): ActivityController<DubbingActivity> {
        val grid = course.view<PullToRefreshGridView>(R.id.lv_animation).refreshableView
        waitFor("the picture books") { grid.count == 3 && texts(grid).contains("好饿的毛毛虫") }
        // getChildAt(pos) assumes the grid is at its top, so child index and position match.
        grid.performItemClick(grid.getChildAt(pos), pos, 0)
        // Built from the started intent so the controller can recreate it, as a turned device
        // would.
        return Robolectric.buildActivity(DubbingActivity::class.java, started(DubbingActivity::class.java)).setup()
    }

    /** The Find tab's first picture book, in the reader. */
    private fun findBook(main: MainActivity): PicBookDetailActivity {
        tap(main.view(R.id.rb_tab_main_find))
        var grid: AbsListView? = null
        // The Find grid is looked up inside the wait, since its view can appear later; each poll
        // first idles one 16 ms frame.
        waitFor("Find's picture books") { idleFor(16); grid = main.findViewById(R.id.gs_pic_book_view); grid?.childCount == 3 }
        // Goes through the window, as a finger would, with the shared tap.
        tap(grid!!.getChildAt(0))
        return next(PicBookDetailActivity::class.java)
    }

    private fun works(main: MainActivity): InterestDubbingActivity {
        main.click(R.id.tv_learn_all_dubbing)
        return next(InterestDubbingActivity::class.java)
    }

    private fun myDubbings(main: MainActivity): AbsListView {
        works(main).click(R.id.iv_title_menu)
        // The refreshable ListView inside the list's pull-to-refresh parent.
        return next(DubbingOfMeActivity::class.java).view<PullToRefreshListView>(R.id.lv_my_works).refreshableView
    }

    /**
     * The ListView counts its headers; shown leaves them out.
     */
    private fun shown(list: AbsListView) = list.count - (list as android.widget.ListView).headerViewsCount

    private fun touch(v: View, action: Int, x: Float, y: Float) {
        // The event goes straight to v, with x and y in v's own coordinates.
        val e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0)
        v.dispatchTouchEvent(e); e.recycle()
    }

    /**
     * A fake drag of 60% of the width to the left moves to the next page, and 500 ms of idle let
     * it settle.
     */
    private fun swipe(pager: ViewPager) = with(pager) { beginFakeDrag(); fakeDragBy(-width * 0.6f); endFakeDrag(); idleFor(500) }

    /** Holds the record button for [ms] while the microphone (the test) fills the recorder's file. */
    private fun record(a: DubbingActivity, ms: Long) {
        val mic = a.view<View>(R.id.iv_dubbing_start_record)
        Thread.sleep(550) // the screen ignores a press within 500 ms of the last release
        touch(mic, MotionEvent.ACTION_DOWN, 5f, 5f)
        idleFor(10)
        // The press length is real time; sleeping keeps the button held that long.
        Thread.sleep(ms)
        // Writes into the file in AUDIO_PATH whose name sorts last; !! throws if the folder is
        // missing or holds no file.
        File(Global.AUDIO_PATH).listFiles()!!.maxByOrNull { it.name }!!.writeBytes("voice".toByteArray())
        touch(mic, MotionEvent.ACTION_UP, 5f, 5f)
        idleFor(10)
    }

    private inline fun <reified T : DialogFragment> dialog(a: FragmentActivity): View {
        var f: T? = null
        // The last added T whose dialog is showing.
        waitFor("a ${T::class.simpleName}") { f = a.supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull(); f?.dialog?.isShowing == true }
        // The dialog window's decor view, so callers can look up its buttons by id.
        return f!!.dialog!!.window!!.decorView
    }

    /** Books [sns] dubbed on every page (and published) through the server's endpoints, as the user's own app leaves them. */
    private fun dubbed(token: String, sns: List<Int>, publish: Boolean) = sns.forEach { sn ->
        pbooks().map { it.asJsonObject }.first { it["pm_sn"].asInt == sn }["pages"].asJsonArray.forEach {
            // Each page of book sn gets a voice at v{sn}.mp3, with page sent as "1".
            post("api/user/DoPbook", "token" to token, "sn" to "$sn", "id" to it.asJsonObject["id"].asString, "page" to "1", "voice" to url("v$sn.mp3"))
        }
        // Takes the server's last book as the one these posts just made. For example, books 101
        // and 102 dubbed after the seeded one become ids 2 and 3.
        if (publish) post("api/user/DoMyPbook", "token" to token, "id" to server.books().last()["id"].asString, "type" to "1")
    }

    /** More picture books in the stand-in's content: copies of book 103 with sn 201, 202, ... */
    private fun morePictureBooks(n: Int) = (201 until 201 + n).onEach { sn ->
        pbooks().add(pbooks()[2].asJsonObject.deepCopy().apply { addProperty("pm_sn", sn); addProperty("pm_title", "绘本$sn") })
    }.toList()

    /** A finger drag up at the end of a pull-to-refresh list: the next page. */
    private fun pullUp(ptr: PullToRefreshListView) {
        // Set to the last row first, since a pull up works only at the list's end.
        ptr.refreshableView.setSelection(ptr.refreshableView.count - 1); idleFor(50)
        touch(ptr, MotionEvent.ACTION_DOWN, 50f, 300f)
        // Down at 300, then 260, 100 and -100: a 400 px drag up.
        for (y in listOf(260f, 100f, -100f)) touch(ptr, MotionEvent.ACTION_MOVE, 50f, y)
        touch(ptr, MotionEvent.ACTION_UP, 50f, -100f)
    }

    /**
     * Only laid-out children holding the given view count, which drops headers.
     */
    private fun rows(list: AbsListView, id: Int) = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(id) != null }
    private fun tapRow(list: AbsListView, pos: Int) {
        // Selecting pos scrolls it to the top, so pos minus the first visible position is a child
        // on screen.
        list.setSelection(pos); idleFor(50)
        list.performItemClick(list.getChildAt(pos - list.firstVisiblePosition), pos, 0); idleFor(10)
    }
    private fun book(id: String): JsonObject = server.books().first { it["id"].asString == id }

    /**
     * Dubs all three pages and checks the too-short press, both voices and the seek bar. It then
     * dubs again from the last page and opens the finished work.
     */
    @Test
    fun dubAPictureBookPageByPage() {
        // Granted before the screen opens, so the request is never refused.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val a = open(course(home("13800000091").first), 0)
        val button = a.view<TextView>(R.id.btn_i_will_dubbing)
        val pager = a.view<ViewPager>(R.id.viewPager_dubbing)
        assertEquals("我要配音" to 3, button.text to pager.adapter!!.count)
        tap(button)
        assertTrue(a.view<View>(R.id.group_dubbing).isShown)
        record(a, 300)
        assertEquals("说话时间太短", latestToast())
        // A too-short recording sends nothing; the only book is still the seeded one.
        assertEquals(1, server.books().size) // only the showcase book
        // Page voices of the member's new book, the second on the server, as key and address
        // pairs; empty until that book exists.
        fun voices() = server.books().getOrNull(1)?.getAsJsonObject("voices")?.entrySet()?.map { it.key to it.value.asString }.orEmpty()
        fun recordPage(ms: Long = 1100) {
            record(a, ms)
            waitFor("the recording stored and the book reloaded") {
                // Waits until the last upload's address is among the book's voices and no message
                // dialog is left.
                server.uploads().lastOrNull()?.url?.let { u -> voices().any { it.second == u } } == true &&
                        a.supportFragmentManager.fragments.none { it is com.pelderio.english.main.view.FragmentMessageDialog }
            }
        }

        recordPage(1500)
        // The first page's voice is stored under key 1011 with the single upload's address.
        assertEquals(listOf("1011" to server.uploads().single().url), voices())
        a.click(R.id.iv_dubbing_play_origvoice)
        assertTrue(heard(url("pbook101_1.mp3")))
        a.click(R.id.iv_dubbing_play_record)
        val bar = a.view<XSeekBar>(R.id.sb_dubbing)
        idleFor(1000)
        // Progress follows the player: 1000 after 1000 ms of playing.
        assertEquals(1000, bar.progress) // follows the playing recording
        a.click(R.id.iv_dubbing_play_record) // pause
        touch(bar, MotionEvent.ACTION_DOWN, bar.width / 4f, bar.height / 2f)
        touch(bar, MotionEvent.ACTION_UP, bar.width / 4f, bar.height / 2f)
        val sought = bar.progress
        // A tap at a quarter of the bar's width seeks into its early part.
        assertTrue("$sought", sought in 200..600)
        idleFor(7000) // several ticks of the progress timer
        // The play is paused, so ticks of the progress timer must not move the bar.
        assertEquals(sought, bar.progress) // the player went where the finger put the bar, and waits there
        a.click(R.id.iv_dubbing_play_record) // on to the end
        idleFor(20000)
        // Long past the 3000 ms length, the play has ended and the bar is back at 0.
        assertEquals(0, bar.progress)
        a.click(R.id.iv_dubbing_play_record) // and again from the start
        idleFor(1000)
        // Playing again starts from the beginning.
        assertEquals(1000, bar.progress)

        // For pages 2 and 3 in turn: swipe, then record.
        fun restOfTheBook() = repeat(2) { swipe(pager); recordPage() }
        restOfTheBook()
        // After the last page, the end view replaces the button.
        assertTrue(a.view<View>(R.id.include_dubbing_lastpage).isShown && !button.isShown)
        a.click(R.id.btn_again_dubbing)
        assertEquals("我要配音", button.text)
        assertTrue(button.isShown && !a.view<View>(R.id.include_dubbing_lastpage).isShown)
        tap(button)
        // The redub starts over at page 0.
        pager.currentItem = 0; idleFor(500)
        recordPage()
        restOfTheBook()

        a.click(R.id.btn_completed_dubbing)
        dialog<DubbingCompletedFragment>(a).findViewById<View>(R.id.tv_dubbing_share_wechat).performClick()
        idleFor(100)
        // No sharing app is installed, so the share button shows its toast.
        assertEquals("您还没有安装微信，请先安装微信客户端", latestToast())
        a.click(R.id.btn_completed_dubbing)
        dialog<DubbingCompletedFragment>(a).findViewById<View>(R.id.btn_dubbing_view_work).performClick()
        val work = next(PicBookDetailActivity::class.java)
        // Viewing the work closes the dubbing screen.
        assertTrue(a.isFinishing)
        val local = File(Global.AUDIO_PATH).listFiles()!!.map { it.path }.sorted()
        // Three local recordings remain, one per page.
        assertEquals(3, local.size)
        // The work plays from the local file whose path sorts first.
        waitFor("page 1 of the work playing") { heard(local[0]) }
        assertEquals(3, work.view<ViewPager>(R.id.vp_my_picbook_detail).adapter!!.count)
        // The redub's three uploads replaced the first round's addresses, in page order.
        assertEquals(listOf("1011", "1012", "1013").zip(server.uploads().takeLast(3).map { it.url }), voices())
    }

    /**
     * A denied microphone and an already dubbed book both leave the dubbing button disabled.
     */
    @Test
    fun aDubbedBookOrARefusedMicrophoneBlocksTheButton() {
        val (main, token) = home("13800000092")
        // Book 103 is dubbed first, so the course's third book shows as dubbed.
        dubbed(token, listOf(103), publish = false)
        val course = course(main)
        val refused = open(course, 0)
        // The result the host would deliver for a refused request, with request code 15.
        refused.onRequestPermissionsResult(15, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("请在设置中允许使用麦克风，才能录音配音", latestToast())
        val b1 = refused.view<TextView>(R.id.btn_i_will_dubbing)
        assertFalse(b1.isEnabled)
        // A tap on the disabled button opens nothing.
        tap(b1)
        assertFalse(refused.view<View>(R.id.group_dubbing).isShown)
        refused.click(R.id.btn_title_back)
        assertTrue(refused.isFinishing)

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val dubbedBook = open(course, 2)
        val b2 = dubbedBook.view<TextView>(R.id.btn_i_will_dubbing)
        // The already-dubbed label, on a disabled button.
        assertEquals("已配音" to false, b2.text to b2.isEnabled)
        tap(b2)
        assertEquals("已配音", b2.text)
        assertFalse(dubbedBook.view<View>(R.id.group_dubbing).isShown)
        val pages = dubbedBook.view<ViewPager>(R.id.viewPager_dubbing)
        swipe(pages)
        assertEquals(1, pages.currentItem)
        // Turning the page keeps the label and the disabled state.
        assertEquals("已配音" to false, b2.text to b2.isEnabled)
    }

    /**
     * The finished-dubbing dialog is still there, and still works, after the activity is
     * recreated.
     */
    @Test
    fun theFinishedDubbingsDialogOutlivesATurnOfTheDevice() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        pbooks()[2].asJsonObject["pages"].asJsonArray.remove(1) // a one-page book
        val screen = dubbing(course(home("13800000098").first), 2)
        val a = screen.get()
        tap(a.view<TextView>(R.id.btn_i_will_dubbing))
        record(a, 1100)
        waitFor("the page stored") {
            // Two books on the server: the seeded one and this user's.
            server.books().size == 2 && a.supportFragmentManager.fragments.none { it is com.pelderio.english.main.view.FragmentMessageDialog }
        }
        a.click(R.id.btn_completed_dubbing)
        dialog<DubbingCompletedFragment>(a)
        // recreate rebuilds the activity, so the dialog has to come back from the saved fragment
        // state.
        screen.recreate()
        // The new activity's dialog, not the old one's.
        dialog<DubbingCompletedFragment>(screen.get()).findViewById<View>(R.id.tv_dubbing_share_wechat).performClick()
        idleFor(100)
        assertEquals("您还没有安装微信，请先安装微信客户端", latestToast())
    }

    @Test
    fun readAPictureBookFromFind() {
        val reader = findBook(home("13800000093").first)
        val pager = reader.view<ViewPager>(R.id.vp_my_picbook_detail)
        // The reader plays each page's voice as that page comes into view.
        waitFor("page 1's voice") { heard(url("pbook101_1.mp3")) }
        swipe(pager); swipe(pager)
        assertEquals(2, pager.currentItem)
        // Two swipes reach index 2, the third page.
        waitFor("page 3's voice") { heard(url("pbook101_3.mp3")) }
        reader.click(R.id.iv_header_more)
        dialog<com.pelderio.english.share.view.ShareDialogFragment>(reader)
    }

    @Test
    fun aTouristReadsOnlyTheFirstTwoPages() {
        val reader = findBook(home("13800000094", tourist = true).first)
        val pager = reader.view<ViewPager>(R.id.vp_my_picbook_detail)
        swipe(pager)
        assertEquals(1, pager.currentItem)
        swipe(pager)
        // The second swipe is refused, and the pager stays at index 1.
        assertEquals(1, pager.currentItem)
        val end = dialog<com.pelderio.english.main.view.AuditionEndDialogFragment>(reader)
        // The third page's voice is never played.
        assertFalse(heard(url("pbook101_3.mp3")))
        end.findViewById<View>(R.id.fb_audition_end_contact_service).performClick()
        started(CustomerServiceActivity::class.java)
    }

    /**
     * Two dubbed books are listed newest first; publishing the top one and deleting the other
     * change both the list and the server's records.
     */
    @Test
    fun myDubbingsPublishAndDelete() {
        val (main, token) = home("13800000095")
        dubbed(token, listOf(101, 102), publish = false)
        val list = myDubbings(main)
        fun mine() = rows(list, R.id.tv_dubbing_ofme_title)
        waitFor("my two books") { mine().size == 2 }
        // Book 102's title comes first, then 101's; the new book is unpublished.
        assertEquals(listOf("棕色的熊", "未发布", "好饿的毛毛虫"), listOf(mine()[0].text(R.id.tv_dubbing_ofme_title),
                mine()[0].text(R.id.tv_item_dubbing_ofme_publish_state), mine()[1].text(R.id.tv_dubbing_ofme_title)))
        mine()[0].findViewById<View>(R.id.btn_item_dubbing_ofme_published).performClick()
        waitFor("published") { latestToast() == "发布成功" && mine()[0].text(R.id.tv_item_dubbing_ofme_publish_state) == "已发布" }
        // Book 3 is 102: the seeded book is 1, 101 got 2 and 102 got 3.
        assertEquals(1, book("3")["um_open"].asInt)
        mine()[1].findViewById<View>(R.id.btn_item_dubbing_ofme_delete).performClick()
        waitFor("deleted") { latestToast() == "删除成功" && mine().size == 1 }
        // Deleting marks book 2 (101) on the server rather than removing it.
        assertEquals(1, book("2")["is_deleted"].asInt)
    }

    /**
     * The oldest of 11 dubbed books, reached only on page 2, plays both voices, takes a like,
     * shares and opens for redubbing.
     */
    @Test
    fun myBookPastTheFirstPagePlaysLikesSharesAndRedubs() {
        val (main, token) = home("13800000096")
        // 3 books plus 8 copies make 11, so page 2 holds one.
        dubbed(token, listOf(101, 102, 103) + morePictureBooks(8), publish = false)
        val list = myDubbings(main)
        waitFor("page 1") { shown(list) == 10 }
        pullUp(list.parent as PullToRefreshListView)
        waitFor("page 2") { shown(list) == 11 }
        // The header is at 0, so position 11 is the eleventh book: the oldest, book 101.
        tapRow(list, 11)
        val mine = next(MyPicBookDetailActivity::class.java)
        waitFor("its pages") { mine.view<ViewPager>(R.id.vp_my_picbook_detail).adapter?.count == 3 }
        assertEquals("好饿的毛毛虫", mine.view<TextView>(R.id.tv_header_title).text)
        mine.click(R.id.iv_my_picbook_detail_left_origin)
        waitFor("the original") { heard(url("pbook101_1.mp3")) }
        mine.click(R.id.iv_my_picbook_detail_left_record)
        waitFor("my voice") { heard(url("v101.mp3")) }
        mine.click(R.id.iv_dubbing_detail_like)
        waitFor("liked") { mine.view<TextView>(R.id.tv_my_picbook_detail_likeOfNum).text == "1" }
        // A like does not swap the shown book.
        assertEquals("好饿的毛毛虫", mine.view<TextView>(R.id.tv_header_title).text)
        // The like is on book 2, the oldest, and this member is its only liker.
        assertEquals(server.user("13800000096")!!["id"].asString, book("2")["likers"].asJsonArray.single().asString)
        mine.click(R.id.id_fragment_share)
        dialog<com.pelderio.english.share.view.ShareDialogFragment>(mine)
        mine.click(R.id.iv_my_picbook_detail_reVoice)
        val redub = next(DubbingActivity::class.java)
        // Redubbing passes RE_VOICE, and the button is ready to use even though the book is
        // dubbed.
        assertTrue(redub.intent.getBooleanExtra("RE_VOICE", false))
        val button = redub.view<TextView>(R.id.btn_i_will_dubbing)
        assertEquals("我要配音", button.text)
        tap(button)
        assertTrue(redub.view<View>(R.id.group_dubbing).isShown)
    }

    /**
     * Another user publishes 10 works. This member likes one on page 1, pulls page 2, likes again,
     * and opens the oldest work on page 2.
     */
    @Test
    fun othersWorksLikeAndOpenPastTheFirstPage() {
        registerUser("13900000097", "other7")
        val other = post("api/user/Login", "phone" to "13900000097", "password" to "other7")["data"].asJsonObject["token"].asString
        // Ten copies dubbed and published by the other user; with the seeded work there are 11.
        dubbed(other, morePictureBooks(10), publish = true)
        val works = works(home("13800000097").first)
        val ptr = works.view<PullToRefreshListView>(R.id.lv_interest_dubbing)
        val list = ptr.refreshableView
        fun rows() = rows(list, R.id.tv_interest_dubbing_title)
        waitFor("page 1") { shown(list) == 10 }
        rows()[0].findViewById<View>(R.id.iv_interst_dubbing_lickOfNums).performClick()
        waitFor("liked") { rows()[0].text(R.id.tv_interst_dubbing_lickOfNums) == "1" }
        // The top row is the newest work, which is the server's last book.
        assertEquals(server.user("13800000097")!!["id"].asString, server.books().last()["likers"].asJsonArray.single().asString)
        pullUp(ptr)
        waitFor("page 2") { shown(list) == 11 }
        // Liking after a pull-up reloads page 1 alone.
        rows()[0].findViewById<View>(R.id.iv_interst_dubbing_lickOfNums).performClick()   // a heart after a pull-up
        waitFor("page 1 alone again") { shown(list) == 10 }
        pullUp(ptr)
        waitFor("page 2 again") { shown(list) == 11 }
        // Position 11, after the header, is the seeded work, the oldest.
        tapRow(list, 11)
        val detail = next(InterestDetailActivity::class.java)
        waitFor("the oldest work") { detail.view<TextView>(R.id.tv_my_picbook_detail_name).text == "李乐乐" &&
                detail.view<ViewPager>(R.id.vp_my_picbook_detail).adapter?.count == 4 }
        assertEquals("棕色的熊", detail.view<TextView>(R.id.tv_header_title).text)
        waitFor("its first page's voice") { heard(url("dub_lele_1.mp3")) }
        detail.click(R.id.iv_dubbing_detail_like)
        // The seeded work had 5 likes, so it shows 6 after this one.
        waitFor("liked") { detail.view<TextView>(R.id.tv_my_picbook_detail_likeOfNum).text == "6" }
        detail.click(R.id.iv_header_share)
        dialog<com.pelderio.english.share.view.ShareDialogFragment>(detail)
    }

    /**
     * A drag of one pixel per move carries the bar with the finger.
     */
    @Test
    fun theDubbingBarFollowsASlowDrag() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val a = open(course(home("13800000098").first), 0)
        tap(a.view(R.id.btn_i_will_dubbing))
        val bar = a.view<XSeekBar>(R.id.sb_dubbing)
        val y = bar.height / 2f
        touch(bar, MotionEvent.ACTION_DOWN, 0f, y) // on the thumb, at the start
        for (x in 1..40) touch(bar, MotionEvent.ACTION_MOVE, x.toFloat(), y) // a slow drag: a pixel a move
        touch(bar, MotionEvent.ACTION_UP, 40f, y)
        // Progress is x scaled by max over width, within 1; for a 400 px bar with max 1000, 40 px
        // gives 100.
        assertEquals(40f * bar.max / bar.width, bar.progress.toFloat(), 1f)
    }
}
