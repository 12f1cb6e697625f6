/*
 * Lists a course's classroom recordings, starting from the ChapelEntity passed in the intent and
 * loading more pages through LearnViewModel as the user pulls the list. mChapelList is the single
 * backing list: doBusiness seeds it, and the LiveData observer replaces or extends it. Every
 * change goes through setRecordOfRoomAdapter, which creates the adapter once and afterwards only
 * refreshes it. mStartIndex tells the observer whether a result is a fresh first page (0) or a
 * further page to append. Tapping a row opens AudioPlayerActivity with the whole list, and tapping
 * a row's arrow posts an EventBus event that download turns into a download dialog.
 */
package com.pelderio.english.learn.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshListView
import com.pelderio.english.R
import com.pelderio.english.adapter.CommonAdapter
import com.pelderio.english.adapter.ViewHolder
import com.pelderio.english.base.BaseActivity
import com.pelderio.english.entity.MsgEvent
import com.pelderio.english.learn.entity.ChapelEntity
import com.pelderio.english.learn.viewmodel.LearnViewModel
import com.pelderio.english.main.view.AudioPlayerActivity
import com.pelderio.english.main.view.DownLoadAudioActivity
import com.pelderio.english.main.view.FragmentDownLoadDialog
import com.pelderio.english.utils.Global
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChapelListActivity : BaseActivity(), PullToRefreshBase.OnRefreshListener2<PullToRefreshListView> {

    @butterknife.OnClick(R.id.btn_title_back)
    fun back(view: View) {
        finish()
    }

    private val mChapelList = mutableListOf<ChapelEntity.RowsEntity>()

    //当前起始点
    private var mStartIndex: Int = 0

    /**
     * Page count for the course, computed from the initial entity's total; pull-up stops
     * requesting once the page reached by the current list size is no longer below it.
     */
    private var mChapelMaxPage: Int = 0

    private var mChapelEntity: ChapelEntity? = null

    private var mLearnViewModel: LearnViewModel? = null

    //课堂录音
    private var mRecordOfRoomAdapter: RecordOfRoomAdapter? = null

    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<PullToRefreshListView>?) {
        // Setting this to 0 makes the observer clear the list before adding page 1, so a pull-down
        // replaces the rows instead of duplicating them.
        mStartIndex = 0
        mLearnViewModel?.searchChapelAudioList(Global.mToken, 1)
    }

    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<PullToRefreshListView>?) {
        // Any nonzero value makes the next result append to the list.
        mStartIndex++
        var currentPage = getCurPage(mChapelList.size)
        // The page is derived from how many rows are already held, and the request asks for the
        // page after it. Once the maximum is reached, no request is sent and only the spinner is
        // closed.
        if (currentPage < mChapelMaxPage) {
            currentPage++
            mLearnViewModel?.searchChapelAudioList(Global.mToken, currentPage)
        } else {
            val pullToRefreshListView =
                    findViewById<PullToRefreshListView>(R.id.lv_record_of_classroom)
            // onRefreshComplete is posted so it runs after this refresh callback has returned, not
            // inside it.
            pullToRefreshListView?.post(Runnable {
                val pullToRefreshListView =
                        findViewById<PullToRefreshListView>(R.id.lv_record_of_classroom)
                pullToRefreshListView?.onRefreshComplete()
            })
        }
    }

    private fun initViewModel() {
        //创建ViewModelProvider对象
        mLearnViewModel = ViewModelProviders.of(this).get(LearnViewModel::class.java)
        mLearnViewModel?.mChapelAudiosLiveData?.observe(this, Observer {
            // The dialog and the refresh indicator are closed before the result is checked, so a
            // null or empty page still ends loading and leaves the current rows unchanged.
            hideLoadDialogFragment()
            findViewById<PullToRefreshListView>(R.id.lv_record_of_classroom)?.onRefreshComplete()
            if (it == null || it.list.isNullOrEmpty()) {
                return@Observer
            }
            if (mStartIndex == 0) {
                mChapelList.clear()
            }
            it.list?.let { rows -> mChapelList.addAll(rows) }
            setRecordOfRoomAdapter()
        })
    }

    override fun initViews(v: View?) {
        var pullToRefreshListView =
                findViewById<PullToRefreshListView>(R.id.lv_record_of_classroom)
        setPTRText(pullToRefreshListView) //设置状态文本
    }

    override fun doBusiness(context: Context) {
        val bundle = intent?.extras
        mChapelEntity = bundle?.getSerializable("Chapel") as ChapelEntity?
        if (mChapelMaxPage == 0) {
            mChapelMaxPage = getCurPage(mChapelEntity?.total ?: 0)
        }
        mChapelEntity?.list?.let { mChapelList.addAll(it) }
        setRecordOfRoomAdapter()
        initViewModel()
    }

    private fun setRecordOfRoomAdapter() {
        // The first call binds the adapter, enables pulling at both ends and registers this
        // activity as the refresh listener. Later calls hand over the same mChapelList and redraw
        // the list.
        if (mRecordOfRoomAdapter == null) {
            mRecordOfRoomAdapter = RecordOfRoomAdapter(this, mChapelList)
            findViewById<PullToRefreshListView>(R.id.lv_record_of_classroom).adapter =
                    mRecordOfRoomAdapter
            findViewById<PullToRefreshListView>(R.id.lv_record_of_classroom)
                    .setMode(PullToRefreshBase.Mode.BOTH)
            findViewById<PullToRefreshListView>(R.id.lv_record_of_classroom)?.setOnRefreshListener(
                    this)
        } else {
            mRecordOfRoomAdapter?.setDatas(mChapelList)
            mRecordOfRoomAdapter?.notifyDataSetChanged()
        }
        // With more than 10 rows, the selection moves to the last position so that newly appended
        // rows come into view.
        if (mChapelList.size > 10) {
            findViewById<PullToRefreshListView>(R.id.lv_record_of_classroom)?.refreshableView?.setSelection(
                    findViewById<PullToRefreshListView>(R.id.lv_record_of_classroom)?.refreshableView?.count
                            ?: 0)
        }
        findViewById<PullToRefreshListView>(R.id.lv_record_of_classroom).setOnItemClickListener(
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Three parallel lists are built so that index i in each refers to the same
                    // recording; every logo entry is the same Global.mLogoUrl.
                    val audioUrlList = mutableListOf<String?>()
                    val audioLogoList = mutableListOf<String?>()
                    val audioTitle = mutableListOf<String?>()
                    mChapelList.forEach {
                        audioUrlList.add(it.cs_voice)
                        audioLogoList.add(Global.mLogoUrl)
                        audioTitle.add(it.cs_name)
                    }
                    val bundle = Bundle()
                    bundle.putSerializable("AUDIO_URL_LIST", ArrayList(audioUrlList))
                    bundle.putSerializable("AUDIO_LOGO_LIST", ArrayList(audioLogoList))
                    bundle.putSerializable("AUDIO_TITLE_LIST", ArrayList(audioTitle))
                    // Click positions here count one leading row ahead of the data, so position 1
                    // maps to mChapelList index 0.
                    bundle.putInt("position", position - 1)
                    val intent = Intent(this@ChapelListActivity, AudioPlayerActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
            })
    }

    /**
     * Runs on the main thread for the event posted by a row's arrow button, and names the file
     * after the recording, e.g. "Lesson 1" becomes "Lesson 1.mp3".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun download(downloadChape: MsgEvent.DownloadChape) {
        val tempName = "%s.mp3".format(downloadChape.name)
        FragmentDownLoadDialog.getInstance(
                downloadChape.url,
                "audio", tempName)?.show(supportFragmentManager, "downLoad")
    }

    //下载录音
    @butterknife.OnClick(R.id.iv_title_menu)
    public fun goToDownload(view: View) {
        val intent = Intent(this, DownLoadAudioActivity::class.java)
        startActivity(intent)
    }

    override fun bindLayout(): Int {
        return R.layout.activity_recording_in_class_room
    }

    internal class RecordOfRoomAdapter(
            context: Context,
            datas: MutableList<ChapelEntity.RowsEntity>?
    ) :
            CommonAdapter<ChapelEntity.RowsEntity>(context, datas, R.layout.item_classroom_record) {

        override fun convert(helper: ViewHolder?, item: ChapelEntity.RowsEntity?, position: Int) {
            val viewGroup = helper?.convertView ?: return
            val nameTextView = viewGroup.findViewById<TextView>(R.id.tv_item_record_title)
            nameTextView.text = item?.cs_name
            val nextImageView = viewGroup.findViewById<ImageView>(R.id.iv_item_record_next)
            nextImageView.setOnClickListener {
                // The event carries the recording's name and voice URL, which download in this
                // activity receives when it is registered with EventBus.
                EventBus.getDefault().post(MsgEvent.DownloadChape(item?.cs_name, item?.cs_voice))
            }
        }
    }
}
