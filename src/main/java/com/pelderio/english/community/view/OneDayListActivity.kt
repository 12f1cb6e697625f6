/*
 * Lists daily sentences in a pull-to-refresh list. The list starts with the DayOneEntity page
 * passed in the intent and grows by paging through the community view model. Pull-down requests
 * page 1 and resets mStartIndex, so the next reply replaces mDayOneList. Pull-up turns the current
 * list size into a page number with getCurPage and asks for the next page until mDayOneMaxPage is
 * reached. Every non-empty reply goes through the mOneSentencesLiveData observer, which appends or
 * replaces rows and refreshes the single adapter. Tapping a row opens OneDayDetailActivity with
 * that row.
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
import com.handmark.pulltorefresh.library.PullToRefreshListView
import com.pelderio.english.R
import com.pelderio.english.adapter.CommonAdapter
import com.pelderio.english.adapter.ViewHolder
import com.pelderio.english.base.BaseActivity
import com.pelderio.english.community.entity.DayOneEntity
import com.pelderio.english.community.viewmodel.CommunityViewModel
import com.pelderio.english.utils.GlideUtils
import com.pelderio.english.utils.Global

class OneDayListActivity : BaseActivity(), PullToRefreshBase.OnRefreshListener2<PullToRefreshListView> {

    private var mCommunityViewModel: CommunityViewModel? = null
    private var mDayOneEntity: DayOneEntity? = null
    /**
     * Zero means the next reply replaces the list. Pull-up raises it so that replies are appended,
     * and only pull-down sets it back to zero.
     */
    private var mStartIndex: Int = 0
    private val mDayOneList: ArrayList<DayOneEntity.RowsEntity> = ArrayList()
    /**
     * Highest page number, set in initViews from the passed total. Pull-up stops sending requests
     * once this page is reached.
     */
    private var mDayOneMaxPage = 0
    private var mOneSentenceAdapter: OneSentenceAdapter? = null
    private class OneSentenceAdapter(context: Context, list: List<DayOneEntity.RowsEntity>?) : CommonAdapter<DayOneEntity.RowsEntity>(context, list, R.layout.item_one_sentence) {

        override fun convert(helper: ViewHolder?, item: DayOneEntity.RowsEntity?, position: Int) {
            helper?.convertView?.let {
                GlideUtils.getInstance().loadUrlImage(it.context, item?.dl_logo, it.findViewById(R.id.iv_item_one_sentence_icon))

                val content = it.findViewById<TextView>(R.id.tv_item_one_sentence_content)
                content.text = item?.dl_etxt

                val comment = it.findViewById<TextView>(R.id.tv_one_sentence_comment_num)
                // toString is called on a nullable value, so a missing item or count shows the
                // text "null" instead of throwing.
                comment.text = item?.dl_comt.toString()
            }
        }
    }

    private fun initViewModel() {
        mCommunityViewModel = ViewModelProviders.of(this).get(CommunityViewModel::class.java)

        mCommunityViewModel?.mOneSentencesLiveData?.observe(this, object : Observer<DayOneEntity> {
            override fun onChanged(oneEntity: DayOneEntity?) {
                val view = findViewById<PullToRefreshListView>(R.id.lv_one_sentence)
                // The spinner is stopped for every reply, so an empty reply still ends the
                // refresh.
                view?.onRefreshComplete()

                // Null or empty replies leave the list as it was, so a pull-down that returns
                // nothing keeps the old rows.
                if (oneEntity != null && !oneEntity.list.isNullOrEmpty()) {
                    if (mStartIndex == 0)
                        mDayOneList.clear()

                    oneEntity.list?.let { mDayOneList.addAll(it) }
                    setOneSentenceAdapter()
                }
            }
        })
    }

    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<PullToRefreshListView>?) {
        mStartIndex = 0
        mCommunityViewModel?.searchOneSentenceList(Global.mToken, 1)
    }

    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<PullToRefreshListView>?) {
        // mStartIndex is raised even when no request follows; it only needs to be non-zero for
        // replies to be appended.
        var curPage = getCurPage(mDayOneList.size)
        mStartIndex++
        if (curPage < mDayOneMaxPage) {
            ++curPage
            mCommunityViewModel?.searchOneSentenceList(Global.mToken, curPage)
        } else {
            // When there are no more pages, onRefreshComplete is posted to the list's message
            // queue, so it runs after this callback returns.
            findViewById<PullToRefreshListView>(R.id.lv_one_sentence)?.post {
                findViewById<PullToRefreshListView>(R.id.lv_one_sentence)?.onRefreshComplete()
            }
        }
    }

    override fun bindLayout(): Int = R.layout.activity_one_sentence

    override fun initViews(view: View) {
        val listView = findViewById<PullToRefreshListView>(R.id.lv_one_sentence)
        setPTRText(listView)

        val bundle: Bundle? = intent?.extras
        mDayOneEntity = bundle?.getSerializable("DAY_ONE") as DayOneEntity?

        if (mDayOneMaxPage == 0)
            // Set only while still zero; a missing total gives getCurPage(0).
            mDayOneMaxPage = getCurPage(mDayOneEntity?.total ?: 0)

        mDayOneEntity?.list?.let {
            // The passed first page is shown right away, before any request is made; the view
            // model observer is registered afterwards.
            mDayOneList.addAll(it)
        }
        setOneSentenceAdapter()

        initViewModel()
    }

    private fun setOneSentenceAdapter() {
        // The first call creates the adapter over mDayOneList and sets the mode and refresh
        // listener once. Later calls pass the same list back to the adapter and notify it of the
        // change.
        if (mOneSentenceAdapter == null) {
            mOneSentenceAdapter = OneSentenceAdapter(this, mDayOneList)
            val listView = findViewById<PullToRefreshListView>(R.id.lv_one_sentence)
            listView.setAdapter(mOneSentenceAdapter)

            // BOTH enables both pull-down and pull-up, which drive the two OnRefreshListener2
            // callbacks above.
            findViewById<PullToRefreshListView>(R.id.lv_one_sentence).mode = PullToRefreshBase.Mode.BOTH
            findViewById<PullToRefreshListView>(R.id.lv_one_sentence)?.setOnRefreshListener(this)
        } else {
            mOneSentenceAdapter?.setDatas(mDayOneList)
            mOneSentenceAdapter?.notifyDataSetChanged()
        }

        // Once there are more than ten rows, the list jumps to its end so that newly appended rows
        // come into view.
        if (mDayOneList.size > 10) {
            findViewById<PullToRefreshListView>(R.id.lv_one_sentence)?.refreshableView?.setSelection(findViewById<PullToRefreshListView>(R.id.lv_one_sentence)?.refreshableView?.count ?: 0)
        }

        // The click listener is replaced on every call. It reads mDayOneList at click time, so it
        // always works on the current rows.
        findViewById<PullToRefreshListView>(R.id.lv_one_sentence).setOnItemClickListener(object : AdapterView.OnItemClickListener {

            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                val bundle = Bundle()
                // positions are shifted by one for the pull-to-refresh header
                bundle.putSerializable("RowsEntity", mDayOneList[pos-1])

                val intent = Intent(this@OneDayListActivity, OneDayDetailActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }

        })
    }

    /**
     * All loading is done in initViews and the refresh callbacks, so this method does nothing.
     */
    override fun doBusiness(context: Context) {
    }

    @OnClick(R.id.title_back)
    fun back(view: View) {
        finish()
    }
}
