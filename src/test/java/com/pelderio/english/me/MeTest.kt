/*
 * Drives the main screen's tabs, the Me tab and the settings screens the way a user would,
 * starting either from a fresh sign-in or from a stored login. Each test edits the server's user
 * record first, then compares what the screens show and what the server holds afterwards. The
 * helpers chain together: settings() opens the Me tab and then the settings, promptSays answers
 * the confirmation dialog, and tab() taps a tab and returns the one visible fragment. Many steps
 * run asynchronously, so waitFor and main-looper idling have to come before each check.
 */
package com.pelderio.english.me

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.text.Html
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.google.gson.JsonArray
import com.pelderio.english.AppTestBase
import com.pelderio.english.R
import com.pelderio.english.community.view.CommunityFragment
import com.pelderio.english.customer_service.view.CustomerServiceActivity
import com.pelderio.english.find.view.FindFragment
import com.pelderio.english.learn.view.LearnFragment
import com.pelderio.english.login.view.LoginActivity
import com.pelderio.english.main.view.MainActivity
import com.pelderio.english.me.view.AboutActivity
import com.pelderio.english.me.view.NickNameActivity
import com.pelderio.english.me.view.PersonalCenterFragment
import com.pelderio.english.me.view.SetPwdActivity
import com.pelderio.english.me.view.SettingActivity
import com.pelderio.english.utils.Global
import com.pelderio.english.utils.SharedPreferencesUtil
import com.pelderio.english.view.GradeView
import com.pelderio.english.view.InputView1
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Base64

/** Issue 6: the main screen's tabs, the Me tab and the settings, from the app's start. */
class MeTest : AppTestBase() {

    /**
     * This one number is shared by registerUser, savedLogin, signIn and every server.user lookup,
     * so those all refer to the same account.
     */
    private val phone = "13900139000"
    private val app get() = RuntimeEnvironment.getApplication()
    private fun str(id: Int) = app.getString(id)
    /**
     * Reads a named string from the "sys" object in the server's data, which gives the expected
     * values for the Global fields and the about text.
     */
    private fun sys(name: String) = server.data()["sys"].asJsonObject[name].asString

    /** A user's tap: a touch down and up on the view (tabs switch only while pressed). */
    private fun tap(v: View) {
        // The up event comes 50 ms after the down event, so the view sees a complete press.
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // Runs the main-looper tasks the touch posted, so the tab switch has happened before the
        // caller looks at the fragments.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun MainActivity.tab(id: Int): Fragment {
        tap(view(id))
        // single() throws when no fragment, or more than one, is visible, so each call also checks
        // that exactly one tab's content is showing.
        return supportFragmentManager.fragments.single { it.isVisible }
    }

    private fun Activity.text(id: Int) = view<TextView>(id).text.toString()
    private fun Activity.type(id: Int, s: String) = view<EditText>(id).setText(s)

    /** Signs in through the login screen, so the main screen gets the server's current user. */
    private fun signIn(pwd: String): MainActivity {
        launch()
        val login = next(LoginActivity::class.java)
        login.view<InputView1>(R.id.input_view_phone).editText!!.setText(phone)
        login.type(R.id.et_login_password, pwd)
        login.click(R.id.btn_login)
        return next(MainActivity::class.java)
    }

    /** From a saved login: the main screen, its Me tab and the settings opened from it. */
    private fun settings(): Pair<MainActivity, SettingActivity> {
        savedLogin(phone, "secret1")
        launch()
        val main = next(MainActivity::class.java)
        main.tab(R.id.rb_tab_main_me)
        main.click(R.id.tv_me_setting)
        return main to next(SettingActivity::class.java)
    }

    /**
     * Checks the newest dialog's message, presses the given button, and then idles the main looper
     * so the button's effect has run before the next step.
     */
    private fun promptSays(text: String, button: Int) {
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(text, dialog.findViewById<TextView>(R.id.text_message).text.toString())
        dialog.findViewById<Button>(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun mainTabs() {
        registerUser(phone, "secret1")
        server.user(phone)!!.addProperty("ci_isok", 1)              // a member
        val main = signIn("secret1")
        assertEquals(View.VISIBLE, main.view<View>(R.id.rb_tab_main_community).visibility)
        // The Learn tab is shown only after sign-in finishes, so waitFor keeps checking until it
        // is the only visible fragment.
        waitFor("the Learn tab") { main.supportFragmentManager.fragments.singleOrNull { it.isVisible } is LearnFragment }
        assertTrue(main.tab(R.id.rb_tab_main_find) is FindFragment)
        assertTrue(main.tab(R.id.rb_tab_main_community) is CommunityFragment)
        assertTrue(main.tab(R.id.rb_tab_main_me) is PersonalCenterFragment)
        assertTrue(main.tab(R.id.rb_tab_main_learn) is LearnFragment)
        // These Global values are filled from the server after start, so the test waits until all
        // four match the server's chat address and its "sys" strings.
        waitFor("the system settings") {
            Global.mWebSocketAddress == server.chatAddress() && Global.mShareUrl == sys("share") &&
                Global.mLogoUrl == sys("weblogo") && Global.mDefaultHeaderUrl == sys("defaul_face")
        }

        // Sends only a key-down BACK event straight to the activity.
        val back = { main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) }
        back(); assertEquals(str(R.string.tv_main_exit_tip), latestToast())
        idleFor(2600); back()                                     // too late: only the tip again
        assertFalse(main.isFinishing)
        back()
        assertTrue(main.isFinishing)
        // Leaving the app with a second back press also clears the stored login.
        assertFalse(SharedPreferencesUtil.getInstance().isLogin)

        savedLogin("13900139001", "secret1")                       // a tourist: no Community tab
        launch()
        assertEquals(View.GONE, next(MainActivity::class.java).view<View>(R.id.rb_tab_main_community).visibility)
    }

    @Test
    fun mainScreenTurnedOnTheMeTab() {
        savedLogin(phone, "secret1")
        launch()
        // Builds a controllable main screen from the intent the splash started, so that recreate()
        // can be called on it.
        val screen = Robolectric.buildActivity(MainActivity::class.java, started(MainActivity::class.java)).setup()
        screen.get().tab(R.id.rb_tab_main_me)
        screen.recreate()                                           // the device turned
        idleFor(10)
        val main = screen.get()
        // Only unhidden fragments in the main container count. After the rebuild exactly one must
        // remain, and it must be the Me tab rather than a restored copy plus a new Learn tab.
        val shown = main.supportFragmentManager.fragments.filter { it.id == R.id.main_container && !it.isHidden }
        assertEquals(listOf(PersonalCenterFragment::class.java), shown.map { it.javaClass })
        assertTrue(main.view<RadioButton>(R.id.rb_tab_main_me).isChecked)
    }

    @Test
    fun meTabOfAChildWithNoTasksOrLevelsYet() {
        registerUser(phone, "secret1")
        server.user(phone)!!.apply { addProperty("levelall", 0); getAsJsonObject("levelclasslist").add("cnumlist", JsonArray()) }
        val main = signIn("secret1")
        val me = main.tab(R.id.rb_tab_main_me).requireView()
        assertEquals(View.INVISIBLE, me.findViewById<View>(R.id.include_grade_view).visibility)
        assertTrue(texts(me.findViewById(R.id.grid_view_task)).isEmpty())
        server.user(phone)!!.addProperty("levelall", 8)              // levels come; seen on the next refresh
        // Saving a nickname brings the main screen back up to date, and the raised level count
        // arrives with that update.
        main.click(R.id.tv_me_setting)
        next(SettingActivity::class.java).click(R.id.tv_setting_nickname)
        val nick = next(NickNameActivity::class.java)
        nick.type(R.id.et_dialog_set_nickname, "小红"); nick.click(R.id.tv_nick_name_save)
        waitFor("the new name on the Me tab") { main.text(R.id.tv_me_student_name) == "小红" }
        // The same Me tab view is read again after the refresh: with "levelall" now 8, the grade
        // row is shown.
        assertEquals(View.VISIBLE, me.findViewById<View>(R.id.include_grade_view).visibility)
    }

    @Test
    fun meTab() {
        registerUser(phone, "secret1")
        server.user(phone)!!.apply {
            addProperty("ci_name", "小明"); addProperty("nowlevel", 2); addProperty("levelclass", 5)
            getAsJsonObject("levelclasslist").addProperty("numinfo", 2)   // 2 of level 2's 6 tasks left
        }
        val main = signIn("secret1")
        val me = main.tab(R.id.rb_tab_main_me).requireView()
        // "levelclass" 5 is shown as the completed-course count, and "numinfo" 2 as the number of
        // tasks left before the next grade.
        assertEquals(listOf("小明", "已完成课程：5节", "再完成2个任务即可升级"),
            listOf(R.id.tv_me_student_name, R.id.tv_me_student_number_of_completed_courses, R.id.tv_me_grade_upgrade_tip).map { main.text(it) })
        val grades = listOf(R.id.grade_view, R.id.gradeView2, R.id.gradeView3, R.id.gradeView4,
            R.id.gradeView5, R.id.gradeView6, R.id.gradeView7, R.id.gradeView8)
            .map { shadowOf(me.findViewById<GradeView>(it).gradeTopImage!!.drawable).createdFromResId }
        // "nowlevel" 2 marks the first two of the eight grade views as completed and the other six
        // as uncompleted.
        assertEquals(List(2) { R.drawable.grade_top_completed } + List(6) { R.drawable.grade_top_uncompleted }, grades)
        // Gives the task grid time to fill before its item texts are read.
        idleFor(100)
        // With 6 tasks and 2 left: 6 - 2 = 4 are done, the next one is in progress, and the last
        // has not started.
        assertEquals(List(4) { "已完成" } + "进行中" + "未开始", texts(me.findViewById(R.id.grid_view_task)))

        main.click(R.id.tv_me_customer_service)
        // Only the intent the app started is checked; the customer-service screen itself is never
        // run.
        assertEquals(CustomerServiceActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        main.click(R.id.tv_me_setting)
        assertEquals("小明", next(SettingActivity::class.java).text(R.id.tv_setting_set_nickname))
    }

    @Test
    fun nickname() {
        val (main, settings) = settings()
        settings.click(R.id.tv_setting_nickname)
        val nick = next(NickNameActivity::class.java)
        // The nickname field starts with the server's current "ci_name".
        assertEquals(server.user(phone)!!["ci_name"].asString, nick.text(R.id.et_dialog_set_nickname))
        nick.type(R.id.et_dialog_set_nickname, ""); nick.click(R.id.tv_nick_name_save)   // the field holds at most 20
        // An empty name is refused with the error tip before anything is sent.
        assertEquals(str(R.string.tv_nickname_err_tips), latestToast())
        nick.type(R.id.et_dialog_set_nickname, "小红"); nick.click(R.id.tv_nick_name_save)
        waitFor("the save") { nick.isFinishing }
        assertEquals(str(R.string.tv_update_success_tip), latestToast())
        // The new name reaches the server's record, not just the screens.
        assertEquals("小红", server.user(phone)!!["ci_name"].asString)
        waitFor("the new name on settings and the Me tab") {
            settings.text(R.id.tv_setting_set_nickname) == "小红" && main.text(R.id.tv_me_student_name) == "小红"
        }
        settings.click(R.id.btn_setting_logout)                    // signed out, another child signs in
        promptSays(str(R.string.setting_signout_suresignout), R.id.btn_dialog_sure)
        registerUser("13900139001", "secret2")
        server.user("13900139001")!!.addProperty("ci_name", "小刚")
        val login = next(LoginActivity::class.java)
        login.view<InputView1>(R.id.input_view_phone).editText!!.setText("13900139001")
        login.type(R.id.et_login_password, "secret2"); login.click(R.id.btn_login)
        val other = next(MainActivity::class.java)
        other.tab(R.id.rb_tab_main_me)
        // After signing out, the next user's Me tab shows that user's name, not one carried over
        // from the last session.
        assertEquals("小刚", other.text(R.id.tv_me_student_name))
    }

    @Test
    fun changePassword() {
        val (main, settings) = settings()
        settings.click(R.id.tv_setting_login_pwd)
        var pwd = next(SetPwdActivity::class.java)
        // The lambda reads the var pwd each time it runs, so after pwd is reassigned it types into
        // the newly opened screen.
        val attempt = { old: String, new: String, again: String ->
            pwd.type(R.id.et_dialog_set_pwd_old, old); pwd.type(R.id.et_dialog_set_pwd_new, new)
            pwd.type(R.id.et_dialog_set_pwd_renew, again); pwd.click(R.id.tv_dialog_set_pwd_ok)
        }
        // Five-character passwords, whether old or new, are refused locally with the same tip; the
        // screen stays open.
        attempt("12345", "newpwd1", "newpwd1"); assertEquals(str(R.string.login_password_isnot_empty), latestToast())
        attempt("secret1", "12345", "12345"); assertEquals(str(R.string.login_password_isnot_empty), latestToast())
        attempt("secret1", "newpwd1", "newpwd2"); assertEquals(str(R.string.set_pwd_two_newpwd_different), latestToast())
        attempt("secret1", "secret1", "secret1"); assertEquals(str(R.string.tv_new_and_old_notsame), latestToast())
        // This old password passes every local check, so only the server can refuse it; the
        // refusal closes the screen with the failure tip.
        attempt("wrong12", "newpwd1", "newpwd1")
        waitFor("the refusal") { pwd.isFinishing }
        assertEquals(str(R.string.tv_pwd_update_fail_tips), latestToast())

        settings.click(R.id.tv_setting_login_pwd)
        pwd = next(SetPwdActivity::class.java)
        attempt("secret1", "newpwd1", "newpwd1")
        waitFor("the change") { pwd.isFinishing }
        assertEquals(str(R.string.tv_pwd_updated_tips), latestToast())
        // A successful change signs the user out, closing both the main screen and the settings
        // screen.
        val login = next(LoginActivity::class.java)                 // signed out
        assertTrue(main.isFinishing && settings.isFinishing)
        assertFalse(SharedPreferencesUtil.getInstance().isLogin)
        // Only the password is typed here, so signing in again relies on the login screen already
        // holding the signed-out user's phone.
        login.type(R.id.et_login_password, "newpwd1")
        login.click(R.id.btn_login)
        next(MainActivity::class.java)
    }

    @Test
    fun avatar() {
        // the user allowed the camera and the album (storage) in the host's permission dialog
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val (main, settings) = settings()
        // These same bytes are returned as both the camera's shot and the album's picture, and
        // they are what the server must receive.
        val photo = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEUlEQVR42mOYc/krHDEQxwEA3VEmQay7z2EAAAAASUVORK5CYII=")
        for (source in listOf(R.id.tv_header_takepic, R.id.tv_header_album)) {
            // Each pass opens the header popup and picks one source from its dialog: the camera
            // first, then the album.
            settings.click(R.id.tv_user_header)
            (settings.supportFragmentManager.findFragmentByTag("popHeaderSelectPwn") as DialogFragment)
                .dialog!!.findViewById<View>(source).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The source is expected to be opened for a result, and that request is what gets
            // answered below.
            val started = shadowOf(settings).nextStartedActivityForResult
            val answer = Intent()
            if (source == R.id.tv_header_takepic) {                 // the camera writes its shot where it was told
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.action)
                // Creates the missing parent folders so the file can be written at the path from
                // EXTRA_OUTPUT.
                File(started.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!).apply { parentFile!!.mkdirs() }.writeBytes(photo)
            } else {                                                // the album answers with a content uri
                assertEquals(Intent.ACTION_PICK, started.intent.action)
                val picked = Uri.parse("content://media/external/images/media/7")
                // Opening the picked uri through the content resolver now returns the photo bytes.
                shadowOf(app.contentResolver).registerInputStreamSupplier(picked) { photo.inputStream() }
                answer.data = picked
            }
            // Counting toasts beforehand lets the wait notice a toast that is new.
            val toastsBefore = ShadowToast.shownToastCount()
            shadowOf(settings).receiveResult(started.intent, Activity.RESULT_OK, answer)
            waitFor("the new avatar") { ShadowToast.shownToastCount() > toastsBefore }
            assertEquals(str(R.string.tv_update_head_success), latestToast())
            // The last upload must contain the exact photo bytes, and the user's "ci_face" must
            // point at its url.
            val upload = server.uploads().last()
            assertArrayEquals(photo, upload.bytes)
            assertEquals(upload.url, server.user(phone)!!["ci_face"].asString)
            // The app has loaded the uploaded image at least once, and the cached user now carries
            // its url.
            waitFor("the avatar reloaded from the stand-in") { upload.served > 0 && Global.mUserEntity?.ci_face == upload.url }
        }
        // Each source causes one upload, so two in all.
        assertEquals(2, server.uploads().size)
    }

    @Test
    fun clearCache() {
        // The 3 MiB file is written before settings() opens the screen, so the size shown already
        // includes it.
        val junk = File(app.cacheDir, "junk").apply { writeBytes(ByteArray(3 * 1024 * 1024)) }
        val (_, settings) = settings()
        // 3 * 1024 * 1024 bytes is displayed as "3.00MB", and an empty cache as "0K".
        assertEquals("3.00MB", settings.text(R.id.tv_setting_ram))
        settings.click(R.id.tv_setting_clear_cache)
        promptSays(str(R.string.tv_sure_clear_cache_tip), R.id.btn_dialog_sure)
        assertFalse(junk.exists())
        assertEquals("0K", settings.text(R.id.tv_setting_ram))
    }

    @Test
    fun signOut() {
        val (main, settings) = settings()
        val kept = File(app.cacheDir, "kept").apply { writeText("x") }
        settings.click(R.id.btn_setting_logout)
        promptSays(str(R.string.setting_signout_suresignout), R.id.btn_dialog_cancel)
        // Cancelling the prompt keeps the user on the settings screen and signed in.
        assertFalse(settings.isFinishing)
        settings.click(R.id.btn_setting_logout)
        promptSays(str(R.string.setting_signout_suresignout), R.id.btn_dialog_sure)
        next(LoginActivity::class.java)
        assertTrue(main.isFinishing && settings.isFinishing)
        assertFalse(SharedPreferencesUtil.getInstance().isLogin)
        assertTrue(kept.exists())                                     // signing out clears no cache
    }

    @Test
    fun about() {
        val (_, settings) = settings()
        settings.click(R.id.tv_setting_about)
        val about = next(AboutActivity::class.java)
        // The server's "about" HTML is rendered in legacy mode to give the plain text the screen
        // should show.
        val html = Html.fromHtml(sys("about"), Html.FROM_HTML_MODE_LEGACY).toString()
        // The text shows up only after it has loaded, so the test waits for it.
        waitFor("the about text") { about.text(R.id.tv_about_platform) == html }
        about.click(R.id.ic_back)
        assertTrue(about.isFinishing)
    }
}
