/*
 * Drives the main screen's Learn tab for a member and for a tourist through Robolectric, from a
 * saved login and a launch. home() starts the app and hands back the tab's view. Each test then
 * waits for the loaded content, clicks, and checks the activity or intent that follows, or the
 * records in the server's JSON data. Tests that need other server content change it before home(),
 * since the screens read it as they load. Paged lists are driven by drag, which sends a raw finger
 * drag to the pull-to-refresh view, and are read through adapter items or laid-out children.
 */
package com.pelderio.english.learn

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.GridView
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.handmark.pulltorefresh.library.PullToRefreshListView
import com.pelderio.english.AppTestBase
import com.pelderio.english.R
import com.pelderio.english.community.view.ActivityDetailActivity
import com.pelderio.english.learn.entity.DubbingEntity
import com.pelderio.english.learn.entity.WorkPaperEntity
import com.pelderio.english.learn.view.ChapelListActivity
import com.pelderio.english.learn.view.CourseActivity
import com.pelderio.english.learn.view.InterestDetailActivity
import com.pelderio.english.learn.view.InterestDubbingActivity
import com.pelderio.english.learn.view.LearnFragment
import com.pelderio.english.learn.view.WorkPaperActivity
import com.pelderio.english.learn.view.WorkPaperDetailActivity
import com.pelderio.english.main.view.AudioPlayerActivity
import com.pelderio.english.main.view.DownLoadAudioActivity
import com.pelderio.english.main.view.MainActivity
import com.pelderio.english.utils.Global
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class LearnTabTest : AppTestBase() {

    /**
     * The one login every test uses; the sign-up test reads this user's server record afterwards.
     */
    private val phone = "13800000007"

    /** Starts the app with a saved login and returns the Learn tab's view once its lists are in. */
    private fun home(member: Boolean): View {
        savedLogin(phone, "secret7")
        // Only the server's record is marked, yet memberHome still gets the member layout, so
        // membership comes from what the server returns.
        if (member) server.user(phone)!!.addProperty("ci_isok", 1)
        launch()
        val main = next(MainActivity::class.java)
        // Throws if the main screen has no LearnFragment; requireView throws if its view is not
        // created yet. The tab's content may still be loading when this returns.
        val learn = main.supportFragmentManager.fragments.first { it is LearnFragment }
        return learn.requireView()
    }

    /** The next started activity's intent, for screens of other issues (not created here). */
    private fun View.tap(id: Int) {
        // Finds the id anywhere under this view and clicks it, then idles so work the click posts
        // runs before the caller checks.
        findViewById<View>(id).performClick()
        idleFor(10)
    }


    private fun AdapterView<*>.tapItem(position: Int) {
        // The position becomes a child index as position minus the first visible one, so the row
        // must be on screen; the item id passed is always 0.
        performItemClick(getChildAt(position - firstVisiblePosition), position, 0)
        idleFor(10)
    }

    /** A finger drag over the pull-to-refresh view: down from its top, or up from its bottom. */
    private fun drag(ptr: View, down: Boolean) {
        // With an 800 px view, a pull up starts at y 795 and moves 50 px per step to 395; a pull
        // down starts at 5 and ends at 405. Each move comes 10 ms after the last, and the release
        // at 100 ms.
        val x = ptr.width / 2f
        val y0 = if (down) 5f else ptr.height - 5f
        val dy = if (down) 400f else -400f
        val t = SystemClock.uptimeMillis()
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0))
        for (i in 1..8) ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y0 + dy * i / 8, 0))
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y0 + dy, 0))
    }

    /**
     * Reads the adapter, so rows scrolled out of view count too, while header items that are not
     * work papers are dropped.
     */
    private fun rows(ptr: PullToRefreshListView): List<String> = ptr.refreshableView.adapter.let { a ->
        (0 until a.count).map { a.getItem(it) }.filterIsInstance<WorkPaperEntity.RowsEntity>().map { it.tp_name }
    }

    /**
     * A member's home: its lists, the banner, the four course buttons, the work paper, the
     * recordings and the dubbing showcase each lead where they should.
     */
    @Test
    fun memberHome() {
        val root = home(member = true)
        // The four parts load separately, so the test waits until each one has shown.
        waitFor("the home lists") {
            root.findViewById<View>(R.id.tv_learn_classroom_record).isShown &&
                root.findViewById<View>(R.id.tv_member_learn_workpaper_detail).isShown &&
                root.findViewById<GridView>(R.id.gs_dubbing_show).adapter?.count == 1 &&
                "陈朵朵" in texts(root)
        }
        assertEquals(View.GONE, root.findViewById<View>(R.id.include_tourist_layout).visibility)
        val shown = texts(root)
        // The list of shown texts is the failure message, so a failure shows what was there
        // instead.
        assertTrue(shown.toString(), listOf("王小米", "6岁", "李乐乐", "第三课 工作纸：Animals", "最新课堂录音：第三课 课堂录音").all { it in shown })

        // the second slide opens its community activity
        val banner = root.findViewById<ViewGroup>(R.id.learn_banner)
        // The banner's pager is found among its direct children by type.
        val pager = (0 until banner.childCount).map { banner.getChildAt(it) }.first { it is ViewPager } as ViewPager
        assertEquals(2, pager.adapter!!.count)
        pager.currentItem = 1
        idleFor(10)
        pager.getChildAt(1).performClick()
        assertEquals(2, started(ActivityDetailActivity::class.java).getIntExtra("ACTIVITY_ID", 0))

        // each course button opens its own tab
        for ((button, tab) in listOf(R.id.btn_member_learn_theme to R.id.rb_course_theme, R.id.btn_member_learn_sing to R.id.rb_course_singing,
                R.id.btn_member_learn_picbook to R.id.rb_course_picbook, R.id.btn_member_learn_animation to R.id.rb_course_animation)) {
            root.tap(button)
            val course = next(CourseActivity::class.java)
            assertTrue(course.findViewById<RadioButton>(tab).isChecked)
            // Finished so that next() returns the CourseActivity opened by the next button.
            course.finish()
        }

        root.tap(R.id.tv_member_learn_workpaper_detail)
        assertTrue("说出五种动物的英文名称" in next(WorkPaperDetailActivity::class.java).findViewById<TextView>(R.id.tv_workpaper_detail).text.toString())

        root.tap(R.id.btn_member_learn_play)
        started(AudioPlayerActivity::class.java).let {
            // The play button starts at the newest recording, position 0, with titles newest
            // first.
            assertEquals(0, it.getIntExtra("position", -1))
            assertEquals(listOf("第三课 课堂录音", "第二课 课堂录音"), it.getSerializableExtra("AUDIO_TITLE_LIST"))
        }

        root.findViewById<GridView>(R.id.gs_dubbing_show).tapItem(0)
        val book = started(InterestDetailActivity::class.java).getSerializableExtra("RowsEntity") as DubbingEntity.RowsEntity
        assertEquals("李乐乐", book.um_name)

        root.tap(R.id.tv_learn_all_dubbing)
        started(InterestDubbingActivity::class.java)
        root.tap(R.id.tv_learn_all_course)
        next(ChapelListActivity::class.java)
    }

    /**
     * A tourist's sign-up form checks each field in turn and sends a valid form once; the waiting
     * state stays after a restart.
     */
    @Test
    fun touristSignUp() {
        var root = home(member = false)
        waitFor("the sign-up form") { root.findViewById<View>(R.id.tv_tourist_learn_signup_now).isShown }
        assertFalse(root.findViewById<View>(R.id.include_member_layout).isShown)
        val name = root.findViewById<EditText>(R.id.et_tourist_learn_name)
        val age = root.findViewById<EditText>(R.id.et_tourist_learn_age)
        val tel = root.findViewById<EditText>(R.id.et_tourist_learn_phone)
        fun signUp(expected: Int?) {
            root.tap(R.id.tv_tourist_learn_signup_now)
            if (expected != null) assertEquals(root.context.getString(expected), latestToast())
        }
        name.setText("Tom 1") // only letters and CJK are taken
        // The field stays empty after this text, so the first attempt fails on the name.
        assertEquals("", name.text.toString())
        signUp(R.string.tv_learn_name_required)
        name.setText("小明")
        signUp(R.string.tv_learn_age_required)
        age.setText("6")
        signUp(R.string.tv_learn_contact_info_required)
        tel.setText("1380013")
        // Seven digits are refused as a phone number; the gender choice is made only after this.
        signUp(R.string.login_phone_isnot_valid)
        root.findViewById<RadioButton>(R.id.rb_signup_gender_man).performClick()
        tel.setText("13912345678")
        // None of the refused attempts sent anything.
        assertTrue(server.enrolments().isEmpty())
        // null skips the toast check, since a sign-up that goes through shows a dialog instead.
        signUp(null)

        val main = root.context as MainActivity
        var dialog: DialogFragment? = null
        waitFor("the sign-up success dialog") {
            dialog = main.supportFragmentManager.findFragmentByTag("signUpNow") as DialogFragment?; dialog?.dialog?.isShowing == true
        }
        val enrolled: JsonObject = server.enrolments().single()
        // With the fields above, the enrolment holds name, age, sex "0" for the man button,
        // english "1", and the phone.
        assertEquals(listOf("小明", "6", "0", "1", "13912345678"), listOf("name", "age", "sex", "english", "phone").map { enrolled[it].asString })
        assertEquals("13912345678", server.user(phone)!!["ci_phone"].asString)
        // The sign-up stores the phone on the user but leaves ci_isok at 0, so the user is still
        // not a member.
        assertEquals(0, server.user(phone)!!["ci_isok"].asInt)

        dialog!!.dialog!!.findViewById<View>(R.id.btn_reserve_success_ok).performClick()
        idleFor(10)
        // Closing the dialog swaps the form for the waiting message.
        assertFalse(root.findViewById<View>(R.id.layout_signup_write_detail).isShown)
        assertTrue(root.findViewById<View>(R.id.tv_tourist_learn_wait).isShown)

        // the next start shows the waiting state; the tourist is still a tourist
        main.finish()
        launch()
        root = next(MainActivity::class.java).supportFragmentManager.fragments.first { it is LearnFragment }.requireView()
        // The waiting state comes back on a new start, read again rather than kept in the finished
        // screen.
        assertTrue(root.findViewById<View>(R.id.tv_tourist_learn_wait).isShown)
        assertFalse(root.findViewById<View>(R.id.layout_signup_write_detail).isShown)
        assertFalse(root.findViewById<View>(R.id.include_member_layout).isShown)
    }

    /**
     * Pages the work-paper list down and up, and opens one paper.
     */
    @Test
    fun workPapers() {
        val tasks = server.data().getAsJsonArray("tasks")
        // Ten copies of the second seeded paper, with ids 101 to 110. With the two seeded papers
        // the list has 12, so page 1 holds 10 and page 2 the other 2.
        for (n in 1..10) tasks.add(tasks[1].deepCopy().asJsonObject.apply { addProperty("id", 100 + n); addProperty("tp_name", "旧工作纸 $n") })
        val root = home(member = true)
        waitFor("the latest work paper") { root.findViewById<View>(R.id.tv_member_learn_workpaper_detail).isShown }
        root.tap(R.id.tv_learn_work_paper)
        val papers = next(WorkPaperActivity::class.java)
        val ptr = papers.findViewById<PullToRefreshListView>(R.id.lv_work_paper)
        assertEquals(10, rows(ptr).size)

        ptr.refreshableView.setSelection(ptr.refreshableView.count - 1) // scrolled to the end
        idleFor(10)
        drag(ptr, down = false)
        waitFor("page 2") { rows(ptr).size == 12 }
        // The last copy added, number 10, ends page 2.
        assertEquals("旧工作纸 10", rows(ptr).last())

        // The list is at its end, so the first drag only scrolls it; the second, at the top,
        // reloads.
        drag(ptr, down = true) // scrolls back to the top
        idleFor(10)
        drag(ptr, down = true)
        // A reload gives page 1 alone, back to 10.
        waitFor("page 1 again") { rows(ptr).size == 10 }

        // Position 0 is the header, so position 2 is the second paper.
        ptr.refreshableView.tapItem(2) // one header row, then the papers
        val detail = next(WorkPaperDetailActivity::class.java)
        assertEquals("第二课 工作纸：Numbers", detail.findViewById<TextView>(R.id.tv_header_title).text.toString())
        assertEquals("从 one 数到 ten，并录下来给爸爸妈妈听。", detail.findViewById<TextView>(R.id.tv_workpaper_detail).text.toString().trim())
        detail.window.decorView.tap(R.id.iv_header_back)
        // The header's back button finishes the screen.
        assertTrue(detail.isFinishing)
    }

    /** With no work paper at home the list opens empty, and a pull-down still loads page 1. */
    @Test
    fun workPapersAfterAnEmptyHome() {
        // Empties the server's papers before home(), keeping a copy to put back once the home has
        // loaded without any.
        val tasks = server.data().getAsJsonArray("tasks")
        val kept = tasks.deepCopy()
        // Removes from the front until the array is empty.
        while (tasks.size() > 0) tasks.remove(0)
        val root = home(member = true)
        waitFor("the recordings") { root.findViewById<View>(R.id.tv_learn_classroom_record).isShown }
        assertFalse(root.findViewById<View>(R.id.tv_member_learn_workpaper_detail).isShown)
        tasks.addAll(kept) // the teacher hands out papers
        root.tap(R.id.tv_learn_work_paper)
        val ptr = next(WorkPaperActivity::class.java).findViewById<PullToRefreshListView>(R.id.lv_work_paper)
        // The list opened with nothing; a pull down then loads the two restored papers.
        drag(ptr, down = true)
        waitFor("page 1") { rows(ptr).size == 2 }
    }

    /**
     * Opens the recording list, plays one recording, downloads one and goes on to the downloaded
     * audio.
     */
    @Test
    fun classroomRecordings() {
        val root = home(member = true)
        waitFor("the latest recording") { root.findViewById<View>(R.id.tv_learn_classroom_record).isShown }
        root.tap(R.id.tv_learn_all_course)
        val list = next(ChapelListActivity::class.java)
        val lv = list.findViewById<PullToRefreshListView>(R.id.lv_record_of_classroom).refreshableView
        // Keeps only the recording titles, dropping the list's other text.
        assertEquals(listOf("第三课 课堂录音", "第二课 课堂录音"), texts(lv).filter { it.startsWith("第") })

        // Position 0 is a header, so position 2 is the second recording and the player gets index
        // 1.
        lv.tapItem(2)
        started(AudioPlayerActivity::class.java).let {
            assertEquals(1, it.getIntExtra("position", -1))
            assertEquals(listOf("chapel3", "chapel2").map { server.baseUrl() + "media/$it.mp3" },
                it.getSerializableExtra("AUDIO_URL_LIST"))
        }

        // Child 2 matches position 2 because the list is still at its top; its button downloads
        // that recording.
        lv.getChildAt(2).findViewById<View>(R.id.iv_item_record_next).performClick()
        // The file is named after the recording's title, under the download folder.
        val saved = File(Global.sdCardRoot + "kathy/download/audio/第二课 课堂录音.mp3")
        waitFor("the download") { latestToast() == list.getString(R.string.tv_download_success_tip) }
        // Checks for a downloaded file with bytes in it, not only the toast.
        assertTrue(saved.length() > 0)

        list.findViewById<View>(R.id.iv_title_menu).let { assertTrue(it.isShown); it.performClick() }
        next(DownLoadAudioActivity::class.java)
    }
}
