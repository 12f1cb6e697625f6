/*
 * Shows one of four course catalogues (theme courses, ballads, picture books and animations) in a
 * single pull-to-refresh grid. The tab comes from the radio group or from the COURSE_ITEM extra.
 * Requests go to LearnViewModel, and each LiveData observer appends the returned page to that
 * tab's own row list. Switching back to a tab therefore reuses its rows instead of fetching them
 * again. Pull-down reloads page 1 of the current tab, and pull-up asks for the next page until the
 * page count taken from the first response's total is reached. Item taps either open a screen
 * directly or start a detail request whose observer opens the next screen.
 */
package com.pelderio.english.learn.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import butterknife.OnClick
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshGridView
import com.pelderio.english.R
import com.pelderio.english.adapter.CommonAdapter
import com.pelderio.english.adapter.ViewHolder
import com.pelderio.english.base.BaseActivity
import com.pelderio.english.learn.entity.AnimationCourse
import com.pelderio.english.learn.entity.BalladEntity
import com.pelderio.english.learn.entity.PicBookCourse
import com.pelderio.english.learn.entity.ThemeEntity
import com.pelderio.english.learn.entity.UserEntity
import com.pelderio.english.learn.viewmodel.LearnViewModel
import com.pelderio.english.main.view.AudioPlayerActivity
import com.pelderio.english.main.view.DownloadActivity
import com.pelderio.english.utils.GlideUtils
import com.pelderio.english.utils.Global
import com.pelderio.english.utils.LogManager
import kotlinx.android.synthetic.main.activity_course.*
import kotlinx.android.synthetic.main.item_animation_view.view.*
import kotlinx.android.synthetic.main.item_course_detail_view.view.*
import java.io.Serializable

// 课程页面
class CourseActivity : BaseActivity(), RadioGroup.OnCheckedChangeListener,
    PullToRefreshBase.OnRefreshListener2<PullToRefreshGridView> {
    /**
     * The last non-empty response of each kind. Each is read only for its total, when the page
     * limit is first computed.
     */
    private var mThemeEntity: ThemeEntity? = null
    private var mBalladEntity: BalladEntity? = null
    private var mPicBookCourse: PicBookCourse? = null
    private var mAnimationCourse: AnimationCourse? = null
    /**
     * Created in initViewModel. Every request is made with a safe call, so a request made before
     * initViewModel runs is silently skipped.
     */
    private var mLearnViewModel: LearnViewModel? = null
    /**
     * Selected tab, one of the companion constants; initViews reads it from the COURSE_ITEM extra,
     * defaulting to THEME.
     */
    private var mTabItem: Int = 0
    private var mUserEntity: UserEntity? = null
    /**
     * Set on a picture-book tap before the detail request, because the detail observer forwards
     * them to DubbingActivity and the response itself does not carry them.
     */
    private var mPicBookNum = 0
    private var mPicBookTitle = ""

    // 课程适配器
    private var mThemeCourseAdapter: ThemeCourseAdapter? = null
    private var mSingingAdapter: SingingAdapter? = null
    private var mPicBookCourseAdapter: PicBookCourseAdapter? = null
    private var mAnimationAdapter: AnimationAdapter? = null

    /**
     * Shared by all four tabs: set to 0 on pull-down and incremented on every pull-up. An observer
     * clears its tab's list only while this is 0, so a pull-up page is appended and a pull-down
     * page replaces the list.
     */
    private var mStartIndex = 0

    /**
     * Rows loaded so far for each tab; the adapters are built over these same lists, and the page
     * arithmetic in onPullUpToRefresh counts them.
     */
    private val mThemeRowsEntityList: MutableList<ThemeEntity.RowsEntity> = arrayListOf()
    private val mBalladRowsEntityList: MutableList<BalladEntity.RowsEntity> = arrayListOf()
    private val mPicBookRowsEntityList: MutableList<PicBookCourse.RowsEntity> = arrayListOf()
    private val mAnimationEntityList: MutableList<AnimationCourse.RowsEntity> = arrayListOf()

    /**
     * Page limit per tab, set once from the first non-empty response's total and kept for later
     * responses because of the == 0 check in each observer.
     */
    private var mThemeMaxPage = 0
    private var mBalladMaxPage = 0
    private var mPicBookMaxPage = 0
    private var mAnimationMaxPage = 0

    /**
     * Tab indices; they match the COURSE_ITEM extra and the branches of the pull handlers, which
     * send any unmatched value to the ballad requests.
     */
    companion object {
        private const val THEME = 0
        private const val SINGING = 1
        private const val PIC_BOOK = 2
        private const val ANIMATION = 3
    }

    // 初始化数据监听
    private fun initViewModel() {
        // Scoped to this activity, so the observers below outlive a configuration change together
        // with the view model.
        mLearnViewModel = ViewModelProviders.of(this).get(LearnViewModel::class.java)

        mLearnViewModel?.mThemeCoursesLiveData?.observe(this, Observer {
            hideLoadDialogFragment()
            lv_animation?.onRefreshComplete()
            // A null or empty page changes nothing but the dialog and the pull indicator, so the
            // old rows and page limit stay on screen.
            if (it != null && !it.list.isNullOrEmpty()) {
                mThemeEntity = it

                if (mThemeMaxPage == 0) {
                    // getCurPage is applied both to this total and to the loaded row count in
                    // onPullUpToRefresh, so the two results are compared on the same scale.
                    mThemeMaxPage = getCurPage(mThemeEntity?.total ?: 0)
                }

                if (mStartIndex == 0) {
                    mThemeRowsEntityList.clear()
                }

                it.list?.let { rows -> mThemeRowsEntityList.addAll(rows) }

                // The rows are kept for their tab; the grid shows them only while that tab is
                // selected, so a late answer does not take over another tab's grid.
                if (mTabItem == THEME) setThemeCourseAdapter(it.list)

            }
        })

        mLearnViewModel?.mBalladEntitiesLiveData?.observe(this, Observer {
            hideLoadDialogFragment()
            lv_animation?.onRefreshComplete()
            if (it != null && !it.list.isNullOrEmpty()) {
                mBalladEntity = it

                if (mBalladMaxPage == 0) {
                    mBalladMaxPage = getCurPage(mBalladEntity?.total ?: 0)
                }

                if (mStartIndex == 0) {
                    mBalladRowsEntityList.clear()
                }
                it.list?.let { rows -> mBalladRowsEntityList.addAll(rows) }

                if (mTabItem == SINGING) setBalladAdapter(it.list)
            }
        })

        mLearnViewModel?.mPicBooksLiveData?.observe(this, Observer {
            hideLoadDialogFragment()
            lv_animation?.onRefreshComplete()
            if (it != null && !it.list.isNullOrEmpty()) {
                mPicBookCourse = it

                if (mPicBookMaxPage == 0) {
                    mPicBookMaxPage = getCurPage(mPicBookCourse?.total ?: 0)
                }

                if (mStartIndex == 0) {
                    mPicBookRowsEntityList.clear()
                }
                it.list?.let { rows -> mPicBookRowsEntityList.addAll(rows) }

                if (mTabItem == PIC_BOOK) setPicBookAdapter(it.list)
            }
        })

        mLearnViewModel?.mPicBookDetailLiveData?.observe(this, Observer {
            hideLoadDialogFragment()
            // Opens the dubbing screen once per non-empty detail response, using the title and
            // number stored by the last picture-book tap.
            if (it != null && !it.list.isNullOrEmpty()) {
                val bundle = Bundle()
                bundle.putSerializable("PIC_BOOK_DETAIL", it)
                bundle.putString("PIC_BOOK_TITLE", mPicBookTitle)
                bundle.putInt("PIC_BOOK_NUM", mPicBookNum)
                val intent =
                    Intent(this@CourseActivity, DubbingActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        })

        mLearnViewModel?.mAnimationsLiveData?.observe(this, Observer {
            hideLoadDialogFragment()
            lv_animation?.onRefreshComplete()
            if (it != null && !it.list.isNullOrEmpty()) {
                mAnimationCourse = it

                if (mAnimationMaxPage == 0) {
                    mAnimationMaxPage = getCurPage(mAnimationCourse?.total ?: 0)
                }

                if (mStartIndex == 0) {
                    mAnimationEntityList.clear()
                }
                it.list?.let { rows -> mAnimationEntityList.addAll(rows) }

                if (mTabItem == ANIMATION) setAnimationAdapter(it.list)

            }
        })

        // 主课详情
        mLearnViewModel?.mThemeCourseDetailLiveData?.observe(this, Observer {
            hideLoadDialogFragment()
            if (it != null && !it.list.isNullOrEmpty()) {
                val bundle = Bundle()
                bundle.putSerializable("THEME_DETAIL", it)
                val myIntent = Intent(this@CourseActivity, ThemeDetailActivity::class.java)
                myIntent.putExtras(bundle)
                startActivity(myIntent)
            }
        })

        // Errors arrive here, so the dialog is hidden and the pull indicator reset even when no
        // data observer fires.
        mLearnViewModel?.mToastLiveData?.observe(this, Observer {
            showToast(it)
            hideLoadDialogFragment()
            lv_animation?.onRefreshComplete()
        })
    }

    // 刷新
    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<PullToRefreshGridView?>?) {
        // Starts every tab again from page 1; the matching observer sees mStartIndex 0 and
        // replaces that tab's rows.
        showLoadDialogFragment()
        mStartIndex = 0
        if (mTabItem == THEME) {
            mLearnViewModel?.searchThemeCourseList(Global.mToken, 1)
        } else if (mTabItem == PIC_BOOK) {
            mLearnViewModel?.searchPicBookList(Global.mToken, 1)
        } else if (mTabItem == ANIMATION) {
            mLearnViewModel?.searchAnimationList(Global.mToken, 1)
        } else {
            mLearnViewModel?.searchBalladList(Global.mToken, 1)
        }
    }

    // 上拉加载
    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<PullToRefreshGridView?>?) {
        // Incremented even when no request follows, which only matters because the observers test
        // it against 0.
        mStartIndex++
        when (mTabItem) {
            ANIMATION -> {
                // The current page is derived from how many rows are held, not from a stored
                // counter. The request asks for curPage + 1 while curPage is below the tab's
                // limit.
                val curPage = getCurPage(mAnimationEntityList.size)
                if (curPage < mAnimationMaxPage) {
                    mLearnViewModel?.searchAnimationList(Global.mToken, curPage + 1)
                } else {
                    // Posted so the indicator is reset after this refresh callback returns; with
                    // no request there is no observer to reset it.
                    lv_animation?.post(Runnable { lv_animation?.onRefreshComplete() })
                }
            }
            THEME -> {
                val curPage = getCurPage(mThemeRowsEntityList.size)
                if (curPage < mThemeMaxPage) {
                    mLearnViewModel?.searchThemeCourseList(Global.mToken, curPage + 1)
                } else {
                    lv_animation?.post(Runnable { lv_animation?.onRefreshComplete() })
                }
            }
            PIC_BOOK -> {
                val curPage = getCurPage(mPicBookRowsEntityList.size)
                if (curPage < mPicBookMaxPage) {
                    mLearnViewModel?.searchPicBookList(Global.mToken, curPage + 1)
                } else {
                    lv_animation?.post(Runnable { lv_animation?.onRefreshComplete() })
                }
            }
            else -> { // 歌谣
                val curPage = getCurPage(mBalladRowsEntityList.size)
                if (curPage < mBalladMaxPage) {
                    mLearnViewModel?.searchBalladList(Global.mToken, curPage + 1)
                } else {
                    lv_animation?.post(Runnable { lv_animation?.onRefreshComplete() })
                }
            }
        }
    }

    // Tab切换事件
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // An unknown checkedId leaves mTabItem unchanged, but the current tab is still redrawn
        // below.
        when (checkedId) {
            R.id.rb_course_theme -> { // 主课
                mTabItem = THEME
            }

            R.id.rb_course_singing -> { // 歌谣
                mTabItem = SINGING
            }

            R.id.rb_course_picbook -> { // 绘本
                mTabItem = PIC_BOOK
            }

            R.id.rb_course_animation -> { // 动画
                mTabItem = ANIMATION
            }
        }

        setCourseAdapter() // 设置相应适配器
    }

    override fun bindLayout(): Int {
        return R.layout.activity_course
    }

    override fun initViews(view: View) {
        rg_course.setOnCheckedChangeListener(this)
        val bundle: Bundle? = intent.extras
        // A missing bundle or key yields THEME.
        mTabItem = bundle?.getInt("COURSE_ITEM", 0) ?: 0
        mUserEntity = bundle?.getSerializable("USER_INFO") as UserEntity?
        setDefaultItem()

        setPTRText(lv_animation)
    }

    override fun doBusiness(context: Context) {
        initViewModel()

        // Runs after initViewModel, so the first-page request made here goes to a view model whose
        // observers are already attached.
        setCourseAdapter()
    }

    // 按照不同选项，显示不同的课程列表
    private fun setCourseAdapter() {
        // Both grids start hidden; the branch below makes lv_animation visible at once when rows
        // are cached, or later from the observer once a page arrives.
        course_gridview.visibility = View.GONE
        lv_animation.visibility = View.GONE

        tv_header_right?.visibility = View.GONE
        if (mTabItem == SINGING) { // 歌谣
            // Cached rows are shown without a request. An empty list shows the load dialog and
            // fetches page 1, which the observer hides again on data or on a toast.
            if (mBalladRowsEntityList.size > 0) {
                setBalladAdapter(mBalladRowsEntityList)
            } else {
                showLoadDialogFragment()
                mLearnViewModel?.searchBalladList(Global.mToken, 1)
            }
        } else if (mTabItem == PIC_BOOK) { // 绘本
            if (mPicBookRowsEntityList.size > 0) {
                setPicBookAdapter(mPicBookRowsEntityList)
            } else {
                showLoadDialogFragment()
                mLearnViewModel?.searchPicBookList(Global.mToken, 1)
            }
        } else if (mTabItem == ANIMATION) { // 动画
            if (mAnimationEntityList.size > 0) {
                setAnimationAdapter(mAnimationEntityList)
            } else {
                showLoadDialogFragment()
                mLearnViewModel?.searchAnimationList(Global.mToken, 1)
            }
        } else { // 主课
            if (mThemeRowsEntityList.size > 0) {
                setThemeCourseAdapter(mThemeRowsEntityList)
            } else {
                showLoadDialogFragment()
                mLearnViewModel?.searchThemeCourseList(Global.mToken, 1)
            }
        }
        // Keeps the radio buttons and their line indicators in step with mTabItem, including when
        // the tab came from the intent rather than a tap.
        setDefaultItem()
    }

    // 设置主课适配器
    private fun setThemeCourseAdapter(list: List<ThemeEntity.RowsEntity>?) {
        lv_animation.visibility = View.VISIBLE
        // Every tab sets its own column count (2, 2, 3 or 1), because all four share this one
        // grid.
        lv_animation?.refreshableView?.numColumns = 2

        // A new adapter over the shared row list is built on every call, so rows appended by the
        // observer are included without separate notification.
        mThemeCourseAdapter = ThemeCourseAdapter(
            this,
            mThemeRowsEntityList,
            R.layout.item_course_detail_view
        )
        lv_animation?.adapter = mThemeCourseAdapter

        // BOTH enables pull-down refresh and pull-up paging; onRefresh dispatch then depends on
        // mTabItem.
        lv_animation.mode = PullToRefreshBase.Mode.BOTH
        lv_animation?.setOnRefreshListener(this)

        //滑动到底部
        if (mThemeRowsEntityList.size > 10) {
            // With more than 10 rows the grid jumps to its end, for example count 20 after a
            // second page, so the user stays near the newly loaded rows.
            lv_animation?.refreshableView?.setSelection(lv_animation?.refreshableView?.count ?: 0)
        }

        // Only starts the detail request; ThemeDetailActivity is opened by the
        // mThemeCourseDetailLiveData observer when a non-empty response arrives.
        lv_animation?.setOnItemClickListener { parent, view, position, id ->
            val id = mThemeRowsEntityList[position].id
            mLearnViewModel?.searchThemeCourseDetail(id)
        }
    }


    // 设置歌谣适配器
    private fun setBalladAdapter(list: List<BalladEntity.RowsEntity>?) {
        lv_animation.visibility = View.VISIBLE
        lv_animation?.refreshableView?.numColumns = 2
        // Same pattern as the theme grid: a fresh adapter over mBalladRowsEntityList in two
        // columns.
        mSingingAdapter = SingingAdapter(this, mBalladRowsEntityList, R.layout.item_course_detail_view)
        lv_animation?.adapter = mSingingAdapter

        lv_animation.mode = PullToRefreshBase.Mode.BOTH
        lv_animation?.setOnRefreshListener(this)

        //滑动到底部
        if (mBalladRowsEntityList.size > 10) {
            lv_animation?.refreshableView?.setSelection(lv_animation?.refreshableView?.count ?: 0)
        }

        lv_animation?.setOnItemClickListener { parent, view, position, id ->
            mLearnViewModel?.setBalladPageviews(mBalladRowsEntityList[position].id.toString())
            // The three lists are filled in row order, so index position in each refers to the
            // tapped ballad and the player can move through the whole loaded list.
            val urlList: MutableList<String?> = arrayListOf()
            val iconList: MutableList<String?> = arrayListOf()
            val titleList: MutableList<String?> = arrayListOf()
            mBalladRowsEntityList.forEach {
                urlList.add(it.bl_voice)
                iconList.add(it.bl_logo)
                titleList.add(it.bl_name)
            }
            val bundle = Bundle()
            bundle.putInt("position", position)
            bundle.putSerializable("AUDIO_URL_LIST", urlList as Serializable)
            bundle.putSerializable("AUDIO_LOGO_LIST", iconList as Serializable)
            bundle.putSerializable("AUDIO_TITLE_LIST", titleList as Serializable)
            // The key is passed with its exact spelling; false tells the player these are remote
            // URLs.
            bundle.putBoolean("LOCAl_URL", false)
            val myIntent = Intent(this@CourseActivity, AudioPlayerActivity::class.java)
            myIntent.putExtras(bundle)
            startActivity(myIntent)
        }
    }

    // 设置绘本适配器
    private fun setPicBookAdapter(list: List<PicBookCourse.RowsEntity>?) {
        lv_animation.visibility = View.VISIBLE
        // Picture books use three columns and the fixed programs_view item layout.
        lv_animation?.refreshableView?.numColumns = 3

        mPicBookCourseAdapter = PicBookCourseAdapter(this, mPicBookRowsEntityList)
        lv_animation?.adapter = mPicBookCourseAdapter

        lv_animation.mode = PullToRefreshBase.Mode.BOTH
        lv_animation?.setOnRefreshListener(this)

        //滑动到底部
        if (mPicBookRowsEntityList.size > 10) {
            lv_animation?.refreshableView?.setSelection(lv_animation?.refreshableView?.count ?: 0)
        }

        lv_animation.setOnItemClickListener { parent, view, position, id ->
            mPicBookTitle = mPicBookRowsEntityList[position].pm_title
            mPicBookNum = mPicBookRowsEntityList[position].pm_sn
            // The load dialog is hidden by the detail observer or by the toast observer on error.
            showLoadDialogFragment()
            mLearnViewModel?.searchPicBookDetail(mPicBookRowsEntityList[position].pm_sn, Global.mUserEntity?.ci_sn)
        }
    }

    // 设置动画适配器
    private fun setAnimationAdapter(list: List<AnimationCourse.RowsEntity>?) {
        lv_animation.visibility = View.VISIBLE
        lv_animation?.refreshableView?.numColumns = 1
        LogManager.d("setAnimationAdapter")
        // One column, with each row drawn from item_animation_view.
        mAnimationAdapter = AnimationAdapter(this, mAnimationEntityList)
        lv_animation?.adapter = mAnimationAdapter

        lv_animation.mode = PullToRefreshBase.Mode.BOTH
        lv_animation?.setOnRefreshListener(this)

        //滑动到底部
        if (mAnimationEntityList.size > 10) {
            lv_animation?.refreshableView?.setSelection(lv_animation?.refreshableView?.count ?: 0)
        }

        lv_animation.setOnItemClickListener { parent, view, position, id ->
            val bundle = Bundle()
            // The tapped row itself is passed, so AnimationDetailActivity needs no further request
            // to show it.
            bundle.putSerializable("ANIMATION_INFO", mAnimationEntityList[position])
            val myIntent = Intent(this@CourseActivity, AnimationDetailActivity::class.java)
            myIntent.putExtras(bundle)
            startActivity(myIntent)
            // 动画浏览量
            mLearnViewModel?.setAnimationPageviews(mAnimationEntityList[position].id.toString())
        }
    }

    // 主课适配器
    private class ThemeCourseAdapter(
        context: Context,
        datas: MutableList<ThemeEntity.RowsEntity>,
        itemLayoutId: Int
    ) : CommonAdapter<ThemeEntity.RowsEntity>(context, datas, itemLayoutId) {
        /**
         * Fills the course detail block with the Chinese and English titles and loads tm_logo into
         * the cover image through GlideUtils.
         */
        override fun convert(helper: ViewHolder?, item: ThemeEntity.RowsEntity?, position: Int) {
            helper?.convertView?.let { convertView ->
                convertView.lay_course_detail.visibility = View.VISIBLE
                convertView.tv_course_chinese.text = item?.tm_title
                convertView.tv_course_english.text = item?.tm_etitle

                GlideUtils.getInstance()
                    .loadUrlImage(convertView.context, item?.tm_logo, convertView.iv_item_course)
            }
        }
    }

    // 歌谣适配器
    private class SingingAdapter(
        context: Context,
        datas: MutableList<BalladEntity.RowsEntity>,
        itemLayoutId: Int
    ) : CommonAdapter<BalladEntity.RowsEntity>(context, datas, itemLayoutId) {
        override fun convert(helper: ViewHolder?, item: BalladEntity.RowsEntity?, position: Int) {
            helper?.convertView?.let { convertView ->
                convertView.iv_item_course.setImageResource(R.drawable.animal_english_icon)
                convertView.tv_course_name.visibility = View.VISIBLE
                convertView.tv_course_name.text = item?.bl_name

                GlideUtils.getInstance()
                    .loadUrlImage(convertView.context, item?.bl_logo, convertView.iv_item_course)
            }
        }
    }

    // 绘本适配器
    private class PicBookCourseAdapter(
        context: Context,
        datas: MutableList<PicBookCourse.RowsEntity>
    ) : CommonAdapter<PicBookCourse.RowsEntity>(
        context,
        datas,
        R.layout.programs_view
    ) {
        /**
         * Binds the cover image and title of one picture book into programs_view.
         */
        override fun convert(helper: ViewHolder?, item: PicBookCourse.RowsEntity?, position: Int) {
            helper?.convertView?.let { convertView ->
                GlideUtils.getInstance()
                    .loadUrlImage(convertView.context, item?.pm_logo, convertView.iv_item_course)
                convertView.tv_course_name.text = item?.pm_title
            }
        }
    }

    // 动画适配器
    private class AnimationAdapter(
        context: Context,
        datas: MutableList<AnimationCourse.RowsEntity>
    ) : CommonAdapter<AnimationCourse.RowsEntity>(
        context,
        datas,
        R.layout.item_animation_view
    ) {
        override fun convert(helper: ViewHolder?, item: AnimationCourse.RowsEntity?, position: Int) {
            LogManager.d("AnimationAdapter", "AnimationAdapter am_logo is ${item?.am_logo}")
            helper?.convertView?.let { convertView ->
                convertView.iv_item_animation_img.tag = item?.am_logo
                // The tag was just set to am_logo, so this holds when am_logo is a non-empty
                // string. A null logo turns into the text null through toString and does not equal
                // null itself, so no load is started for it.
                if(convertView.iv_item_animation_img.tag.toString().isNotEmpty() && item?.am_logo == convertView.iv_item_animation_img.tag.toString()) {
                    GlideUtils.getInstance()
                        .loadUrlImage(convertView.context, item?.am_logo, convertView.iv_item_animation_img)
                }
                convertView.tv_item_animation_name.text = item?.am_title
                // %s prints a null count as the text null.
                convertView.tv_item_animation_nums.text = String.format("全%s集", item?.am_vnum)
                convertView.tv_item_animation_nums_of_learn.text = String.format("%s人学习", item?.am_num)
            }
        }
    }

    // 设置默认选中
    private fun setDefaultItem() {
        // Both the tab button and its line indicator are checked; a value outside 0 to 3 checks
        // neither.
        if (mTabItem == THEME) {
            rb_course_theme.isChecked = true
            rb_course_line_theme.isChecked = true
        } else if (mTabItem == SINGING) {
            rb_course_singing.isChecked = true
            rb_course_line_singing.isChecked = true
        } else if (mTabItem == PIC_BOOK) { //绘本
            rb_course_picbook.isChecked = true
            rb_course_line_picbook.isChecked = true
        } else if (mTabItem == ANIMATION) { //动画
            rb_course_animation.isChecked = true
            rb_course_line_animation.isChecked = true
        }
    }

    /**
     * Closes this screen from the title bar back button.
     */
    @OnClick(R.id.btn_title_back)
    fun back(view: View) {
        finish()
    }

    /**
     * Opens the download list from the title bar menu icon.
     */
    @OnClick(R.id.iv_title_menu)
    fun goToDownload(view: View) {
        startActivity(Intent(this, DownloadActivity::class.java))
    }
}
