/*
 * A ViewPager adapter that inflates one page per row of the theme detail list when it is built and
 * keeps those pages for its whole life. Each page is filled once with picture, English and Chinese
 * text, normal and slow voice controls and a translation toggle. Comments come later through
 * setDayOneCommentAdapter, which binds up to two comments into a chosen page, shows the total
 * count and wires a "view all" link that posts an EventBus event. Starting one voice first stops
 * or recycles the animations of the others, so the normal, slow and comment players share playback
 * state through their static utilities.
 */
package com.pelderio.english.learn.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.pelderio.english.R
import com.pelderio.english.adapter.CommonAdapter
import com.pelderio.english.adapter.ViewHolder
import com.pelderio.english.entity.MsgEvent
import com.pelderio.english.learn.entity.ThemeComment
import com.pelderio.english.learn.entity.ThemeDetail
import com.pelderio.english.utils.DateUtils
import com.pelderio.english.utils.GlideUtils
import com.pelderio.english.utils.Global
import com.pelderio.english.utils.ListViewUtils
import com.pelderio.english.utils.NormalPlayUtils
import com.pelderio.english.utils.PlayVoiceUtils
import com.pelderio.english.utils.SlowPlayUtils
import com.pelderio.english.utils.StringUtil
import com.makeramen.roundedimageview.RoundedImageView
import org.greenrobot.eventbus.EventBus
import pl.droidsonroids.gif.GifImageView

class ThemeDetailAdapter(context: Context,
                         themeDetail: ThemeDetail?) : PagerAdapter() {
    var context: Context = context
    var themeDetail: ThemeDetail? = themeDetail

    /**
     * One inflated page per row, in list order, so an index here is both the pager position and
     * the position passed to setDayOneCommentAdapter. A null themeDetail or list leaves it empty
     * and the count at 0.
     */
    private val mViewList = ArrayList<View>()

    init {
        // Pages are built only here, so assigning a new themeDetail afterwards does not rebuild or
        // add pages.
        addThemeDetailView()
    }

    private fun addThemeDetailView() {
        themeDetail?.list?.forEach {
            val view = View.inflate(context, R.layout.add_theme_detail_view, null)
            setThemeDetailView(view, it)
            mViewList.add(view)
        }
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the page view itself as its key, so a page matches only its own
        // view.
        return view == `object`
    }

    override fun getCount(): Int {
        return mViewList.size
    }

    private fun setThemeDetailView(view: View, rowsEntity: ThemeDetail.RowsEntity) {
        //主题图片
        GlideUtils.getInstance().loadUrlImage(view.context,
                rowsEntity.tl_logo,
                view.findViewById<RoundedImageView>(R.id.iv_theme_detail_pic))
        //正常语音时长
        view.findViewById<TextView>(R.id.tv_theme_detail_normal_playlen).text =
                String.format(view.context.getString(R.string.tv_voice_normal_playlen), rowsEntity.tl_vtime)
        //慢速语音时长
        view.findViewById<TextView>(R.id.tv_theme_detail_slow_playlen).text =
                String.format(view.context.getString(R.string.tv_voice_normal_playlen), rowsEntity.tl_svtime)
        //汉字
        view.findViewById<TextView>(R.id.tv_theme_detail_chinese).text =
                rowsEntity.tl_txt
        //英文
        view.findViewById<TextView>(R.id.tv_theme_detail_english).text =
                rowsEntity.tl_etxt
        //正常语音
        //设置gif
        NormalPlayUtils.startPlayVoice(view.context, view.findViewById<GifImageView>(R.id.theme_voice_normal_play_gif))
        //注册点击事件
        view.findViewById<ImageView>(R.id.iv_theme_detail_normal).setOnClickListener(object : View.OnClickListener {
            // Stopping the slow gif before starting normal playback keeps only one of the two
            // animations running.
            override fun onClick(v: View?) {
                SlowPlayUtils.stopGifImage()
                NormalPlayUtils.setOnclickListener(rowsEntity.tl_voice,
                        view.findViewById<GifImageView>(R.id.theme_voice_normal_play_gif),
                        view.findViewById<ImageView>(R.id.iv_theme_detail_normal))
            }
        })
        //慢速语音
        //设置gif
        SlowPlayUtils.startPlayVoice(view.context, view.findViewById<GifImageView>(R.id.theme_voice_slow_play_gif))
        //注册点击事件
        view.findViewById<ImageView>(R.id.iv_theme_detail_slow).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Mirrors the normal button: the normal gif is stopped first so only one animation
                // runs.
                NormalPlayUtils.stopGifImage()
                SlowPlayUtils.setOnclickListener(rowsEntity.tl_slowvoice,
                        view.findViewById<GifImageView>(R.id.theme_voice_slow_play_gif),
                        view.findViewById<ImageView>(R.id.iv_theme_detail_slow))
            }
        })
        //设置高度
        ListViewUtils.setListViewHeightBasedOnChildren(view.findViewById<ListView>(R.id.lv_theme_detail_comment))
        //如果不设置setFocusable及setFocusableInTouchMode就不会获取焦点
        view.findViewById<TextView>(R.id.tv_theme_detail_topline).setFocusable(true)
        view.findViewById<TextView>(R.id.tv_theme_detail_topline).setFocusableInTouchMode(true)
        view.findViewById<TextView>(R.id.tv_theme_detail_topline).requestFocus()
        //翻译点击事件
        view.findViewById<CheckBox>(R.id.cb_theme_detail_translate)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The click has already flipped the checkbox, so the new state decides
                        // visibility. GONE hides the Chinese line so it takes no space, rather
                        // than leaving a blank gap.
                        var isChecked = view.findViewById<CheckBox>(R.id.cb_theme_detail_translate).isChecked
                        var visibility = if (isChecked) View.VISIBLE else View.GONE
                        view.findViewById<TextView>(R.id.tv_theme_detail_chinese).visibility = visibility
                    }
                })
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // A page can still be attached to an old parent when the pager asks for it again before
        // destroying it. Removing it first avoids the exception addView throws for a child that
        // already has a parent.
        val viewParent = mViewList[position].parent
        if (viewParent != null && viewParent is ViewGroup) {
            viewParent.removeView(mViewList[position])
        }
        container.addView(mViewList[position])
        return mViewList[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Only detaches the view. The page stays in mViewList and is reused on the next
        // instantiateItem.
        container.removeView(mViewList[position])
    }

    fun setDayOneCommentAdapter(position: Int?, themeComment: ThemeComment?) {
        // A null position falls back to the first page. A position outside mViewList throws
        // IndexOutOfBoundsException.
        val view = mViewList[position ?: 0]
        // With no comments the count reads 0, the earlier comments go and "view all" is hidden.
        if (themeComment == null || themeComment?.list.isNullOrEmpty()) {
            //评论条数
            view.findViewById<TextView>(R.id.tv_theme_detail_nums)?.let {
                it.text = String.format(context.getString(R.string.tv_onsentence_reply_nums),0)
            }
            // Clearing the adapter drops comments bound by an earlier call, so a page that now has
            // none shows an empty list.
            view.findViewById<ListView>(R.id.lv_theme_detail_comment)?.adapter = null
            //查看全部
            view.findViewById<TextView>(R.id.tv_reply_loockover_all).visibility = View.GONE
            return
        }
        var list = themeComment?.list
        // Elvis binds tighter than the comparison, so this reads (size ?: 0) > 2. With 5 comments,
        // subList(0, 2) keeps items 0 and 1, a view backed by the original list. With 2 or fewer,
        // the whole list is used.
        if (themeComment?.list?.size ?: 0 > 2) {
            list = themeComment?.list?.subList(0, 2)
        }

        //评论条数
        view.findViewById<TextView>(R.id.tv_theme_detail_nums)?.let {
            // The count shows the server total rather than the shown rows. For example, a total of
            // 5 with two rows displayed still reads 5.
            it.text = String.format(context.getString(R.string.tv_onsentence_reply_nums), themeComment?.total)
        }
        view.findViewById<ListView>(R.id.lv_theme_detail_comment)?.let {
            it.adapter = CommentAdapter(context, list)
        }
        view.findViewById<ListView>(R.id.lv_theme_detail_comment)?.setOnItemClickListener(
                object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>?, itemView: View?,
                                             position: Int, id: Long) {
                    }
                }
        )
        // Measured after the adapter is set, so the list height fits the rows just bound.
        view.findViewById<ListView>(R.id.lv_theme_detail_comment)?.let {
            ListViewUtils.setListViewHeightBasedOnChildren(it)
        }

        //查看全部
        view.findViewById<TextView>(R.id.tv_reply_loockover_all).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.tv_reply_loockover_all).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The page does not open the comment screen itself. It posts ToThemeComment, and
                // the subscriber decides what to show.
                EventBus.getDefault().post(MsgEvent.ToThemeComment())
            }
        })

    }


    /**
     * Binds each reply_view row for a comment: avatar, name, date, voice length, like count and
     * state, like button and voice playback.
     */
    private class CommentAdapter(context: Context, list: List<ThemeComment.RowsEntity>?) : CommonAdapter<ThemeComment.RowsEntity>(context, list, R.layout.reply_view) {

        override fun convert(helper: ViewHolder?, item: ThemeComment.RowsEntity?, position: Int) {
            helper?.let {
                it.convertView?.let {
                    //头像
                    GlideUtils.getInstance().loadUrlImage(it.context,
                            item?.cface,
                            it.findViewById<RoundedImageView>(R.id.iv_reply_header))
                    //用户名
                    it.findViewById<TextView>(R.id.tv_reply_name).text = item?.cname
                    //评论发布时间
                    it.findViewById<TextView>(R.id.tv_comment_time).text = DateUtils.timestamp2DateToDay(item?.create_at)
                    //语音时长
                    it.findViewById<TextView>(R.id.tv_reply_playlen).text =
                            String.format(it.context.getString(R.string.tv_voice_normal_playlen), StringUtil.float2RetainOne(item?.cs?.toFloat() ?: 0.toFloat()))
                    //点赞数量
                    it.findViewById<TextView>(R.id.tv_like_nums)?.text =
                            item?.czannum.toString()
                    //点赞状态
                    val isLike = Global.mUserEntity?.let {
                        // czanid is a comma-separated list of user ids, and a like counts only
                        // when the current user's id equals a whole element. For example,
                        // "3,17,42" matches id "17" but "171" does not. A null user, id or czanid
                        // gives null, which shows the default icon.
                        it.id?.let {
                            item?.czanid?.split(",")?.contains(it)
                        }
                    }

                    it.findViewById<ImageView>(R.id.iv_like_status)
                            .setImageResource(
                                    if (isLike == true) R.drawable.lick_select_icon
                                    else R.drawable.lick_default_icon
                            )
                    //点赞
                    it.findViewById<ImageView>(R.id.iv_like_status)?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Only the comment id varies. The other three arguments are fixed for
                            // every row of this list.
                            EventBus.getDefault().post(
                                    MsgEvent.ThemeCommentLike(item?.id, 0, "", 2)
                            )
                        }
                    })
                    //设置gif
                    PlayVoiceUtils.startPlayVoice(it.context, it.findViewById<GifImageView>(R.id.gif_comment_voice_play))
                    //播放语音
                    it.findViewById<ImageView>(R.id.iv_comment_voice_play).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Recycling the normal and slow page gifs before the comment voice
                            // starts stops the page animations while a comment plays. A missing
                            // voice URL is passed as an empty string rather than null.
                            NormalPlayUtils.recycleGifImage()
                            SlowPlayUtils.recycleGifImage()
                            PlayVoiceUtils.setOnclickListener(
                                    item?.cvoide ?: "",
                                    it.findViewById<GifImageView>(R.id.gif_comment_voice_play),
                                    //正常状态
                                    it.findViewById<ImageView>(R.id.iv_comment_voice_play)
                            )
                        }
                    })
                }
            }
        }

    }


}
