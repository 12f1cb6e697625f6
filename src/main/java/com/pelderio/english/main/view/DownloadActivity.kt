/*
 * Lists downloaded video files and lets the user play or delete them, using its own folder.
 * setDownLoadAdapter builds the list and its click listener once, then only swaps in new data.
 * Deleting goes through a posted DeleteSuccess event, which deleteReLoad handles on the main
 * thread before rescanning the folder. A tap opens the player with just the tapped file, not the
 * whole folder.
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
import com.pelderio.english.learn.entity.AnimationDetail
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
class DownloadActivity : BaseActivity() {

    private var mDownloadAdapter: DownloadAdapter? = null

    override fun bindLayout(): Int {
        return R.layout.activity_download
    }

    override fun initViews(view: View?) {
    }

    override fun doBusiness(context: Context) {
        setDownLoadAdapter(loadLocalFiles())
    }

    /**
     * Yields names only. It returns an empty list when the folder is missing, unreadable (null
     * from listFiles) or empty.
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
        val format = String.format("%s/%s", DOWNLOAD_PATH, msgEvent.name)
        val file = File(format)
        // A name from another folder, or a file already gone, returns here with no toast and no
        // reload.
        if (!file.exists()) return

        val delete = file.delete()
        if (!delete) return

        ToastUtils.get()?.showToast(this, getString(R.string.tv_dubbing_delete_success))
        val deleteSuccess = getString(R.string.tv_dubbing_delete_success)
        LogManager.d("DownloadAdapter", deleteSuccess)
        setDownLoadAdapter(loadLocalFiles())
    }

    private  fun setDownLoadAdapter(downloadList: List<String>) {
        if (mDownloadAdapter == null) {
            mDownloadAdapter = DownloadAdapter(this, downloadList)
            findViewById<ListView>(R.id.lv_download).adapter = mDownloadAdapter

            // The list is read from the adapter at tap time, so a tap after a delete indexes the
            // refreshed list, not the one captured at creation.
            findViewById<ListView>(R.id.lv_download).onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                // 使用当前显示的列表，而不是首次创建时的列表
                val currentList = mDownloadAdapter?.list ?: downloadList
                val bundle = Bundle()
                // Position is 0 because the detail built below holds a single row.
                bundle.putInt("position", 0)

                val animationDetail = AnimationDetail()
                val playPath = String.format("%s/%s", DOWNLOAD_PATH, currentList[position])
                // The tapped file's full path is the third constructor argument; the other fields
                // are zero or empty. Tapping clip.mp4 gives the path folder/clip.mp4 and the title
                // clip.mp4.
                val rowsEntity: AnimationDetail.RowsEntity = AnimationDetail.RowsEntity(0, 0, playPath, "", "")
                val entityList = mutableListOf<AnimationDetail.RowsEntity>()
                entityList.add(rowsEntity)
                animationDetail.list = entityList

                bundle.putSerializable("AnimationDetail", animationDetail)
                bundle.putString("VIDEO_TITLE", currentList[position])
                bundle.putBoolean("Tourist_login", false)
                //标记为本地文件
                bundle.putBoolean("LOCAl_URL", true)

                val intent = Intent(this@DownloadActivity, MediaPlayerActivity::class.java)
                intent.putExtras(bundle)

                this.startActivity(intent)
            }

        } else {
            //刷新数据
            mDownloadAdapter?.setDatas(downloadList)
            // Replaced alongside setDatas because the delete buttons and the click listener index
            // this property.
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
        private val DOWNLOAD_PATH = Global.sdCardRoot + "kathy/download/video"
    }

    private class DownloadAdapter(context: Context, var list: List<String>) : CommonAdapter<String>(context, list, R.layout.item_download) {

        override fun convert(helper: ViewHolder?, item: String?, position: Int) {
            val convertView = helper?.convertView ?: return
            // Shows the full file name, extension included.
            convertView.findViewById<TextView>(R.id.tv_download_name).text = item

            convertView.findViewById<TextView>(R.id.btn_download_delete).setOnClickListener {
                // list[position] reads the adapter's current list, so after a refresh each row
                // posts the name it now shows.
                EventBus.getDefault().post(MsgEvent.DeleteSuccess(list[position]))
            }
        }
    }
}
