/*
 * Shows one activity's details, fetched by the id in the ACTIVITY_ID intent extra. doBusiness
 * shows a loading dialog and asks CommunityViewModel for the detail. The detail observer hides the
 * dialog, keeps the result and fills the views. The toast observer hides the dialog, shows the
 * message and closes the screen on the activity-ends tip. initViews must run before doBusiness,
 * because the request goes through the view model that initViewModel creates.
 */
package com.pelderio.english.community.view

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import butterknife.OnClick
import com.pelderio.english.R
import com.pelderio.english.base.BaseActivity
import com.pelderio.english.community.viewmodel.CommunityViewModel
import com.pelderio.english.learn.entity.ActivityDetail
import com.pelderio.english.share.view.ShareDialogFragment
import com.pelderio.english.utils.DateUtils
import com.pelderio.english.utils.GlideUtils
import com.pelderio.english.utils.RichTextUtils
import com.makeramen.roundedimageview.RoundedImageView

/**
 * 活动详情
 */
class ActivityDetailActivity : BaseActivity() {

    /**
     * Null until initViewModel runs; every call uses ?., so a request made earlier is skipped
     * without error.
     */
    private var mCommunityViewModel: CommunityViewModel? = null
    private var activityId: Int = 0

    /**
     * Null until the first response arrives, so sharing before then passes null data and the app
     * name as title.
     */
    private var mActivityDetail: ActivityDetail? = null

    private fun initViewModel() {
        mCommunityViewModel = ViewModelProviders.of(this).get(CommunityViewModel::class.java)
        mCommunityViewModel?.mNewestActivityDetail?.observe(this, object : Observer<ActivityDetail> {
            override fun onChanged(activityDetail: ActivityDetail?) {
                hideLoadDialogFragment()
                // A null value only hides the loading dialog; the views keep their current
                // content.
                activityDetail?.also {
                    mActivityDetail = it
                    initActivityDetail(it)
                }
            }

        })
        mCommunityViewModel?.mToastLiveData?.observe(this, object : Observer<String> {
            override fun onChanged(msg: String?) {
                hideLoadDialogFragment()
                // msg!! throws if the view model posts a null message.
                showToast(msg!!)
                // Compared with the localized tip text, so only that exact message closes the
                // screen.
                if (getString(R.string.tv_activity_ends_tip) == msg) {
                    finish()
                }
            }
        })
    }

    private fun initActivityDetail(activityDetail: ActivityDetail) {
        GlideUtils.getInstance().loadUrlImage(this, activityDetail.ai_face, findViewById<RoundedImageView>(R.id.iv_activity_detail_top))
        findViewById<TextView>(R.id.tv_activity_detail_title).text = activityDetail.ai_name
        findViewById<TextView>(R.id.tv_activity_detail_time).text = DateUtils.timestamp2Date(activityDetail.ai_time)
        findViewById<TextView>(R.id.tv_activity_detail_price).text = String.format(getString(R.string.tv_activity_detail_price), activityDetail.ai_price)
        findViewById<TextView>(R.id.tv_activity_detail_location).text = activityDetail.ai_address
        val tvActivityDetailSignupNum = findViewById<TextView>(R.id.tv_activity_detail_signup_num)
        tvActivityDetailSignupNum.text = String.format(getString(R.string.tv_activity_detail_signup_num), activityDetail.ai_num)

        RichTextUtils.setText(activityDetail.ai_text, findViewById(R.id.tv_activity_detail_desc))
    }

    override fun initViews(view: View?) {
        initViewModel()
    }

    override fun doBusiness(context: Context) {
        // Falls back to 0 when the intent, its extras or the key is missing; 0 is still sent to
        // the request and to the sign-up dialog.
        activityId = intent?.extras?.getInt("ACTIVITY_ID") ?: 0
        showLoadDialogFragment()
        // Set up before any rich text is shown and released again in onDestroy.
        RichTextUtils.init(this)
        mCommunityViewModel?.getActivityDetail(activityId)
    }

    override fun bindLayout(): Int {
        return R.layout.activity_detail
    }

    @OnClick(R.id.iv_top_back)
    fun back(view: View?) {
        finish()
    }

    @OnClick(R.id.iv_activity_detail_share, R.id.tv_activity_detail_share)
    fun activityDetailShare(view: View?) {
        ShareDialogFragment.getInstance(
            mActivityDetail?.share,
            mActivityDetail?.ai_name ?: getString(R.string.app_name),
            mActivityDetail?.ai_face
        ).show(supportFragmentManager, "shareDialogFragment")
    }

    @OnClick(R.id.btn_activity_detail_commit)
    fun activityDetailSignUp(view: View?) {
        SignUpOfActivityFragment.getInstance(activityId)?.show(supportFragmentManager, "signUpOfActivityFragment")
    }

    override fun onDestroy() {
        super.onDestroy()
        RichTextUtils.clear(this)
    }
}
