/*
 * Shows a paged list of voice comments on one theme, starting from the rows passed in the intent
 * extras and loading further pages through LearnViewModel. Pull-down asks for page 1 and pull-up
 * asks for the next page until the page count derived from the total is reached. Every page result
 * arrives in one LiveData observer, where mStartIndex decides whether the shared list is replaced
 * or appended to before the adapter is refreshed. Tapping a row's like icon posts an EventBus
 * event that the activity turns into a doTheme request, whose completion reloads page 1. Voice GIF
 * playback is stopped on pause and recycled on destroy.
 */
package com.pelderio.english.learn.view

import android.content.Context
import android.view.View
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
import com.pelderio.english.learn.entity.ThemeComment
import com.pelderio.english.learn.viewmodel.LearnViewModel
import com.pelderio.english.utils.DateUtils
import com.pelderio.english.utils.GlideUtils
import com.pelderio.english.utils.Global
import com.pelderio.english.utils.LogManager
import com.pelderio.english.utils.PlayVoiceUtils
import com.pelderio.english.utils.StringUtil
import com.makeramen.roundedimageview.RoundedImageView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pl.droidsonroids.gif.GifImageView

class ThemeCommentActivity : BaseActivity() ,PullToRefreshBase.OnRefreshListener2<PullToRefreshListView>{


    companion object {
        private val TAG = ThemeCommentActivity::class.java.simpleName
    }

    private var mLearnViewModel: LearnViewModel? = null
    private var mThemeComment: ThemeComment? = null
    private var mCommentAdapter: CommentAdapter? = null
    private var mThemeId: Int = 0

    /**
     * Rows currently displayed; the adapter is built with and later handed this same list
     * instance, so it must be mutated before setThemeCommentAdapter is called.
     */
    private val mThemeCommetList = ArrayList<ThemeComment.RowsEntity>()
    private var mThemeCommetMaxPage = 0
    /**
     * Zero means the next page result replaces the list, and any other value means it is appended.
     * It is reset on pull-down and after a like, and increased on each pull-up.
     */
    private var mStartIndex = 0

    @OnClick(R.id.iv_back)
    fun back(view: View?) {
        finish()
    }

    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<PullToRefreshListView>?) {
        mStartIndex = 0
        // mStartIndex is already 0 here, so the page 1 result clears the list instead of
        // duplicating rows.
        mLearnViewModel?.searchThemeComment(mThemeId, 1)
    }

    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<PullToRefreshListView>?) {
        // The current page is worked out from how many rows are loaded. While it is below the
        // maximum, page mCurPage + 1 is requested.
        var mCurPage = getCurPage(mThemeCommetList.size)
        // This is increased even when no further page exists; only its being nonzero matters, so
        // results are appended.
        mStartIndex++
        when {
            mCurPage < mThemeCommetMaxPage ->  {
                mLearnViewModel?.searchThemeComment(mThemeId, ++mCurPage)
            }
            else -> {
                // With no page left to fetch, completion is posted to the list view so the pull-up
                // indicator is dismissed after this callback returns.
                findViewById<PullToRefreshListView>(R.id.lv_comment)?.post { run {
                    findViewById<PullToRefreshListView>(R.id.lv_comment)?.onRefreshComplete()
                } }
            }
        }
    }

    override fun initViews(view: View?) {
        setPTRText(findViewById<PullToRefreshListView>(R.id.lv_comment))
        // A missing extra yields null and an empty list; an extra of another type throws
        // ClassCastException.
        mThemeComment = intent?.extras?.getSerializable("THEME_COMMENT") as ThemeComment?

        mThemeCommetMaxPage = getCurPage(mThemeComment?.total ?: 0)
        mThemeComment?.list?.let { mThemeCommetList.addAll(it) }
        mThemeId = 0
        // The theme id is read from the first row's cpid. It stays 0 when the extras carry no
        // rows.
        mThemeComment?.list?.let {
            it.firstOrNull()?.let {
                mThemeId = it.cpid
            }
        }
        setThemeCommentAdapter()
    }

    private fun setThemeCommentAdapter() {
        if (null == mCommentAdapter) {
            mCommentAdapter = CommentAdapter(this@ThemeCommentActivity, mThemeCommetList)
            findViewById<PullToRefreshListView>(R.id.lv_comment).setAdapter(mCommentAdapter)
            // BOTH enables both gestures, routing them to onPullDownToRefresh and
            // onPullUpToRefresh.
            findViewById<PullToRefreshListView>(R.id.lv_comment).setMode(PullToRefreshBase.Mode.BOTH)
            findViewById<PullToRefreshListView>(R.id.lv_comment)?.setOnRefreshListener(this)
        } else {
            mCommentAdapter?.setDatas(mThemeCommetList)
            mCommentAdapter?.notifyDataSetChanged()
        }
        // Past 10 rows the list is scrolled to its last position, so an appended page is brought
        // into view.
        if (mThemeCommetList.size > 10) {
            findViewById<PullToRefreshListView>(R.id.lv_comment)?.refreshableView?.setSelection(findViewById<PullToRefreshListView>(R.id.lv_comment)?.refreshableView?.count ?: 0)
        }
    }

    private fun initCommunityViewModel() {
        mLearnViewModel = ViewModelProviders.of(this).get(LearnViewModel::class.java)
        // After a like request completes, page 1 is fetched again (replacing the list) so like
        // counts and icons update.
        mLearnViewModel?.mDoThemeLiveData?.observe(this, Observer { t ->
            LogManager.d(TAG, t.toString())
            mStartIndex = 0
            mLearnViewModel?.searchThemeComment(mThemeId,1)
        })

        mLearnViewModel?.mThemeCommentLiveData?.observe(this, Observer { t ->
            hideLoadDialogFragment()
            // Completion runs before the null and empty checks, so the refresh indicator is
            // cleared even when nothing new arrives.
            findViewById<PullToRefreshListView>(R.id.lv_comment)?.onRefreshComplete()
            // A null or empty result leaves the current rows untouched.
            if (null == t) {
                return@Observer
            }
            t?.let {
                if (t?.list.isNullOrEmpty()) {
                    return@Observer
                }
                if (mStartIndex == 0) {
                    mThemeCommetList.clear()
                }
                t?.list?.let { mThemeCommetList.addAll(it) }
                setThemeCommentAdapter()
            }
        })

        mLearnViewModel?.mToastLiveData?.observe(this, Observer { t ->
            showToast(t)
            hideLoadDialogFragment()
        })
    }

    override fun bindLayout(): Int {
        return R.layout.activity_comment
    }

    /**
     * Observers and the EventBus subscription are set up here; the subscription is removed in
     * onDestroy.
     */
    override fun doBusiness(context: Context) {
        initCommunityViewModel()
        registerEventBus()
    }

    /**
     * Events posted from the adapter's click listener are handled on the main thread. Voice
     * playback is stopped before the request, since the reload that follows rebinds the rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun themeCommentLike(themeCommentLike: MsgEvent.ThemeCommentLike) {
        PlayVoiceUtils.stopGifImage()
        mLearnViewModel?.doTheme(Global.mToken,themeCommentLike.id,"","",2)
    }

    override fun onPause() {
        super.onPause()
        PlayVoiceUtils.stopGifImage()
    }

    override fun onDestroy() {
        super.onDestroy()
        unRegisterEventBus()
        PlayVoiceUtils.recycleGifImage()
    }


    /**
     * Binds one comment row: avatar, name, date, voice length, like state and count, and the voice
     * play button.
     */
    private class CommentAdapter(context: Context,
                         mThemeCommetList: List<ThemeComment.RowsEntity>) :
            CommonAdapter<ThemeComment.RowsEntity>(context, mThemeCommetList, R.layout.reply_view) {

        override fun convert(helper: ViewHolder?, item: ThemeComment.RowsEntity?, position: Int) {
            helper?.convertView?.let { view ->
                GlideUtils.getInstance().loadUrlImage(view.context,item?.cface,
                        view.findViewById<RoundedImageView>(R.id.iv_reply_header))

                view.findViewById<TextView>(R.id.tv_reply_name).text = item?.cname

                view.findViewById<TextView>(R.id.tv_comment_time).text =
                        DateUtils.timestamp2DateToDay(item?.create_at)

                view.findViewById<TextView>(R.id.tv_reply_playlen).text =
                        String.format(view.context.getString(R.string.tv_voice_normal_playlen),
                                StringUtil.float2RetainOne(item?.cs?.toFloat() ?: 0f))

                // The icon is selected only when the current user's id appears in the
                // comma-separated czanid list. For example, czanid "3,17,42" with id "17" splits
                // into three ids and matches, while a missing user or czanid gives null and the
                // default icon.
                view.findViewById<ImageView>(R.id.iv_like_status)
                        .setImageResource(when (Global.mUserEntity?.id?.let { item?.czanid?.split(",")?.contains(it) }) {
                            true -> R.drawable.lick_select_icon
                            else -> R.drawable.lick_default_icon
                        })

                view.findViewById<TextView>(R.id.tv_like_nums)?.text = item?.czannum.toString()

                view.findViewById<ImageView>(R.id.iv_like_status)?.setOnClickListener {
                    // Only the row id is carried; the activity receives the event and sends the
                    // like request.
                    EventBus.getDefault().post(MsgEvent.ThemeCommentLike(item?.id, 0, "", 2))
                }

                PlayVoiceUtils.startPlayVoice(view.context,view.findViewById<GifImageView>(R.id.gif_comment_voice_play))

                view.findViewById<ImageView>(R.id.iv_comment_voice_play).setOnClickListener { run {
                    // A missing voice URL is passed on as an empty string.
                    val cvoide = item?.cvoide ?: ""
                    PlayVoiceUtils.setOnclickListener(cvoide,view.findViewById<GifImageView>(R.id.gif_comment_voice_play),
                            view.findViewById<ImageView>(R.id.iv_comment_voice_play))
                } }

            }
        }

    }

}
