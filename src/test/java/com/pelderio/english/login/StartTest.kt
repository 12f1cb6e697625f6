/*
 * Checks where the app's first screen sends the user. With a stored login it starts the main
 * screen on the Learn tab; with no login, or with a token the server refuses, it starts the login
 * screen. Each case calls launch() and then next(...) for the activity it expects to be started,
 * so that order has to be kept. The second test runs the sequence twice in one test, and the
 * second run starts after the stored token has been replaced.
 */
package com.pelderio.english.login

import com.pelderio.english.AppTestBase
import com.pelderio.english.R
import com.pelderio.english.learn.entity.UserEntity
import com.pelderio.english.learn.view.LearnFragment
import com.pelderio.english.login.view.LoginActivity
import com.pelderio.english.main.view.MainActivity
import com.pelderio.english.utils.SharedPreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class StartTest : AppTestBase() {

    @Test
    fun savedLoginOpensTheLearnTab() {
        val user = savedLogin("13800000001", "secret1")
        val splash = launch()
        val main = next(MainActivity::class.java)
        // The main screen gets the user as a serializable "USER_INFO" extra, and its id must match
        // the stored login's id.
        assertEquals(user.id, (main.intent.getSerializableExtra("USER_INFO") as UserEntity).id)
        assertTrue(splash.isFinishing)
        // The Learn fragment appears only after the main screen has set itself up, so waitFor
        // keeps checking until it is visible.
        waitFor("the Learn tab") {
            main.supportFragmentManager.fragments.any { it is LearnFragment && it.isVisible }
        }
        assertTrue(main.findViewById<android.widget.RadioButton>(R.id.rb_tab_main_learn).isChecked)
        // the token (in the requests' URLs and in the answers) stays out of the system log
        assertEquals(emptyList<String>(), ShadowLog.getLogs().map { it.msg }.filter { user.token!! in it })
    }

    @Test
    fun withoutAValidLoginTheLoginScreenOpens() {
        launch()
        next(LoginActivity::class.java)

        savedLogin("13800000002", "secret2")
        // The login record stays stored, but its token no longer matches, so only the server can
        // reject it.
        SharedPreferencesUtil.getInstance().token = "expired"
        val splash = launch()
        next(LoginActivity::class.java)
        assertEquals("登录已失效，请重新登录", latestToast())
        assertFalse(SharedPreferencesUtil.getInstance().isLogin)
        assertTrue(splash.isFinishing)
    }
}
