/*
 * Shows a pull-to-refresh list of dubbing entries loaded page by page through LearnViewModel, and
 * lets the user like an entry or open its detail screen. onResume and pull-down ask for page 1
 * with mStartIndex set to 0, so the list observer replaces mDubbingList; pull-up raises
 * mStartIndex, so the next result is appended. A like tap in a row posts an InterestLike event
 * over EventBus, and dubbingLike answers it by calling doPicBookLike, whose success observer
 * reloads page 1. Until doBusiness runs initViewModel, mLearnViewModel is null and every request
 * through it is skipped.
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
import butterknife.OnClick
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshListView
import com.pelderio.english.R
import com.pelderio.english.adapter.CommonAdapter
import com.pelderio.english.adapter.ViewHolder
import com.pelderio.english.base.BaseActivity
import com.pelderio.english.entity.MsgEvent
import com.pelderio.english.learn.entity.DubbingEntity
import com.pelderio.english.learn.viewmodel.LearnViewModel
import com.pelderio.english.utils.GlideUtils
import com.pelderio.english.utils.Global
import com.pelderio.english.utils.LogManager
import com.makeramen.roundedimageview.RoundedImageView
import kotlinx.android.synthetic.main.activity_interest_dubbing.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/*
 *趣配音
 */
class InterestDubbingActivity : BaseActivity(), PullToRefreshBase.OnRefreshListener2<PullToRefreshListView> {

    private var mLearnViewModel: LearnViewModel? = null
    private var mDubbingEntity: DubbingEntity? = null
    private val mDubbingList: ArrayList<DubbingEntity.RowsEntity> = ArrayList()
    /**
     * Works as a flag, not a page number: 0 means the next result replaces the list, and any
     * higher value means it is appended.
     */
    private var mStartIndex: Int = 0
    /**
     * Upper bound for pull-up paging, set once from the total carried by the launching intent.
     */
    private var mDubbingMaxPage = 0
    private var mInterestDubbingAdapter: InterestDubbingAdapter? = null

    override fun bindLayout(): Int {
        return R.layout.activity_interest_dubbing
    }

    override fun initViews(parent: View?) {
        // The extra is optional; without it the total falls back to 0 before the page count is
        // worked out.
        mDubbingEntity = intent?.extras?.getSerializable("DUBBING_ENTITY") as DubbingEntity?
        if (mDubbingMaxPage == 0) {
            mDubbingMaxPage = getCurPage(mDubbingEntity?.total ?: 0)
        }
        setPTRText(lv_interest_dubbing)
    }

    @OnClick(R.id.btn_title_back)
    fun back(view:View) {
        // Sticky, so a subscriber that registers after this screen closes still receives the
        // refresh request.
        EventBus.getDefault().postSticky(MsgEvent.RefreshDubbing())
        finish()
    }

    private fun initViewModel() {
        mLearnViewModel = ViewModelProviders.of(this).get(LearnViewModel::class.java)
        mLearnViewModel?.let { model ->
            model.mDoUpbkLikeLiveData?.observe(this, Observer {
                LogManager.i("doPicBookLike", "doPicBookLike success")
                // Reloads page 1 as a fresh list so the new like count and heart state show.
                mStartIndex = 0
                mLearnViewModel?.searchDubbingShowList(1)
            })
        }
        mLearnViewModel?.let { model ->
            model.mDubbingShowsLiveData?.observe(this, Observer {
                hideLoadDialogFragment()
                lv_interest_dubbing?.onRefreshComplete()
                var list = it?.list
                // An empty result clears the list only on a fresh load; an empty appended page
                // leaves the rows already shown.
                if (list!=null && !list.isEmpty()) {
                    if (mStartIndex == 0) {
                        mDubbingList.clear()
                    }
                   it?.list?.let { mDubbingList.addAll(it) }
                    setInterestDubbingAdapter()
                } else {
                    if (mStartIndex == 0) {
                        mDubbingList.clear()
                        setInterestDubbingAdapter()
                    }
                }
            })
        }
        mLearnViewModel?.let { model ->
            model.mToastLiveData?.observe(this, Observer {
                showToast(it)
                hideLoadDialogFragment()
            })
        }
    }

    override fun onResume() {
        super.onResume()
        mStartIndex = 0
        mLearnViewModel?.searchDubbingShowList(1)
    }

    override fun doBusiness(context: Context) {
        initViewModel()
        registerEventBus()
    }

    //绑定adapter
    private fun setInterestDubbingAdapter() {
        // The adapter is created on the first result, and the pull mode and refresh listener are
        // attached only then, so no pull can start before data arrives.
        if (mInterestDubbingAdapter == null) {
            mInterestDubbingAdapter = InterestDubbingAdapter(this, mDubbingList)
            lv_interest_dubbing.setAdapter(mInterestDubbingAdapter)
            lv_interest_dubbing.mode = PullToRefreshBase.Mode.BOTH
            lv_interest_dubbing?.setOnRefreshListener(this)
        } else {
            mInterestDubbingAdapter?.setDatas(mDubbingList)
            mInterestDubbingAdapter?.notifyDataSetChanged()
        }
        // Whenever more than 10 rows are held, the list jumps to its last row, after both appends
        // and reloads.
        if (mDubbingList.size > 10) {
            lv_interest_dubbing?.refreshableView?.setSelection(lv_interest_dubbing?.refreshableView?.count ?: 0)
        }
        // The listener is set again on every call. Positions are reduced by 1 because the
        // pull-to-refresh header takes list position 0, so tapping the first row gives position 1
        // and index 0.
        lv_interest_dubbing.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
            val bundle = Bundle()
            bundle.putSerializable("RowsEntity", mDubbingList[position - 1])
            bundle.putInt("position", position - 1)
            val intent = Intent(this@InterestDubbingActivity, InterestDetailActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        })
    }

    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<PullToRefreshListView>?) {
        mStartIndex = 0
        mLearnViewModel?.searchDubbingShowList(1)
    }

    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<PullToRefreshListView>?) {
        mStartIndex++
        var curPage = getCurPage(mDubbingList.size)
        if (curPage < mDubbingMaxPage) {
            curPage++
            mLearnViewModel?.searchDubbingShowList(curPage)
        } else {
            // With no page left, the pull is ended in a posted task, so it runs after this
            // callback returns.
            lv_interest_dubbing?.post {
                lv_interest_dubbing?.onRefreshComplete()
            }
        }
    }

    /**
     * Delivered on the main thread because the handler shows the loading dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dubbingLike(dubbingLike:MsgEvent.InterestLike) {
        showLoadDialogFragment()
        mLearnViewModel?.doPicBookLike(Global.mToken,dubbingLike.id)
    }

    /**
     * Binds each row's title, name, age, like count, like icon and logo from a RowsEntity.
     */
    private class InterestDubbingAdapter(context: Context, mDatas: MutableList<DubbingEntity.RowsEntity>?) : CommonAdapter<DubbingEntity.RowsEntity>(context, mDatas, R.layout.item_interest_dubbing) {

        override fun convert(helper: ViewHolder?, item: DubbingEntity.RowsEntity?, position: Int) {
            /*
             * 绑定数据
             */
            helper?.getConvertView()?.run {
                findViewById<TextView>(R.id.tv_interest_dubbing_title).text = item?.um_title
                findViewById<TextView>(R.id.tv_interest_dubbing_name).text = item?.um_name
                findViewById<TextView>(R.id.tv_interest_dubbing_age).text = item?.um_age
                findViewById<TextView>(R.id.tv_interst_dubbing_lickOfNums).text = item?.um_zannum.toString()
                findViewById<ImageView>(R.id.iv_interst_dubbing_lickOfNums).let {
                    val id = Global.mUserEntity?.id
                    var czanid = item?.um_czanid
                    //判断此级别是否点击过赞 又控制是否更改UI
                    var contains: Boolean? = null
                    if (id != null && czanid != null) {
                        // um_czanid is split on commas and compared whole, so for "12,34" the user
                        // id "34" matches but "3" does not.
                        contains = czanid.split(",").contains(id)
                    }
                    // With no signed-in user id or no like list, contains stays null and the
                    // default icon is shown.
                    it.setImageResource(if(contains == true) {R.drawable.lick_select_icon} else {R.drawable.lick_default_icon})
                    it.setOnClickListener {
                        // Not sticky, so it reaches this activity only while its EventBus
                        // registration is active.
                        EventBus.getDefault().post(MsgEvent.InterestLike(item?.id))
                    }
                }
                GlideUtils.getInstance().loadUrlImage(context, item?.um_logo, findViewById<RoundedImageView>(R.id.iv_mypicbook_dubbing_logo))
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration made in doBusiness, so no like events are delivered after
        // destruction.
        unRegisterEventBus()
    }

    @OnClick(R.id.iv_title_menu)
    fun dubbingOfMe(view:View) {
        startActivity(Intent(this@InterestDubbingActivity, DubbingOfMeActivity::class.java))
    }

}
