/*
 * Plays the WeChat client around the app's WeChat sign-in. It installs a package carrying the
 * signature the SDK checks, takes the auth request the app starts, and answers it by starting
 * WXEntryActivity with a SendAuth response. The tests cover four cases: a missing client, refused
 * and cancelled auth, a user already bound to a phone going straight to the main screen, and a new
 * user sent to BindActivity to bind a phone. The base URL for the WeChat web API is read from a
 * system property, which weChatServerFails points at different servers in turn.
 */
package com.pelderio.english.account

import android.Manifest
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.widget.EditText
import com.sun.net.httpserver.HttpServer
import com.pelderio.english.AppTestBase
import com.pelderio.english.R
import com.pelderio.english.learn.entity.UserEntity
import com.pelderio.english.login.view.BindActivity
import com.pelderio.english.login.view.LoginActivity
import com.pelderio.english.main.view.MainActivity
import com.pelderio.english.view.InputView1
import com.pelderio.english.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

/** Issue 5: WeChat sign-in and binding a phone; the test plays WeChat (installed, answering the auth request). */
class WeChatTest : AppTestBase() {

    /**
     * A getter, so each use reads the application of the current test's environment.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The user allowed storage when the sign-in screen asked (the host's permission dialog). */
    @Before
    fun storageGranted() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** WeChat installed, signed as the SDK checks it. */
    private fun installWeChat() {
        // Reads the signature the SDK expects from the SDK's own field by reflection, so the
        // installed package matches whatever value that field holds.
        val sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
            .apply { isAccessible = true }.get(null) as String
        // A package named com.tencent.mm with that signature makes the app's installed check pass;
        // before this, the tap only shows the not-installed toast.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"; signatures = arrayOf(Signature(sig))
        })
    }

    /** WeChat's answer to the auth request, delivered to the app's WXEntryActivity as WeChat sends it. */
    private fun answer(errCode: Int, code: String? = null) {
        // The app acts on errCode and code: ERR_OK with a code leads to a server exchange, and any
        // other errCode leads to a failure toast.
        val resp = SendAuth.Resp().apply { this.errCode = errCode; this.code = code; state = "wechat_sdk_微信登录" }
        // The extras follow the SDK's message format: content, SDK version, sender package and
        // token key. The _mmessage_checksum extra is built from the same content, version and
        // package.
        val content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID"
        val intent = Intent().setClassName(app, WXEntryActivity::class.java.name)
            .putExtras(Bundle().also { resp.toBundle(it) })
            .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 0x28000000)
            .putExtra("_mmessage_appPackage", "com.tencent.mm").putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x28000000, "com.tencent.mm"))
        // Starting the activity delivers the response at once, so the asserts after answer read
        // the toast without waiting.
        Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup()
    }

    private fun signInWithWeChat(login: LoginActivity, code: String) {
        login.click(R.id.ll_wechat_login)
        // The tap starts an activity in the WeChat package that asks for the snsapi_userinfo
        // scope. Taking it off the queue leaves later next calls seeing only the app's own
        // screens.
        val req = shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mm", req.component!!.packageName)
        assertEquals("snsapi_userinfo", req.getStringExtra("_wxapi_sendauth_req_scope"))
        answer(BaseResp.ErrCode.ERR_OK, code)
    }

    @Test
    fun weChatSignIn() {
        // a WeChat user who bound phone 13900139000 earlier
        val pending = post("api/user/WxLogin", "openid" to "wx-c1", "nickname" to "小明", "sex" to "1", "face" to "")
        post("api/common/sendSms", "phone" to "13900139000")
        post("api/user/BindPhone", "token" to pending["data"].asJsonObject["token"].asString, "phone" to "13900139000",
            "code" to server.lastSmsCode("13900139000"), "password" to "secret1")
        launch()
        val login = next(LoginActivity::class.java)
        login.click(R.id.ll_wechat_login)
        // Without the package installed, the tap only shows a toast.
        assertEquals(app.getString(R.string.tv_not_installed_tips), latestToast())
        installWeChat()
        login.click(R.id.ll_wechat_login)
        // The request is discarded. Denied and cancelled answers both show the same failure toast
        // and start no screen.
        shadowOf(app).nextStartedActivity
        answer(BaseResp.ErrCode.ERR_AUTH_DENIED)
        assertEquals("登录失败", latestToast())
        answer(BaseResp.ErrCode.ERR_USER_CANCEL)
        assertEquals("登录失败", latestToast())
        assertNull(shadowOf(app).peekNextStartedActivity())
        signInWithWeChat(login, "c1")
        val main = next(MainActivity::class.java)
        assertEquals("13900139000", (main.intent.getSerializableExtra("USER_INFO") as UserEntity).ci_tel)
    }

    @Test
    fun bindPhone() {
        installWeChat()
        launch()
        val login = next(LoginActivity::class.java)
        signInWithWeChat(login, "")                                 // a code WeChat's server refuses, then a good one
        // The WeChat API refuses an empty code, and the app shows a message that starts with the
        // failure prefix.
        waitFor("the refusal") { latestToast()?.startsWith("微信登录失败") == true }
        signInWithWeChat(login, "c2")
        val bind = next(BindActivity::class.java)
        assertNull(shadowOf(app).peekNextStartedActivity())           // the bind screen opens once
        // The bind screen receives the WeChat user, keyed by the openid the server made from code
        // c2.
        assertEquals("wx-c2", (bind.intent.getSerializableExtra("USER_INFO") as UserEntity).ci_openid)
        val invalid = app.getString(R.string.login_phone_isnot_valid)
        // A dashed phone is refused before any code is sent.
        bind.view<InputView1>(R.id.bind_phone_input).editText!!.setText("139-0013-90")
        bind.click(R.id.btn_send_verification_code)
        assertEquals(invalid, latestToast())
        bind.view<InputView1>(R.id.bind_phone_input).editText!!.setText("13900139000")
        bind.click(R.id.btn_send_verification_code)
        waitFor("the code") { server.lastSmsCode("13900139000") != null }
        bind.view<EditText>(R.id.et_register_verification_code).setText(server.lastSmsCode("13900139000"))
        bind.view<InputView1>(R.id.bind_phone_pwd).editText!!.setText("secret1")
        // Bind checks the phone again when submitted, even though the code was sent for a valid
        // phone.
        bind.view<InputView1>(R.id.bind_phone_input).editText!!.setText("139 0013 90")
        bind.click(R.id.btn_tv_bind)
        assertEquals(invalid, latestToast())
        bind.view<InputView1>(R.id.bind_phone_input).editText!!.setText("13900139000")
        bind.click(R.id.btn_tv_bind)
        next(MainActivity::class.java)
        // Binding stores the openid on the phone's account. The password set while binding then
        // works for phone login, where code 1 means success, as in registerUser.
        assertEquals("wx-c2", server.user("13900139000")!!["ci_openid"].asString)
        launch()                                    // the next start goes straight to the main screen
        next(MainActivity::class.java)
        assertEquals(1, post("api/user/Login", "phone" to "13900139000", "password" to "secret1")["code"].asInt)
    }

    /** WeChat's server offline for the token, then failing (HTTP 500) for the profile: the failure is shown, and a later try signs in. */
    @Test
    fun weChatServerFails() {
        val wechat = System.getProperty("english.wechat.url")
        // A local HTTP server on a free port. Paths ending in access_token get a 200 with a token
        // for openid wx-c3; every other path under /sns/ gets a 500 with no body, which is what
        // the length -1 means.
        val profileFails = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/sns/") { ex ->
                val token = """{"access_token":"wxat-c3","openid":"wx-c3"}""".toByteArray()
                val ok = ex.requestURI.path.endsWith("access_token")
                ex.sendResponseHeaders(if (ok) 200 else 500, if (ok) token.size.toLong() else -1)
                ex.responseBody.use { if (ok) it.write(token) }
            }
            start()
        }
        installWeChat()
        launch()
        val login = next(LoginActivity::class.java)
        // Changed only once the login screen is up, so the test relies on each sign-in reading the
        // property when it makes its request; the test expects nothing to answer at this URL.
        System.setProperty("english.wechat.url", "http://127.0.0.1:1/sns/")
        signInWithWeChat(login, "c3")
        waitFor("the token failure") { latestToast()?.startsWith("微信登录失败") == true }
        System.setProperty("english.wechat.url", "http://127.0.0.1:${profileFails.address.port}/sns/")
        signInWithWeChat(login, "c3")
        // Here the token request succeeds and the profile request fails, and the toast is the bare
        // prefix with nothing appended.
        waitFor("the profile failure") { latestToast() == "微信登录失败" }
        profileFails.stop(0)
        // With the original API restored, the same code c3 reaches the bind screen, so the failed
        // tries left nothing that blocks a retry.
        System.setProperty("english.wechat.url", wechat)
        signInWithWeChat(login, "c3")
        assertEquals("wx-c3", (next(BindActivity::class.java).intent.getSerializableExtra("USER_INFO") as UserEntity).ci_openid)
    }
}
