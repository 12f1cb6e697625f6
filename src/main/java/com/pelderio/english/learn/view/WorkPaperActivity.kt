/*
 * Shows a pull-to-refresh list of work papers, starting from a WorkPaperEntity passed in the
 * launching Intent and loading further pages through LearnViewModel. doBusiness seeds
 * mWorkPagerList and the page limit from the passed entity, then builds the adapter and starts
 * observing the view model. Pulling down or up asks the view model for a page, and the observer
 * either replaces or appends rows depending on mStartIndex before refreshing the adapter. Tapping
 * a row opens WorkPaperDetailActivity with that row.
 */
package com.pelderio.english.learn.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import butterknife.OnClick
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshListView
import com.pelderio.english.R
import com.pelderio.english.adapter.CommonAdapter
import com.pelderio.english.adapter.ViewHolder
import com.pelderio.english.base.BaseActivity
import com.pelderio.english.learn.entity.WorkPaperEntity
import com.pelderio.english.learn.viewmodel.LearnViewModel
import com.pelderio.english.utils.Global

/**
 * 功能：作业本
 */
class WorkPaperActivity : BaseActivity(),PullToRefreshBase.OnRefreshListener2<PullToRefreshListView> {

    /**
     * Created in initViewModel, so a refresh gesture before doBusiness has run sends no request.
     */
    private var mLearnViewModel:LearnViewModel? = null

    private var mWorkPaperEntity:WorkPaperEntity? = null

    /**
     * One list, owned by this activity, backs the adapter; each load only clears or appends to it.
     */
    private val mWorkPagerList:MutableList<WorkPaperEntity.RowsEntity> = ArrayList()

    /**
     * Upper page bound for pull-up loading; set once from the entity's total and never changed by
     * later responses.
     */
    private var mWorkPagerMaxPage = 0

    private var mWorkPaperAdapter:WorkPaperAdapter? = null

    /**
     * Zero means the next response replaces the list, while any other value means it is appended.
     */
    private var mStartIndex = 0

    override fun bindLayout(): Int {
        return R.layout.activity_work_paper
    }

    override fun initViews(view: View?) {
        var mListView = findViewById<PullToRefreshListView>(R.id.lv_work_paper)
        // setPTRText comes from BaseActivity and is applied to the list before any data is set.
        setPTRText(mListView)
    }

    override fun doBusiness(context: Context) {
        val bundle = intent?.extras
        // The key "WorkerPaperEntity" must match the caller's. If it is missing, the list starts
        // empty and a pull-down loads page 1.
        mWorkPaperEntity = bundle?.getSerializable("WorkerPaperEntity") as WorkPaperEntity?

        if(mWorkPagerMaxPage == 0){
            // The page count is derived from the total, and a missing entity or total gives
            // getCurPage(0).
            mWorkPagerMaxPage = getCurPage(mWorkPaperEntity?.total?:0)
        }

        mWorkPaperEntity?.let {
            it.list?.let {list ->
                mWorkPagerList.addAll(list)
            }
        }

        // The adapter is built before the observer is registered, so the first response always
        // finds an adapter to update.
        setWorkPaperAdapter()

        initViewModel()

    }

    private fun initViewModel() {
        mLearnViewModel = ViewModelProviders.of(this).get(LearnViewModel::class.java)
        mLearnViewModel?.mWorkPapersLiveData?.observe(this,
            Observer {
                // The dialog and the refresh spinner are closed for every response, including an
                // empty one.
                hideLoadDialogFragment()
                findViewById<PullToRefreshListView>(R.id.lv_work_paper)?.onRefreshComplete()

                it?.let {
                    // An empty or null page leaves the current rows on screen untouched.
                    if(!it.list.isNullOrEmpty()){
                        if (mStartIndex == 0) {
                            mWorkPagerList.clear()
                        }
                        it.list?.let {work->
                            mWorkPagerList.addAll(work)
                        }
                        setWorkPaperAdapter()
                    }
                }
            })
    }

    @OnClick(R.id.iv_header_back)
    fun back(view: View){
        finish()
    }

    private fun setWorkPaperAdapter() {
        // Mode, adapter and refresh listener are set only on the first call; later calls just push
        // the list and redraw.
        if (null == mWorkPaperAdapter) {
            mWorkPaperAdapter = WorkPaperAdapter(this, mWorkPagerList)
            findViewById<PullToRefreshListView>(R.id.lv_work_paper)?.setAdapter(mWorkPaperAdapter)
            findViewById<PullToRefreshListView>(R.id.lv_work_paper).setMode(PullToRefreshBase.Mode.BOTH)
            findViewById<PullToRefreshListView>(R.id.lv_work_paper)?.setOnRefreshListener(this)
        } else {
            mWorkPaperAdapter?.setDatas(mWorkPagerList)
            mWorkPaperAdapter?.notifyDataSetChanged()
        }
        // Once more than ten rows are loaded, the list jumps to its last row so newly appended
        // items come into view.
        if (mWorkPagerList.size > 10) {
            findViewById<PullToRefreshListView>(R.id.lv_work_paper)?.refreshableView?.setSelection(
                findViewById<PullToRefreshListView>(R.id.lv_work_paper)?.refreshableView?.count ?: 0
            )
        }

        // The click listener is set again on each call and reads mWorkPagerList when the tap
        // happens.
        findViewById<PullToRefreshListView>(R.id.lv_work_paper).setOnItemClickListener { parent, view, position, id ->

            val bundle = Bundle()
            // List positions are one ahead of mWorkPagerList, so a tap at position 1 opens index
            // 0.
            bundle.putSerializable("RowsEntity",mWorkPagerList[position - 1])

            val intent = Intent(this,WorkPaperDetailActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)

        }

    }

    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<PullToRefreshListView>?) {
        mStartIndex = 0
        // Page 1 is always requested, and because mStartIndex is 0 the result replaces the list.
        mLearnViewModel?.searchWorkPaperList(Global.mToken, 1)
    }

    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<PullToRefreshListView>?) {
        mStartIndex++
        var curPage = getCurPage(mWorkPagerList.size)
        if (curPage < mWorkPagerMaxPage) {
            curPage++
            mLearnViewModel?.searchWorkPaperList(Global.mToken,curPage)
        } else {
            // With no page left, completion is posted to the view's queue so it runs after this
            // refresh callback returns.
            findViewById<PullToRefreshListView>(R.id.lv_work_paper)?.post {
                findViewById<PullToRefreshListView>(R.id.lv_work_paper)?.onRefreshComplete()
            }
        }
    }


    private class WorkPaperAdapter(context: Context, list: MutableList<WorkPaperEntity.RowsEntity>
    ) : CommonAdapter<WorkPaperEntity.RowsEntity>(context, list, R.layout.item_work_paper) {
        override fun convert(
            helper: ViewHolder?,
            item: WorkPaperEntity.RowsEntity?,
            position: Int
        ) {
            // Each row shows only the paper's tp_name.
            helper?.convertView?.findViewById<TextView>(R.id.tv_work_paper_task)?.text = item?.tp_name

        }


    }

}
