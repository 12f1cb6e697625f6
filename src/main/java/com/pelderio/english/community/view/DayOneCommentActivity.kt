/*
 * Shows a paged list of comments on one daily sentence. The list starts from a DayOneComment
 * passed in the launch intent and grows through CommunityViewModel requests. A pull-down or a like
 * fetches page 1 again and replaces the rows, while a pull-up requests the next page and appends
 * it. mStartIndex tells the shared LiveData observer which of the two to do. A like tapped in a
 * row reaches this activity as an EventBus event, and the finished like request triggers the
 * page-1 reload.
 */
package com.pelderio.english.community.view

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
import com.pelderio.english.community.entity.DayOneComment
import com.pelderio.english.community.entity.DayOneComment.RowsEntity
import com.pelderio.english.community.viewmodel.CommunityViewModel
import com.pelderio.english.entity.MsgEvent
import com.pelderio.english.utils.DateUtils
import com.pelderio.english.utils.GlideUtils
import com.pelderio.english.utils.Global
import com.pelderio.english.utils.LogManager
import com.pelderio.english.utils.PlayVoiceUtils
import com.pelderio.english.utils.RecordVoiceUtils
import com.pelderio.english.utils.StringUtil
import com.makeramen.roundedimageview.RoundedImageView
import kotlinx.android.synthetic.main.activity_comment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pl.droidsonroids.gif.GifImageView

class DayOneCommentActivity : BaseActivity(), PullToRefreshBase.OnRefreshListener2<PullToRefreshListView> {


    // 0 means the next loaded comments replace the list instead of being appended
    private var mStartIndex: Int = 0
    /**
     * Page limit, taken in initViews from getCurPage of the total comment count; a pull-up sends
     * no request once getCurPage of the loaded row count reaches it.
     */
    private var mDayOneCommetMaxPage: Int = 0
    /**
     * Intent payload; the cpid of its first row identifies the sentence for every reload, falling
     * back to 0 when it is absent.
     */
    private var mDayOneComment: DayOneComment? = null
    private var mCommunityViewModel: CommunityViewModel? = null
    private var mCommentAdapter: CommentAdapter? = null
    /**
     * The adapter is built on this same list, so every reload mutates it in place rather than
     * swapping it out.
     */
    private val mDayOneCommetList = ArrayList<RowsEntity>()


    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<PullToRefreshListView>?) {
        mStartIndex = 0
        // getOrNull lets an empty initial list fall through to id 0 instead of throwing.
        val id = mDayOneComment?.list?.getOrNull(0)?.cpid ?: 0
        mCommunityViewModel?.getOneSentenceComment(id, 1)
    }

    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<PullToRefreshListView>?) {
        var page = getCurPage(mDayOneCommetList.size)
        // A non-zero mStartIndex makes the observer append the coming page. For example, if
        // getCurPage gives 2 for the loaded rows and the limit is 3, page 3 is requested.
        mStartIndex++
        if (page < mDayOneCommetMaxPage) {
            mCommunityViewModel?.getOneSentenceComment(mDayOneComment?.list?.get(0)?.cpid ?: 0, ++page)
        } else {
            // No page is left, so only the refresh indicator is closed. It is posted to the view's
            // queue rather than called inside the listener callback.
            lv_comment?.post { lv_comment?.onRefreshComplete() }
        }
    }

    override fun initViews(view: View) {
        // The safe cast yields null when the extra is missing or of another type. Then the limit
        // is computed from 0 and the list starts empty.
        mDayOneComment = intent?.extras?.getSerializable("DayOneComment") as? DayOneComment
        mDayOneCommetMaxPage = getCurPage(mDayOneComment?.total ?: 0)
        mDayOneComment?.list?.let { mDayOneCommetList.addAll(it) }

        setPTRText(lv_comment)
        setOneDayCommentAdapter()
    }

    private fun setOneDayCommentAdapter() {
        // The first call creates the adapter and enables pulling in both directions; later calls
        // just rebind the shared list and redraw.
        if (mCommentAdapter == null) {
            mCommentAdapter = CommentAdapter(this, mDayOneCommetList)
            lv_comment.adapter = mCommentAdapter
            lv_comment.mode = PullToRefreshBase.Mode.BOTH
            lv_comment?.setOnRefreshListener(this)
        } else {
            mCommentAdapter?.setDatas(mDayOneCommetList)
            mCommentAdapter?.notifyDataSetChanged()
        }
    }


    override fun doBusiness(context: Context) {
        // The observers are attached before EventBus registration, so a like event always finds
        // the view model ready.
        initCommunityViewModel()
        registerEventBus()
    }

    // Delivered on the tap's own thread before the community tab's handler, which is then skipped,
    // so a like sends one request.
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    fun dayOneCommentLike(dayOneComment: MsgEvent.DayOneComment) {
        EventBus.getDefault().cancelEventDelivery(dayOneComment)
        PlayVoiceUtils.stopGifImage()
        mCommunityViewModel?.doDayone(Global.mToken, dayOneComment.id, "", "", 2)
    }


    private fun initCommunityViewModel() {
        // The view model is scoped to this activity, so it outlives configuration changes.
        mCommunityViewModel = ViewModelProviders.of(this).get(CommunityViewModel::class.java)
        mCommunityViewModel?.mOneSentenceCommentLiveData?.observe(this, Observer<DayOneComment> { dayOneComment ->
            LogManager.d(TAG, dayOneComment.toString())
            hideLoadDialogFragment()
            lv_comment?.onRefreshComplete()
            // A null or empty page leaves the current rows untouched. The loading dialog and
            // refresh indicator are already dismissed above.
            if (null == dayOneComment || null == dayOneComment.list || dayOneComment.list!!.isEmpty()) return@Observer
            // A pull-down or a like resets mStartIndex, so only those paths replace the list.
            if (mStartIndex == 0) {
                mDayOneCommetList.clear()
            }
            mDayOneCommetList.addAll(dayOneComment.list!!)
            setOneDayCommentAdapter()
        })
        // After a like request completes, the first page is fetched again and replaces the list so
        // like counts and states are refreshed.
        mCommunityViewModel?.mDoDayoneLiveData?.observe(this, Observer<String> {
            // Resetting to 0 makes the observer replace the rows, and the dialog shows until that
            // reload answers.
            mStartIndex = 0
            showLoadDialogFragment()
            mCommunityViewModel?.getOneSentenceComment(mDayOneComment?.list?.get(0)?.cpid ?: 0, 1)
        })
        mCommunityViewModel?.mToastLiveData?.observe(this, Observer<String> {
            // The message path also closes the loading dialog that a like reload may have opened.
            hideLoadDialogFragment()
            showToast(it!!)
        })
    }

    @OnClick(R.id.title_back_fl)
    fun back(view: View) {
        finish()
    }

    /**
     * Binds one comment row: avatar, name, day, voice length, like count and state, and voice
     * playback controls.
     */
    private class CommentAdapter(context: Context, lists: List<RowsEntity>) : CommonAdapter<RowsEntity>(context, lists, R.layout.reply_view) {
        override fun convert(helper: ViewHolder?, item: RowsEntity?, position: Int) {
            helper?.let {
                it.convertView?.let {
                    GlideUtils.getInstance().loadUrlImage(it.context, item?.cface, it.findViewById(R.id.iv_reply_header) as RoundedImageView)
                    it.findViewById<TextView>(R.id.tv_reply_name).text = item?.cname
                    it.findViewById<TextView>(R.id.tv_comment_time).text = DateUtils.timestamp2DateToDay(item?.create_at)
                    it.findViewById<TextView>(R.id.tv_reply_playlen).text = String.format(it.context.getString(R.string.tv_voice_normal_playlen), StringUtil.float2RetainOne(item?.cs?.toFloat() ?: 0f))
                    it.findViewById<TextView>(R.id.tv_like_nums)?.text = item?.czannum.toString()

                    var userId = Global.mUserEntity?.id
                    // czanid holds the ids of users who liked the comment, separated by commas.
                    // With "3,7,12" and a current user id of "7", the row shows the selected icon.
                    var isLike = if (null != userId && null != item && null != item.czanid) {
                        item.czanid!!.split(",").contains(userId)
                    } else false
                    it.findViewById<ImageView>(R.id.iv_like_status).setImageResource(if (isLike) R.drawable.lick_select_icon else R.drawable.lick_default_icon)
                    // The tap posts an event with this row's id, which dayOneCommentLike consumes.
                    it.findViewById<ImageView>(R.id.iv_like_status)?.let { it.setOnClickListener { EventBus.getDefault().post(MsgEvent.DayOneComment(item?.id)) } }
                    val mVoiceView = it.findViewById(R.id.gif_comment_voice_play) as GifImageView
                    PlayVoiceUtils.startPlayVoice(it.context, mVoiceView)
                    // cvoide is passed as an empty string when null, along with this row's own GIF
                    // and play icon views.
                    it.findViewById<ImageView>(R.id.iv_comment_voice_play).setOnClickListener { _ ->
                        PlayVoiceUtils.setOnclickListener(item?.cvoide ?: "", it.findViewById(R.id.gif_comment_voice_play) as GifImageView, it.findViewById(R.id.iv_comment_voice_play) as ImageView)
                    }

                }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // The GIF resources are released and the EventBus registration is dropped, so no event
        // reaches a destroyed activity.
        PlayVoiceUtils.recycleGifImage()
        unRegisterEventBus()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the foreground pauses the recorder and halts any running voice animation.
        RecordVoiceUtils.get()?.pause()
        PlayVoiceUtils.stopGifImage()
    }

    override fun bindLayout(): Int {
        return R.layout.activity_comment
    }

    companion object {
        private val TAG = DayOneCommentActivity::class.java.simpleName
    }
}
