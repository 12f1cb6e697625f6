/*
 * Shows a dubbing's picture-book detail screen: the book's pages in a ViewPager, each with its own
 * voice clip, and a bottom panel with the dubbing's title, name, age and like count. initViews
 * fills the panel from the RowsEntity and list position passed in the intent. doBusiness then
 * shows a loading dialog, attaches the LiveData observers, requests the page details for that
 * entity's id and creates the voice player. Loaded details set the adapter and play the current
 * page, and every page selection plays that page's voice. Like taps go out through EventBus,
 * return to dubbingLike, and the like result triggers a fresh fetch of the dubbing list to redraw
 * the panel.
 */
package com.pelderio.english.learn.view

import android.content.Context
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import butterknife.OnClick

import com.pelderio.english.R
import com.pelderio.english.base.BaseActivity
import com.pelderio.english.entity.MsgEvent
import com.pelderio.english.learn.adapter.MyPicBookDetailAdapter
import com.pelderio.english.learn.entity.DubbingEntity
import com.pelderio.english.learn.entity.MyPbookDetail
import com.pelderio.english.learn.viewmodel.LearnViewModel
import com.pelderio.english.share.view.ShareDialogFragment
import com.pelderio.english.utils.Global
import com.pelderio.english.utils.RecordVoiceUtils

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_my_picbook_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InterestDetailActivity : BaseActivity(), ViewPager.OnPageChangeListener {

    override fun bindLayout(): Int {
        return R.layout.activity_my_picbook_detail
    }

    private var mLearnViewModel: LearnViewModel? = null
    private var mRowsEntity: DubbingEntity.RowsEntity? = null
    private var myPbookDetails: List<MyPbookDetail>? = null
    /**
     * Index into myPbookDetails of the page on screen; playVoice, the title and share all read it.
     */
    private var mCurrentDetailPosition: Int = 0
    /**
     * Position of this dubbing in the list it was opened from. Division gives the 1-based list
     * page to fetch and the remainder gives the index within it: with a page size of 10, position
     * 23 asks for page 3 and reads index 3.
     */
    private var mCurrentDubbingPosition: Int = 0
    private var mRecordVoiceUtils: RecordVoiceUtils? = null

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        mCurrentDetailPosition = position
        playVoice(position)
    }

    private fun initViewModel() {
        mLearnViewModel = ViewModelProviders.of(this).get(LearnViewModel::class.java)
        mLearnViewModel?.mMyPicBookDetailLiveData?.observe(this, object : Observer<List<MyPbookDetail>> {
            override fun onChanged(pbookDetails: List<MyPbookDetail>?) {
                hideLoadDialogFragment()
                // On a null or empty result no adapter is set, but the loading dialog is already
                // hidden.
                if (pbookDetails == null || pbookDetails.isEmpty()) return
                myPbookDetails = pbookDetails
                setViewPagerAdapter()
            }
        })
        mLearnViewModel?.mDoUpbkLikeLiveData?.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                //点赞、取消点赞后重新获取配音列表
                mLearnViewModel?.searchDubbingShowList(mCurrentDubbingPosition / PAGE_SIZE + 1)
            }
        })
        mLearnViewModel?.mDubbingShowsLiveData?.observe(this, object : Observer<DubbingEntity> {
            override fun onChanged(dubbingEntity: DubbingEntity?) {
                hideLoadDialogFragment()
                if (dubbingEntity == null || dubbingEntity.list.isNullOrEmpty()) return
                // The refreshed page is the one holding the position passed in the intent, indexed
                // within that page, not by the pager page.
                setBottomViewValue(dubbingEntity.list?.get(mCurrentDubbingPosition % PAGE_SIZE))
            }
        })
        mLearnViewModel?.mToastLiveData?.observe(this, object : Observer<String> {
            override fun onChanged(t: String) {
                showToast(t)
                hideLoadDialogFragment()
            }
        })
        //用来判断自己是否点过赞，刷新底部点赞状态
        mLearnViewModel?.searchDubbingShowList(mCurrentDubbingPosition / PAGE_SIZE + 1)
    }

    private fun setViewPagerAdapter() {
        // Plays the saved position's voice as soon as the details arrive, without waiting for a
        // page selection.
        playVoice(mCurrentDetailPosition)
        vp_my_picbook_detail.adapter = MyPicBookDetailAdapter(this, myPbookDetails)
        // Keeps every page alive off screen, falling back to 1 when the list is null.
        vp_my_picbook_detail.offscreenPageLimit = myPbookDetails?.size ?: 1
        vp_my_picbook_detail.addOnPageChangeListener(this)
        vp_my_picbook_detail.currentItem = mCurrentDetailPosition
        tv_my_picbook_detail_title.text = myPbookDetails?.get(mCurrentDetailPosition)?.ul_name
    }

    private fun playVoice(position: Int) {
        tv_my_picbook_detail_title.text = myPbookDetails?.get(position)?.ul_name
        // Playback runs on an io thread so the main thread is not blocked. A page with no ul_voice
        // passes an empty string.
        Observable.fromCallable {
            mRecordVoiceUtils?.let { it.playVoice(myPbookDetails?.get(position)?.ul_voice ?: "") }
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    override fun initViews(view: View?) {
        // A missing extra gives a null entity, and getInt gives 0 for a missing position.
        mRowsEntity = intent?.extras?.getSerializable("RowsEntity") as DubbingEntity.RowsEntity?
        mCurrentDubbingPosition = intent?.extras?.getInt("position") ?: 0
        // Fills the panel from the intent data until the refreshed dubbing list replaces it.
        setBottomViewValue(mRowsEntity)
    }

    private fun setBottomViewValue(rowsEntity: DubbingEntity.RowsEntity?) {
        tv_header_title.text = rowsEntity?.um_title
        tv_my_picbook_detail_title.text = rowsEntity?.um_title
        tv_my_picbook_detail_name.text = rowsEntity?.um_name
        tv_my_picbook_detail_age.text = rowsEntity?.um_age
        tv_my_picbook_detail_likeOfNum.text = rowsEntity?.um_zannum.toString()
        // Each call replaces the listener, so a tap posts the id of the entity shown most
        // recently.
        iv_dubbing_detail_like.setOnClickListener {
            EventBus.getDefault().post(MsgEvent.DubbingLike(rowsEntity?.id))
        }
        // Resets to the not-liked icon before the early return, so an empty um_czanid still shows
        // as not liked.
        iv_dubbing_detail_like.setImageResource(R.drawable.lick_default_icon)
        tv_my_picbook_detail_title.visibility = View.GONE

        if (rowsEntity?.um_czanid.isNullOrEmpty()) return
        // um_czanid is a comma-separated list of ids. With "5,12" and a user id of "12" the icon
        // shows as liked, because only whole pieces are compared.
        val like = rowsEntity?.um_czanid?.split(",")?.contains(Global.mUserEntity?.id) ?: false
        iv_dubbing_detail_like.setImageResource(if (like) R.drawable.lick_select_icon
        else R.drawable.lick_default_icon)
    }

    override fun doBusiness(context: Context) {
        showLoadDialogFragment()
        initViewModel()
        mLearnViewModel?.searchMyPicBookDetail(mRowsEntity?.id)
        mRecordVoiceUtils = RecordVoiceUtils()
    }

    @OnClick(R.id.iv_header_back)
    fun back(view: View) {
        // Posted sticky so a subscriber that registers later still receives the refresh request.
        EventBus.getDefault().postSticky(MsgEvent.RefreshDubbing())
        finish()
    }

    @OnClick(R.id.iv_header_share)
    fun share(view: View) {
        // Before the details load, the list is null and all three share values are null.
        val detail = myPbookDetails?.get(mCurrentDetailPosition)
        val sharedDialogFragment =
                ShareDialogFragment.getInstance(detail?.shareurl, detail?.sharetitle, detail?.sharelogo)
        sharedDialogFragment.show(supportFragmentManager, "shareDialogFragment")
    }

    override fun onPause() {
        super.onPause()
        // Pauses playback while the screen is not in the foreground. closeVoice in onDestroy ends
        // it.
        mRecordVoiceUtils?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mRecordVoiceUtils?.closeVoice()
    }

    /**
     * Runs on the main thread because it shows the loading dialog. The like result then reaches
     * the mDoUpbkLikeLiveData observer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dubbingLike(dubbingLike: MsgEvent.DubbingLike) {
        showLoadDialogFragment()
        mLearnViewModel?.doPicBookLike(Global.mToken, dubbingLike.id)
    }
}
