/*
 * Runs a customer-service chat screen over a WebSocket. doBusiness loads past messages through
 * SettingViewModel, opens the socket and registers for EventBus events. Messages from the socket
 * are parsed in onMessage, posted as MsgEvent.RefreshChat and appended to mChatEntityList on the
 * main thread, and CustomerServerAdapter draws them as left or right bubbles. Text goes straight
 * to the socket as ChatEntity JSON, while a voice note is recorded while the button is held,
 * uploaded through the view model, and its upload result is then sent as an "mp3" message.
 * Blocking socket work runs on the RxJava io scheduler, and onDestroy closes the socket and
 * unregisters from EventBus.
 */
package com.pelderio.english.customer_service.view

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import butterknife.OnClick

import com.pelderio.english.R
import com.pelderio.english.adapter.CommonAdapter
import com.pelderio.english.adapter.ViewHolder
import com.pelderio.english.base.BaseActivity
import com.pelderio.english.customer_service.entity.ChatEntity
import com.pelderio.english.customer_service.utils.JWebSocketClient
import com.pelderio.english.entity.MsgEvent
import com.pelderio.english.me.viewmodel.SettingViewModel
import com.pelderio.english.utils.FileUtils
import com.pelderio.english.utils.GlideUtils
import com.pelderio.english.utils.Global
import com.pelderio.english.utils.InputMethodManagerUtils
import com.pelderio.english.utils.JsonUtils
import com.pelderio.english.utils.LogManager
import com.pelderio.english.utils.PermissionsChecker
import com.pelderio.english.utils.PlayVoiceUtils
import com.pelderio.english.utils.RecordVoiceUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pl.droidsonroids.gif.GifImageView

/**
 * The activity is its own touch listener for the hold-to-talk button and its own callback for the
 * RECORD_AUDIO check.
 */
class CustomerServiceActivity : BaseActivity(), View.OnTouchListener, PermissionsChecker.PermissionCheckListener {
    companion object {
        /**
         * Log tag built from the class's simple name.
         */
        val TAG: String = CustomerServiceActivity::class.java.simpleName
    }

    private var mSettingViewModel: SettingViewModel? = null
    private var jWebSocketClient: JWebSocketClient? = null
    /**
     * Handle of the running connect; connectSocket disposes it before starting a new one, so at
     * most one connect is tracked.
     */
    private var mConnectisposable: Disposable? = null
    private var mSendMessageDisposable: Disposable? = null
    private var mCloseDisposable: Disposable? = null
    /**
     * Shared by the history observer and the EventBus handler. Sending adds nothing here: rows
     * come only from the history load and from socket messages.
     */
    private val mChatEntityList = arrayListOf<ChatEntity>()
    private var mCustomerServerAdapter: CustomerServerAdapter? = null
    private var mRecordVoiceUtils: RecordVoiceUtils? = null
    /**
     * Time in ms of the last voice send or swallowed touch. It starts at 0, so the first touch is
     * never throttled.
     */
    private var mSendAudioTime = 0L
    private var mPauseDisposable: Disposable? = null

    /**
     * Each access calls findViewById again; nothing is cached.
     */
    private val mBtnCustomerServiceVoice: Button
        get() = findViewById(R.id.btn_customer_service_voice)
    private val mLvCustomerService: ListView
        get() = findViewById(R.id.lv_customer_service)
    private val mIvCustomerServiceControl: ImageView
        get() = findViewById(R.id.iv_customer_service_control)
    private val mEtCustomerService: EditText
        get() = findViewById(R.id.et_customer_service)

    @SuppressLint("SimpleDateFormat")
    override fun initViews(view: View?) {
        // Writes the current date and time using the Chinese locale, a 12-hour clock and an AM/PM
        // marker.
        findViewById<TextView>(R.id.tv_customer_service_time).text = SimpleDateFormat("yyyy 年 MM 月 dd 日 aa hh:mm", Locale.CHINESE).format(Date(System.currentTimeMillis()))
        mBtnCustomerServiceVoice.setOnTouchListener(this)
    }

    override fun doBusiness(mContext: Context) {
        // The permission result only logs or toasts; recording is not blocked here.
        mPermissionsChecker.doCheck(mContext, Manifest.permission.RECORD_AUDIO, this)
        connectSocket(Global.mWebSocketAddress)
        // Observers are attached before getChatList is requested below. Whichever observer fires
        // answers showLoadDialogFragment, since each one hides the dialog.
        initViewModel()
        registerEventBus()
        mRecordVoiceUtils = RecordVoiceUtils()
        showLoadDialogFragment()
        mSettingViewModel?.getChatList(Global.mToken)
    }

    private fun initViewModel() {
        mSettingViewModel = ViewModelProviders.of(this).get(SettingViewModel::class.java)
        // The upload answers with a list. Its first entry becomes the info of an "mp3" ChatEntity,
        // built with the user's ci_sn in both of its first two places and sent over the socket.
        mSettingViewModel?.mUploadFileLiveData?.observe(this, Observer {
            hideLoadDialogFragment()
            val chatEntity = ChatEntity(Global.mUserEntity?.ci_sn, Global.mUserEntity?.ci_sn, "mp3", it[0])
            sendMessage(JsonUtils.entity2Json(chatEntity, ChatEntity::class.java))
        })
        mSettingViewModel?.mToastLiveData?.observe(this, Observer {
            hideLoadDialogFragment()
            showToast(it)
        })
        mSettingViewModel?.mChatListLiveData?.observe(this, Observer {
            hideLoadDialogFragment()
            // A null result only closes the dialog, and an empty rows list leaves the screen as it
            // is.
            if (it != null) {
                if (it.rows?.isEmpty() == true) return@Observer
                // Rows are added in reverse of the order received. For example, rows [c, b, a]
                // show top to bottom as a, b, c.
                mChatEntityList.addAll(it.rows.orEmpty().asReversed())
                // A fresh adapter is made over the same list, and setSelection(count) then moves
                // the view to its last row.
                mCustomerServerAdapter = CustomerServerAdapter(this, mChatEntityList)
                mLvCustomerService.adapter = mCustomerServerAdapter
                mLvCustomerService.setSelection(mCustomerServerAdapter?.count ?: 0)
            }
        })
    }

    override fun onTouch(v: View, motionEvent: MotionEvent?): Boolean {
        // Any event within 500 ms of mSendAudioTime is swallowed and also moves mSendAudioTime
        // forward, including moves during a drag. For example, after a send at 10000, a press at
        // 10300 is swallowed and sets the time to 10300. Events keep being swallowed until 500 ms
        // pass with none, so a press at 10900 starts recording.
        if (System.currentTimeMillis() - mSendAudioTime < 500){
            LogManager.d("onTouch", "onTouch time is " + (System.currentTimeMillis() - mSendAudioTime))
            mSendAudioTime = System.currentTimeMillis()
            return true
        }

        when (motionEvent?.action) {
            MotionEvent.ACTION_DOWN -> {
                LogManager.d("onTouch", "onTouch start")
                // The button shows its stop label while recording.
                mBtnCustomerServiceVoice.text = getString(R.string.btn_customer_server_stop)
                mRecordVoiceUtils?.startRecordVoice(this)
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                LogManager.d("onTouch", "onTouch end")
                // A press swallowed above started no recording: its release has nothing to send.
                if ((mRecordVoiceUtils?.mStartTime ?: 0L) < mSendAudioTime) return true
                mRecordVoiceUtils?.stopRecordVoice()
                // Marks the send time that the 500 ms throttle and the mStartTime check above
                // compare against.
                mSendAudioTime = System.currentTimeMillis()
                mBtnCustomerServiceVoice.text = getString(R.string.btn_customer_server_talk)
                recordVoiceToShort()
            }

        }
        return true
    }

    @Suppress("DEPRECATION")
    private fun recordVoiceToShort() {
        showLoadDialogFragment()
        // Missing recorder times count as 0, which gives a 0 ms length that is treated as too
        // short.
        val startTime = mRecordVoiceUtils?.mStartTime ?: 0L
        val endTime = mRecordVoiceUtils?.mEndTime ?: 0L
        LogManager.e(TAG, "mEndTime is $endTime, mStartTime is $startTime")
        // For example, a start at 5000 and an end at 5800 give 800 ms, under 1000, so the file is
        // deleted and nothing is uploaded. A recording from 5000 to 6200 gives 1200 ms and goes to
        // upload.
        if (endTime - startTime < 1000) {
            showToast(getString(R.string.tv_talking_time_is_too_short))
            hideLoadDialogFragment()
            mRecordVoiceUtils?.mRecordVoiceFilePath?.let { FileUtils.deleteFile(it) }
        }else{
            showLoadDialogFragment()
            val file = File(mRecordVoiceUtils?.mRecordVoiceFilePath ?: "")
            val filePaths = arrayOf(file)
            // The upload result arrives through mUploadFileLiveData in initViewModel, which hides
            // the dialog and sends the message.
            mSettingViewModel?.uploadFile(filePaths)
        }
    }

    /**
     * A granted permission needs no action beyond logging.
     */
    override fun permissionAccess(perimission: String) {
        LogManager.d("permissionAccess")
    }

    override fun permissionDenied() {
        LogManager.d("permissionDenied")
        // Only informs the user; the voice button stays usable.
        showToast("暂无录音权限，请去系统设置里打开后使用")
    }

    @OnClick(R.id.btn_title_back)
    fun back(view: View) {
        finish()
    }

    @OnClick(R.id.layout_customer_service_control)
    fun customerServiceControl(view: View) {
        // The control icon's tag holds the current mode. "text" means the edit box is shown, and a
        // tap switches to the hold-to-talk button and hides the keyboard. Any other value switches
        // back to text and opens the keyboard.
        if (mIvCustomerServiceControl.tag.toString() == "text") {
            mEtCustomerService.visibility = View.GONE
            mIvCustomerServiceControl.tag = "voice"
            mIvCustomerServiceControl.setImageResource(R.drawable.keyboard_icon)
            mBtnCustomerServiceVoice.visibility = View.VISIBLE
            InputMethodManagerUtils.closeInputMethod(this, mEtCustomerService)
        } else {
            mEtCustomerService.visibility = View.VISIBLE
            mBtnCustomerServiceVoice.visibility = View.GONE
            mIvCustomerServiceControl.tag = "text"
            mIvCustomerServiceControl.setImageResource(R.drawable.voice_icon)
            InputMethodManagerUtils.openInputMethod(this, mEtCustomerService)
        }
    }

    @OnClick(R.id.tv_customer_service_send)
    fun sendTextMessage(view: View) {
        // An empty box still produces a "txt" message.
        val info = mEtCustomerService.text.toString()
        val chatEntity = ChatEntity(Global.mUserEntity?.ci_sn, Global.mUserEntity?.ci_sn, "txt", info)
        // The box is cleared before the send, which runs asynchronously and is skipped when the
        // socket is not open.
        mEtCustomerService.setText("")
        InputMethodManagerUtils.closeInputMethod(this, mEtCustomerService)
        sendMessage(JsonUtils.entity2Json(chatEntity, ChatEntity::class.java))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setCustomerServerAdapter(refreshChat: MsgEvent.RefreshChat) {
        mChatEntityList.add(refreshChat.chatEntity)
        if (mCustomerServerAdapter == null){
            mCustomerServerAdapter = CustomerServerAdapter(this, mChatEntityList)
            mLvCustomerService.adapter = mCustomerServerAdapter
        }else{
            mCustomerServerAdapter?.setDatas(mChatEntityList)
            mCustomerServerAdapter?.notifyDataSetChanged()
        }

        // Keeps the newest message in view.
        mLvCustomerService.setSelection(mCustomerServerAdapter?.count ?: 0)
    }

    @SuppressLint("CheckResult")
    override fun onDestroy() {
        // closeConnect and the stop work below run asynchronously, so they can finish after the
        // activity is gone.
        super.onDestroy()
        closeConnect()
        unRegisterEventBus()
        // Stopping the recorder and recycling the GIF run off the main thread, and success and
        // failure are only logged.
        val stopRecord = Observable.fromCallable {
            mRecordVoiceUtils?.stopRecordVoice()
            PlayVoiceUtils.recycleGifImage()
        }
        val stopRecordDisposable = stopRecord.subscribeOn(Schedulers.io())
            .subscribe(
                { LogManager.d("stopRecordVoice", "stopRecordVoice success") },
                { LogManager.d("stopRecordVoice", "stopRecordVoice error") }
            )
        mCompositeDisposable.add(stopRecordDisposable)
    }

    override fun onPause() {
        super.onPause()
        // Any pause still running from an earlier onPause is cancelled before a new one starts.
        dispose(mPauseDisposable)
        val pause = Observable.fromCallable {
            mRecordVoiceUtils?.pause()
            PlayVoiceUtils.stopGifImage()
        }
        mPauseDisposable = pause.subscribeOn(Schedulers.io())
            .subscribe(
                { LogManager.d("pause", "pause success") },
                { LogManager.d("pause", "pause error") }
            )
    }

    /**
     * 建立连接
     */
    private fun connectSocket(webSocketAddress: String) {
        val uri = URI.create(webSocketAddress)
        // The client is built once and kept, so later calls reuse it until closeConnect clears it.
        if (jWebSocketClient == null)
            jWebSocketClient = object : JWebSocketClient(uri) {
                override fun onMessage(message: String?) {
                    LogManager.e("JWebSClientService", message ?: "")
                    val chatEntity = JsonUtils.json2Entity(message ?: "", ChatEntity::class.java)
                    // Heartbeat replies of type "pong" are logged and dropped, never shown.
                    if ("pong" == chatEntity.type) {
                        LogManager.e(TAG, "心跳.......")
                        return
                    }
                    // Hands the message to setCustomerServerAdapter through EventBus, which moves
                    // it to the main thread.
                    EventBus.getDefault().post(MsgEvent.RefreshChat(chatEntity))
                }
            }
        dispose(mConnectisposable)
        val connect = Observable.fromCallable {
            // connectBlocking blocks the calling thread, which is why it runs on the io scheduler.
            // It answers false when no connection was made; that, like a throw, closes the screen.
            jWebSocketClient?.connectBlocking() == true || error("no chat server at $webSocketAddress")
        }

        // Results are observed on the main thread so that the failure branch can show a toast and
        // finish the activity.
        mConnectisposable = connect.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { LogManager.d("connectBlocking", "connect success") },
                {
                    showToast("WebSocket connect error")
                    LogManager.d("connectBlocking", "connect error = ${it.localizedMessage}")
                    finish()
                })
    }

    /**
     * 取消连接
     */
    private fun closeConnect() {
        dispose(mCloseDisposable)
        val close = Observable.fromCallable {
            // closeBlocking waits for the close on the io thread.
            jWebSocketClient?.closeBlocking()
        }

        mConnectisposable = close.subscribeOn(Schedulers.io())
            .subscribe(
                {
                    // Clearing the reference on success means a later connectSocket builds a new
                    // client.
                    jWebSocketClient = null
                    LogManager.d("closeBlocking", "close success")
                },
                { LogManager.d("closeBlocking", "close error = ${it.localizedMessage}") })
    }

    /**
     * 发送消息
     */
    private fun sendMessage(json: String) {
        // A client that exists but is not open drops the message without notice. With no client at
        // all, the callable yields null, which RxJava 2 passes to the error branch, so only a log
        // line results.
        if (jWebSocketClient != null && !jWebSocketClient!!.isOpen) return
        // A send still in progress is cancelled when a new one starts.
        dispose(mSendMessageDisposable)
        val send = Observable.fromCallable {
            jWebSocketClient?.send(json)
        }

        mSendMessageDisposable = send.subscribeOn(Schedulers.io())
            .subscribe(
                { LogManager.d("sendMessage", "sendMessage success") },
                {
                    LogManager.d("sendMessage", "sendMessage error = ${it.localizedMessage}")
                })
    }


    /**
     * Null or already-disposed handles are skipped, so callers may pass fields that were never
     * set.
     */
    private fun dispose(disposable: Disposable?) {
        if (disposable == null || disposable.isDisposed) return
        disposable.dispose()
    }

    override fun bindLayout(): Int = R.layout.activity_customer_service

    /**
     * Draws each ChatEntity in the item_chat layout, which holds both a left and a right bubble;
     * one side is hidden in each row.
     */
    class CustomerServerAdapter(context: Context, list: MutableList<ChatEntity>) :
        CommonAdapter<ChatEntity>(context, list, R.layout.item_chat) {
        var context: Context = context

        override fun convert(helper: ViewHolder?, item: ChatEntity, position: Int) {
            helper?.convertView?.let {
                // Only "txt" counts as text, and any other type gets the voice bubble.
                val isTextChat = item.type == "txt"
                // Messages whose come equals the user's ci_sn go on the right with the user's
                // ci_face. All others go on the left with Global.mLogoUrl.
                if (item.come == Global.mUserEntity?.ci_sn) {
                    setRightChatItem(it, item, isTextChat)
                } else {
                    setLeftChatItem(it, item, isTextChat)
                }
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        private fun setLeftChatItem(itemView: View, item: ChatEntity, isTextChat: Boolean) {
            val mGroupChatTvRight: Group = itemView.findViewById(R.id.group_chat_tv_right)
            val mIvChatRightHeader: ImageView = itemView.findViewById(R.id.iv_chat_right_header)
            val mGroupItemChatRight: Group = itemView.findViewById(R.id.group_item_chat_right)
            val mIvChatLeftHeader: ImageView = itemView.findViewById(R.id.iv_chat_left_header)
            // Hides the right-hand text, header and voice views and shows the left header, so a
            // row's view never keeps the other side's state.
            setChatViewStatus(mGroupChatTvRight, mIvChatRightHeader, mGroupItemChatRight, mIvChatLeftHeader)
            GlideUtils.getInstance().loadUrlImage(itemView.context, Global.mLogoUrl, itemView.findViewById(R.id.iv_chat_left_header))
            itemView.findViewById<TextView>(R.id.tv_chat_left).text = item.info
            itemView.findViewById<Group>(R.id.group_chat_tv_left).visibility = if (isTextChat) View.VISIBLE else View.GONE
            itemView.findViewById<Group>(R.id.group_item_chat_left).visibility = if (!isTextChat) View.VISIBLE else View.GONE

            val gifImageView = itemView.findViewById<GifImageView>(R.id.gif_item_chat_left)
            // The voice GIF is set up on every bind, including text rows, where the voice group is
            // only hidden.
            PlayVoiceUtils.startPlayVoice(itemView.context, gifImageView, R.drawable.gif_chat_voice_left)
            // Tapping the voice icon hands item.info, together with this row's GIF and icon views,
            // to PlayVoiceUtils.
            itemView.findViewById<ImageView>(R.id.iv_item_chat_left).setOnClickListener {
                PlayVoiceUtils.setChatLeftOnclickListener(item.info, itemView.findViewById(R.id.gif_item_chat_left), itemView.findViewById(R.id.iv_item_chat_left))
            }

        }

        @SuppressLint("ClickableViewAccessibility")
        private fun setRightChatItem(itemView: View, item: ChatEntity, isTextChat: Boolean) {
            val mGroupChatTvLeft: Group = itemView.findViewById(R.id.group_chat_tv_left)
            val mIvChatLeftHeader: ImageView = itemView.findViewById(R.id.iv_chat_left_header)
            val mGroupItemChatLeft: Group = itemView.findViewById(R.id.group_item_chat_left)
            val mIvChatRightHeader: ImageView = itemView.findViewById(R.id.iv_chat_right_header)
            // Mirrors the left-side reset: hides the left views and shows the right header.
            setChatViewStatus(mGroupChatTvLeft, mIvChatLeftHeader, mGroupItemChatLeft, mIvChatRightHeader)
            GlideUtils.getInstance().loadUrlImage(itemView.context, Global.mUserEntity?.ci_face, itemView.findViewById(R.id.iv_chat_right_header))
            itemView.findViewById<TextView>(R.id.tv_chat_right).text = item.info
            itemView.findViewById<Group>(R.id.group_chat_tv_right).visibility = if (isTextChat) View.VISIBLE else View.GONE
            itemView.findViewById<Group>(R.id.group_item_chat_right).visibility = if (!isTextChat) View.VISIBLE else View.GONE
            val gifImageView = itemView.findViewById<GifImageView>(R.id.gif_item_chat_right)
            PlayVoiceUtils.startPlayVoice(itemView.context, gifImageView, R.drawable.gif_chat_voice_right)
            itemView.findViewById<ImageView>(R.id.iv_item_chat_right).setOnClickListener {
                PlayVoiceUtils.setChatRightOnclickListener(item.info, itemView.findViewById(R.id.gif_item_chat_right), itemView.findViewById(R.id.iv_item_chat_right))
            }
        }

        /**
         * Hides the three views of the unused side and shows the used side's header.
         */
        private fun setChatViewStatus(tvChat: View, ivChat: ImageView, groupChat: View, headerChat: ImageView) {
            tvChat.visibility = View.GONE
            ivChat.visibility = View.GONE
            groupChat.visibility = View.GONE
            headerChat.visibility = View.VISIBLE
        }
    }

}
