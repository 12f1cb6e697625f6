/*
 * Shows a download dialog that starts fetching a file as soon as it is created and shows progress.
 * DownloadUtil reports back through the OnDownloadListener methods. Progress is reposted as an
 * EventBus event, so updateProgress changes the text and the bar on the main thread. Success or
 * failure dismisses the dialog, which also unregisters it from EventBus. The cancel button stops
 * the task and deletes the file off the main thread.
 */
package com.pelderio.english.main.view

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import butterknife.OnClick
import com.pelderio.english.R
import com.pelderio.english.base.BaseDialogFragment
import com.pelderio.english.entity.MsgEvent
import com.pelderio.english.main.listener.OnDownloadListener
import com.pelderio.english.main.utils.DownloadUtil
import com.pelderio.english.utils.FileUtils
import com.pelderio.english.utils.Global
import com.pelderio.english.utils.LogManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FragmentDownLoadDialog : BaseDialogFragment(), OnDownloadListener {
    private var mDownloadView: View? = null //dialog的View
    private var downloadUtil: DownloadUtil? = null //下载任务管理工具

    //下载文件URL和保存目录和文件名
    private var mUrlStr: String = ""
    private var mSaveDir: String = ""
    private var mFileName: String = ""
    private var mFileLastName: String = ""

    override fun bindLayout(): Int = R.layout.layout_download_dialog

    /**
     * mFileName is already set, because onCreate runs before the view is built.
     */
    override fun initViews(view: View?) {
        mDownloadView = view
        mDownloadView?.findViewById<TextView>(R.id.tv_download_title)?.apply {
            text = mFileName
        }
    }

    // 获取系统分辨率，设置Dialog宽度
    override fun onStart() {
        super.onStart()
        val width = resources.displayMetrics.widthPixels
        dialog.window?.apply {
            // Width is four fifths of the screen, so 1080 pixels gives 864; height wraps the
            // content.
            setLayout((width * 4 / 5f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onDownloadSuccess() {
        showToast(getString(R.string.tv_download_success_tip))
        dismiss()
        LogManager.d(TAG, "onDownloadSuccess")
    }

    override fun onDownloading(progress: Int) {
        LogManager.d(TAG, "onDownloading progress is $progress")
        // Posted rather than applied directly, so the views change on the main thread whichever
        // thread reports progress.
        EventBus.getDefault().post(MsgEvent.UpdateProgress(progress))
    }

    override fun onDownloadFailed() {
        dismiss()
        LogManager.d(TAG, "onDownloadFailed")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateProgress(msgEvent: MsgEvent.UpdateProgress) {
        val progress = msgEvent.progress
        LogManager.e(TAG, "progress is $progress")
        mDownloadView?.findViewById<TextView>(R.id.tv_download_progress)?.apply {
            // For progress 42 the label reads 42%.
            text = String.format("%s", progress) + "%"
        }

        mDownloadView?.findViewById<ProgressBar>(R.id.pb_download_view)?.also {
            it.progress = progress
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered before the download starts so progress events reach updateProgress; dismiss
        // unregisters.
        registerEventBus()

        arguments?.also {
            mUrlStr = it.getString(PARAM_URL) ?: ""
            mSaveDir = it.getString(PARAM_SAVEDIR) ?: ""
            mFileName = it.getString(PARAM_FILENAME) ?: ""
        }
        // This is the path that cancel deletes. For saveDir audio and file a.mp3 it is sdCardRoot
        // plus kathy/download/audio/a.mp3, the folder DownLoadAudioActivity lists.
        mFileLastName = Global.sdCardRoot + "kathy/download/" + "$mSaveDir/$mFileName"

        downloadUtil = DownloadUtil()
        downloadUtil?.download(mUrlStr, mSaveDir, mFileName, this)
    }

    override fun dismiss() {
        super.dismiss()
        unRegisterEventBus()
    }

    @OnClick(R.id.tv_download_cancel)
    fun downloadCancel(view: View) {
        // Cancelling and deleting the file run on an IO thread, and DownloadCancelConsumer ignores
        // the result.
        Observable.fromCallable {
            downloadUtil?.cancelTask()
            FileUtils.deleteFile(mFileLastName)
            Unit
        }.subscribeOn(Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe (DownloadCancelConsumer)
    }

    companion object {
        private val TAG = FragmentDownLoadDialog::class.java.canonicalName
        private const val PARAM_URL: String = "PARAM_URL"
        private const val PARAM_SAVEDIR: String = "PARAM_SAVEDIR"
        private const val PARAM_FILENAME: String = "PARAM_FILENAME"

        private var fragment: FragmentDownLoadDialog? = null

        /**
         * Reuses one static instance across calls and replaces its arguments each time. A null url
         * is stored, and onCreate reads it back as an empty string.
         */
        fun getInstance(url: String?, saveDir: String, fileName: String): FragmentDownLoadDialog? {
            if (fragment == null) fragment = FragmentDownLoadDialog()
            val bundle = Bundle()
            bundle.putString(PARAM_URL, url)
            bundle.putString(PARAM_SAVEDIR, saveDir)
            bundle.putString(PARAM_FILENAME, fileName)
            fragment?.also {
                it.arguments = bundle
            }
            return fragment
        }
    }
}
