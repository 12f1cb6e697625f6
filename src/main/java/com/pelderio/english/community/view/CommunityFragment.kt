/*
 * Drives a community screen with three panels: a daily sentence with voice replies, a paged wall
 * of newest activities, and short program and library lists. doBusiness calls initViewModel, which
 * attaches LiveData observers to three fragment-scoped ViewModels and then fires the first
 * requests, so every screen update arrives through an observer. Observers write through
 * mCommunityView, which initViews sets; until then their safe calls change nothing. A voice reply
 * passes through three steps: onTouch records, SettingViewModel uploads the file, and the upload
 * observer calls doDayone, whose observer reloads the comments. The activity wall shares
 * mActivityEntityList, mStartIndex and mActivityMaxPage between the pull-to-refresh callbacks and
 * the activity observer.
 */
package com.pelderio.english.community.view

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.view.get
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import butterknife.OnClick

import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshScrollView
import com.pelderio.english.R
import com.pelderio.english.adapter.CommonAdapter
import com.pelderio.english.adapter.ViewHolder
import com.pelderio.english.base.BaseFragment
import com.pelderio.english.community.entity.CommunityEntity
import com.pelderio.english.community.entity.DayOneComment
import com.pelderio.english.community.entity.DayOneEntity
import com.pelderio.english.community.entity.ResourceEntity
import com.pelderio.english.community.viewmodel.CommunityViewModel
import com.pelderio.english.entity.MsgEvent
import com.pelderio.english.learn.entity.ActivityEntity
import com.pelderio.english.learn.entity.UserEntity
import com.pelderio.english.learn.view.PicBookDetailActivity
import com.pelderio.english.learn.viewmodel.LearnViewModel
import com.pelderio.english.main.view.MainActivity
import com.pelderio.english.me.viewmodel.SettingViewModel
import com.pelderio.english.share.view.ShareDialogFragment
import com.pelderio.english.utils.DateUtils
import com.pelderio.english.utils.FileUtils
import com.pelderio.english.utils.GlideUtils
import com.pelderio.english.utils.Global
import com.pelderio.english.utils.ListViewUtils
import com.pelderio.english.utils.LogManager
import com.pelderio.english.utils.NormalPlayUtils
import com.pelderio.english.utils.PermissionsChecker
import com.pelderio.english.utils.PlayVoiceUtils
import com.pelderio.english.utils.RecordVoiceUtils
import com.pelderio.english.utils.SlowPlayUtils
import com.pelderio.english.utils.StringUtil
import com.pelderio.english.utils.ToastUtils
import com.pelderio.english.view.GridViewForScrollView
import com.makeramen.roundedimageview.RoundedImageView

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.Serializable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pl.droidsonroids.gif.GifImageView

/**
 * Registers itself for several callbacks: tab changes on rg_community, press-and-hold recording on
 * two views, record-permission results, and pull-down and pull-up on the activity scroll view.
 */
class CommunityFragment : BaseFragment(), RadioGroup.OnCheckedChangeListener, View.OnTouchListener, PermissionsChecker.PermissionCheckListener, PullToRefreshBase.OnRefreshListener2<PullToRefreshScrollView> {
    /**
     * Read from the arguments in initViews under the key that getInstance writes.
     */
    private var mUserEntity: UserEntity? = null
    private var mainActivity: MainActivity? = null
    private var mCommunityViewModel: CommunityViewModel? = null
    private var mLearnViewModel: LearnViewModel? = null
    private var mSettingViewModel: SettingViewModel? = null
    private var mRecordVoiceUtils: RecordVoiceUtils? = null
    /**
     * Last library response, including a null one; gotoLibraryActivity forwards it as is.
     */
    private var mResourceEntity: ResourceEntity? = null
    /**
     * Last comment page that had rows; an empty page does not overwrite it, so "look over all" can
     * still open the previous one.
     */
    private var mDayOneComment: DayOneComment? = null
    /**
     * Activities gathered across pages; addLastestActivity rebuilds both columns from the whole
     * list each time it runs.
     */
    private var mActivityEntityList: ArrayList<ActivityEntity.RowsEntity> = arrayListOf()
    private var mCommunityView: View? = null
    private var mDayOneEntity: DayOneEntity? = null
    private var mPicBookTitle: String = ""

    /**
     * Set only once, from the total of the first non-empty response, and never reset, so later
     * pull-downs keep that first value.
     */
    private var mActivityMaxPage: Int = 0 //最新活动最大分页
    /**
     * Zero means the next non-empty page replaces mActivityEntityList; any other value means it is
     * appended.
     */
    private var mStartIndex: Int = 0

    /**
     * Resets to the first page; the old rows stay on screen until page 1 arrives and clears them
     * in the activity observer.
     */
    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<PullToRefreshScrollView>?) {
        mStartIndex = 0
        mCommunityViewModel?.getNewestActivityList(1)
    }

    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<PullToRefreshScrollView>?) {
        // The page already reached is derived from how many rows are loaded, so it stays correct
        // after appends and after a pull-down reset.
        var curPage = getCurPage(mActivityEntityList.size)
        // Raised even when no request follows; it only has to be non-zero so that the next page
        // appends.
        mStartIndex++
        if (curPage < mActivityMaxPage) { //分页
            curPage++
            mCommunityViewModel?.getNewestActivityList(curPage)
        } else {
            // No request is sent on the last page, so no response will end the refresh; the
            // spinner is stopped here instead, posted so it runs after this callback returns.
            mCommunityView?.findViewById<PullToRefreshScrollView>(R.id.sv_lastest_activity)?.let { mPtrsv ->
                mPtrsv.post {
                    mCommunityView?.findViewById<PullToRefreshScrollView>(R.id.sv_lastest_activity)?.onRefreshComplete()
                }
            }
        }
    }

    companion object {
        private val TAG = CommunityFragment::class.java.simpleName

        /**
         * The user goes into the arguments bundle, so it is still there when the system recreates
         * the fragment.
         */
        fun getInstance(userEntity: UserEntity?): BaseFragment {
            val communityFragment = CommunityFragment()
            val bundle = Bundle()
            bundle.putSerializable("USER_INFO", userEntity)
            communityFragment.arguments = bundle
            return communityFragment
        }

    }


    /**
     * Observers use this fragment as their lifecycle owner, so they only deliver while it is
     * started; the requests at the end run after all observers are attached, so no early reply is
     * lost.
     */
    private fun initViewModel() {
        mCommunityViewModel = ViewModelProviders.of(this).get(CommunityViewModel::class.java)
        mSettingViewModel = ViewModelProviders.of(this).get(SettingViewModel::class.java)
        mLearnViewModel = ViewModelProviders.of(this).get(LearnViewModel::class.java)
        // A null value keeps the current daily entry; a new one is stored first, because the like
        // and comment paths read mDayOneEntity later.
        mCommunityViewModel?.mOneSentencesLiveData?.observe(this, Observer {
            if (it == null) return@Observer
            mDayOneEntity = it
            setDayOneView(it)

        })
        // An empty or null comment page hides "look over all" and shows a count of 0; a non-empty
        // one shows it again. mDayOneComment keeps its previous value on an empty page.
        mCommunityViewModel?.mOneSentenceCommentLiveData?.observe(this, Observer {
            val countStr: TextView? = mCommunityView?.findViewById(R.id.tv_onsentence_reply_nums)
            // An empty page hides the "look over all" link and shows a count of 0.
            if (it?.list == null || it.list?.isEmpty()!!) {
                mCommunityView?.findViewById<TextView>(R.id.tv_reply_loockover_all)?.visibility = View.GONE
                countStr?.text = String.format(getString(R.string.tv_onsentence_reply_nums), 0)
                return@Observer
            }
            mDayOneComment = it
            mCommunityView?.findViewById<TextView>(R.id.tv_reply_loockover_all)?.visibility = View.VISIBLE
            setDayOneCommentAdapter(it)

        })
        // Only the first three spelling programs are shown, and only when the response carries a
        // list; a null list leaves the grid unchanged.
        mCommunityViewModel?.mCommunityForSpellingLiveData?.observe(this, Observer {
            if (it == null) return@Observer
            val list: MutableList<CommunityEntity.RowsEntity>? = it.list?.toMutableList()
            if (list != null) {
                setSpellingAdapter(list)
            }
        })

        mCommunityViewModel?.mCommunityForReadLiveData?.observe(this, Observer {
            if (it == null) return@Observer
            val list: MutableList<CommunityEntity.RowsEntity>? = it.list?.toMutableList()
            if (list != null) {
                setReadAdapter(list)
            }
        })
        // Stored before the null check, so a null response also clears what gotoLibraryActivity
        // will pass on.
        mCommunityViewModel?.mLibrariesLiveData?.observe(this, Observer {
            mResourceEntity = it
            if (it == null) return@Observer
            val list: MutableList<ResourceEntity.RowsEntity>? = it.list?.toMutableList()
            if (list != null) {
                setResourceAdapter(list)
            }
        })

        mCommunityViewModel?.mNewestActivityLiveData?.observe(this, Observer {
            // The refresh ends on every emission, null included, so the spinner never stays up
            // after a reply.
            mCommunityView?.findViewById<PullToRefreshScrollView>(R.id.sv_lastest_activity)?.onRefreshComplete()
            if (it == null) return@Observer
            val list: MutableList<ActivityEntity.RowsEntity>? = it.list?.toMutableList()
            // An empty page changes nothing. Example: with mStartIndex 0, a page of 10 replaces
            // the list; after a pull-up sets it to 1, the next 10 are appended, making 20.
            if (list != null && list.isNotEmpty()) {
                if (mStartIndex == 0) {
                    mActivityEntityList.clear()
                }
                it.list?.let { mList ->
                    mActivityEntityList.addAll(mList)
                }
                if (mActivityMaxPage == 0) {
                    // The total is turned into a page count once, so later pull-ups compare
                    // against the total from the first response.
                    mActivityMaxPage = getCurPage(it.total)
                }
                addLastestActivity()
            }
        })
        mCommunityViewModel?.mNewestTopActivityLiveData?.observe(this, Observer {
            // Loads the top banner image from whatever the ViewModel emits.
            GlideUtils.getInstance().loadUrlImage(context, it, mCommunityView?.findViewById<RoundedImageView>(R.id.iv_newest_activity_top))
        })

        // Fired after both a reply upload and a like. It closes the loading dialog and reloads
        // page 1 of the first entry's comments, so counts and like icons refresh.
        mCommunityViewModel?.mDoDayoneLiveData?.observe(this, Observer {
            hideLoadDialogFragment()
            if (mCommunityViewModel != null) {
                val id = mDayOneEntity?.list?.get(0)?.id
                mCommunityViewModel?.getOneSentenceComment(id, 1)
            }
        })
        // Receives the upload result. An empty or null list only closes the dialog, so the reply
        // is dropped.
        mSettingViewModel?.mUploadFileLiveData?.observe(this, Observer {
            if (it == null || it.isEmpty()) {
                hideLoadDialogFragment()
                return@Observer
            }
            // The reply is attached to the first daily entry, the same one setDayOneView shows.
            val entity = mDayOneEntity?.list?.getOrNull(0)
            var time: String? = null

            mRecordVoiceUtils?.let { utils ->
                var recordTimeLen = utils.recordTimeLen() / 1000f
                time = StringUtil.float2RetainOne(recordTimeLen)
            }
            // The first uploaded item is sent as the voice. The last argument is 1 here, and 2 in
            // the two like paths, which send empty time and voice.
            mCommunityViewModel?.doDayone(Global.mToken, entity?.id, time, it[0], 1)
        })

        // Answers a grid tap: it closes the loading dialog and opens the detail screen, titled
        // with mPicBookTitle as saved when the item was tapped.
        mLearnViewModel?.mPicBookDetailLiveData?.observe(this, Observer {
            hideLoadDialogFragment()
            val bundle = Bundle()
            bundle.putSerializable("PIC_BOOK_DETAIL", it as Serializable)
            bundle.putString("PIC_BOOK_TITLE", mPicBookTitle)
            // Marked as a tourist when the global user's ci_isok is 0.
            bundle.putBoolean("Tourist_login", Global.mUserEntity?.ci_isok == 0)
            val intent = Intent(context, PicBookDetailActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        })
        // Each of the three toast streams also closes the loading dialog, so an error message ends
        // any pending request's spinner.
        mLearnViewModel?.mToastLiveData?.observe(this, Observer {
            showToast(it)
            hideLoadDialogFragment()
        })
        mSettingViewModel?.mToastLiveData?.observe(this, Observer {
            showToast(it)
            hideLoadDialogFragment()
        })
        mCommunityViewModel?.mToastLiveData?.observe(this, Observer {
            showToast(it)
            hideLoadDialogFragment()
        })


        // The first load: daily sentence, two program grids, library, page 1 of activities, and
        // the top banner.
        mCommunityViewModel?.searchOneSentenceList(Global.mToken, 1)
        mCommunityViewModel?.getCommunityForSpellingList()
        mCommunityViewModel?.getCommunityForReadList()
        mCommunityViewModel?.searchLibraryList(1)
        mCommunityViewModel?.getNewestActivityList(1)
        mCommunityViewModel?.getNewestActivityTop()

    }

    /**
     * A granted record permission only logs; recording itself does not check it again.
     */
    override fun permissionAccess(perimission: String) {
        LogManager.d("permissionAccess")
    }

    /**
     * A refusal shows a toast telling the user to enable recording in system settings.
     */
    override fun permissionDenied() {
        LogManager.d("permissionDenied")
        context?.let {
            ToastUtils.get()?.showToast(it, "暂无录音权限，请去系统设置里打开后使用")
        }
    }

    /**
     * Time of the last release, or of the last event swallowed by the 500 ms guard.
     */
    private var mSendAudioTime: Long = 0
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Any event within 500 ms of the stamp is swallowed and moves the stamp forward, so quick
        // repeated touches keep being ignored. Example: release at 1000, press at 1300 swallowed,
        // stamp becomes 1300.
        if (System.currentTimeMillis() - mSendAudioTime < 500) {
            LogManager.d("onTouch", "onTouch time is ${System.currentTimeMillis() - mSendAudioTime}")
            mSendAudioTime = System.currentTimeMillis()

            return true
        }
        // Both registered views (the reply icon and the talk button) drive the same recorder and
        // relabel the talk button.
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                LogManager.d("onTouch", "onTouch start")
                val button = requireView().findViewById<Button>(R.id.btn_one_day_talk)
                button.text = getString(R.string.btn_customer_server_stop)
                context?.let {
                    mRecordVoiceUtils?.startRecordVoice(it)
                }


            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                LogManager.d("onTouch", "onTouch end")
                // A press swallowed above started no recording: its release has nothing to send.
                if ((mRecordVoiceUtils?.mStartTime ?: 0L) < mSendAudioTime) return true

                // The stop runs before the length check, because the check reads the start and end
                // times the recorder has kept.
                mRecordVoiceUtils?.stopRecordVoice()

                recordVoiceToShort()
                val button = requireView().findViewById<Button>(R.id.btn_one_day_talk)
                button.text = getString(R.string.btn_customer_server_talk)
                // The stamp is set after a real release, so a press within the next 500 ms is
                // ignored.
                mSendAudioTime = System.currentTimeMillis()

            }
        }
        // Every event is consumed, so the touched views get no click or long-press handling of
        // their own.
        return true
    }

    /**
     * A recording shorter than one second is dropped and its file deleted; a longer one is
     * uploaded. Example: start 5000, end 5800 gives 800, so a toast and no upload.
     */
    private fun recordVoiceToShort() {
        val startTime = mRecordVoiceUtils?.mStartTime ?: 0L
        val endTime = mRecordVoiceUtils?.mEndTime ?: 0L
        LogManager.e(TAG, "mEndTime is $endTime, mStartTime is $startTime")

        if (endTime - startTime < 1000) {
            showToast(getString(R.string.tv_talking_time_is_too_short))

            mRecordVoiceUtils?.mRecordVoiceFilePath?.let {
                FileUtils.deleteFile(it)
            }
        } else {
            uploadFile()
        }


    }

    /**
     * Opens the loading dialog, which stays up until the upload observer, the doDayone observer or
     * a toast observer closes it.
     */
    private fun uploadFile() {
        showLoadDialogFragment()
        val path = mRecordVoiceUtils?.mRecordVoiceFilePath ?: ""
        context?.let {
            FileUtils.createFile(it, path)
        }
        val file = File(path)
        val listFile = arrayListOf<File>(file)
        // The file is sent as a one-element array; the reply continues in the mUploadFileLiveData
        // observer.
        mSettingViewModel?.uploadFile(listFile.toTypedArray())
    }

    /**
     * The activity is kept only when it is a MainActivity, whose permission checker onCreate uses.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainActivity) {
            mainActivity = context
        }
    }

    /**
     * The record permission check needs onAttach to have stored mainActivity first; under any
     * other host no check is made.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context?.let {
            mainActivity?.mPermissionsChecker?.doCheck(it, Manifest.permission.RECORD_AUDIO, this)
        }

        // Registered for the fragment's whole life, not just its view's, and undone in onDestroy,
        // so the @Subscribe methods also fire while the view is being rebuilt.
        registerEventBus()
    }

    override fun onDestroy() {
        super.onDestroy()
        unRegisterEventBus()
    }

    /**
     * Stops all three players' animations on an IO thread; the result is ignored.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        Observable.fromCallable {
            PlayVoiceUtils.stopGifImage()
            NormalPlayUtils.stopGifImage()
            SlowPlayUtils.stopGifImage()
        }
                .subscribeOn(Schedulers.io())
                .subscribe { }

    }

    /**
     * Pauses the recorder off the main thread whenever the fragment stops.
     */
    override fun onStop() {
        super.onStop()
        Observable.fromCallable { mRecordVoiceUtils?.pause() }
                .subscribeOn(Schedulers.io())
                .subscribe { }
    }


    override fun bindLayout(): Int {
        return R.layout.community_fragment
    }

    /**
     * Shows the chosen panel and checks the matching left, center or right button. Any id other
     * than the first two selects the program panel.
     */
    override fun onCheckedChanged(radioGroup: RadioGroup, checkId: Int) {
        when (checkId) {
            R.id.rb_community_one_sentence -> {
                setCheckViewStatus(view?.findViewById(R.id.include_one_sentence))
                view?.findViewById<RadioButton>(R.id.rb_community_left)?.isChecked = true
            }
            R.id.rb_community_newest_activity -> {
                view?.findViewById<RadioButton>(R.id.rb_community_center)?.isChecked = true
                setCheckViewStatus(view?.findViewById(R.id.include_lastest_activity))
            }
            else -> {
                view?.findViewById<RadioButton>(R.id.rb_community_right)?.isChecked = true
                setCheckViewStatus(view?.findViewById(R.id.include_characteristic_program))
            }
        }
    }

    /**
     * Hides all three panels and then shows the given one; a null view leaves all three hidden.
     */
    private fun setCheckViewStatus(view: View?) {
        mCommunityView?.findViewById<View>(R.id.include_characteristic_program)?.visibility = View.GONE
        mCommunityView?.findViewById<View>(R.id.include_one_sentence)?.visibility = View.GONE
        mCommunityView?.findViewById<View>(R.id.include_lastest_activity)?.visibility = View.GONE
        view?.visibility = View.VISIBLE
    }

    /**
     * The default buttons are checked before the listener is attached, so onCheckedChanged does
     * not run at start and the panels keep the visibility set in the layout.
     */
    override fun initViews(view: View?) {
        mCommunityView = view
        mUserEntity = arguments?.getSerializable("USER_INFO") as UserEntity?
        view?.findViewById<RadioButton>(R.id.rb_community_one_sentence)?.isChecked = true
        view?.findViewById<RadioButton>(R.id.rb_community_left)?.isChecked = true
        view?.findViewById<RadioGroup>(R.id.rg_community)?.setOnCheckedChangeListener(this)
        view?.findViewById<ImageView>(R.id.iv_one_sentence_reply_voice)?.setOnTouchListener(this)
        view?.findViewById<Button>(R.id.btn_one_day_talk)?.setOnTouchListener(this)
        setLineGroupDisable()
        focusedToTop(mCommunityView?.findViewById(R.id.rg_community))
        // BOTH enables pull-down (reload page 1) and pull-up (next page) on the activity scroll
        // view.
        mCommunityView?.findViewById<PullToRefreshScrollView>(R.id.sv_lastest_activity)?.run {
            setPTRText(this)
            mode = PullToRefreshBase.Mode.BOTH
            setOnRefreshListener(this@CommunityFragment)
        }
    }

    /**
     * The recorder is created only after initViewModel; the upload observer handles a missing one
     * by leaving the time null.
     */
    override fun doBusiness(context: Context) {
        initViewModel()
        mRecordVoiceUtils = RecordVoiceUtils()
    }

    /**
     * Disables every child of the line group, so its buttons change only through onCheckedChanged
     * and never through user taps.
     */
    private fun setLineGroupDisable() {
        val childCount = view?.findViewById<RadioGroup>(R.id.rg_community_line)?.childCount ?: 0
        for (i in 0 until childCount) {
            view?.findViewById<RadioGroup>(R.id.rg_community_line)?.get(i)?.isEnabled = false
        }
    }

    /**
     * Passes the last non-empty comment page, which is null if none has arrived yet.
     */
    @OnClick(R.id.tv_reply_loockover_all)
    fun lookOverAllComment(view: View?) {
        val bundle = Bundle()
        bundle.putSerializable("DayOneComment", mDayOneComment)
        val intent = Intent(context, DayOneCommentActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * All three share views offer the global share URL with the first daily entry's title, or a
     * null title if there is no entry.
     */
    @OnClick(R.id.iv_one_sentence_share, R.id.tv_one_sentence_share, R.id.btn_library_study)
    fun oneSentenceLearn(view: View?) {
        val mShareUrl = Global.mShareUrl
        val dlTname: String? = mDayOneEntity?.list?.getOrNull(0)?.dl_tname
        ShareDialogFragment.getInstance(mShareUrl, dlTname).show(fragmentManager, "oneSentenceLearn")
    }


    /**
     * The event is received on the main thread by gotoLibraryActivity below, while this fragment
     * is registered.
     */
    @OnClick(R.id.tv_more_resource)
    fun moreResource(view: View?) {
        EventBus.getDefault().post(MsgEvent.LibraryEvent())
    }

    /**
     * Does nothing until a daily entry exists. Otherwise it likes the entry with type 2, and the
     * doDayone observer reloads the comments.
     */
    @OnClick(R.id.iv_one_sentence_like)
    fun oneSentencePerDayLike(view: View?) {
        val entity = mDayOneEntity?.list?.getOrNull(0)
        entity?.run {
            showLoadDialogFragment()
            mCommunityViewModel?.doDayone(Global.mToken, entity?.id, "", "", 2)
        }
    }

    /**
     * Shows at most three items: a list of 5 shows indexes 0 to 2, and a list of 2 shows both.
     */
    private fun setSpellingAdapter(list: MutableList<CommunityEntity.RowsEntity>) {
        val shownList = if (list.size > 2) {
            // The sublist is a prefix of list, so tapped positions index list directly.
            list.subList(0, 3)
        } else {
            list
        }
        val adapter = context?.let { SpellingAdapter(it, shownList) }
        mCommunityView?.findViewById<GridViewForScrollView>(R.id.program_gs_spelling)?.adapter = adapter
        mCommunityView?.findViewById<GridViewForScrollView>(R.id.program_gs_spelling)?.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            showLoadDialogFragment()
            val rowsEntity = list[position]
            // Saved for the detail observer, which reads it when the result arrives.
            mPicBookTitle = rowsEntity.pm_title
            mLearnViewModel?.searchPicBookDetail(rowsEntity.pm_sn, Global.mUserEntity?.ci_sn)
        }
    }

    /**
     * Binds a program logo and title into the shared programs_view row.
     */
    private class SpellingAdapter(context: Context, list: MutableList<CommunityEntity.RowsEntity>) : CommonAdapter<CommunityEntity.RowsEntity>(context, list, R.layout.programs_view) {

        override fun convert(helper: ViewHolder?, item: CommunityEntity.RowsEntity, position: Int) {
            helper?.convertView?.run {
                GlideUtils.getInstance().loadUrlImage(context, item.pm_logo, findViewById<RoundedImageView>(R.id.iv_item_course))
                findViewById<TextView>(R.id.tv_course_name).text = item.pm_title
            }
        }
    }

    /**
     * Same three-item rule as the spelling grid, for the reading programs.
     */
    private fun setReadAdapter(list: MutableList<CommunityEntity.RowsEntity>) {
        val shownList = if (list.size > 2) {
            list.subList(0, 3)
        } else {
            list
        }

        val adapter = context?.let { ReadAdapter(it, shownList) }
        mCommunityView?.findViewById<GridViewForScrollView>(R.id.program_gs_read)?.adapter = adapter
        mCommunityView?.findViewById<GridViewForScrollView>(R.id.program_gs_read)?.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            showLoadDialogFragment()
            val rowsEntity = list[position]
            mPicBookTitle = rowsEntity.pm_title
            mLearnViewModel?.searchPicBookDetail(rowsEntity.pm_sn, Global.mUserEntity?.ci_sn)
        }
    }

    /**
     * Like the spelling adapter, but also makes the level name visible and fills it.
     */
    private class ReadAdapter(context: Context, list: MutableList<CommunityEntity.RowsEntity>) : CommonAdapter<CommunityEntity.RowsEntity>(context, list, R.layout.programs_view) {

        override fun convert(helper: ViewHolder?, item: CommunityEntity.RowsEntity, position: Int) {
            helper?.convertView?.let {

                GlideUtils.getInstance().loadUrlImage(it.context, item.pm_logo, it.findViewById<RoundedImageView>(R.id.iv_item_course))
                it.findViewById<TextView>(R.id.tv_course_name).text = item.pm_title
                it.findViewById<TextView>(R.id.tv_course_levelname).visibility = View.VISIBLE
                it.findViewById<TextView>(R.id.tv_course_levelname).text = item.pm_levelname
            }
        }
    }


    /**
     * Shows the first three library items; a tap opens LibraryDetailActivity with the tapped row
     * itself rather than a fetched detail.
     */
    private fun setResourceAdapter(list: MutableList<ResourceEntity.RowsEntity>) {
        val shownList = if (list.size > 2) {
            list.subList(0, 3)
        } else {
            list
        }

        val adapter = context?.let { ResourceAdapter(it, shownList) }
        mCommunityView?.findViewById<GridViewForScrollView>(R.id.program_gs_resource)?.adapter = adapter

        mCommunityView?.findViewById<GridViewForScrollView>(R.id.program_gs_resource)?.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val bundle = Bundle()
            bundle.putSerializable("RESOURCE_LIBRARY", list[position])
            val intent = Intent(context, LibraryDetailActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)

        }
    }

    /**
     * Binds library logos and titles into the programs_view row.
     */
    private class ResourceAdapter(context: Context, list: MutableList<ResourceEntity.RowsEntity>) : CommonAdapter<ResourceEntity.RowsEntity>(context, list, R.layout.programs_view) {

        override fun convert(helper: ViewHolder?, item: ResourceEntity.RowsEntity, position: Int) {
            helper?.convertView?.let {

                GlideUtils.getInstance().loadUrlImage(it.context, item.rl_logo, it.findViewById<RoundedImageView>(R.id.iv_item_course))
                it.findViewById<TextView>(R.id.tv_course_name).text = item.rl_title
            }
        }
    }

    /**
     * Opens the full library with the last library response, whether or not it is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun gotoLibraryActivity(libraryEvent: MsgEvent.LibraryEvent) {
        val bundle = Bundle()
        bundle.putSerializable("ResourceLibrary", mResourceEntity)
        val intent = Intent(context, ResourceLibraryActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Lays out every loaded activity in two columns. Even indexes go left and odd ones right, each
     * card is 165dp wide with a 10dp top margin, and the heights are staggered.
     */
    private fun addLastestActivity() {
        val lastestList: ArrayList<String> = arrayListOf<String>()
        mActivityEntityList.forEach {
            lastestList.add(it.ai_face)
        }
        // Both columns are cleared first, since the whole list is added again on every page.
        view?.findViewById<LinearLayout>(R.id.lastes_left_layout)?.removeAllViews()
        view?.findViewById<LinearLayout>(R.id.lastes_right_layout)?.removeAllViews()
        for (i in 0 until mActivityEntityList.size) {
            // The card is inflated without a parent, so it has no layout params until addView
            // gives it the column's LinearLayout params; the cast below depends on that.
            val addLastestView = LayoutInflater.from(context).inflate(R.layout.add_activity_view, null)
            GlideUtils.getInstance().loadUrlImage(context, lastestList[i], addLastestView.findViewById<RoundedImageView>(R.id.iv_add_activity))
            addLastestView.findViewById<TextView>(R.id.tv_add_activity).text = mActivityEntityList.get(i).ai_name
            // 偶数项放左列，奇数项放右列
            if (i % 2 == 0) {
                view?.findViewById<LinearLayout>(R.id.lastes_left_layout)?.addView(addLastestView)
            } else {
                view?.findViewById<LinearLayout>(R.id.lastes_right_layout)?.addView(addLastestView)
            }
            // The click captures index i, so it opens the activity at that position in
            // mActivityEntityList.
            addLastestView.findViewById<RoundedImageView>(R.id.iv_add_activity).setOnClickListener {
                val bundle = Bundle()
                bundle.putInt("ACTIVITY_ID", mActivityEntityList[i].id)
                val intent = Intent(context, ActivityDetailActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            val layoutParams = addLastestView.layoutParams as LinearLayout.LayoutParams
            val width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 165f, context?.getResources()?.getDisplayMetrics())
            var height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 235f, context?.getResources()?.getDisplayMetrics())
            // Short cards (185dp instead of 235dp) go first on the left and last on the right when
            // the final index is odd. Example: with 4 items the heights are 185, 235, 235, 185, so
            // both columns total 420dp.
            if (i == 0 || (mActivityEntityList.size - 1 == i && i % 2 == 1)) {
                height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 185f, context?.getResources()?.getDisplayMetrics())
            }

            layoutParams.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context?.getResources()?.getDisplayMetrics()).toInt()

            layoutParams.width = width.toInt()
            layoutParams.height = height.toInt()
            addLastestView.setLayoutParams(layoutParams)
        }
    }

    /**
     * All three "more" views open the daily list with the whole daily entity.
     */
    @OnClick(R.id.lastes_more, R.id.lastes_left, R.id.lastes_right)
    fun gotoOneSentence(view: View?) {
        val bundle = Bundle()
        bundle.putSerializable("DAY_ONE", mDayOneEntity)
        val intent = Intent(context, OneDayListActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Only the first daily entry is shown, and showing it also requests page 1 of its comments.
     * An empty list leaves the entry null, as a missing one does.
     */
    private fun setDayOneView(dayOneEntity: DayOneEntity) {
        val entity = dayOneEntity.list?.getOrNull(0)
        mCommunityViewModel?.getOneSentenceComment(entity?.id, 1)
        mCommunityView?.findViewById<TextView>(R.id.tv_one_sentence_title)?.text = entity?.dl_tname
        mCommunityView?.findViewById<TextView>(R.id.tv_one_sentence_english)?.text = entity?.dl_etxt
        mCommunityView?.findViewById<TextView>(R.id.tv_one_sentence_chinese)?.text = entity?.dl_txt
        // Starts as the entry's own count; setDayOneCommentAdapter overwrites it with the comment
        // page's count.
        mCommunityView?.findViewById<TextView>(R.id.tv_one_sentence_comment)?.text = entity?.dl_comt.toString()
        mCommunityView?.findViewById<TextView>(R.id.tv_voice_normal_playlen)?.text = String.format(getString(R.string.tv_voice_normal_playlen), entity?.dl_vtime)
        mCommunityView?.findViewById<TextView>(R.id.tv_voice_slow_playlen)?.text = String.format(getString(R.string.tv_voice_slow_playlen), entity?.dl_svtime)
        GlideUtils.getInstance().loadUrlImage(context, entity?.dl_logo, mCommunityView?.findViewById<RoundedImageView>(R.id.iv_one_sentence_bg))

        // Each speed gets its own gif; tapping one stops the other's gif, so only one speed
        // animates at a time.
        context?.let {
            NormalPlayUtils.startPlayVoice(it, requireView().findViewById<GifImageView>(R.id.oneday_voice_normal_play_gif))
            requireView().findViewById<ImageView>(R.id.iv_one_day_normal).setOnClickListener {
                SlowPlayUtils.stopGifImage()
                // Read when tapped, from the entry captured when the view was set up.
                val mDl_voice = entity?.dl_voice ?: ""
                val mGifImageView = requireView().findViewById<GifImageView>(R.id.oneday_voice_normal_play_gif)
                val mImageView = requireView().findViewById<ImageView>(R.id.iv_one_day_normal)
                NormalPlayUtils.setOnclickListener(mDl_voice, mGifImageView, mImageView)
            }

            SlowPlayUtils.startPlayVoice(it, requireView().findViewById<GifImageView>(R.id.oneday_voice_slow_play_gif))
            requireView().findViewById<ImageView>(R.id.iv_one_day_slow).setOnClickListener {
                NormalPlayUtils.stopGifImage()

                val mDl_voice = entity?.dl_slowvoice ?: ""
                val mGifImageView = requireView().findViewById<GifImageView>(R.id.oneday_voice_slow_play_gif)
                val mImageView = requireView().findViewById<ImageView>(R.id.iv_one_day_slow)
                SlowPlayUtils.setOnclickListener(mDl_voice, mGifImageView, mImageView)
            }
        }
    }

    /**
     * Shows at most two comments: a page of 7 shows its first 2.
     */
    private fun setDayOneCommentAdapter(dayOneComment: DayOneComment) {
        var list: MutableList<DayOneComment.RowsEntity>? = dayOneComment.list?.toMutableList()
        // The server's comment count, as the reply label below shows it, not the size of this page.
        mCommunityView?.findViewById<TextView>(R.id.tv_one_sentence_comment)?.text = dayOneComment.count.toString()
        if (list?.size ?: 0 > 2) {
            list = list?.subList(0, 2)
        }
        mCommunityView?.findViewById<TextView>(R.id.tv_onsentence_reply_nums)?.text = String.format(getString(R.string.tv_onsentence_reply_nums), dayOneComment.count)
        // Height is set from the children after the adapter is attached, so the list fits inside
        // the outer scroll view.
        mCommunityView?.findViewById<ListView>(R.id.lv_one_sentence_comment)?.adapter = OneDayCommentAdapter(context, list)
        mCommunityView?.findViewById<ListView>(R.id.lv_one_sentence_comment)?.run {
            ListViewUtils.setListViewHeightBasedOnChildren(this)
        }

        focusedToTop(mCommunityView?.findViewById<TextView>(R.id.tv_one_sentence_top))
    }

    /**
     * Fills a reply row with avatar, name, day, voice length, like count, a like button and a
     * voice player.
     */
    private class OneDayCommentAdapter(context: Context?, list: MutableList<DayOneComment.RowsEntity>?) : CommonAdapter<DayOneComment.RowsEntity>(context, list, R.layout.reply_view) {

        override fun convert(helper: ViewHolder?, item: DayOneComment.RowsEntity?, position: Int) {
            helper?.convertView?.let {
                GlideUtils.getInstance().loadUrlImage(it.context, item?.cface, it.findViewById<RoundedImageView>(R.id.iv_reply_header))
                it.findViewById<TextView>(R.id.tv_reply_name).text = item?.cname
                it.findViewById<TextView>(R.id.tv_comment_time).text = DateUtils.timestamp2DateToDay(item?.create_at)
                // The voice length cs is formatted as a float, so a missing value shows as 0.
                it.findViewById<TextView>(R.id.tv_reply_playlen).text = String.format(it.context.getString(R.string.tv_voice_normal_playlen), StringUtil.float2RetainOne(item?.cs?.toFloat() ?: 0f))

                it.findViewById<TextView>(R.id.tv_like_nums)?.text = item?.czannum.toString()
                // A like is posted as an event carrying the comment id, handled by
                // dayOneCommentLike.
                it.findViewById<ImageView>(R.id.iv_like_status)?.setOnClickListener { _ ->
                    EventBus.getDefault().post(MsgEvent.DayOneComment(item?.id))
                }

                PlayVoiceUtils.startPlayVoice(it.context, it.findViewById<GifImageView>(R.id.gif_comment_voice_play))
                it.findViewById<ImageView>(R.id.iv_comment_voice_play).setOnClickListener { _ ->
                    val mVoice = item?.cvoide ?: ""
                    val mGifImageView = it.findViewById<GifImageView>(R.id.gif_comment_voice_play)
                    val mImageView = it.findViewById<ImageView>(R.id.iv_comment_voice_play)
                    PlayVoiceUtils.setOnclickListener(mVoice, mGifImageView, mImageView)
                }


                // Reset first because rows are reused; only a non-empty liker list can turn the
                // icon on.
                it.findViewById<ImageView>(R.id.iv_like_status).setImageResource(R.drawable.lick_default_icon)
                // 已点赞的用户 id 以逗号分隔
                if (!item?.czanid.isNullOrEmpty()) {
                    // The liker list is split on commas and checked for the current user's id.
                    // Example: "3,7,12" with id "7" shows the selected icon.
                    it.findViewById<ImageView>(R.id.iv_like_status).setImageResource(if (item?.czanid?.split(",")?.contains(Global.mUserEntity?.id)!!) R.drawable.lick_select_icon
                    else R.drawable.lick_default_icon)
                }
            }
        }


    }


    /**
     * Stops the comment voice gif, then likes the comment with type 2; the doDayone observer
     * reloads the comment page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dayOneCommentLike(dayOneComment: MsgEvent.DayOneComment) {
        PlayVoiceUtils.stopGifImage()
        mCommunityViewModel?.doDayone(Global.mToken, dayOneComment.id, "", "", 2)
    }

    /**
     * Animations stop whenever the fragment pauses.
     */
    override fun onPause() {
        super.onPause()
        stopGifImage()
    }

    /**
     * Stops the gifs on an IO thread. An error handler is given, so a failure in the callable goes
     * to the empty handler, and the subscription joins mCompositeDisposable.
     */
    private fun stopGifImage() {
        Observable.fromCallable {
            PlayVoiceUtils.stopGifImage()
            NormalPlayUtils.stopGifImage()
            SlowPlayUtils.stopGifImage()
        }.subscribeOn(Schedulers.io())
                .subscribe({

                }, {

                })
                .run {
                    mCompositeDisposable.add(this)
                }
    }

    /**
     * Only hiding stops the gifs; showing the fragment again does not restart them.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            stopGifImage()
        }
    }
}
