/*
 * Shows a sign-up dialog for an activity, collecting a contact name, a phone number and a
 * participant count. getInstance supplies the activity id through the arguments, and onCreate
 * reads it back. initViews sets up the name filter, the focus and a one-time width measurement,
 * then registers the view model observers. signUpOk validates the fields and calls activitySignUp.
 * The view model then answers through one of two LiveData: the sign-up LiveData confirms success
 * and dismisses the dialog, and the toast LiveData only reports a message.
 */
package com.pelderio.english.community.view

import android.os.Bundle
import android.text.InputFilter
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import butterknife.OnClick
import com.pelderio.english.R
import com.pelderio.english.base.BaseDialogFragment
import com.pelderio.english.community.viewmodel.CommunityViewModel
import java.util.regex.Pattern

// 活动报名
class SignUpOfActivityFragment : BaseDialogFragment(),ViewTreeObserver.OnGlobalLayoutListener {
    private var mActivityId = 0 // activity id
    private var mCommunityViewModel: CommunityViewModel? = null
    private var mSignUpOfActivityView: View? = null
    private var mPwnWidth: Int = 640 // 报名人数的宽度

    companion object {
        const val ACTIVITY_ID_TAG = "ACTIVITY_ID_TAG"
        private var fragment: SignUpOfActivityFragment? = null
        fun getInstance(activityId: Int = 0): SignUpOfActivityFragment? {
            // One instance is reused until it is destroyed; each call replaces its arguments, so
            // the activity id from the latest call is the one read in onCreate.
            if (fragment == null) {
                fragment = SignUpOfActivityFragment()
            }
            val bundle = Bundle()
            bundle.putInt(ACTIVITY_ID_TAG,activityId)
            fragment?.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        // A missing bundle or a missing key both leave the id at 0.
        mActivityId = bundle?.getInt(ACTIVITY_ID_TAG,0)?:0
    }

    override fun onDestroy() {
        super.onDestroy()
        fragment = null // the static reference goes with it, so no closed dialog keeps its views or activity alive
    }

    override fun bindLayout(): Int {
        return R.layout.dialog_signup_of_activity
    }


    override fun onGlobalLayout() {

            // 取得宽度后移除布局监听
            val pm = this.view?.findViewById<EditText>(R.id.et_signup_of_activity_nums)?.measuredWidth
            // A width of 0 means the field has not been laid out yet, so the listener stays
            // registered for the next pass. For example, a first pass reading 0 is skipped and a
            // later pass reading 500 stores 500. A null width falls back to 640.
            if (pm == null || pm != 0) {
                mPwnWidth = pm ?: 640
                this.view?.findViewById<EditText>(R.id.et_signup_of_activity_nums)?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }

    }

    private fun initCommunityViewModel() {
        mCommunityViewModel = ViewModelProviders.of(this).get(CommunityViewModel::class.java)
        // Both observers hide the loading dialog that signUpOk shows, so every answer from the
        // view model clears it. Only this success path closes the dialog.
        mCommunityViewModel?.mActivitySignUpLiveData?.observe(this, Observer {
            hideLoadDialogFragment()
            val msg = getString(R.string.tv_signup_success)
            showToast(msg)
            dismiss()
        })

        mCommunityViewModel?.mToastLiveData?.observe(this, Observer {
            hideLoadDialogFragment()
            showToast(it)
        })

    }

    override fun initViews(view: View?) {
        mSignUpOfActivityView = view
        view?.findViewById<EditText>(R.id.et_signup_of_activity_nums)?.tag = 2
        // This listener is removed inside onGlobalLayout once a usable width is read.
        view?.findViewById<EditText>(R.id.et_signup_of_activity_nums)?.viewTreeObserver?.addOnGlobalLayoutListener(this)
        view?.findViewById<EditText>(R.id.et_signup_contact_user)?.filters = arrayOf(typeFilter) // 限制userName为汉字或字母
        view?.findViewById<EditText>(R.id.et_signup_contact_user)?.isFocusable = true
        view?.findViewById<EditText>(R.id.et_signup_contact_user)?.isFocusableInTouchMode = true
        view?.findViewById<EditText>(R.id.et_signup_contact_user)?.requestFocus()
        initCommunityViewModel()
    }

    // 只允许用户输入字母和汉字
    var typeFilter: InputFilter = InputFilter { source, _, _, _, _, _ ->
        val speChat = "[a-zA-Z|\\u4E00-\\u9FA5]+"
        val pattern = Pattern.compile(speChat)
        val matcher = pattern.matcher(source.toString())
        // Returning null keeps the typed text, while "" drops the whole inserted chunk. A paste
        // such as "ab1" is therefore rejected entirely rather than trimmed. On deletion the source
        // is empty and gets replaced by "", so deleting still works.
        if (matcher.matches()) return@InputFilter null else return@InputFilter ""
    }


    // 取消报名
    @OnClick(R.id.tv_signup_cancel)fun signUpCancel(view: View) {
        dismiss()
    }

    // 确定报名
    @OnClick(R.id.tv_signup_ok) fun signUpOk(view: View) {
        val userName = mSignUpOfActivityView?.findViewById<EditText>(R.id.et_signup_contact_user)?.text.toString()
        val phone = mSignUpOfActivityView?.findViewById<EditText>(R.id.et_signup_contact_phone)?.text.toString()
        val nums = mSignUpOfActivityView?.findViewById<EditText>(R.id.et_signup_of_activity_nums)?.text.toString()
        // The checks run in order, and only the first failing one shows its message. The request
        // is sent only when every check passes.
        if (userName.isEmpty()) {
            val msg = getString(R.string.tv_signup_contact_user_required)
            showToast(msg)
        } else if (phone.isEmpty()){
            val msg = getString(R.string.tv_signup_contact_phone_required)
            showToast(msg)
        } else if (!(phone.length==11 || phone.length==12)) {
            val msg = getString(R.string.login_phone_isnot_valid)
            showToast(msg)
        }
        else if (nums.isEmpty() || nums == "0" || nums.startsWith("0")) {
            val msg = getString(R.string.tv_signup_user_num_required)
            showToast(msg)
        } else {
            showLoadDialogFragment()
            mCommunityViewModel?.activitySignUp(mActivityId,userName,phone,nums.toInt())
        }
    }

    override fun onStart() {
        super.onStart()
        val dm: DisplayMetrics = resources.displayMetrics
        // On a screen 1080 px wide, the dialog becomes 864 px wide, and its height wraps its
        // content.
        val pw: Float = 4.0f * dm.widthPixels / 5
        dialog.window?.setLayout(pw.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

}
