package com.pelderio.english.share

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.BitmapFactory
import android.view.View
import android.widget.GridView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.pelderio.english.AppTestBase
import com.pelderio.english.R
import com.pelderio.english.community.view.ActivityDetailActivity
import com.pelderio.english.find.tap
import com.pelderio.english.learn.view.PicBookDetailActivity
import com.pelderio.english.main.view.MainActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.net.URL
import kotlin.math.abs

/** Issue 14: sharing to WeChat through the real SDK; WeChat's presence is the host's part. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareTest : AppTestBase() {

    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /** The host's part: WeChat installed, with the signature the SDK checks. */
    private fun installWeChat() {
        val sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(sig as String))
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
        })
    }

    /** The Find tab of a tourist, from the app's start. */
    private fun findTab(): MainActivity {
        savedLogin("13900000014", "secret14")
        launch()
        val main = next(MainActivity::class.java)
        tap(main.view(R.id.rb_tab_main_find))
        waitFor("the Find tab") { idleFor(16); main.view<GridView>(R.id.gs_pic_book_view).childCount == 3 }
        return main
    }

    /** Taps a screen's share button and answers the share dialog's view. */
    private fun shareDialog(screen: AppCompatActivity, button: Int): View {
        tap(screen.view(button))
        return (screen.supportFragmentManager.findFragmentByTag("shareDialogFragment") as DialogFragment).requireDialog().window!!.decorView
    }

    private fun AppCompatActivity.dialogClosed() = supportFragmentManager.findFragmentByTag("shareDialogFragment") == null

    /** What the SDK handed to WeChat. */
    private fun sentToWeChat(): SendMessageToWX.Req {
        var intent: Intent? = null
        waitFor("the request to WeChat") { intent = app.nextStartedActivity; intent != null }
        assertEquals("com.tencent.mm", intent!!.component!!.packageName)
        return SendMessageToWX.Req(intent!!.extras)
    }

    private fun SendMessageToWX.Req.page() = (message.mediaObject as WXWebpageObject).webpageUrl

    @Test
    fun shareToChatOrMoments() {
        val main = findTab()
        tap(main.view(R.id.find_banner))
        val screen = next(ActivityDetailActivity::class.java)
        waitFor("the activity") { screen.view<TextView>(R.id.tv_activity_detail_title).text.toString() == "暑期英语夏令营" }

        tap(shareDialog(screen, R.id.iv_activity_detail_share).findViewById(R.id.tv_dialog_share_wechat))
        assertEquals(screen.getString(R.string.share_wechat_uninstall_tip), latestToast())
        assertTrue(screen.dialogClosed())

        installWeChat()
        tap(shareDialog(screen, R.id.iv_activity_detail_share).findViewById(R.id.iv_dialog_share_wechat))
        assertTrue(screen.dialogClosed())
        val chat = sentToWeChat()
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene)
        assertEquals(server.baseUrl() + "share/activity/1", chat.page())
        assertEquals("暑期英语夏令营", chat.message.title)
        val thumb = BitmapFactory.decodeByteArray(chat.message.thumbData, 0, chat.message.thumbData.size)
        val picture = URL(server.baseUrl() + "media/banner_summer.png").openStream().use { BitmapFactory.decodeStream(it) }
        assertEquals(200, thumb.width)
        val (a, b) = thumb.getPixel(100, 100) to picture.getPixel(0, 0)
        assertTrue("thumbnail from the picture", listOf(16, 8, 0).all { abs((a shr it and 255) - (b shr it and 255)) < 12 })

        tap(shareDialog(screen, R.id.tv_activity_detail_share).findViewById(R.id.tv_dialog_share_friends))
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sentToWeChat().scene)

        tap(shareDialog(screen, R.id.iv_activity_detail_share).findViewById(R.id.tv_dialog_share_cancle))
        assertTrue(screen.dialogClosed())
        idleFor(500)
        assertNull(app.nextStartedActivity)
    }

    @Test
    fun shareFromPictureBook() {
        installWeChat()
        val main = findTab()
        tap(main.view<GridView>(R.id.gs_pic_book_view).getChildAt(1))
        val screen = next(PicBookDetailActivity::class.java)
        tap(shareDialog(screen, R.id.iv_header_more).findViewById(R.id.iv_dialog_share_friends))
        val req = sentToWeChat()
        assertEquals(server.baseUrl() + "share/pbook/102", req.page())
        assertEquals("棕色的熊", req.message.title)
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene)
    }
}
