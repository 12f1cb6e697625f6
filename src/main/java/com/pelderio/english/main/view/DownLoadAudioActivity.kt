/*
 * Lists the files in the downloaded-audio folder and lets the user play or delete them. doBusiness
 * reads the folder names, and setDownLoadAdapter builds the list and its click listener once;
 * later calls only refresh the data. A row's delete button posts a DeleteSuccess event.
 * deleteReLoad handles that event on the main thread, deletes the file and rescans the folder. The
 * adapter's list field is the state that the tap and delete handlers share.
 */
package com.pelderio.english.main.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import butterknife.OnClick
import com.pelderio.english.R
import com.pelderio.english.adapter.CommonAdapter
import com.pelderio.english.adapter.ViewHolder
import com.pelderio.english.base.BaseActivity
import com.pelderio.english.entity.MsgEvent
import com.pelderio.english.utils.Global
import com.pelderio.english.utils.LogManager
import com.pelderio.english.utils.ToastUtils
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @Description: 下载已下载的文件
 */
class DownLoadAudioActivity : BaseActivity() {

    private var mDownloadAdapter: DownloadAdapter? = null

    override fun bindLayout(): Int {
        return R.layout.activity_download_audio
    }

    override fun initViews(view: View?) {
    }

    override fun doBusiness(context: Context) {
        setDownLoadAdapter(loadLocalFiles())
    }

    /**
     * Returns bare file names, not paths. listFiles gives null when the folder is missing or
     * unreadable, so that case and an empty folder both yield an empty list. Order is whatever
     * listFiles returns.
     */
    private fun loadLocalFiles() : List<String>{
        val localFiles = File(DOWNLOAD_PATH).listFiles()
        val localFilePaths = mutableListOf<String>()
        if (localFiles == null || localFiles.isEmpty()) return localFilePaths
        for (localFile in localFiles) {
            localFilePaths.add(localFile.name)
        }
        return localFilePaths
    }

    //删除本地文件，然后刷新UI
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deleteReLoad(msgEvent: MsgEvent.DeleteSuccess) {
        // The event carries only a name, so the path is rebuilt against this folder. A name not
        // present here makes exists() false, and the method returns with nothing changed.
        val format = String.format("%s/%s", DOWNLOAD_PATH, msgEvent.name)
        val file = File(format)
        if (!file.exists()) return

        val delete = file.delete()
        if (!delete) return

        ToastUtils.get()?.showToast(this, getString(R.string.tv_dubbing_delete_success))
        val deleteSuccess = getString(R.string.tv_dubbing_delete_success)
        LogManager.d("DownloadAdapter", deleteSuccess)
        // Rescanning the folder, rather than removing one entry, keeps the list equal to what is
        // on disk.
        setDownLoadAdapter(loadLocalFiles())
    }

    private  fun setDownLoadAdapter(downloadList: List<String>) {
        // Only the first call creates the adapter and attaches the click listener; every later
        // call reuses both.
        if (mDownloadAdapter == null) {
            mDownloadAdapter = DownloadAdapter(this, downloadList)
            findViewById<ListView>(R.id.lv_download).adapter = mDownloadAdapter

            findViewById<ListView>(R.id.lv_download).onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                // 使用当前显示的列表，而不是首次创建时的列表
                val currentList = mDownloadAdapter?.list ?: downloadList
                //声音字符串数组
                val arrayList = arrayListOf<String>()
                val arrayListLogo = arrayListOf<String>()
                val arrayListTitle = arrayListOf<String>() //声音标题字符数组

                // Every file goes into three parallel lists so the player can move across the
                // whole folder, and position picks the tapped entry. For files a.mp3 and b.mp3,
                // tapping the second sends the URLs folder/a.mp3 and folder/b.mp3, both titles,
                // the same logo twice and position 1.
                for ((_, videoItem) in currentList.withIndex()) {
                    arrayList.add(String.format("%s/%s", DOWNLOAD_PATH, videoItem))
                    arrayListLogo.add(Global.mLogoUrl)
                    arrayListTitle.add(videoItem)
                }

                val bundle = Bundle()
                bundle.putSerializable("AUDIO_URL_LIST", arrayList)
                bundle.putSerializable("AUDIO_LOGO_LIST", arrayListLogo)
                bundle.putSerializable("AUDIO_TITLE_LIST", arrayListTitle)
                bundle.putInt("position", position)
                //标记为本地文件
                bundle.putBoolean("LOCAl_URL", true)

                val intent = Intent(this@DownLoadAudioActivity, AudioPlayerActivity::class.java)
                intent.putExtras(bundle)

                this.startActivity(intent)
            }

        } else {
            //刷新数据
            mDownloadAdapter?.setDatas(downloadList)
            // list is replaced as well, because the click listener and each row's delete button
            // read this property.
            mDownloadAdapter?.list = downloadList
            mDownloadAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 关闭当前页面
     */
    @OnClick(R.id.iv_back)
    fun back(view: View) {
        finish()
    }

    companion object {
        //下载路径
        private val DOWNLOAD_PATH = Global.sdCardRoot + "kathy/download/audio"
    }

    private class DownloadAdapter(context: Context, var list: List<String>) : CommonAdapter<String>(context, list, R.layout.item_download_audio) {

        override fun convert(helper: ViewHolder?, item: String?, position: Int) {
            val convertView = helper?.convertView ?: return
            // Shows the name up to its first dot, so lesson.1.mp3 appears as lesson.
            convertView.findViewById<TextView>(R.id.tv_download_name).text = item?.split(".")?.get(0) ?: ""

            convertView.findViewById<TextView>(R.id.btn_download_delete).setOnClickListener {
                // Posts the name at this row of the current list, which deleteReLoad turns into a
                // file delete.
                EventBus.getDefault().post(MsgEvent.DeleteSuccess(list[position]))
            }
        }
    }

}
