/*
 * Builds the learn tab, which shows either a member dashboard or a sign-up form for a tourist,
 * depending on the user passed in its arguments. After the layout is bound, initViews reads the
 * user and registers LiveData observers on LearnViewModel. doBusiness then starts the requests
 * whose results reach those observers and fill the banner, honour board, latest work paper, class
 * recording and dubbing grid. Observers keep the last non-empty work paper, recording and dubbing
 * results in fields, and the click handlers forward those fields to detail activities through
 * Intent extras. EventBus events refresh the user name and the dubbing list and switch the form
 * into its submitted state, and onResume itself posts a dubbing refresh.
 */
package com.pelderio.english.learn.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import butterknife.OnClick

import com.bumptech.glide.Glide
import com.pelderio.english.R
import com.pelderio.english.adapter.CommonAdapter
import com.pelderio.english.adapter.ViewHolder
import com.pelderio.english.base.BaseFragment
import com.pelderio.english.community.view.ActivityDetailActivity
import com.pelderio.english.entity.MsgEvent
import com.pelderio.english.learn.entity.AdvertiseEntity
import com.pelderio.english.learn.entity.ChapelEntity
import com.pelderio.english.learn.entity.DubbingEntity
import com.pelderio.english.learn.entity.HonorEntity
import com.pelderio.english.learn.entity.UserEntity
import com.pelderio.english.learn.entity.WorkPaperEntity
import com.pelderio.english.learn.viewmodel.LearnViewModel
import com.pelderio.english.main.view.AudioPlayerActivity
import com.pelderio.english.utils.DateUtils
import com.pelderio.english.utils.GlideUtils
import com.pelderio.english.utils.Global
import com.pelderio.english.utils.StringUtil
import com.pelderio.english.view.GridViewForScrollView
import com.pelderio.english.view.HeaderView
import com.pelderio.english.view.HonorView
import com.makeramen.roundedimageview.RoundedImageView
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader

import java.util.regex.Matcher
import java.util.regex.Pattern

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LearnFragment : BaseFragment() {

    /**
     * Root view saved in initViews; every later lookup goes through it, so lookups that run before
     * initViews find nothing.
     */
    private var mLearnView: View? = null
    private var mLearnViewModel: LearnViewModel? = null
    /**
     * User read from the "USER_INFO" argument; it can be null, which setSignUpStatus treats as a
     * member.
     */
    private var mUserEntity: UserEntity? = null
    /**
     * Latest non-empty results kept by the observers and handed on by the click handlers; each
     * stays null until its first non-empty response arrives.
     */
    private var mChapelEntity: ChapelEntity? = null
    private var mDubbingEntity: DubbingEntity? = null
    private var mWorkerPaperEntity: WorkPaperEntity? = null

    override fun initViews(view: View) {
        mLearnView = view
        // Must be read before setSignUpStatus and setUserName, which both depend on it.
        mUserEntity = arguments?.getSerializable("USER_INFO") as UserEntity?
        initViewModel()
        setSignUpStatus(view)
        setUserName(mUserEntity)
        initTouristViews(view)
        // Focusing the header and scrolling to 0,0 keeps the scroll view at the top once the
        // layout is built.
        focusedToTop(mLearnView?.findViewById<HeaderView>(R.id.learn_header_view))
        mLearnView?.findViewById<NestedScrollView>(R.id.sv_learn)?.smoothScrollTo(0, 0)
    }

    private fun setBannerList(list: List<AdvertiseEntity>) {
        // One image URL per advert, in the same order as list, so a banner position can be used
        // directly as an index into list when clicked.
        val images = ArrayList<String?>()
        for (item in list) {
            images.add(item.ai_face)
        }
        mLearnView?.findViewById<Banner>(R.id.learn_banner)?.apply {
            setImageLoader(GlideImageLoader())
            setImages(images)
                .setOnBannerListener(object : OnBannerListener {
                    override fun OnBannerClick(position: Int) {
                        val bundle = Bundle()
                        // The clicked advert's id is passed under "ACTIVITY_ID" to the detail
                        // screen.
                        bundle.putInt("ACTIVITY_ID", list[position].id)
                        val intent = Intent(this@LearnFragment.context, ActivityDetailActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }
                })
            //banner 设置方法全部调用完毕时最后调用
            start()
        }

    }

    /*
    新学员报名处理
     */
    private fun setSignUpStatus(view: View?) {
        // A null user or any ci_isok other than 0 shows the member layout; only ci_isok == 0 shows
        // the tourist sign-up form.
        if (mUserEntity == null || mUserEntity!!.ci_isok != 0) {
            view?.findViewById<View>(R.id.include_member_layout)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.include_tourist_layout)?.visibility = View.GONE
            mLearnView?.findViewById<HeaderView>(R.id.learn_header_view)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<View>(R.id.include_member_layout)?.visibility = View.GONE
            view?.findViewById<View>(R.id.include_tourist_layout)?.visibility = View.VISIBLE
            // Preselects the woman and yes buttons, so signUpNow sends 1 and 1 unless the user
            // changes them.
            view?.findViewById<RadioGroup>(R.id.rg_signup_gender)?.check(R.id.rb_signup_gender_woman)
            view?.findViewById<RadioGroup>(R.id.rg_signup_english_basis)
                ?.check(R.id.rb_signup_english_basis_yes)

            // Sign-up counts as finished only when ci_phone is non-empty and not "0". For example,
            // "13800000000" hides the form and shows the loaded group, while "" or "0" keeps the
            // form visible.
            val signUpEnd =
                if (StringUtil.isNotEmpty(mUserEntity?.ci_phone ?: "") && "0" != mUserEntity?.ci_phone) {
                    //报名成功居然会有返回0的，没有联系方式的情况
                    true
                } else false
            view?.findViewById<ConstraintLayout>(R.id.layout_signup_write_detail)?.visibility =
                if (signUpEnd) View.GONE else View.VISIBLE
            view?.findViewById<Group>(R.id.group_signup_load)?.visibility =
                if (signUpEnd) View.VISIBLE else View.GONE

            mLearnView?.findViewById<HeaderView>(R.id.learn_header_view)?.visibility = View.GONE
        }
    }

    private fun setUserName(entity: UserEntity?) {
        mLearnView?.findViewById<TextView?>(R.id.tv_learn_welcome_msg)?.apply {
            // A null entity or field is passed to String.format, which turns it into the text
            // "null".
            text = String.format(getString(R.string.tv_learn_welcome_msg), entity?.ci_name)
        }
        mLearnView?.findViewById<TextView?>(R.id.tv_learn_course_name)?.apply {
            text = entity?.levelname
        }
        mLearnView?.findViewById<TextView?>(R.id.tv_learn_course_level)?.apply {
            text = String.format("Level%s", entity?.level)
        }
        mLearnView?.findViewById<TextView?>(R.id.tv_learn_course_class)?.apply {
            text = String.format("第%s课时", entity?.levelclass)
        }
    }

    /**
     * Sticky subscription, so registering also delivers the last RefreshUserInfo posted with
     * postSticky, even one posted before this fragment existed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public fun refreshUserInfo(refreshUserInfo: MsgEvent.RefreshUserInfo) {
        setUserName(refreshUserInfo.userEntity)
    }

    /**
     * Each request result arrives later through an observer set up in initViewModel, which is why
     * initViews must run first; the final 1 argument in the last two calls is passed on to the
     * view model unchanged.
     */
    override fun doBusiness(context: Context) {
        //获取轮播图列表
        mLearnViewModel?.getBannerList()
        //获取荣誉榜
        mLearnViewModel?.getHonorList(Global.mToken)
        //获取最近工作单
        mLearnViewModel?.searchWorkPaperList(Global.mToken)
        //获取最近课堂录音
        mLearnViewModel?.searchChapelAudioList(Global.mToken, 1)
        //兴趣配音
        mLearnViewModel?.searchDubbingShowList(1)
        // The subscribers in this class only receive events from this point on, until onDestroy
        // unregisters them.
        registerEventBus()
    }

    private fun initViewModel() {
        // Scoped to this fragment, so the view model and its LiveData live as long as the fragment
        // does.
        mLearnViewModel = ViewModelProviders.of(this).get(LearnViewModel::class.java)
        mLearnViewModel?.mBannerListLiveData?.observe(
            this,
            object : Observer<List<AdvertiseEntity>> {
                override fun onChanged(list: List<AdvertiseEntity>?) {
                    // An empty or null list still goes to setBannerList, which then starts the
                    // banner with no images.
                    if (list == null || list.isEmpty()) {
                        setBannerList(ArrayList<AdvertiseEntity>())
                        return
                    }
                    setBannerList(list)
                }
            })
        mLearnViewModel?.mHonorListLiveData?.observe(this, object : Observer<List<HonorEntity>> {
            override fun onChanged(list: List<HonorEntity>?) {
                // Fills up to three honour views. Entry 0 goes to honorView3, entry 1 to honorView
                // and entry 2 to honorView2, and entries beyond the third are ignored.
                if (list == null || list.isEmpty()) return
                setHonorView(list[0], requireView().findViewById<HonorView>(R.id.honorView3))
                if (list.size > 1) {
                    setHonorView(list[1], requireView().findViewById<HonorView>(R.id.honorView))
                }
                if (list.size > 2) {
                    setHonorView(list[2], requireView().findViewById<HonorView>(R.id.honorView2))
                }
            }
        })
        //最近工作单
        mLearnViewModel?.mWorkPapersLiveData?.observe(
            this,
            object : Observer<WorkPaperEntity?> {
                override fun onChanged(t: WorkPaperEntity?) {
                    // An empty result only hides the group with INVISIBLE, which keeps its layout
                    // space. mWorkerPaperEntity is left at its previous value.
                    if (t == null || t.list == null || t.list!!.isEmpty()) {
                        mLearnView?.findViewById<Group?>(R.id.group_worker_paper)?.visibility =
                            View.INVISIBLE
                        return
                    }
                    mLearnView?.findViewById<Group?>(R.id.group_worker_paper)?.visibility =
                        View.VISIBLE
                    mWorkerPaperEntity = t
                    setWorkPaper(t)
                }
            })
        //最近课堂录音
        mLearnViewModel?.mChapelAudiosLiveData?.observe(
            this,
            object : Observer<ChapelEntity?> {
                override fun onChanged(t: ChapelEntity?) {
                    // Same handling as the work paper observer: INVISIBLE on empty, and
                    // mChapelEntity is only replaced by a non-empty result.
                    if (t == null || t.list == null || t.list!!.isEmpty()) {
                        mLearnView?.findViewById<Group?>(R.id.group_classroom_record)?.visibility =
                            View.INVISIBLE
                        return
                    }
                    mLearnView?.findViewById<Group?>(R.id.group_classroom_record)?.visibility =
                        View.VISIBLE
                    mChapelEntity = t
                    setAudioView(t)
                }
            })
        //最新兴趣配音
        mLearnViewModel?.mDubbingShowsLiveData?.observe(
            this,
            object : Observer<DubbingEntity?> {
                override fun onChanged(t: DubbingEntity?) {
                    // An empty result clears the grid with an empty adapter, but mDubbingEntity
                    // keeps its old value.
                    if (t == null || t.list == null || t.list!!.isEmpty()) {
                        setDubbingAdapter(ArrayList())
                        return
                    }
                    mDubbingEntity = t
                    setDubbingAdapter(t.list)
                }
            })
        //报名成功
        mLearnViewModel?.mSignUpLiveData?.observe(this, object : Observer<Int> {
            // The emitted value is ignored; any emission shows the success dialog.
            override fun onChanged(t: Int?) {
                val reserveSuccessDialog = ReserveSuccessDialog()
                reserveSuccessDialog.show(fragmentManager, "signUpNow")
            }
        })
        mLearnViewModel?.mToastLiveData?.observe(this, object : Observer<String> {
            // Any message from the view model also closes the loading dialog.
            override fun onChanged(t: String) {
                showToast(t)
                hideLoadDialogFragment()
            }
        })
    }

    private fun setHonorView(entity: HonorEntity, honorView: HonorView) {
        // Loads the avatar through GlideUtils. hm_age is converted with toString, so a numeric age
        // appears as written.
        GlideUtils.getInstance().loadUrlImage(context, entity.hm_face, honorView.honorHeader)
        honorView.honorName?.text = entity.hm_name
        honorView.honorAge?.text = entity.hm_age.toString()
    }

    private fun setWorkPaper(entity: WorkPaperEntity) {
        // Only the first row is shown. The observer only calls this with a non-empty list.
        val workEntity = entity.list?.get(0)
        mLearnView?.findViewById<TextView>(R.id.tv_member_learn_workpaper_date)?.apply {
            text =
                DateUtils.timestamp2Date(
                    workEntity?.create_at
                )
        }
        mLearnView?.findViewById<TextView>(R.id.tv_member_learn_workpaper_detail)?.apply {
            text = workEntity?.tp_name
        }
    }

    private fun setAudioView(entity: ChapelEntity) {
        // Shows only the first recording's name; learnClassRecord sends the full list.
        val roomEntity = entity.list?.get(0)
        mLearnView?.findViewById<TextView>(R.id.tv_learn_classroom_record)?.apply {
            text = String.format("最新课堂录音：%s", roomEntity?.cs_name)
        }
    }

    @OnClick(R.id.tv_learn_swithc_course)
    fun goToAllCourse(view: View) {
        // Both the switch-course link and the theme button open tab 0.
        goToCourse(0)
    }

    @OnClick(R.id.btn_member_learn_theme)
    fun goToTheme(view: View) {
        goToCourse(0)
    }

    @OnClick(R.id.btn_member_learn_picbook)
    fun goToPicBook(view: View) {
        goToCourse(2)
    }

    @OnClick(R.id.btn_member_learn_animation)
    fun goToAnimation(view: View) {
        goToCourse(3)
    }

    @OnClick(R.id.btn_member_learn_sing)
    fun goToSinging(view: View) {
        goToCourse(1)
    }

    @OnClick(R.id.tv_learn_work_paper)
    public fun goToWorkPaper(view: View) {
        val bundle = Bundle()
        // Forwards the whole cached entity, which may be null if no work paper has loaded yet.
        bundle.putSerializable("WorkerPaperEntity", mWorkerPaperEntity)
        val intent = Intent(context, WorkPaperActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    @OnClick(R.id.tv_member_learn_workpaper_detail)
    fun gotoWorkPaperDetail(view: View) {
        val bundle = Bundle()
        // Sends the same first row shown by setWorkPaper, or null when nothing has loaded.
        val entity = mWorkerPaperEntity?.list?.get(0)
        bundle.putSerializable("RowsEntity", entity)
        val intent = Intent(context, WorkPaperDetailActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    @OnClick(R.id.tv_learn_all_course)
    fun moreRecordOfRoom(view: View) {
        val bundle = Bundle()
        bundle.putSerializable("Chapel", mChapelEntity)
        val intent = Intent(context, ChapelListActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Item ids are CourseActivity's tabs: 0 for theme (also used by switch course), 1 for singing,
     * 2 for picture book and 3 for animation.
     */
    private fun goToCourse(itemId: Int) {
        val bundle = Bundle()
        bundle.putInt("COURSE_ITEM", itemId)
        // Passes the user on under the same "USER_INFO" key this fragment reads in initViews.
        bundle.putSerializable("USER_INFO", mUserEntity)
        val intent = Intent(context, CourseActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    @OnClick(R.id.tv_learn_all_dubbing)
    fun moreDubbing(view: View) {
        val bundle = Bundle()
        bundle.putSerializable("DUBBING_ENTITY", mDubbingEntity)
        val intent = Intent(context, InterestDubbingActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    @OnClick(R.id.btn_member_learn_play, R.id.iv_play)
    fun learnClassRecord(view: View) {
        val urlList = ArrayList<String?>()
        val logoList = ArrayList<String?>()
        val titleList = ArrayList<String?>()
        // Builds three parallel lists, one entry per recording: its URL, the shared
        // Global.mLogoUrl and its name. When nothing has loaded, all three lists are empty.
        mChapelEntity?.list?.forEach {
            urlList.add(it.cs_voice)
            logoList.add(Global.mLogoUrl)
            titleList.add(it.cs_name)
        }
        val bundle = Bundle()
        bundle.putSerializable("AUDIO_URL_LIST", urlList)
        bundle.putSerializable("AUDIO_LOGO_LIST", logoList)
        bundle.putSerializable("AUDIO_TITLE_LIST", titleList)
        // Playback always starts from the first recording.
        bundle.putInt("position", 0)
        val intent = Intent(context, AudioPlayerActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    private fun setDubbingAdapter(dubbingList: List<DubbingEntity.RowsEntity>?) {
        var list = dubbingList
        // Limits the grid to the first three rows. For example, 7 rows become rows 0 to 2, and a
        // null list counts as size 0 and stays null.
        if (list?.size ?: 0 > 3) {
            list = list?.subList(0, 3)
        }
        mLearnView?.findViewById<GridViewForScrollView>(
            R.id.gs_dubbing_show
        )
            ?.setAdapter(
                LearnDubbingAdapter(
                    context,
                    list
                )
            )
        // Keeping the grid from taking focus stops it from pulling the surrounding scroll view
        // away from the top.
        mLearnView?.findViewById<GridViewForScrollView>(
            R.id.gs_dubbing_show
        )?.isFocusable = false
        mLearnView?.findViewById<GridViewForScrollView>(
            R.id.gs_dubbing_show
        )?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                adapterView: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                val bundle = Bundle()
                // The grid shows the first three rows of mDubbingEntity.list, so a clicked
                // position maps directly onto that list.
                mDubbingEntity?.list?.get(position)?.let {
                    bundle.putSerializable("RowsEntity", it)
                }
                bundle.putInt("position", position)
                val intent = Intent(context, InterestDetailActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        })

    }

    private fun initTouristViews(view: View?) {
        // initViews passes a non-null view, but the check keeps this callable with null.
        if (view == null) return
        view.findViewById<EditText>(R.id.et_tourist_learn_name)?.apply {
            // Replaces any existing filters on the name field with typeFilter.
            filters = arrayOf<InputFilter>(typeFilter)
        }
        // Each radio button must exist in the layout, because the !! throws if one is missing.
        setRadioButtonImageSize(view.findViewById(R.id.rb_signup_gender_man)!!)
        setRadioButtonImageSize(view.findViewById(R.id.rb_signup_gender_woman)!!)
        setRadioButtonImageSize(view.findViewById(R.id.rb_signup_english_basis_yes)!!)
        setRadioButtonImageSize(view.findViewById(R.id.rb_signup_english_basis_no)!!)
    }

    @OnClick(R.id.tv_tourist_learn_signup_now)
    fun signUpNow(view: View) {
        // Returns quietly if the view has not been bound yet.
        val learnView = mLearnView ?: return
        val name = learnView.findViewById<EditText>(R.id.et_tourist_learn_name).text.toString()
        val age = learnView.findViewById<EditText>(R.id.et_tourist_learn_age).text.toString()
        // Encodes the radio choices as 1 or 0: woman is 1, man is 0, English basis yes is 1 and no
        // is 0.
        val ci_sex =
            if (learnView.findViewById<RadioGroup>(R.id.rg_signup_gender).checkedRadioButtonId == R.id.rb_signup_gender_woman) {
                1
            } else {
                0
            }
        val english_basis =
            if (learnView.findViewById<RadioGroup>(R.id.rg_signup_english_basis).checkedRadioButtonId == R.id.rb_signup_english_basis_yes) {
                1
            } else {
                0
            }
        val phone =
            learnView.findViewById<EditText>(R.id.et_tourist_learn_phone).text.toString()
        // Checks fields in the order name, age, phone. Only the first failing field's message is
        // shown, and nothing is sent to the server.
        if (name.isEmpty()) {
            showToast(learnView.context.getString(R.string.tv_learn_name_required))
            return
        }
        if (age.isEmpty()) {
            showToast(learnView.context.getString(R.string.tv_learn_age_required))
            return
        }
        if (phone.isEmpty()) {
            showToast(learnView.context.getString(R.string.tv_learn_contact_info_required))
            return
        } else if (phone.length != 11 && phone.length != 12 || phone.toLongOrNull() == null) {
            showToast(getString(R.string.login_phone_isnot_valid))
            return
        }
        // Age goes to the server as the entered text. The phone number has already been parsed
        // once, so toLong here cannot throw.
        mLearnViewModel?.learnEnroll(
            Global.mToken, name, age,
            ci_sex, english_basis, phone.toLong()
        )
    }

    /**
     * 将button图标大小修改为原图的4/5
     */
    private fun setRadioButtonImageSize(radioButton: RadioButton) {
        //取出RadioButton中的图标对象
        val drawables = radioButton.compoundDrawables

        //获取正方形边长
        var imageLength = drawables[0].minimumWidth
        // Integer arithmetic rounds down. A 50-pixel width becomes 40 and a 48-pixel width becomes
        // 38.
        imageLength = imageLength * 4 / 5     //预设大小为正方形，边长缩小为原来长度的4/5；
        val left = 0
        val top = 0
        val right = imageLength
        // Height is scaled separately from its own minimum height, so a non-square icon keeps its
        // own ratio.
        val bottom = drawables[0].minimumHeight * 4 / 5

        //设置图标的left, top , right, bottom.前两个值控制图像位置，后两个控制大小。
        drawables[0].setBounds(left, top, right, bottom)
        //将修改后的图标对象重新存入到radioButton中
        radioButton.setCompoundDrawables(
            drawables[0],
            null,
            null,
            null
        )
    }

    /**
     * Grid adapter for dubbing rows; CommonAdapter inflates R.layout.dubbing_view for each item
     * and calls convert to fill it.
     */
    private class LearnDubbingAdapter(
        mContext: Context?,
        mDatas: List<DubbingEntity.RowsEntity>?
    ) : CommonAdapter<DubbingEntity.RowsEntity>(
        mContext,
        mDatas,
        R.layout.dubbing_view
    ) {
        override fun convert(
            holder: ViewHolder?,
            item: DubbingEntity.RowsEntity?,
            position: Int
        ) {
            // Skips binding when there is no holder or no convert view.
            val mHolderView = holder?.convertView ?: return
            val dubbingShowView =
                mHolderView.findViewById<RoundedImageView>(R.id.iv_dubbing_show)
            GlideUtils.getInstance()
                .loadUrlImage(mHolderView.context, item?.um_logo, dubbingShowView)

            // Both the Chinese and the English text views get um_title.
            mHolderView.findViewById<TextView>(R.id.tv_dubbing_view_chinese).text = item?.um_title
            mHolderView.findViewById<TextView>(R.id.tv_dubbing_view_english).text = item?.um_title
        }

    }

    override fun bindLayout(): Int {
        return R.layout.learn_fragment
    }

    /**
     * Accepts an edit only when the whole inserted text matches the pattern. It returns "" to drop
     * the insertion and null to keep it as typed, so pasting "Tom1" inserts nothing.
     */
    var typeFilter: InputFilter = object : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // The pattern allows one or more ASCII letters or characters in the given Unicode
            // range. A deletion passes an empty source, which fails the match, but the "" returned
            // then still lets the deletion happen.
            val p: Pattern = Pattern.compile("[a-zA-Z|\\u4e00-\\u9fa5]+")
            val m: Matcher = p.matcher(source.toString())
            if (!m.matches()) {
                return ""
            }
           return null
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public fun refreshDubbing(refreshDubbing: MsgEvent.RefreshDubbing) {
        mLearnViewModel?.searchDubbingShowList(1)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun reserveSuccess(reserveSuccess: MsgEvent.ReserveSuccess) {
        mLearnView?.findViewById<ConstraintLayout>(R.id.layout_signup_write_detail)?.visibility =
            View.GONE
        mLearnView?.findViewById<Group>(R.id.group_signup_load)?.visibility = View.VISIBLE
    }

    companion object {
        /**
         * Creates the fragment with the user stored under "USER_INFO", the key initViews reads
         * back.
         */
        public fun getInstance(userEntity: UserEntity?): BaseFragment {
            val fragment = LearnFragment()
            val bundle = Bundle()
            bundle.putSerializable("USER_INFO", userEntity)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the subscriptions made in doBusiness.
        unRegisterEventBus()
    }

    override fun onResume() {
        super.onResume()
        // Posted with post rather than postSticky, so it reaches only subscribers that are
        // registered at that moment, including this fragment.
        EventBus.getDefault().post(MsgEvent.RefreshDubbing())
    }

    /**
     * Banner image loader. Each path is one entry of the images list built in setBannerList, and
     * Glide loads it into the banner's image view.
     */
    private class GlideImageLoader : ImageLoader() {
        override fun displayImage(context: Context, path: Any, imageView: ImageView) {
            Glide.with(context).load(path).into(imageView)
        }

    }
}
