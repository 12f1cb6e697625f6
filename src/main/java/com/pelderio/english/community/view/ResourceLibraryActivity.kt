/*
 * Shows a grid of resource-library rows, starting with the first page passed in through the
 * launching intent and loading further pages through CommunityViewModel. doBusiness fills
 * mLibraryList from the extra, builds the adapter, then subscribes to mLibrariesLiveData. The pull
 * gestures only send page requests; the observer is what merges results into the list and
 * refreshes the grid. mStartIndex and mLibraryList are shared between the gesture callbacks and
 * the observer and decide whether a result replaces or extends the list. Tapping a cell opens
 * LibraryDetailActivity for that row.
 */
package com.pelderio.english.community.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import butterknife.OnClick
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshGridView
import com.pelderio.english.R
import com.pelderio.english.adapter.CommonAdapter
import com.pelderio.english.adapter.ViewHolder
import com.pelderio.english.base.BaseActivity
import com.pelderio.english.community.entity.ResourceEntity
import com.pelderio.english.community.viewmodel.CommunityViewModel
import com.pelderio.english.utils.GlideUtils
import com.makeramen.roundedimageview.RoundedImageView
import java.util.ArrayList

/**
 * 资源库列表
 **/
class ResourceLibraryActivity : BaseActivity(),
    PullToRefreshBase.OnRefreshListener2<PullToRefreshGridView?> {
    /**
     * Backing list handed to LibraryAdapter; cell positions index it directly, so it must stay in
     * the same order as the adapter.
     */
    private val mLibraryList: MutableList<ResourceEntity.RowsEntity> = ArrayList()
    private var mLibraryAdapter: LibraryAdapter? = null
    private var mCommunityViewModel: CommunityViewModel? = null
    private var mResourceEntity: ResourceEntity? = null
    /**
     * Last page number, set once in doBusiness from the total count; pull-up stops requesting at
     * this page.
     */
    private var mLibraryMaxPage = 0
    /**
     * Zero means the next observed result replaces the list, and any other value means it is
     * appended. Pull-down resets it and pull-up increments it.
     */
    private var mStartIndex = 0

    private fun initViewModel() {
        mCommunityViewModel =
            ViewModelProviders.of(this)[CommunityViewModel::class.java]
        // Subscribes once; the observer is tied to this activity's lifecycle, so updates stop when
        // the activity is destroyed.
        if (mCommunityViewModel?.mLibrariesLiveData != null) {
            mCommunityViewModel?.mLibrariesLiveData!!.observe(this,
                object : Observer<ResourceEntity?> {
                    override fun onChanged(t: ResourceEntity?) {
                        val refreshGridView: PullToRefreshGridView? =
                            findViewById(R.id.gv_resource_library)
                        // The spinner is stopped for every update, including null or empty ones,
                        // which otherwise leave the list unchanged.
                        refreshGridView?.onRefreshComplete()
                        if (t != null && !t.list.isNullOrEmpty()) {
                            // After a pull-down, the fresh first page replaces the rows instead of
                            // being added after them.
                            if (mStartIndex == 0) {
                                mLibraryList.clear()
                            }
                            t.list?.let { mLibraryList.addAll(it) }
                            //设置适配器
                            setLibraryAdapter()
                        }
                    }
                })
        }
    }

    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<PullToRefreshGridView?>?) {
        // Resetting before the request makes the coming result clear the list.
        mStartIndex = 0
        mCommunityViewModel?.searchLibraryList(1)
    }

    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<PullToRefreshGridView?>?) {
        // Example: if getCurPage gives 1 and mLibraryMaxPage is 3, page 2 is requested; once it
        // gives 3, nothing is requested and only the spinner is stopped.
        var curPage: Int = getCurPage(mLibraryList.size)
        // Incremented even when no request follows, so later results keep appending.
        mStartIndex += 1
        if (curPage < mLibraryMaxPage) {
            curPage += 1
            mCommunityViewModel?.searchLibraryList(curPage)
        } else {
            val refreshGridView: PullToRefreshGridView? =
                findViewById(R.id.gv_resource_library)
            if (refreshGridView != null) {
                // Posting defers onRefreshComplete until after this callback returns, so the
                // refresh started by the gesture is ended afterwards rather than within the same
                // call.
                refreshGridView.post(object : Runnable {
                    override fun run() {
                        val gridView: PullToRefreshGridView? =
                            findViewById(R.id.gv_resource_library)
                        gridView?.onRefreshComplete()
                    }

                })
            }

        }
    }

    override fun initViews(view: View?) {
        val refreshGridView: PullToRefreshGridView =
            findViewById(R.id.gv_resource_library)
        setPTRText(refreshGridView)
    }

    override fun doBusiness(mContext: Context) {
        val bundle = intent.extras
        // A missing extra leaves the entity null, so the max page comes from a total of 0 and the
        // grid starts empty.
        mResourceEntity = bundle?.getSerializable("ResourceLibrary") as ResourceEntity?
        if (mLibraryMaxPage == 0) {
            mLibraryMaxPage = getCurPage(mResourceEntity?.total ?: 0)
        }
        if (mResourceEntity?.list != null) {
            mResourceEntity?.list?.let { mLibraryList.addAll(it) }
        }
        //填充列表数据
        setLibraryAdapter()
        // Observing starts only after the initial rows are in the list, so any update is merged
        // onto them.
        initViewModel()
    }

    private fun setLibraryAdapter() {
        // The first call creates the adapter and wires both pull directions to this activity;
        // later calls only push the updated list.
        if (mLibraryAdapter == null) {
            mLibraryAdapter = LibraryAdapter(this, mLibraryList)
            val refreshGridView: PullToRefreshGridView =
                findViewById(R.id.gv_resource_library)
            refreshGridView.setAdapter(mLibraryAdapter)
            findViewById<PullToRefreshGridView>(R.id.gv_resource_library).mode = PullToRefreshBase.Mode.BOTH
            findViewById<PullToRefreshGridView>(R.id.gv_resource_library)?.setOnRefreshListener(this)
        } else {
            mLibraryAdapter?.setDatas(mLibraryList)
            mLibraryAdapter?.notifyDataSetChanged()
        }
        // With more than 10 rows the grid jumps to its end, so rows from a page just appended are
        // in view.
        if (mLibraryList.size > 10) {
            val refreshGridView: PullToRefreshGridView? =
                findViewById(R.id.gv_resource_library)
            if (refreshGridView?.refreshableView != null) {
                val refreshGridView2: PullToRefreshGridView? =
                    findViewById(R.id.gv_resource_library)
                refreshGridView?.refreshableView?.setSelection(
                    refreshGridView2?.refreshableView?.count ?: 0
                )
            }
        }
        val refreshGridView: PullToRefreshGridView = findViewById(R.id.gv_resource_library)
        // Registered again on every call, and each registration replaces the previous listener.
        refreshGridView.setOnItemClickListener(object :
            AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                val bundle = Bundle()
                // The tapped position indexes mLibraryList, and that row goes to the detail screen
                // under the "RESOURCE_LIBRARY" key.
                bundle.putSerializable("RESOURCE_LIBRARY", mLibraryList[position])
                val intent =
                    Intent(this@ResourceLibraryActivity, LibraryDetailActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        })
    }

    @OnClick(R.id.iv_signup_back)
    fun back(view: View?) {
        finish();
    }

    override fun bindLayout(): Int {
        return R.layout.activity_resource_library
    }

    private class LibraryAdapter(
        context: Context,
        mDatas: List<ResourceEntity.RowsEntity?>?
    ) :
        CommonAdapter<ResourceEntity.RowsEntity>(
            context,
            mDatas,
            R.layout.item_resource_library
        ) {

        /**
         * Loads the row's rl_logo into the rounded image and shows rl_title; a null item passes
         * null to both the image loader and the title.
         */
        override fun convert(helper: ViewHolder?, item: ResourceEntity.RowsEntity?, position: Int) {
            helper?.let {
                helper.convertView?.let {
                    GlideUtils.getInstance().loadUrlImage(
                        it.context,
                        item?.rl_logo,
                        it.findViewById<RoundedImageView>(R.id.iv_resource_item)
                    )
                    val tvLibraryTitle: TextView = it.findViewById(R.id.tv_resource_item)
                    tvLibraryTitle.text = item?.rl_title
                }
            }

        }
    }

}
