/*
 * Exercises the Community tab and the screens it opens, signed in with the member flag set on the
 * server. Areas covered: the daily sentence and its audio, voice replies, likes, paged comment and
 * sentence lists, activities and their sign-up, programmes and the resource library. Every test
 * starts from openCommunity, which saves a login, launches, taps the tab and waits for the
 * sentence and its first comments. Audio is checked through ShadowMediaPlayer: media registers a
 * URL, every player created is recorded in players, and playing inspects the newest one. Recording
 * is simulated by writing into the recorder's newest file while the talk view is held, and paging
 * by dragging pull-to-refresh views past their ends.
 */
package com.pelderio.english.community

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.gson.JsonObject
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.pelderio.english.AppTestBase
import com.pelderio.english.R
import com.pelderio.english.community.view.ActivityDetailActivity
import com.pelderio.english.community.view.DayOneCommentActivity
import com.pelderio.english.community.view.LibraryDetailActivity
import com.pelderio.english.community.view.OneDayDetailActivity
import com.pelderio.english.community.view.OneDayListActivity
import com.pelderio.english.community.view.ResourceLibraryActivity
import com.pelderio.english.community.view.SignUpOfActivityFragment
import com.pelderio.english.learn.entity.UserEntity
import com.pelderio.english.learn.view.PicBookDetailActivity
import com.pelderio.english.main.view.MainActivity
import com.pelderio.english.utils.Global
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

class CommunityTest : AppTestBase() {
    /**
     * Filled by the create listener that openCommunity installs, in creation order; playing looks
     * only at the last entry.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()
    /**
     * The signed-in user, set by openCommunity; as a lateinit it throws if read before that call.
     */
    private lateinit var me: UserEntity

    /** A member's saved login (membership set on the server by the test), the app's start, a tap on the Community tab, today's sentence and its comments shown. */
    private fun openCommunity(sentence: String = "Good morning!", comments: Int = 2): MainActivity {
        me = savedLogin(PHONE, PWD)
        // Sets ci_isok to 1 on the server's user record after the login is saved. The test then
        // expects the community tab to be visible.
        server.user(PHONE)!!.addProperty("ci_isok", 1)
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        launch()
        val main = next(MainActivity::class.java)
        val tab = main.view<RadioButton>(R.id.rb_tab_main_community)
        assertEquals(View.VISIBLE, tab.visibility)
        // The tab is marked pressed before the click, as a real touch would leave it.
        tab.isPressed = true
        tab.performClick()
        waitFor("today's sentence") { main.findViewById<TextView>(R.id.tv_one_sentence_english)?.text?.toString() == sentence }
        waitFor("its first comments, which come by their own request") { rows(main.view(R.id.lv_one_sentence_comment)).size == comments }
        idleFor(100)
        return main
    }

    /**
     * Gives the URL a 3000 ms duration. ShadowMediaPlayer needs media info registered for a data
     * source before a player can use it, so media must run before the tap that plays the URL.
     */
    private fun media(url: String) = ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(3000, 0))

    /**
     * True only if the newest player was created for this URL and is started; an earlier player
     * that is still playing does not count.
     */
    private fun playing(url: String) = players.last().let { it.dataSource == DataSource.toDataSource(url) && it.state == ShadowMediaPlayer.State.STARTED }

    /**
     * Finds a sentence in the server's data by id; first throws if no sentence has that id.
     */
    private fun sentence(id: Int): JsonObject = server.data().getAsJsonArray("dayones").map { it.asJsonObject }.first { it["id"].asInt == id }

    /**
     * The server's comments on a daily sentence, in the server's order. The tests treat the last
     * one as the newest, which the app shows first.
     */
    private fun comments(id: Int) = server.comments().filter { it["kind"].asString == "dayone" && it["cpid"].asInt == id }

    /**
     * Overload taking a view, for rows found inside lists, followed by a short idle so the result
     * of the click is posted.
     */
    private fun Activity.click(v: View) { v.performClick(); idleFor(50) }

    /** Comment rows shown in a list, in order. */
    private fun rows(list: ViewGroup): List<View> = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.tv_reply_name) != null }

    /**
     * Sends a single touch event at x 10 and the given y straight to the view, with its down time
     * and event time both set to now.
     */
    private fun touch(v: View, action: Int, y: Float = 10f) {
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10f, y, 0))
    }

    /** Holds the talk view for ms of real time; the test is the microphone: it fills the file the recorder was given. */
    private fun talk(v: View, ms: Long, voice: ByteArray = "voice".toByteArray()) {
        // The recorder's file must exist once the press has been handled; the newest file by name
        // is taken to be the one the recorder just opened. The release after a real sleep sets the
        // recorded length.
        touch(v, MotionEvent.ACTION_DOWN)
        idleFor(50)
        File(Global.AUDIO_PATH).listFiles()!!.maxByOrNull { it.name }!!.writeBytes(voice)
        Thread.sleep(ms)
        touch(v, MotionEvent.ACTION_UP)
        idleFor(50)
    }

    /**
     * One down, four equal moves, then an up. For example, from 10 with dy 400 the finger passes
     * 110, 210, 310 and ends at 410.
     */
    private fun drag(v: View, from: Float, dy: Float) {
        touch(v, MotionEvent.ACTION_DOWN, from)
        for (k in 1..4) touch(v, MotionEvent.ACTION_MOVE, from + dy * k / 4)
        touch(v, MotionEvent.ACTION_UP, from + dy)
        idleFor(50)
    }

    /** Drags the content to its end (top for dy > 0), as a finger does. */
    private fun toEnd(v: PullToRefreshBase<*>, dy: Float) = repeat(20) {
        // Makes at most 20 drags, each only while the content can still scroll the way the finger
        // goes, starting 10 px inside the edge the drag moves away from.
        if (v.refreshableView.canScrollVertically(if (dy > 0) -1 else 1)) drag(v, if (dy > 0) 10f else v.height - 10f, dy)
    }

    /** A finger pull on a pull-to-refresh view, down (dy > 0) or up: to the end of its content, then once more. */
    private fun pull(v: PullToRefreshBase<*>, dy: Float) {
        // The extra drag, made once the content cannot scroll any further, is what the view takes
        // as a pull to refresh or to load more.
        toEnd(v, dy)
        drag(v, if (dy > 0) 10f else v.height - 10f, dy)
    }

    /** More voice comments on sentence [id] from another child, through the server's own endpoints. */
    private fun othersComment(id: Int, n: Int): String {
        // A second account, so these comments belong to someone other than the signed-in user.
        registerUser("13900000009", "abc123")
        val token = post("api/user/Login", "phone" to "13900000009", "password" to "abc123")["data"].asJsonObject["token"].asString
        // Each comment lasts 2.5 seconds and points to its own media URL, c0, c1 and so on.
        repeat(n) { post("api/user/DoDayone", "token" to token, "id" to "$id", "cs" to "2.5", "voice" to server.baseUrl() + "media/c$it.mp3", "type" to "1") }
        return token
    }

    @Test
    fun dailySentence() {
        // Registers the normal and slow voices of sentence 3, which the main screen shows, before
        // any tap creates players on those URLs.
        listOf("dl_voice", "dl_slowvoice").forEach { media(sentence(3)[it].asString) }
        val main = openCommunity()
        assertEquals("早上好！", main.view<TextView>(R.id.tv_one_sentence_chinese).text.toString())
        assertEquals("慢速 2.0″", main.view<TextView>(R.id.tv_voice_slow_playlen).text.toString())
        assertTrue(main.view<ImageView>(R.id.iv_one_sentence_bg).drawable != null)
        val shown = rows(main.view(R.id.lv_one_sentence_comment))
        val all = comments(3)
        assertEquals(2, shown.size)
        // The count label covers every comment on the server, while the screen lists only two of
        // them.
        assertEquals("${all.size}条回复", main.view<TextView>(R.id.tv_onsentence_reply_nums).text.toString())
        // The first row shows the newest comment, which is the server's last.
        assertEquals(all.last()["cname"].asString, texts(shown[0])[0])
        main.click(main.view<View>(R.id.iv_one_day_normal))
        assertTrue(playing(sentence(3)["dl_voice"].asString))
        main.click(main.view<View>(R.id.iv_one_day_slow))
        assertTrue(playing(sentence(3)["dl_slowvoice"].asString))
        main.click(R.id.tv_one_sentence_share)
        // Share opens a dialog fragment tagged oneSentenceLearn.
        assertTrue((main.supportFragmentManager.findFragmentByTag("oneSentenceLearn") as DialogFragment).dialog!!.isShowing)
        main.click(R.id.tv_reply_loockover_all)
        val page = next(DayOneCommentActivity::class.java)
        // The full comment page lists every comment, not only the two shown on the main screen.
        assertEquals(all.size, rows(page.view<PullToRefreshBase<ListView>>(R.id.lv_comment).refreshableView).size)
    }

    @Test
    fun voiceReply() {
        val main = openCommunity()
        val talkButton = main.view<TextView>(R.id.btn_one_day_talk)
        // A 200 ms hold is too short: the app shows a toast, deletes the recording file and
        // uploads nothing.
        talk(talkButton, 200)
        assertEquals(main.getString(R.string.tv_talking_time_is_too_short), latestToast())
        assertTrue(File(Global.AUDIO_PATH).listFiles()!!.isEmpty())
        assertTrue(server.uploads().isEmpty())
        // Real-time pauses of 600 ms between holds keep each press clear of the lock the talk view
        // sets after a recording, which sentenceListAndDetail checks.
        Thread.sleep(600)
        touch(talkButton, MotionEvent.ACTION_DOWN)
        // While held, the button shows the stop label; the cancel then ends the hold.
        assertEquals(main.getString(R.string.btn_customer_server_stop), talkButton.text.toString())
        touch(talkButton, MotionEvent.ACTION_CANCEL)
        Thread.sleep(600)
        // Holding the reply-voice icon records too, and the talk button's label returns
        // afterwards.
        talk(main.view(R.id.iv_one_sentence_reply_voice), 1300, "my voice".toByteArray())
        assertEquals(main.getString(R.string.btn_customer_server_talk), talkButton.text.toString())
        waitFor("my comment") { rows(main.view(R.id.lv_one_sentence_comment)).any { texts(it)[0] == me.ci_name } }
        val mine = comments(3).last()
        // The upload carries the test's bytes, the comment's cvoide is the upload's URL, and cs is
        // about 1.3 seconds for a 1300 ms hold, with 0.15 allowed for timing.
        assertEquals("my voice", String(server.uploads().last().bytes))
        assertEquals(server.uploads().last().url, mine["cvoide"].asString)
        assertEquals(mine["cs"].asString.toFloat(), 1.3f, 0.15f)
        val row = rows(main.view(R.id.lv_one_sentence_comment))[0]
        // The row shows cs with one decimal and the ″ mark, so 1.3 appears as 1.3″.
        assertEquals(String.format("%.1f″", mine["cs"].asString.toFloat()), row.findViewById<TextView>(R.id.tv_reply_playlen).text.toString())
    }

    @Test
    fun firstReplyOnASentenceWithoutComments() {
        // Removes sentence 3's comments, so the screen starts with no rows and the look-over-all
        // link stays hidden until the first reply.
        server.comments().removeIf { it["kind"].asString == "dayone" && it["cpid"].asInt == 3 }
        val main = openCommunity(comments = 0)
        val lookOverAll = main.view<View>(R.id.tv_reply_loockover_all)
        waitFor("no comments yet") { !lookOverAll.isShown }
        talk(main.view(R.id.btn_one_day_talk), 1200)
        waitFor("my comment") { rows(main.view(R.id.lv_one_sentence_comment)).size == 1 }
        assertTrue(lookOverAll.isShown)
    }

    @Test
    fun noSentenceToday() {
        // Empties the sentence list, so openCommunity waits for empty English text and no rows.
        // Share and like must not throw (an uncaught error fails the test), and the server refuses
        // a reply.
        server.data().getAsJsonArray("dayones").let { while (it.size() > 0) it.remove(0) }
        val main = openCommunity("", 0)
        waitFor("no comments") { main.view<TextView>(R.id.tv_onsentence_reply_nums).text.toString() == "0条回复" }
        main.click(R.id.tv_one_sentence_share)
        assertTrue((main.supportFragmentManager.findFragmentByTag("oneSentenceLearn") as DialogFragment).dialog!!.isShowing)
        main.click(R.id.iv_one_sentence_like)
        talk(main.view(R.id.btn_one_day_talk), 1200)
        waitFor("the server's answer") { latestToast() == "句子不存在" }
    }

    @Test
    fun likesAndPlayback() {
        val main = openCommunity()
        val first = comments(3).last()
        media(first["cvoide"].asString)
        var row = rows(main.view(R.id.lv_one_sentence_comment))[0]
        // The like count is read before the tap; afterwards the list rebuilds its rows, so the row
        // is looked up again.
        val likes = row.findViewById<TextView>(R.id.tv_like_nums).text.toString().toInt()
        main.click(row.findViewById<View>(R.id.iv_like_status))
        waitFor("the like") { rows(main.view(R.id.lv_one_sentence_comment))[0].findViewById<TextView>(R.id.tv_like_nums).text.toString() == "${likes + 1}" }
        row = rows(main.view(R.id.lv_one_sentence_comment))[0]
        assertEquals(R.drawable.lick_select_icon, shadowOf(row.findViewById<ImageView>(R.id.iv_like_status).drawable).createdFromResId)
        // The server records likers by user id, read from the same server object fetched before
        // the like.
        assertEquals(listOf(me.id), first["likers"].asJsonArray.map { it.asString })
        main.click(row.findViewById<View>(R.id.iv_comment_voice_play))
        assertTrue(playing(first["cvoide"].asString))
        val second = comments(3).let { it[it.size - 2] }                   // another voice, tapped once
        media(second["cvoide"].asString)
        main.click(rows(main.view(R.id.lv_one_sentence_comment))[1].findViewById<View>(R.id.iv_comment_voice_play))
        assertTrue(playing(second["cvoide"].asString))
        main.click(R.id.iv_one_sentence_like)
        // The sentence's likers array only exists once it has been liked, hence the safe call.
        waitFor("the sentence's like") { sentence(3).getAsJsonArray("likers")?.size() == 1 }
    }

    @Test
    fun allComments() {
        // Twelve comments from another account, enough for the comments to run past one page of
        // 10.
        val token = othersComment(3, 12)
        val main = openCommunity()
        main.click(R.id.tv_reply_loockover_all)
        val page = next(DayOneCommentActivity::class.java)
        val ptr = page.view<PullToRefreshBase<ListView>>(R.id.lv_comment)
        val list = ptr.refreshableView
        waitFor("page 1") { (list.adapter?.count ?: 0) > 1 }
        idleFor(100)
        // A page holds 10 comments; the adapter counts one item more, hence the minus one.
        assertEquals(10, list.adapter.count - 1)
        // A comment added after page 1 has loaded appears first after a pull down, recognised by
        // the 3.0″ length in its third text. The list still holds one page.
        post("api/user/DoDayone", "token" to token, "id" to "3", "cs" to "3.0", "voice" to server.baseUrl() + "media/c.mp3", "type" to "1")
        pull(ptr, 400f)
        waitFor("page 1 again") { idleFor(20); texts(rows(list)[0])[2] == "3.0″" }
        assertEquals(10, list.adapter.count - 1)
        // A pull up loads page 2, after which every server comment is listed.
        pull(ptr, -400f)
        waitFor("page 2") { list.adapter.count - 1 == comments(3).size }
        // Scrolls to the bottom so that the oldest row is laid out and can be read.
        toEnd(ptr, -400f)
        val oldest = comments(3).first()
        val last = rows(list).last()
        assertEquals(oldest["cname"].asString, texts(last)[0])
        media(oldest["cvoide"].asString)
        page.click(last.findViewById<View>(R.id.iv_comment_voice_play))
        assertTrue(playing(oldest["cvoide"].asString))
        page.click(last.findViewById<View>(R.id.iv_like_status))
        // A like on the comment page reloads the list from page 1, so it drops back to 10
        // comments.
        waitFor("page 1 after the like") { list.adapter.count - 1 == 10 }
        assertEquals(listOf(me.id), oldest["likers"].asJsonArray.map { it.asString })
    }

    @Test
    fun sentenceListAndDetail() {
        val days = server.data().getAsJsonArray("dayones")
        // Ten copies of the third sentence, with ids 104 to 113, give the 13 sentences that page 2
        // expects.
        for (k in 4..13) days.add(days[2].deepCopy().asJsonObject.apply { addProperty("id", 100 + k) })
        media(sentence(2)["dl_voice"].asString)
        val main = openCommunity()
        main.click(R.id.lastes_more)
        val list = next(OneDayListActivity::class.java)
        val ptr = list.view<PullToRefreshBase<ListView>>(R.id.lv_one_sentence)
        val lv = ptr.refreshableView
        waitFor("page 1") { (lv.adapter?.count ?: 0) > 1 }
        idleFor(100)
        assertEquals(10, lv.adapter.count - 1)
        // Finds the row by its English text among the laid-out children and clicks it through the
        // ListView, so the item click listener runs.
        val row = (0 until lv.childCount).map { lv.getChildAt(it) }.first { texts(it).firstOrNull() == "Thank you!" }
        lv.performItemClick(row, lv.getPositionForView(row), 0)
        val detail = next(OneDayDetailActivity::class.java)
        assertEquals("谢谢你！", detail.view<TextView>(R.id.tv_one_sentence_chinese).text.toString())
        detail.click(R.id.iv_one_day_normal)
        assertTrue(playing(sentence(2)["dl_voice"].asString))
        waitFor("the reply count") { detail.view<TextView>(R.id.tv_onsentence_reply_nums).text.isNotEmpty() }
        assertEquals("0条回复", detail.view<TextView>(R.id.tv_onsentence_reply_nums).text.toString())
        // The first hold records one reply. The press straight after it falls inside the lock, so
        // its later release adds nothing and only one upload exists.
        talk(detail.view(R.id.btn_one_day_talk), 1200)
        touch(detail.view(R.id.btn_one_day_talk), MotionEvent.ACTION_DOWN)     // pressed again at once: locked
        Thread.sleep(700)
        touch(detail.view(R.id.btn_one_day_talk), MotionEvent.ACTION_UP)       // released after the lock: nothing recorded
        waitFor("my reply") { rows(detail.view(R.id.lv_one_sentence_comment)).size == 1 }
        assertEquals(1, server.uploads().size)
        assertTrue(detail.view<View>(R.id.tv_reply_loockover_all).isShown)
        // Replies made on the detail screen go to sentence 2, the one that was opened.
        assertEquals(2, comments(2).single()["cpid"].asInt)
        detail.click(rows(detail.view(R.id.lv_one_sentence_comment))[0].findViewById<View>(R.id.iv_like_status))
        waitFor("the like") { comments(2).single()["likers"].asJsonArray.size() == 1 }
        detail.click(R.id.tv_one_sentence_share)
        assertTrue((detail.supportFragmentManager.findFragmentByTag("oneSentenceLearn") as DialogFragment).dialog!!.isShowing)
        detail.click(R.id.tv_reply_loockover_all)
        next(DayOneCommentActivity::class.java)
        // ptr and lv still belong to the sentence list screen started earlier; paging it now
        // brings all 13 sentences.
        pull(ptr, -400f)
        waitFor("page 2") { lv.adapter.count - 1 == 13 }
    }

    @Test
    fun newestActivities() {
        val acts = server.data().getAsJsonArray("activities")
        // Ten copies of the first activity, with ids 4 to 13, give 13 activities laid out in two
        // columns.
        for (k in 4..13) acts.add(acts[0].deepCopy().asJsonObject.apply { addProperty("id", k); addProperty("ai_name", "活动$k") })
        val main = openCommunity()
        main.click(R.id.rb_community_newest_activity)
        val left = main.view<ViewGroup>(R.id.lastes_left_layout)
        val right = main.view<ViewGroup>(R.id.lastes_right_layout)
        waitFor("the activities") { left.childCount > 0 }
        // Page 1 places 10 activities, five per column, and page 2 adds the other three.
        assertEquals(listOf(5, 5), listOf(left.childCount, right.childCount))
        val ptr = main.view<PullToRefreshBase<View>>(R.id.sv_lastest_activity)
        idleFor(100)
        pull(ptr, -400f)
        waitFor("page 2") { left.childCount + right.childCount == 13 }
        assertEquals("春季英语演讲比赛", texts(left.getChildAt(1))[0])
        main.click(left.getChildAt(0).findViewById<View>(R.id.iv_add_activity))
        val detail = next(ActivityDetailActivity::class.java)
        waitFor("the detail") { detail.view<TextView>(R.id.tv_activity_detail_title).text.toString() == "暑期英语夏令营" }
        assertEquals("¥1280.00", detail.view<TextView>(R.id.tv_activity_detail_price).text.toString())
        assertEquals("已报名12人", detail.view<TextView>(R.id.tv_activity_detail_signup_num).text.toString())
        assertEquals("上海市徐汇区漕溪北路 88 号", detail.view<TextView>(R.id.tv_activity_detail_location).text.toString())
        assertTrue(detail.view<TextView>(R.id.tv_activity_detail_desc).text.toString().contains("全英文夏令营"))
        detail.click(R.id.tv_activity_detail_share)
        assertTrue((detail.supportFragmentManager.findFragmentByTag("shareDialogFragment") as DialogFragment).dialog!!.isShowing)
        // The second card in the left column is an activity that has ended: its detail screen
        // shows a toast and finishes itself.
        main.click(left.getChildAt(1).findViewById<View>(R.id.iv_add_activity))
        val ended = next(ActivityDetailActivity::class.java)
        waitFor("the end") { ended.isFinishing }
        assertEquals(main.getString(R.string.tv_activity_ends_tip), latestToast())
    }

    @Test
    fun activitySignUp() {
        val main = openCommunity()
        main.click(R.id.rb_community_newest_activity)
        main.click(main.view<ViewGroup>(R.id.lastes_right_layout).getChildAt(0).findViewById<View>(R.id.iv_add_activity))
        val detail = next(ActivityDetailActivity::class.java)
        detail.click(R.id.btn_activity_detail_commit)
        val dialog = (detail.supportFragmentManager.findFragmentByTag("signUpOfActivityFragment") as DialogFragment).dialog!!
        fun fill(name: String, phone: String, num: String): String? {
            dialog.findViewById<EditText>(R.id.et_signup_contact_user).setText(name)
            dialog.findViewById<EditText>(R.id.et_signup_contact_phone).setText(phone)
            dialog.findViewById<EditText>(R.id.et_signup_of_activity_nums).setText(num)
            dialog.findViewById<View>(R.id.tv_signup_ok).performClick()
            idleFor(50)
            return latestToast()
        }
        // The checks run in this order: name, phone, phone format, then the number of people. A
        // number with a leading zero counts as missing.
        assertEquals(detail.getString(R.string.tv_signup_contact_user_required), fill("", "13800000000", "2"))
        assertEquals(detail.getString(R.string.tv_signup_contact_phone_required), fill("小明", "", "2"))
        assertEquals(detail.getString(R.string.login_phone_isnot_valid), fill("小明", "1380000", "2"))
        assertEquals(detail.getString(R.string.tv_signup_user_num_required), fill("小明", "13800000000", ""))
        assertEquals(detail.getString(R.string.tv_signup_user_num_required), fill("小明", "13800000000", "02"))
        // The contact name field rejects input with a digit in it, so Tom1 leaves the field empty.
        assertEquals("", dialog.findViewById<EditText>(R.id.et_signup_contact_user).apply { setText("Tom1") }.text.toString())
        assertTrue(server.activityEnrolments().isEmpty())
        fill("小明", "13800000000", "3")
        waitFor("the sign-up") { !dialog.isShowing }
        assertEquals(detail.getString(R.string.tv_signup_success), latestToast())
        val e = server.activityEnrolments().single()
        // The server stores activity id 2, the first card in the right column, together with the
        // form's values.
        assertEquals(listOf("2", "小明", "13800000000", "3"), listOf("id", "name", "phone", "num").map { e[it].asString })
        detail.click(R.id.btn_activity_detail_commit)
        val again = (detail.supportFragmentManager.findFragmentByTag("signUpOfActivityFragment") as DialogFragment).dialog!!
        assertTrue(again.isShowing)
        again.findViewById<View>(R.id.tv_signup_cancel).performClick()
        idleFor(50)
        assertFalse(again.isShowing)
        assertNull("no closed sign-up dialog is kept", SignUpOfActivityFragment::class.java.getDeclaredField("fragment").apply { isAccessible = true }.get(null))
    }

    @Test
    fun signUpDialogOutlivesRotation() {
        val main = openCommunity()
        main.click(R.id.rb_community_newest_activity)
        main.click(main.view<ViewGroup>(R.id.lastes_right_layout).getChildAt(0).findViewById<View>(R.id.iv_add_activity))
        // Built here instead of through next, so the controller can recreate the activity.
        val detail = Robolectric.buildActivity(ActivityDetailActivity::class.java, started(ActivityDetailActivity::class.java)).setup()
        detail.get().click(R.id.btn_activity_detail_commit)
        detail.recreate()
        idleFor(50)
        // After recreation, the dialog is found in the new activity's fragment manager, still
        // showing, and its OK button still runs the checks.
        val dialog = (detail.get().supportFragmentManager.findFragmentByTag("signUpOfActivityFragment") as DialogFragment).dialog!!
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.et_signup_contact_user).setText("小明")
        dialog.findViewById<View>(R.id.tv_signup_ok).performClick()
        idleFor(50)
        assertEquals(detail.get().getString(R.string.tv_signup_contact_phone_required), latestToast())
    }

    @Test
    fun programmes() {
        val main = openCommunity()
        main.click(R.id.rb_community_characteristic_program)
        val read = main.view<AbsListView>(R.id.program_gs_read)
        waitFor("the read list") { (read.adapter?.count ?: 0) > 0 }
        idleFor(100)
        // Two read items are laid out. The second item's title is passed to the picture book
        // screen as an extra, with Tourist_login false for a signed-in user.
        assertEquals(2, read.childCount)
        val title = texts(read.getChildAt(1))[0]
        read.performItemClick(read.getChildAt(1), 1, 0)
        val book = next(PicBookDetailActivity::class.java)
        assertEquals(title, book.intent.getStringExtra("PIC_BOOK_TITLE"))
        assertFalse(book.intent.getBooleanExtra("Tourist_login", true))
    }

    @Test
    fun resources() {
        val res = server.data().getAsJsonArray("resources")
        // Nine copies of the first resource, with ids 4 to 12, make 12 resources in all; the
        // programmes tab shows three of them.
        for (k in 4..12) res.add(res[0].deepCopy().asJsonObject.apply { addProperty("id", k); addProperty("rl_title", "资源$k") })
        val main = openCommunity()
        main.click(R.id.rb_community_characteristic_program)
        val grid = main.view<AbsListView>(R.id.program_gs_resource)
        waitFor("the resources") { (grid.adapter?.count ?: 0) > 0 }
        idleFor(100)
        assertEquals(3, grid.childCount)
        grid.performItemClick(grid.getChildAt(1), 1, 0)
        val detail = next(LibraryDetailActivity::class.java)
        waitFor("the resource") { detail.view<TextView>(R.id.tv_library_detail_title).text.toString() == "苏斯博士系列" }
        assertEquals("Dr. Seuss", detail.view<TextView>(R.id.tv_library_detail_author).text.toString())
        assertEquals("4-8岁", detail.view<TextView>(R.id.tv_library_detail_suitable_age).text.toString())
        assertTrue(detail.view<TextView>(R.id.tv_library_detail_desc).text.toString().contains("押韵有趣"))
        main.click(R.id.tv_more_resource)
        val library = next(ResourceLibraryActivity::class.java)
        val ptr = library.view<PullToRefreshBase<AbsListView>>(R.id.gv_resource_library)
        waitFor("page 1") { (ptr.refreshableView.adapter?.count ?: 0) > 0 }
        idleFor(100)
        assertEquals(10, ptr.refreshableView.adapter.count)
        // The library pages by 10, so a pull up brings in the last two resources.
        pull(ptr, -400f)
        waitFor("page 2") { ptr.refreshableView.adapter.count == 12 }
        // A null view still runs the item listener for position 11, the last resource.
        ptr.refreshableView.performItemClick(null, 11, 0)
        val last = next(LibraryDetailActivity::class.java)
        waitFor("the last resource") { last.view<TextView>(R.id.tv_library_detail_title).text.toString() == "资源12" }
    }

    /**
     * The credentials that openCommunity saves as the login.
     */
    companion object {
        const val PHONE = "13800138000"
        const val PWD = "abc123"
    }
}
