package com.pelderio.english

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.internal.DebouncingOnClickListener
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.pelderio.english.learn.entity.UserEntity
import com.pelderio.english.login.view.SplashActivity
import com.pelderio.english.utils.SharedPreferencesUtil
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.io.File
import java.lang.reflect.Modifier
import java.nio.file.Files
import java.time.Duration

/**
 * Runs the app as the host does, against the stand-in server on 127.0.0.1: the server starts once
 * per host sandbox and is reset before each test; the app's process-wide singletons are cleared,
 * since the host keeps one class loader for all tests of a sandbox.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {

    companion object {
        val server: StandInServer by lazy { StandInServer(0).start() }

        /** The device's storage root: one path for the JVM (the app keeps paths made from it in statics), emptied before each test. */
        private val storage: File by lazy { Files.createTempDirectory("storage").toFile() }

        /** Process-wide state of the app that a new process would not have. */
        private val singletons = listOf(
            "com.pelderio.english.utils.SharedPreferencesUtil",
            "com.pelderio.english.utils.AppManager",
            "com.pelderio.english.utils.ToastUtils",
            "com.pelderio.english.main.view.FragmentMessageDialog",
            "com.pelderio.english.main.view.FragmentPromptDialog",
            "com.pelderio.english.main.view.FragmentDownLoadDialog",
            "com.pelderio.english.main.view.AuditionEndDialogFragment",
            "com.pelderio.english.main.view.VideoFinishDialogFragment",
            "com.pelderio.english.utils.RecordVoiceUtils",
            "com.pelderio.english.utils.PlayVoiceUtils",
            "com.pelderio.english.utils.NormalPlayUtils",
            "com.pelderio.english.utils.SlowPlayUtils",
            "org.greenrobot.eventbus.EventBus"
        )
    }

    private val errors = mutableListOf<Throwable>()

    @Before
    fun startClean() {
        server.reset()
        // Each host sandbox (e.g. native graphics) has its own server: point the app at this one.
        System.setProperty("english.user.url", server.baseUrl() + "api/user/")
        System.setProperty("english.common.url", server.baseUrl() + "api/common/")
        System.setProperty("english.wechat.url", server.baseUrl() + "sns/")
        for (name in singletons) {
            val cls = Class.forName(name)
            cls.declaredFields.filter {
                Modifier.isStatic(it.modifiers) && !Modifier.isFinal(it.modifiers) && !it.type.isPrimitive
            }.forEach { it.isAccessible = true; it.set(null, null) }
        }
        with(com.pelderio.english.utils.Global) {
            mToken = null; mUserEntity = null; mShareUrl = ""; mLogoUrl = ""; mWebSocketAddress = ""
            mDefaultHeaderUrl = null
        }
        SharedPreferencesUtil.initSharedPreference(RuntimeEnvironment.getApplication())
        storage.listFiles()?.forEach { it.deleteRecursively() }
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath())
        // ButterKnife's click debounce is process-wide: one left on by another test drops clicks.
        DebouncingOnClickListener::class.java.getDeclaredField("enabled").apply { isAccessible = true }
            .setBoolean(null, true)
        // The app's crash handler ends the process; here an uncaught error fails the test instead.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(errors) { errors.add(e) } }
    }

    @After
    fun noUncaughtErrors() {
        synchronized(errors) { if (errors.isNotEmpty()) throw AssertionError("uncaught", errors[0]) }
    }

    /** Runs the main looper until the condition holds (network answers come from other threads). */
    fun waitFor(what: String, timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Starts the app as the host does: the launcher activity, then its one-second fade. */
    fun launch(): SplashActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idleFor(1100)
        return splash
    }

    /** Waits for the next activity the app starts and creates it as the host would. */
    fun <T : Activity> next(expected: Class<T>): T = Robolectric.buildActivity(expected, started(expected)).setup().get()

    /** Waits for the next activity the app starts and checks that it is the expected one. */
    fun started(expected: Class<*>): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        // A permission request is the host's dialog, not a screen of the app.
        waitFor("an activity start") {
            intent = app.nextStartedActivity
            intent != null && intent!!.action != PackageManager.ACTION_REQUEST_PERMISSIONS
        }
        val started = intent!!
        if (started.component?.className != expected.name) {
            fail("started $started, expected ${expected.name}")
        }
        return started
    }

    fun latestToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun <T : View> Activity.view(id: Int): T = findViewById(id)

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Every text shown in the view tree, for reading the screen. */
    fun texts(root: View): List<String> = when (root) {
        is TextView -> if (root.isShown) listOf(root.text.toString()) else emptyList()
        is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    private val http = OkHttpClient()

    fun post(path: String, vararg form: Pair<String, String>): JsonObject {
        val body = FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }.build()
        val request = Request.Builder().url(server.baseUrl() + path).post(body).build()
        http.newCall(request).execute().use {
            return Gson().fromJson(it.body()!!.string(), JsonObject::class.java)
        }
    }

    /** An account made through the server's own sign-up (SMS code, then CreatUser). */
    fun registerUser(phone: String, password: String) {
        post("api/common/sendSms", "phone" to phone)
        val created = post("api/user/CreatUser", "phone" to phone, "code" to server.lastSmsCode(phone), "password" to password)
        check(created["code"].asInt == 1) { created.toString() }
    }

    /** A saved login as the login screen leaves it, so that the next start goes to the main screen. */
    fun savedLogin(phone: String, password: String): UserEntity {
        registerUser(phone, password)
        val login = post("api/user/Login", "phone" to phone, "password" to password)
        val user = Gson().fromJson(login["data"], UserEntity::class.java)
        SharedPreferencesUtil.getInstance().apply {
            token = user.token; setUserInfo(user); isLogin = true; setPhoneLogin(true)
            this.phone = phone; pwd = password
        }
        return user
    }
}
