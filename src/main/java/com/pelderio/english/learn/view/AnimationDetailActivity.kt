/*
 * Shows the episodes of one animation course as a numbered grid. When an episode is tapped, it
 * asks LearnViewModel to resolve the video and then opens MediaPlayerActivity. initViews reads the
 * course passed in the intent and builds the grid, and doBusiness attaches the LiveData observers.
 * A tap stores the grid index in mCurrentPosition, shows the loading dialog and calls
 * searchAnimationDetail; the detail observer later reads that stored index. Both observers hide
 * the loading dialog, whether the request returns a result or a toast message.
 */
package com.pelderio.english.learn.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.pelderio.english.R
import com.pelderio.english.adapter.CommonAdapter
import com.pelderio.english.adapter.ViewHolder
import com.pelderio.english.base.BaseActivity
import com.pelderio.english.learn.entity.AnimationCourse
import com.pelderio.english.learn.viewmodel.LearnViewModel
import com.pelderio.english.main.view.MediaPlayerActivity
import com.pelderio.english.view.GridViewForScrollView

/**
 * 动画详情界面
 *
 */
class AnimationDetailActivity : BaseActivity() {

    /**
     * Episode count taken from am_vnum; it sets how many numbered cells the grid gets, and is 0
     * when the course or the field is missing.
     */
    private var mVideoNums = 0

    private var mVideoTitle = ""

    private var mLearnViewModel: LearnViewModel? = null

    /**
     * Zero-based index of the last tapped cell, kept until the detail result arrives and then
     * passed on as "position".
     */
    private var mCurrentPosition = 0

    private var mRowsEntity: AnimationCourse.RowsEntity? = null

    override fun initViews(v: View?) {
        val bundle = intent?.extras
        mRowsEntity = bundle?.getSerializable("ANIMATION_INFO") as AnimationCourse.RowsEntity?
        mVideoNums = mRowsEntity?.am_vnum ?: 0
        mVideoTitle = mRowsEntity?.am_title ?: ""
        val titleTextView = findViewById<TextView>(R.id.tv_header_title)
        titleTextView.text = mVideoTitle
        setDetailAdapter()
    }

    private fun initViewModel() {
        //创建ViewModelProvider对象
        mLearnViewModel = ViewModelProviders.of(this).get(LearnViewModel::class.java)
        // A null result only closes the dialog; any other result starts the player with the
        // resolved detail, the tapped index and the course title.
        mLearnViewModel?.mAnimationDetailLiveData?.observe(this, Observer {
            hideLoadDialogFragment()
            if (it == null) {
                return@Observer
            }
            val bundle = Bundle()
            bundle.putInt("position", mCurrentPosition)
            bundle.putSerializable("AnimationDetail", it)
            bundle.putString("VIDEO_TITLE", mVideoTitle)
            bundle.putBoolean("LOCAl_URL", false)
            val intent = Intent(this@AnimationDetailActivity, MediaPlayerActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        })
        //错误信息提示
        mLearnViewModel?.mToastLiveData?.observe(this, Observer {
            this@AnimationDetailActivity.showToast(it)
            hideLoadDialogFragment()
        })
    }

    override fun doBusiness(context: Context) {
        initViewModel()
    }

    private fun setDetailAdapter() {
        // Labels are one-based: am_vnum 3 gives "1", "2", "3" for cell indices 0 to 2, and a count
        // of 0 leaves the grid empty.
        val detailList = mutableListOf<String>()
        var i = 0
        while (i < mVideoNums) {
            detailList.add((i + 1).toString())
            i++
        }
        val detailAdapter = AnimationDetailAdapter(this, detailList)
        findViewById<GridViewForScrollView>(R.id.gs_animation_detail).adapter = detailAdapter
        findViewById<GridViewForScrollView>(R.id.gs_animation_detail)
            .onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                mCurrentPosition = position
                //请求解析动画视频
                showLoadDialogFragment()
                // Every cell sends the same course am_sn, so the chosen episode is told apart only
                // by mCurrentPosition when the player is launched.
                mRowsEntity?.am_sn?.let {
                    mLearnViewModel?.searchAnimationDetail(it)
                }
            }
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_animation_detail
    }

    private class AnimationDetailAdapter(
            context: Context,
            datas: MutableList<String>
    ) :
            CommonAdapter<String>(context, datas, R.layout.item_animation_detail_view) {

        override fun convert(helper: ViewHolder?, item: String?, position: Int) {
            // Rows without a convert view are left as they are.
            val viewGroup = helper?.convertView ?: return
            val nameTextView = viewGroup.findViewById<TextView>(R.id.tv_animation_detail_name)
            nameTextView.text = item
        }
    }
}
