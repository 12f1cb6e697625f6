/*
 * Drives the app's phone account screens from a fresh launch against the test server: sign-in,
 * registration with an SMS code, resetting a forgotten password, the user protocol and the checks
 * each form runs before it sends a request. Each test launches the splash, takes the activity the
 * app starts next, fills fields through type and taps buttons. It then waits on the main looper
 * for the server's answer, which shows up as a toast, a finishing activity or another started
 * activity. The helpers reach either a bare EditText or the editText inside an InputView1, so
 * tests address both kinds of field by id alone.
 */
package com.pelderio.english.account

import android.app.Activity
import android.text.Html
import android.view.KeyEvent
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.pelderio.english.AppTestBase
import com.pelderio.english.R
import com.pelderio.english.forget.view.ForgetPwdActivity
import com.pelderio.english.learn.entity.UserEntity
import com.pelderio.english.login.view.LoginActivity
import com.pelderio.english.main.view.MainActivity
import com.pelderio.english.register.view.RegisterActivity
import com.pelderio.english.register.view.UserProtocolActivity
import com.pelderio.english.utils.SharedPreferencesUtil
import com.pelderio.english.view.InputView1
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Issue 4: phone sign-in, registration, forgotten password and the user protocol, from the app's start. */
class PhoneAccountTest : AppTestBase() {

    /**
     * The one phone used throughout, eleven digits long, which is the length the login field keeps
     * (see inputChecks).
     */
    private val phone = "13800138000"

    /**
     * Lets a test write into a field by id whether the layout holds an InputView1, whose inner
     * editText is used, or a bare EditText; any other view type fails the cast.
     */
    private fun Activity.type(id: Int, text: String) =
        (findViewById<android.view.View>(id).let { if (it is InputView1) it.editText!! else it as EditText }).setText(text)

    /**
     * Reads back what a field holds, finding it the same way as type.
     */
    private fun Activity.input(id: Int): String =
        findViewById<android.view.View>(id).let { if (it is InputView1) it.editText!! else it as EditText }.text.toString()

    /**
     * Fills the phone field, then the password, then taps login. The screen validates fields on
     * the tap, so both must be set first; the id defaults to the login screen's phone field.
     */
    private fun Activity.signIn(pwd: String, id: Int = R.id.input_view_phone) {
        type(id, phone); type(R.id.et_login_password, pwd); click(R.id.btn_login)
    }

    /**
     * Compares the latest toast with a string resource, so the checks follow the app's own
     * wording.
     */
    private fun toast(id: Int) = assertEquals(RuntimeEnvironment.getApplication().getString(id), latestToast())

    @Test
    fun signInByPhone() {
        // The account exists on the server before the app starts, made through the server's
        // sign-up endpoints.
        registerUser(phone, "secret1")
        launch()
        val login = next(LoginActivity::class.java)
        login.signIn("wrong12")
        // The refusal is answered off the main thread, so the test polls for the toast; a wrong
        // password must leave the login screen open.
        waitFor("the refusal") { latestToast() == "密码错误" }
        assertFalse(login.isFinishing)
        login.signIn("secret1")
        val main = next(MainActivity::class.java)
        // The main screen receives the signed-in user as a serializable extra, and the token saved
        // on the device must equal the token the server holds for this phone.
        assertEquals(phone, (main.intent.getSerializableExtra("USER_INFO") as UserEntity).ci_tel)
        assertEquals(server.user(phone)!!["token"].asString, SharedPreferencesUtil.getInstance().token)
        assertTrue(login.isFinishing)
        launch()                                   // the next start goes straight to the main screen
        val again = next(MainActivity::class.java)
        // After these two presses, the next launch opens the login screen rather than the main
        // one.
        repeat(2) { again.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) } // leaves the app
        launch()
        val visit = next(LoginActivity::class.java)
        assertEquals(phone, visit.input(R.id.input_view_phone))
        assertEquals("", visit.input(R.id.et_login_password))       // the password is not kept on the device
    }

    @Test
    fun register() {
        launch()
        val login = next(LoginActivity::class.java)
        login.click(R.id.tv_register)
        val reg = next(RegisterActivity::class.java)
        reg.type(R.id.register_inputview_phone, phone)
        reg.click(R.id.btn_send_code)
        // Waits for two things: the code on the server, and the countdown label reaching 59, its
        // first value. The button stays disabled while it counts.
        waitFor("the code") { server.lastSmsCode(phone) != null && reg.view<Button>(R.id.btn_send_verification_code).text == "59" }
        assertFalse(reg.view<Button>(R.id.btn_send_verification_code).isEnabled)
        reg.type(R.id.et_register_verification_code, server.lastSmsCode(phone)!!)
        reg.type(R.id.register_inputview_pwd, "secret1")
        reg.view<CheckBox>(R.id.cb_user_protocol).isChecked = true
        reg.click(R.id.btn_register)
        waitFor("the registration") { reg.isFinishing }
        assertEquals("注册成功", latestToast())
        // RegisterActivity finishes with result code 10. The test hands that result to the login
        // screen itself, which must prefill the phone and password from it.
        assertEquals(10, shadowOf(reg).resultCode)
        shadowOf(login).receiveResult(reg.intent, shadowOf(reg).resultCode, shadowOf(reg).resultIntent)
        assertEquals(phone, login.input(R.id.input_view_phone))
        assertEquals("secret1", login.input(R.id.et_login_password))
        login.click(R.id.btn_login)
        // The prefilled fields alone are enough for a successful sign-in.
        next(MainActivity::class.java)
    }

    /** A second send while the first countdown runs: one countdown, which ends with the button ready again. */
    @Test
    fun codeSentTwice() {
        launch()
        next(LoginActivity::class.java).click(R.id.tv_register)
        val reg = next(RegisterActivity::class.java)
        val send = reg.view<Button>(R.id.btn_send_verification_code)
        reg.type(R.id.register_inputview_phone, phone)
        reg.click(R.id.btn_send_code)
        waitFor("the first code") { send.text == "59" }
        // One second into the first countdown, a second send must restart the countdown at 59.
        idleFor(1000)
        reg.click(R.id.btn_send_code)
        waitFor("the second code") { send.text == "59" }
        // Advances the clock one second at a time while the button is disabled, for at most 3600
        // steps, so a countdown that never ends shows up as a failed assert instead of a hang.
        repeat(3600) { if (!send.isEnabled) idleFor(1000) }
        // Two more minutes pass, so any second timer still running would have disabled the button
        // or changed its label.
        idleFor(120_000)
        assertTrue(send.isEnabled)
        // When the countdown ends, the label goes back to the resource text instead of a number.
        assertEquals(reg.getString(R.string.tv_register_send_verification_code), send.text.toString())
    }

    @Test
    fun forgottenPassword() {
        registerUser(phone, "oldpwd1")
        launch()
        val login = next(LoginActivity::class.java)
        // The phone typed on the login screen is carried over to the forgotten-password screen.
        login.type(R.id.input_view_phone, phone)
        login.click(R.id.tv_login_forget_password)
        val forget = next(ForgetPwdActivity::class.java)
        assertEquals(phone, forget.input(R.id.forget_pwd_input))
        forget.click(R.id.btn_forget_pwd_send_verification_code)
        waitFor("the code") { server.lastSmsCode(phone) != null && forget.view<Button>(R.id.btn_send_verification_code).text == "59" }
        forget.type(R.id.et_register_verification_code, server.lastSmsCode(phone)!!)
        forget.type(R.id.forget_inputview_pwd, "newpwd1")
        forget.view<CheckBox>(R.id.cb_user_protocol).isChecked = true
        // With every other field filled, a ten-digit phone with spaces is refused, by the confirm
        // button and by the send-code button alike, with the same toast.
        forget.type(R.id.forget_pwd_input, "138 0013 80"); forget.click(R.id.btn_forget_pwd_ok); toast(R.string.login_phone_isnot_valid)
        forget.click(R.id.btn_forget_pwd_send_verification_code); toast(R.string.login_phone_isnot_valid)
        forget.type(R.id.forget_pwd_input, phone)
        forget.click(R.id.btn_forget_pwd_ok)
        // The reset finishes the screen. After that, the old password is refused and the new one
        // reaches the main screen.
        waitFor("the reset") { forget.isFinishing }
        assertEquals("密码已重置，请重新登录", latestToast())
        login.signIn("oldpwd1")
        waitFor("the refusal") { latestToast() == "密码错误" }
        login.signIn("newpwd1")
        next(MainActivity::class.java)
    }

    @Test
    fun userProtocol() {
        launch()
        next(LoginActivity::class.java).click(R.id.tv_register)
        next(RegisterActivity::class.java).click(R.id.tv_user_protocol_center)
        val protocol = next(UserProtocolActivity::class.java)
        // The agreement is HTML held by the server. The screen must show its rendered text, so
        // both sides go through the same Html.fromHtml conversion before they are compared.
        val html = server.data()["sys"].asJsonObject["agreement"].asString
        val shown = protocol.view<TextView>(R.id.tv_user_protocol_detail)
        waitFor("the agreement") { shown.text.toString() == Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString() }
        assertTrue(shown.text.contains("用户服务协议"))
    }

    /** The checks before each request, in their order, and the stand-in's refusals. */
    @Test
    fun inputChecks() {
        launch()
        val login = next(LoginActivity::class.java)
        // Each tap stops at the first failing check, in order: an empty phone, then a short phone,
        // then a phone with dashes.
        login.click(R.id.btn_login); toast(R.string.login_phone_isnot_empty)
        login.type(R.id.input_view_phone, "1380013"); login.click(R.id.btn_login); toast(R.string.login_phone_isnot_valid)
        login.type(R.id.et_login_password, "secret1")
        login.type(R.id.input_view_phone, "138-0013-80"); login.click(R.id.btn_login); toast(R.string.login_phone_isnot_valid)
        login.type(R.id.input_view_phone, "123456789012345")
        // The phone field keeps only the first eleven characters of a fifteen-digit entry.
        assertEquals(11, login.input(R.id.input_view_phone).length)
        // An empty password and a five-character one get the same toast, so five characters is too
        // short for the check.
        login.signIn(""); toast(R.string.login_password_isnot_empty)
        login.signIn("12345"); toast(R.string.login_password_isnot_empty)
        // Only once every local check passes does a request go out, and the server refuses a phone
        // it does not know.
        login.signIn("secret1"); waitFor("the refusal") { latestToast() == "该手机号未注册" }

        login.click(R.id.tv_register)
        val reg = next(RegisterActivity::class.java)
        // On the register screen, both send-code and register check the phone first.
        reg.click(R.id.btn_send_code); toast(R.string.login_phone_isnot_empty)
        reg.click(R.id.btn_register); toast(R.string.login_phone_isnot_empty)
        reg.type(R.id.register_inputview_phone, "1380013"); reg.click(R.id.btn_register); toast(R.string.login_phone_isnot_valid)
        reg.type(R.id.register_inputview_phone, phone)
        // A five-digit code is refused locally, while six digits pass that check.
        reg.type(R.id.et_register_verification_code, "12345"); reg.click(R.id.btn_register); toast(R.string.login_incorrect_verification_code)
        reg.type(R.id.et_register_verification_code, "123456")
        // Passwords of five and of nineteen characters are both refused, so the check has a lower
        // and an upper bound.
        reg.type(R.id.register_inputview_pwd, "12345"); reg.click(R.id.btn_register); toast(R.string.login_password_isnot_empty)
        reg.type(R.id.register_inputview_pwd, "1234567890123456789"); reg.click(R.id.btn_register); toast(R.string.login_password_isnot_empty)
        // With every field valid, the unticked protocol box is the last local check.
        reg.type(R.id.register_inputview_pwd, "secret1"); reg.click(R.id.btn_register); toast(R.string.login_read_and_agree_server)
        reg.view<CheckBox>(R.id.cb_user_protocol).isChecked = true
        // A malformed phone is still caught after the box is ticked, so ticking the box skips none
        // of the earlier checks.
        reg.type(R.id.register_inputview_phone, "138-0013-80"); reg.click(R.id.btn_register); toast(R.string.login_phone_isnot_valid)
        reg.click(R.id.btn_send_code); toast(R.string.login_phone_isnot_valid)
        reg.type(R.id.register_inputview_phone, phone)
        reg.click(R.id.btn_register)                // no code sent for this phone
        // The server refuses a code that was never sent to this phone, and it creates no user.
        waitFor("the code refusal") { latestToast() == "验证码错误或已过期" }
        assertNull(server.user(phone))
        registerUser(phone, "other12")              // the phone is taken meanwhile
        reg.click(R.id.btn_register)
        // A phone registered after the screen opened is refused by the server, and the register
        // screen stays open.
        waitFor("the refusal") { latestToast() == "该手机号已注册" }
        assertFalse(reg.isFinishing)
    }
}
