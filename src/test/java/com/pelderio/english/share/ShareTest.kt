/*
 * Checks sharing to WeChat through its SDK, from an activity's detail screen and from a picture
 * book. installWeChat registers a package carrying the signature the SDK expects, and findTab logs
 * in and opens the Find tab. shareDialog taps a share button and returns the dialog's view, and
 * sentToWeChat rebuilds the SDK's request from the intent it started. The tests cover a missing
 * app, the chat and timeline scenes, cancel, a screen recreated under an open dialog, and a
 * thumbnail kept pixel for pixel. Native graphics mode gives real pixels when bitmaps are decoded,
 * compressed and compared.
 */
package com.pelderio.english.share

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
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
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.net.URL
import kotlin.math.abs

/** Issue 14: sharing to WeChat through the real SDK; WeChat's presence is the host's part. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareTest : AppTestBase() {

    /**
     * The application's shadow, whose nextStartedActivity queue receives the intents the SDK
     * sends.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /** The host's part: WeChat installed, with the signature the SDK checks. */
    private fun installWeChat() {
        // The signature is read by reflection from the SDK's own static field, so the fake package
        // always matches what the SDK checks.
        val sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(sig as String))
            // The ApplicationInfo names the same package as the PackageInfo.
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
        })
    }

    /** The Find tab of a tourist, from the app's start. */
    private fun findTab(): MainActivity {
        savedLogin("13900000014", "secret14")
        launch()
        val main = next(MainActivity::class.java)
        tap(main.view(R.id.rb_tab_main_find))
        // Polls in 16 ms idles until the picture-book grid has three children, meaning the tab's
        // data has loaded.
        waitFor("the Find tab") { idleFor(16); main.view<GridView>(R.id.gs_pic_book_view).childCount == 3 }
        return main
    }

    /** Taps a screen's share button and answers the share dialog's view. */
    private fun shareDialog(screen: AppCompatActivity, button: Int): View {
        tap(screen.view(button))
        // The cast fails if no fragment has the tag, and requireDialog throws if the fragment has
        // no dialog.
        return (screen.supportFragmentManager.findFragmentByTag("shareDialogFragment") as DialogFragment).requireDialog().window!!.decorView
    }

    /**
     * The dialog counts as closed only once its fragment is gone from the manager, not merely
     * hidden.
     */
    private fun AppCompatActivity.dialogClosed() = supportFragmentManager.findFragmentByTag("shareDialogFragment") == null

    /** What the SDK handed to WeChat. */
    private fun sentToWeChat(): SendMessageToWX.Req {
        var intent: Intent? = null
        // Takes each started intent off the queue until one appears. That intent must target
        // WeChat's package.
        waitFor("the request to WeChat") { intent = app.nextStartedActivity; intent != null }
        assertEquals("com.tencent.mm", intent!!.component!!.packageName)
        // Rebuilds the request from the intent's extras, as WeChat would receive it.
        return SendMessageToWX.Req(intent!!.extras)
    }

    /**
     * The cast throws unless the shared message is a web page.
     */
    private fun SendMessageToWX.Req.page() = (message.mediaObject as WXWebpageObject).webpageUrl

    @Test
    fun shareToChatOrMoments() {
        val main = findTab()
        tap(main.view(R.id.find_banner))
        val screen = next(ActivityDetailActivity::class.java)
        waitFor("the activity") { screen.view<TextView>(R.id.tv_activity_detail_title).text.toString() == "暑期英语夏令营" }

        tap(shareDialog(screen, R.id.iv_activity_detail_share).findViewById(R.id.wx_share_btn))
        // Without WeChat installed, the share shows a toast and still closes the dialog.
        assertEquals(screen.getString(R.string.share_wechat_uninstall_tip), latestToast())
        assertTrue(screen.dialogClosed())

        installWeChat()
        // After installation, the icon leads to a chat share just as the button does.
        tap(shareDialog(screen, R.id.iv_activity_detail_share).findViewById(R.id.wx_share_icon))
        assertTrue(screen.dialogClosed())
        val chat = sentToWeChat()
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene)
        assertEquals(server.baseUrl() + "share/activity/1", chat.page())
        assertEquals("暑期英语夏令营", chat.message.title)
        val thumb = BitmapFactory.decodeByteArray(chat.message.thumbData, 0, chat.message.thumbData.size)
        val picture = URL(server.baseUrl() + "media/banner_summer.png").openStream().use { BitmapFactory.decodeStream(it) }
        // The thumbnail must be 200 px wide.
        assertEquals(200, thumb.width)
        val (a, b) = thumb.getPixel(100, 100) to picture.getPixel(0, 0)
        // Shifts of 16, 8 and 0 pick the red, green and blue bytes, and each may differ by less
        // than 12. For example, 0xFF3366 against 0xF83A60 differs by 7, 7 and 6, so it passes.
        assertTrue("thumbnail from the picture", listOf(16, 8, 0).all { abs((a shr it and 255) - (b shr it and 255)) < 12 })

        // The text share button opens the same dialog, and to_friends_btn posts to the timeline
        // scene.
        tap(shareDialog(screen, R.id.tv_activity_detail_share).findViewById(R.id.to_friends_btn))
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sentToWeChat().scene)

        tap(shareDialog(screen, R.id.iv_activity_detail_share).findViewById(R.id.cancel_btn))
        assertTrue(screen.dialogClosed())
        // Cancel closes the dialog, and no intent may follow within 500 ms.
        idleFor(500)
        assertNull(app.nextStartedActivity)
    }

    @Test
    fun shareFromPictureBook() {
        installWeChat()
        val main = findTab()
        // Grid child 1 opens a picture book, and sharing it must link to that book's page.
        tap(main.view<GridView>(R.id.gs_pic_book_view).getChildAt(1))
        val screen = next(PicBookDetailActivity::class.java)
        tap(shareDialog(screen, R.id.iv_header_more).findViewById(R.id.to_friends_icon))
        val req = sentToWeChat()
        assertEquals(server.baseUrl() + "share/pbook/102", req.page())
        assertEquals("棕色的熊", req.message.title)
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene)
    }

    /** The summer camp's detail screen, opened from the Find tab's banner. */
    private fun summerCamp() = Robolectric.buildActivity(ActivityDetailActivity::class.java, started(ActivityDetailActivity::class.java)).setup().also {
        waitFor("the activity") { it.get().view<TextView>(R.id.tv_activity_detail_title).text.toString() == "暑期英语夏令营" }
    }

    @Test
    fun shareDialogTurnedWithTheScreen() {
        installWeChat()
        tap(findTab().view(R.id.find_banner))
        val screen = summerCamp()
        // The dialog is opened and then the screen is recreated with it open.
        shareDialog(screen.get(), R.id.iv_activity_detail_share)
        screen.recreate()                                           // the device turned
        idleFor(10)
        val dialog = (screen.get().supportFragmentManager.findFragmentByTag("shareDialogFragment") as DialogFragment).requireDialog()
        // The restored dialog must still share the same page and title.
        tap(dialog.window!!.decorView.findViewById(R.id.wx_share_btn))
        val chat = sentToWeChat()
        assertEquals(server.baseUrl() + "share/activity/1", chat.page())
        assertEquals("暑期英语夏令营", chat.message.title)
    }

    @Test
    fun pictureOfThumbnailSizeIsTheThumbnail() {
        installWeChat()
        val picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        // A 200×200 checkerboard of 25 px squares. For example, (30, 10) gives 1 + 0, which is
        // odd, so that pixel is blue.
        for (x in 0 until 200) for (y in 0 until 200) picture.setPixel(x, y, if ((x / 25 + y / 25) % 2 == 0) Color.RED else Color.BLUE)
        // PNG is lossless, so the uploaded bytes carry exactly these pixels.
        val png = ByteArrayOutputStream().also { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file[]", "camp.png", RequestBody.create(MediaType.parse("image/png"), png)).build()
        // Uploads the PNG through the fake server's upload endpoint.
        OkHttpClient().newCall(Request.Builder().url(server.baseUrl() + "api/common/uploadFile").post(body).build()).execute().close()
        // The newest upload's URL becomes the first activity's picture.
        server.data().getAsJsonArray("activities")[0].asJsonObject.addProperty("ai_face", server.uploads().last().url)
        tap(findTab().view(R.id.find_banner))
        val screen = summerCamp().get()
        tap(shareDialog(screen, R.id.iv_activity_detail_share).findViewById(R.id.wx_share_btn))
        val thumbData = sentToWeChat().message.thumbData
        val thumb = BitmapFactory.decodeByteArray(thumbData, 0, thumbData.size)
        val pixels = { b: Bitmap -> IntArray(200 * 200).also { b.getPixels(it, 0, 200, 0, 0, 200, 200) } }
        // Every one of the 40 000 pixels must match, so a picture already at thumbnail size
        // reaches WeChat unchanged.
        assertArrayEquals(pixels(picture), pixels(thumb))
    }
}
