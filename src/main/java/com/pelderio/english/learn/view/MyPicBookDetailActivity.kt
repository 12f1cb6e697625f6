/*
 * Shows one of the user's dubbed picture books as swipeable pages, with playback of each page's
 * original audio and of the user's recording, plus like, share and re-dub actions. The launch
 * intent supplies the book row and its position in the list; initViews fills the bottom bar from
 * that row, and each onResume reloads the page details through LearnViewModel, whose LiveData
 * observers then build the ViewPager. Two players and two flag maps, one for "played" and one for
 * "paused", form a toggle: a tap starts, pauses or resumes one audio kind and pauses the other.
 * Changing pages, and every resume, reset both maps and close both players. A like goes out as an
 * EventBus event, and afterwards the list page holding the book is fetched again to refresh the
 * bottom bar.
 */
package com.pelderio.english.learn.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import butterknife.OnClick
import com.pelderio.english.R
import com.pelderio.english.base.BaseActivity
import com.pelderio.english.entity.MsgEvent
import com.pelderio.english.learn.adapter.MyPicBookDetailAdapter
import com.pelderio.english.learn.entity.MyPbookDetail
import com.pelderio.english.learn.entity.MyPicBook
import com.pelderio.english.learn.entity.PicBookDetail
import com.pelderio.english.learn.viewmodel.LearnViewModel
import com.pelderio.english.share.view.ShareDialogFragment
import com.pelderio.english.utils.Global
import com.pelderio.english.utils.RecordVoiceUtils
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ConcurrentHashMap
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 我的绘本详情页
 * 父布局使用constraintLayoutGroup
 */
class MyPicBookDetailActivity : BaseActivity(), ViewPager.OnPageChangeListener {

    private var mLearnViewModel: LearnViewModel? = null

    /**
     * 当前播放的绘本的下标[myPbookDetails]
     */
    private var mPosition: Int = 0

    private var myPbookDetails: List<MyPbookDetail>? = null

    /**
     * Starts as the row from the intent and is replaced by setBottomViewValue whenever the list
     * page is fetched again.
     */
    private var mRowsEntity: MyPicBook.RowsEntity? = null
    /**
     * 当前配音的绘本的下标[MyPicBook.RowsEntity]
     */
    private var mCurrentDubbingPosition: Int = 0

    private var recordVoiceUtils: RecordVoiceUtils? = null

    /**
     * Plays the user's own recording; it is kept apart from mOrigVoiceUtils so that the two can be
     * paused and resumed independently.
     */
    private var mRecordVoiceUtils: RecordVoiceUtils? = null

    private var mOrigVoiceUtils: RecordVoiceUtils? = null

    /**
     * These maps are written on io-scheduler threads inside playVoice and playOrigVoice, and also
     * on the main thread in onPause, onPageSelected and onResume.
     */
    private var mPlayStatusMap = ConcurrentHashMap<String, Boolean>()
    private var mPauseStatusMap = ConcurrentHashMap<String, Boolean>()

    companion object {
        private const val RECORD = "RECORD"
        private const val ORIGINAL = "ORIGINAL"
    }

    /**
     * Leaves both audio kinds as "never played", so the next tap on either button starts playback
     * from the beginning rather than resuming it.
     */
    private fun initOrigiStatus() {
        mPlayStatusMap[ORIGINAL] = false
        mPlayStatusMap[RECORD] = false
        mPauseStatusMap[ORIGINAL] = false
        mPauseStatusMap[RECORD] = false
        mOrigVoiceUtils?.closeVoice()
        mRecordVoiceUtils?.closeVoice()
    }

    override fun bindLayout(): Int = R.layout.activity_my_picbook_detail

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        mPosition = position
        findViewById<TextView>(R.id.tv_my_picbook_detail_title).text =
                myPbookDetails?.get(mPosition)?.ul_name
        //重置播放状态
        initOrigiStatus()
    }


    /**
     * 播放配音，也就是录音
     */
    private fun playVoice(position: Int) {
        // Tapping the record button three times runs this sequence: the first tap finds the played
        // flag false, so it starts playback and sets the flag; the second finds the paused flag
        // false, so it pauses; the third finds the paused flag true, so it restores. Tapping the
        // original button in between sets this paused flag, so the next tap here resumes playback.
        Observable.fromCallable {
            mOrigVoiceUtils?.pause()
            mPauseStatusMap[ORIGINAL] = true
            //如果录音播放过
            if (mPlayStatusMap[RECORD] == true) {
                //如果录音是暂停状态，则恢复录音
                if (mPauseStatusMap[RECORD] == true) {
                    mRecordVoiceUtils?.restore()
                    mPauseStatusMap[RECORD] = false
                } else {
                    mPauseStatusMap[RECORD] = true
                    mRecordVoiceUtils?.pause()
                }
            } else {
                mPlayStatusMap[RECORD] = true
                // An entry with no voice URL passes an empty string to the player.
                mRecordVoiceUtils?.playVoice(myPbookDetails?.get(position)?.ul_voice ?: "")
            }
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * 播放原声
     */
    private fun playOrigVoice(position: Int) {
        Observable.fromCallable {
            mRecordVoiceUtils?.pause()
            mPauseStatusMap[RECORD] = true
            if (mPlayStatusMap[ORIGINAL] == true) {
                //如果原声是暂停状态，则恢复原声
                if (mPauseStatusMap[ORIGINAL] == true) {
                    mOrigVoiceUtils?.restore()
                    mPauseStatusMap[ORIGINAL] = false
                } else {
                    mPauseStatusMap[ORIGINAL] = true
                    mOrigVoiceUtils?.pause()
                }

            } else {
                mPlayStatusMap[ORIGINAL] = true
                mOrigVoiceUtils?.playVoice(myPbookDetails?.get(position)?.old ?: "")
            }
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    override fun initViews(view: View) {
        // Both extras are optional; a missing position falls back to 0.
        mRowsEntity = intent?.extras?.getSerializable("MY_PICBOOK") as MyPicBook.RowsEntity?
        mCurrentDubbingPosition = intent?.extras?.getInt("position") ?: 0
        setBottomViewValue(mRowsEntity)
        // When um_open is 1, the bottom end group is hidden.
        findViewById<Group>(R.id.group_picbook_detail_bottom_end).visibility = if (mRowsEntity?.um_open == 1) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_my_picbook_detail_title).visibility = View.GONE
    }

    /**
     * 配置底部控件的值
     */
    private fun setBottomViewValue(rowsEntity: MyPicBook.RowsEntity?) {
        // Stored here so that reVoice and the dubbing launch use whichever row was shown last.
        mRowsEntity = rowsEntity
        findViewById<TextView>(R.id.tv_header_title).text = rowsEntity?.um_title
        findViewById<TextView>(R.id.tv_my_picbook_detail_title).text = rowsEntity?.um_title
        findViewById<TextView>(R.id.tv_my_picbook_detail_name).text = rowsEntity?.um_name
        findViewById<TextView>(R.id.tv_my_picbook_detail_age).text = rowsEntity?.um_age
        // A null count is shown as the text "null", because toString is called on the nullable
        // value.
        findViewById<TextView>(R.id.tv_my_picbook_detail_likeOfNum).text = rowsEntity?.um_zannum.toString()

        //点赞事件
        findViewById<ImageView>(R.id.iv_dubbing_detail_like).setOnClickListener {
            EventBus.getDefault().post(MsgEvent.DubbingLike(rowsEntity?.id))
        }

        //点赞(取消点赞)图标状态
        findViewById<ImageView>(R.id.iv_dubbing_detail_like).setImageResource(R.drawable.lick_default_icon)
        if (rowsEntity?.um_czanid.isNullOrEmpty()) return
        // um_czanid is a comma-separated list of user ids; for "3,17,42", a user whose id is "17"
        // gets the selected icon.
        val isLike = rowsEntity?.um_czanid?.split(",")?.contains(Global.mUserEntity?.id) == true
        findViewById<ImageView>(R.id.iv_dubbing_detail_like).setImageResource(if (isLike) R.drawable.lick_select_icon else R.drawable.lick_default_icon)
    }

    override fun doBusiness(context: Context) = run {
        initViewModel()

        recordVoiceUtils = RecordVoiceUtils()

        mRecordVoiceUtils = RecordVoiceUtils()

        mOrigVoiceUtils = RecordVoiceUtils()
    }


    override fun onResume() {
        super.onResume()
        showLoadDialogFragment()
        // The load dialog stays up until one of the observers, including the toast one, hides it.
        mLearnViewModel?.searchMyPicBookDetail(mRowsEntity?.id)
        // Any state kept by onPause is overwritten here, so audio always starts fresh after a
        // resume.
        initOrigiStatus()
    }


    private fun initViewModel() {
        mLearnViewModel = ViewModelProviders.of(this).get(LearnViewModel::class.java)
        mLearnViewModel?.mMyPicBookDetailLiveData?.observe(this, object : Observer<List<MyPbookDetail>> {
            override fun onChanged(picBooks: List<MyPbookDetail>?) {
                hideLoadDialogFragment()
                // When the result is empty, the previous pages and adapter are kept.
                if (picBooks.isNullOrEmpty()) {
                    return
                }
                myPbookDetails = picBooks
                setViewPageAdapter()
            }
        })

        mLearnViewModel?.mDoUpbkLikeLiveData?.observe(this, object : Observer<String> {
            override fun onChanged(next: String?) {
                // After a like toggle, the list page holding this book is fetched again to get
                // fresh like counts and liker ids.
                mLearnViewModel?.searchMyPicBook(Global.mToken, mCurrentDubbingPosition / PAGE_SIZE + 1)

            }
        })

        mLearnViewModel?.mMyPicBookListLiveData?.observe(this, object : Observer<MyPicBook> {
            override fun onChanged(myPicBook: MyPicBook?) {
                hideLoadDialogFragment()
                if (myPicBook == null || myPicBook.list.isNullOrEmpty()) {
                    return
                }
                // mCurrentDubbingPosition comes from the launching intent; this page holds it.
                setBottomViewValue(myPicBook.list?.get(mCurrentDubbingPosition % PAGE_SIZE))
            }
        })

        mLearnViewModel?.mPicBookDetailLiveData?.observe(this, object : Observer<PicBookDetail> {
            override fun onChanged(picBookDetail: PicBookDetail?) {
                hideLoadDialogFragment()
                if (picBookDetail == null || picBookDetail.list.isNullOrEmpty()) {
                    return
                }
                val bundle = Bundle()
                bundle.putSerializable("PIC_BOOK_DETAIL", picBookDetail)
                bundle.putString("PIC_BOOK_TITLE", mRowsEntity?.um_title)
                bundle.putInt("PIC_BOOK_NUM", mRowsEntity?.um_psn ?: 0)
                // RE_VOICE marks the dubbing screen as a re-dub of an existing book.
                bundle.putBoolean("RE_VOICE", true)
                val intent = Intent(this@MyPicBookDetailActivity, DubbingActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        })

        mLearnViewModel?.mToastLiveData?.observe(this, object : Observer<String> {
            // Every request failure that shows a toast also ends the spinner here.
            override fun onChanged(next: String) {
                showToast(next)
                hideLoadDialogFragment()
            }
        })


    }

    /**
     * 设置view pager的适配器
     */
    private fun setViewPageAdapter() {
        findViewById<ViewPager>(R.id.vp_my_picbook_detail).adapter = MyPicBookDetailAdapter(this, myPbookDetails)
        // The page limit equals the page count, so every page stays built while the user swipes.
        findViewById<ViewPager>(R.id.vp_my_picbook_detail).offscreenPageLimit = myPbookDetails?.size ?: 1
        // Each resume reloads the pages: the listener is registered once, not once per load.
        findViewById<ViewPager>(R.id.vp_my_picbook_detail).removeOnPageChangeListener(this)
        findViewById<ViewPager>(R.id.vp_my_picbook_detail).addOnPageChangeListener(this)
        // The page index is kept across reloads, so a resume returns the user to the page they
        // were on.
        findViewById<ViewPager>(R.id.vp_my_picbook_detail).currentItem = mPosition
        // The title is set directly so that it matches mPosition right after a load.
        findViewById<TextView>(R.id.tv_my_picbook_detail_title).text = myPbookDetails?.get(mPosition)?.ul_name
    }

    @OnClick(R.id.id_fragment_back)
    fun back(view: View) = run {
        finish()
    }

    @OnClick(R.id.id_fragment_share)
    fun share(view: View) = run {
        // The share URL, title and logo all come from the page currently shown.
        ShareDialogFragment.getInstance(myPbookDetails?.get(mPosition)?.shareurl,
                myPbookDetails?.get(mPosition)?.sharetitle,
                myPbookDetails?.get(mPosition)?.sharelogo).show(supportFragmentManager, "shareDialogFragment")
    }

    @OnClick(R.id.iv_my_picbook_detail_left_origin)
    fun originalSound(view: View) = run {
        playOrigVoice(mPosition)
    }

    @OnClick(R.id.iv_my_picbook_detail_left_record)
    fun recordSound(view: View) = run {
        playVoice(mPosition)
    }

    //重新配音
    @OnClick(R.id.iv_my_picbook_detail_reVoice)
    fun reVoice(view: View) {
        mOrigVoiceUtils?.closeVoice()
        mRecordVoiceUtils?.closeVoice()
        showLoadDialogFragment()
        // The result arrives in the mPicBookDetailLiveData observer, which opens DubbingActivity.
        mLearnViewModel?.searchPicBookDetail(mRowsEntity?.um_psn, Global.mUserEntity?.ci_sn)
    }


    override fun onDestroy() {
        super.onDestroy()
        mOrigVoiceUtils?.closeVoice()
        mRecordVoiceUtils?.closeVoice()
    }

    override fun onPause() {
        super.onPause()
        // Both paused flags are set even for audio that never played; onResume then resets them.
        mOrigVoiceUtils?.pause()
        mRecordVoiceUtils?.pause()
        mPauseStatusMap[RECORD] = true
        mPauseStatusMap[ORIGINAL] = true
    }

    /**
     * 点赞，取消点赞
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dubbingLike(dubbingLike: MsgEvent.DubbingLike) {
        showLoadDialogFragment()
        mLearnViewModel?.doPicBookLike(Global.mToken, dubbingLike.id)
    }
}
