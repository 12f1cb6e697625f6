/*
 * Drives the customer-service chat screen end to end under Robolectric. Each test logs in a saved
 * user, starts the app, goes through the Me tab into CustomerServiceActivity, and checks what the
 * chat list shows against the test server's chat messages. openChat sets the shared chat field, so
 * it must run before connected, rows or waitForRows. rows turns each visible list row into a side
 * prefix plus its text or a voice marker, and the tests compare these as whole ordered lists.
 * Voice tests drive shadowed media players and recorders, and the Microphone shadow tracks which
 * recorders are recording.
 */
package com.pelderio.english.customer_service

import android.Manifest
import android.media.MediaRecorder
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.google.gson.JsonObject
import com.pelderio.english.AppTestBase
import com.pelderio.english.R
import com.pelderio.english.customer_service.view.CustomerServiceActivity
import com.pelderio.english.find.tap
import com.pelderio.english.find.touch
import com.pelderio.english.main.view.MainActivity
import com.pelderio.english.utils.Global
import org.java_websocket.client.WebSocketClient
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.util.DataSource
import pl.droidsonroids.gif.GifDrawable
import java.io.File

/** Issue 13: the customer-service chat, from the Me tab, against the stand-in's chat WebSocket. */
class CustomerServiceTest : AppTestBase() {

    /**
     * The logged-in user's ci_sn, which the tests use as the room and sender number when they seed
     * or answer chat messages.
     */
    private var sn = 0
    private lateinit var chat: CustomerServiceActivity
    /**
     * Looked up again on every read, so it always follows the activity that openChat assigned
     * last.
     */
    private val list get() = chat.view<ListView>(R.id.lv_customer_service)

    /** The app's start (microphone allowed unless [mic] is false), the Me tab and its customer-service entry, once the chat address has come. */
    private fun openChat(address: String = server.chatAddress(), mic: Boolean = true) {
        // The grant has to come before launch. With mic false the permission stays ungranted,
        // which aMicrophoneRefusedOnceIsAskedForAgain depends on.
        if (mic) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        launch()
        val main = next(MainActivity::class.java)
        // Waiting until Global.mWebSocketAddress equals address makes the chat screen connect to
        // that address rather than to an earlier value.
        waitFor("the chat address") { Global.mWebSocketAddress == address }
        tap(main.view(R.id.rb_tab_main_me))
        tap(main.view(R.id.tv_me_customer_service))
        chat = next(CustomerServiceActivity::class.java)
    }

    private fun connected() = waitFor("the chat socket") {
        // Reads the private jWebSocketClient field by reflection each poll; while it is still null
        // the safe call yields null, so the wait goes on until a client exists and is open.
        val f = CustomerServiceActivity::class.java.getDeclaredField("jWebSocketClient").apply { isAccessible = true }
        (f.get(chat) as WebSocketClient?)?.isOpen == true
    }

    /** The rows as shown: side (own messages on the right, with the user's avatar) and text or voice. */
    private fun rows() = (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
        val right = row.findViewById<View>(R.id.iv_chat_right_header).isShown
        // Exactly one avatar may be visible in a row; otherwise check throws IllegalStateException
        // and the test fails.
        check(right != row.findViewById<View>(R.id.iv_chat_left_header).isShown)
        // Shown text wins over the voice icon, and a row with neither becomes "?", so it cannot
        // match any expected row.
        val text = row.findViewById<TextView>(if (right) R.id.tv_chat_right else R.id.tv_chat_left)
        val voice = row.findViewById<View>(if (right) R.id.iv_item_chat_right else R.id.iv_item_chat_left).isShown
        (if (right) "右 " else "左 ") + if (text.isShown) text.text else if (voice) "语音" else "?"
    }

    /**
     * Each poll idles the main looper 16 ms before reading, so that list updates posted by the
     * activity are laid out; extra, missing or reordered rows keep the wait going.
     */
    private fun waitForRows(vararg expected: String) =
        waitFor("rows ${expected.toList()}") { idleFor(16); rows() == expected.toList() }

    @Test
    fun openChatShowsHistoryOrClosesWithoutServer() {
        sn = savedLogin("13900000013", "secret13").ci_sn
        // Points the chat address at a local port that the test expects to refuse the connection,
        // so the first open must end with the connect-error toast and a finishing activity.
        server.data().getAsJsonObject("sys").addProperty("chat", "ws://127.0.0.1:1")
        openChat("ws://127.0.0.1:1")
        waitFor("the connect error") { latestToast() == "WebSocket connect error" && chat.isFinishing }

        // Dropping the override restores the server's own chat address for the second open. The
        // seeded message has come equal to sn, so it is the user's own and appears on the right.
        server.data().getAsJsonObject("sys").remove("chat")
        server.chatMessages().add(JsonObject().apply {
            addProperty("room", sn); addProperty("come", sn); addProperty("type", "txt"); addProperty("info", "你好")
        })
        server.chatReply(sn, "您好，请问有什么可以帮您？")
        openChat()
        waitForRows("右 你好", "左 您好，请问有什么可以帮您？")
        connected()
    }

    @Test
    fun sendTextAndToggleInput() {
        sn = savedLogin("13900000013", "secret13").ci_sn
        openChat()
        connected()
        val input = chat.view<EditText>(R.id.et_customer_service)
        val voice = chat.view<View>(R.id.btn_customer_service_voice)
        tap(chat.view(R.id.iv_customer_service_control))
        // The first tap on the control swaps the text input for the hold-to-talk button, and the
        // second tap swaps it back.
        assertTrue(voice.isShown && !input.isShown)
        tap(chat.view(R.id.iv_customer_service_control))
        assertTrue(input.isShown && !voice.isShown)
        input.setText("我想咨询会员课程")
        tap(chat.view(R.id.tv_customer_service_send))
        waitForRows("右 我想咨询会员课程")
        // Sending must also clear the input.
        assertEquals("", input.text.toString())
        server.chatReply(sn, "好的，请稍等")
        waitForRows("右 我想咨询会员课程", "左 好的，请稍等")
    }

    @Test
    fun sendVoice() {
        sn = savedLogin("13900000013", "secret13").ci_sn
        openChat()
        connected()
        tap(chat.view(R.id.iv_customer_service_control))
        val button = chat.view<TextView>(R.id.btn_customer_service_voice)
        touch(button, MotionEvent.ACTION_DOWN)
        // Pressing down switches the label to the stop text; releasing at once is rejected with
        // the too-short toast.
        assertEquals(chat.getString(R.string.btn_customer_server_stop), button.text.toString())
        touch(button, MotionEvent.ACTION_UP)
        assertEquals(chat.getString(R.string.tv_talking_time_is_too_short), latestToast())
        Thread.sleep(600) // the button stays locked for 500 ms after a release

        touch(button, MotionEvent.ACTION_DOWN)
        val sound = ByteArray(2048) { (it % 251).toByte() }
        // The single file in Global.AUDIO_PATH is the recorder's output; filling it with known
        // bytes lets the upload be compared byte for byte below.
        File(Global.AUDIO_PATH).listFiles()!!.single().writeBytes(sound) // the microphone's part
        // Holding for 1100 ms passes the length check that the immediate release failed.
        Thread.sleep(1100)
        touch(button, MotionEvent.ACTION_UP)
        assertEquals(chat.getString(R.string.btn_customer_server_talk), button.text.toString())
        waitForRows("右 语音")
        val upload = server.uploads().single()
        assertArrayEquals(sound, upload.bytes)
        // The last chat message must have type mp3 and carry the uploaded file's URL as its info.
        assertEquals("mp3" to upload.url, server.chatMessages().last().let { it["type"].asString to it["info"].asString })

        // Registers a 2000 ms duration with no load delay for the uploaded URL so the shadow
        // player can play it; tapping the voice icon must then start the row's gif.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(upload.url), ShadowMediaPlayer.MediaInfo(2000, 0))
        tap(list.getChildAt(0).findViewById(R.id.iv_item_chat_right))
        val gif = list.getChildAt(0).findViewById<pl.droidsonroids.gif.GifImageView>(R.id.gif_item_chat_right)
        assertTrue((gif.drawable as GifDrawable).isRunning)
    }

    /** The chat opened with a voice message from the service in its history; loading it takes [loadMs] (a network voice). */
    private fun openChatWithAVoice(loadMs: Int): List<ShadowMediaPlayer> {
        sn = savedLogin("13900000013", "secret13").ci_sn
        val url = server.baseUrl() + "media/welcome.mp3"
        // loadMs becomes the shadow player's preparation delay. Setting come to 0 makes the
        // message the service's, so it shows on the left.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(2000, loadMs))
        server.chatMessages().add(JsonObject().apply {
            addProperty("room", sn); addProperty("come", 0); addProperty("type", "mp3"); addProperty("info", url)
        })
        // Every player created from here on is collected, so last() is always the newest one.
        val players = mutableListOf<ShadowMediaPlayer>().also { players -> ShadowMediaPlayer.setCreateListener { _, p -> players += p } }
        openChat()
        waitForRows("左 语音")
        return players
    }

    @Test
    fun aVoiceMessageLoadsWithoutHoldingTheScreen() {
        val players = openChatWithAVoice(800)
        val before = SystemClock.uptimeMillis()
        list.getChildAt(0).findViewById<View>(R.id.iv_item_chat_left).performClick()
        // A click taking under 800 ms shows that the 800 ms preparation does not block the main
        // thread; after 1000 ms of idling the newest player has started.
        assertTrue(SystemClock.uptimeMillis() - before < 800) // the tap is done before the voice has come
        idleFor(1000)
        assertEquals(ShadowMediaPlayer.State.STARTED, players.last().state)
    }

    @Test
    fun aVoiceMessageThatEndedPlaysAgainOnATap() {
        val players = openChatWithAVoice(0)
        val voice = list.getChildAt(0).findViewById<View>(R.id.iv_item_chat_left)
        voice.performClick()
        idleFor(100)
        assertEquals(ShadowMediaPlayer.State.STARTED, players.last().state)
        idleFor(2000) // it plays to its end
        // Once the 2000 ms duration has run out the player has stopped, and the next tap must
        // start it again and restart the gif.
        assertFalse(players.last().isReallyPlaying)
        voice.performClick()
        assertEquals(ShadowMediaPlayer.State.STARTED, players.last().state)
        val gif = list.getChildAt(0).findViewById<pl.droidsonroids.gif.GifImageView>(R.id.gif_item_chat_left)
        assertTrue((gif.drawable as GifDrawable).isRunning)
    }

    /** The device's microphone: held while one of its recorders records. */
    @Implements(MediaRecorder::class)
    class Microphone : ShadowMediaRecorder() {
        /**
         * Each shadow recorder adds itself to a list that outlives a single test, which is why
         * aQuickTapLeavesTheMicrophoneFree clears it first.
         */
        init { recorders += this }

        companion object {
            val recorders = mutableListOf<ShadowMediaRecorder>()
            fun held() = recorders.any { it.state == ShadowMediaRecorder.STATE_RECORDING }
        }
    }

    @Test
    @Config(shadows = [Microphone::class])
    fun aQuickTapLeavesTheMicrophoneFree() {
        Microphone.recorders.clear()
        sn = savedLogin("13900000013", "secret13").ci_sn
        openChat()
        tap(chat.view(R.id.iv_customer_service_control))
        val button = chat.view<TextView>(R.id.btn_customer_service_voice)
        touch(button, MotionEvent.ACTION_DOWN)
        // Recording may begin only after the down event has been handled, so the test waits for it
        // before releasing.
        waitFor("the recording") { Microphone.held() }
        touch(button, MotionEvent.ACTION_UP)
        // A release has to stop the recorder straight away, without any idling.
        assertFalse(Microphone.held())
        Thread.sleep(600) // the button stays locked for 500 ms after a release

        // Both events share one timestamp and are sent back to back with no idling between them,
        // so the release arrives before any recording could start.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) { // down and up at once
            val t = SystemClock.uptimeMillis()
            MotionEvent.obtain(t, t, action, 5f, 5f, 0).apply { button.dispatchTouchEvent(this); recycle() }
        }
        // Sleeping and then idling lets delayed work run; after that the too-short toast must be
        // shown and no recorder may still be recording.
        Thread.sleep(300)
        idleFor(300)
        assertEquals(chat.getString(R.string.tv_talking_time_is_too_short), latestToast())
        assertFalse(Microphone.held())
    }

    @Test
    fun aMicrophoneRefusedOnceIsAskedForAgain() {
        sn = savedLogin("13900000013", "secret13").ci_sn
        // the user refused the microphone once, without "don't ask again"
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true)
        openChat(mic = false)
        // With the rationale flag set and the permission not granted, opening the chat must
        // request RECORD_AUDIO again, and only that permission.
        assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO), shadowOf(chat).lastRequestedPermission?.requestedPermissions)
    }
}
