/*
 * Signs the user in either by phone number and password or through WeChat authorization, then
 * opens the main screen with the user's details. Both paths meet in the login view model, whose
 * user entity supplies a token that is stored in Global and in preferences before the setting view
 * model fetches user details. The WeChat path runs from the SDK auth request, to an EventBus event
 * carrying the code, to an access-token request, a user-info request and finally the view model's
 * WeChat login. Observers for the phone path are attached in doBusiness; those for the WeChat path
 * are attached when the first WeChat event arrives.
 */
package com.pelderio.english.login.view

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import butterknife.OnClick

import com.pelderio.english.R
import com.pelderio.english.base.BaseActivity
import com.pelderio.english.entity.MsgEvent
import com.pelderio.english.forget.view.ForgetPwdActivity
import com.pelderio.english.learn.entity.UserEntity
import com.pelderio.english.login.viewmodel.LoginViewModel
import com.pelderio.english.main.view.MainActivity
import com.pelderio.english.me.viewmodel.SettingViewModel
import com.pelderio.english.register.view.RegisterActivity
import com.pelderio.english.utils.Global
import com.pelderio.english.utils.LogManager
import com.pelderio.english.utils.PermissionsChecker
import com.pelderio.english.utils.SharedPreferencesUtil
import com.pelderio.english.utils.StatusBarUtil
import com.pelderio.english.utils.StringUtil
import com.pelderio.english.wxapi.entity.AccessTokenEntity
import com.pelderio.english.wxapi.entity.WxLoginEntity
import com.pelderio.english.wxapi.viewmodel.WxLoginViewModel
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.android.synthetic.main.activity_login.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity : BaseActivity(), PermissionsChecker.PermissionCheckListener {

    private var mLoginViewModel: LoginViewModel? = null
    private var msgApi: IWXAPI? = null
    private var wxLoginViewModel: WxLoginViewModel? = null
    private var mSettingViewModel: SettingViewModel? = null
    /**
     * Set to true by login() and to false by weChatLogin(); the user-detail observer reads it to
     * decide whether to save the phone number and password.
     */
    private var isPhoneLogin: Boolean = true

    override fun bindLayout(): Int {
        return R.layout.activity_login
    }

    /**
     * A granted storage permission only gets logged; a denial shows a toast and login still goes
     * ahead.
     */
    override fun permissionAccess(perimission: String) {
        LogManager.d("permissionAccess")
    }

    override fun permissionDenied() {
        showToast(getString(R.string.tv_storage_permission_tip))
        LogManager.d("permissionDenied")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme has to run before super.onCreate so that the views inflated afterwards use the
        // app theme.
        window.setBackgroundDrawable(null)
        //注意：在Activity初始化的时候由启动主题切换为应用主题
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
    }

    override fun initViews(v: View) {
        et_input1_value.inputType = InputType.TYPE_CLASS_PHONE
        // The saved phone and password are written only after a successful phone login, so these
        // fields start empty until then.
        et_input1_value.setText(SharedPreferencesUtil.getInstance().phone)
        et_login_password.setText(SharedPreferencesUtil.getInstance().pwd)
        // Caps input at 11 characters, the same length that login() requires.
        val filters = arrayOf<InputFilter>(InputFilter.LengthFilter(11))
        input_view_phone?.editText?.filters = filters
        StatusBarUtil.setStatusColor(this, true, false, R.color.transparent)
    }

    override fun doBusiness(context: Context) {
        // registerApp runs last here, and weChatLogin depends on it: until msgApi exists,
        // isWXAppInstalledAndSupported is false and the user only sees the not-installed toast.
        mPermissionsChecker.doCheck(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, this)
        initLoginViewModel()
        this.registerApp()
    }

    @OnClick(R.id.btn_login)
    fun login(v: View) {
        isPhoneLogin = true
        val phone = et_input1_value.text.toString()
        if (StringUtil.isEmpty(phone)) {
            showToast(getString(R.string.login_phone_isnot_empty))
            return
        }
        // The number must be exactly 11 characters and parse as a Long; for example "1380013800a"
        // has 11 characters but fails the parse.
        if (phone.length != 11 || phone.toLongOrNull() == null) {
            showToast(getString(R.string.login_phone_isnot_valid))
            return
        }
        val pwd = et_login_password.text.toString()
        // The password must be 6 to 18 characters long inclusive; an empty, short or long password
        // gets the same toast.
        if (StringUtil.isEmpty(pwd) || pwd.length < 6 || pwd.length > 18) {
            showToast(getString(R.string.login_password_isnot_empty))
            return
        }
        // The dialog stays open until either the login toast observer or the user-detail observer
        // hides it.
        showLoadDialogFragment()
        mLoginViewModel?.login(phone, pwd)
    }

    @OnClick(R.id.tv_login_forget_password)
    fun forgetPwd(v: View) {
        val bundle = Bundle()
        // Passes whatever is in the phone field, even an empty string, under the key "phone".
        bundle.putString("phone", et_input1_value.text.toString())
        val intent = Intent(this, ForgetPwdActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    @OnClick(R.id.ll_wechat_login)
    fun weChatLogin(v: View) {
        // The flag is set before the install check, so it stays false even if the request is never
        // sent.
        isPhoneLogin = false
        LogManager.d("weChatLogin")
        if (!isWXAppInstalledAndSupported) {
            showToast(getString(R.string.tv_not_installed_tips))
            return
        }
        // The auth result does not come back here; it arrives later as a MsgEvent.WxLogin in
        // wxLogin.
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_微信登录"
        msgApi?.sendReq(req)
    }

    /**
     * Checks only whether WeChat is installed, and gives false while msgApi is still null.
     */
    private val isWXAppInstalledAndSupported: Boolean
        get() = msgApi?.isWXAppInstalled ?: false

    private fun registerApp() {
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true) // 将该app注册到微信
        msgApi?.registerApp("YOUR_WECHAT_APP_ID")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 10 is handled; the result comes from the RegisterActivity started in
        // register(), and its returned phone and password fill both fields.
        if (10 != resultCode) {
            return
        }
        val userPhone = data?.getStringExtra("userPhone")
        val userPwd = data?.getStringExtra("userPwd")
        input_view_phone?.editText?.setText(userPhone)
        et_login_password.setText(userPwd)
    }

    /**
     * Runs on the main thread because it touches the dialog and the view-model observers; it
     * trades the auth code for an access token.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun wxLogin(wxLogin: MsgEvent.WxLogin) {
        showLoadDialogFragment()
        // Attaches the WeChat observers the first time this runs; on later events the guard inside
        // returns at once.
        initWxLoginModel()
        wxLoginViewModel?.getAccessTokenFromWeChat("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", wxLogin.code)
    }

    private fun initLoginViewModel() {
        mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        mLoginViewModel?.let {
            // A successful phone login stores the token and user, then asks the setting view model
            // for details; navigation waits for that result.
            it.mLoginLiveData?.observe(this, object : Observer<UserEntity> {
                override fun onChanged(userEntity: UserEntity?) {
                    Global.mUserEntity = userEntity
                    Global.mToken = userEntity!!.token
                    SharedPreferencesUtil.getInstance().token = Global.mToken
                    SharedPreferencesUtil.getInstance().setUserInfo(userEntity)
                    mSettingViewModel?.searchUserDetail(Global.mToken)
                }
            })
        }
        mLoginViewModel?.let {
            // On failure the user sees the message, the dialog closes and the saved login flag is
            // cleared.
            it.mToastLiveData?.observe(this, object : Observer<String> {
                override fun onChanged(txt: String?) {
                    showToast(txt!!)
                    hideLoadDialogFragment()
                    SharedPreferencesUtil.getInstance().isLogin = false
                }
            })
        }

        mSettingViewModel = ViewModelProviders.of(this).get(SettingViewModel::class.java)
        mSettingViewModel?.let {
            it.mToastLiveData?.observe(this, object : Observer<String> {
                override fun onChanged(txt: String?) {
                    showToast(txt!!)
                    hideLoadDialogFragment()
                }
            })
        }
        mSettingViewModel?.let {
            it.mUserDetailLiveData?.observe(this, object : Observer<UserEntity> {
                // Last step for both login paths: opens MainActivity with the details, marks the
                // user logged in and closes this screen.
                override fun onChanged(userDetail: UserEntity?) {
                    hideLoadDialogFragment()
                    val bundle = Bundle()
                    bundle.putSerializable("USER_INFO", userDetail)
                    val intent = Intent(this@LoginActivity, MainActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                    SharedPreferencesUtil.getInstance().isLogin = true
                    // Phone and password are saved only for phone login, and they are read back
                    // from the fields as they are now.
                    if (isPhoneLogin) {
                        SharedPreferencesUtil.getInstance().setPhoneLogin(true)
                        SharedPreferencesUtil.getInstance().phone = et_input1_value.text.toString()
                        SharedPreferencesUtil.getInstance().pwd = et_login_password.text.toString()
                    } else {
                        SharedPreferencesUtil.getInstance().setPhoneLogin(false)
                    }
                    this@LoginActivity.finish()
                }
            })
        }
    }

    @OnClick(R.id.tv_register)
    fun register(v: View) {
        val intent = Intent(this, RegisterActivity::class.java)
        startActivityForResult(intent, 0)
    }

    private fun initWxLoginModel() {
        // wxLoginViewModel is assigned only near the end of this method, so after the first call
        // this guard stops the observers from being registered twice.
        if (null != wxLoginViewModel) return
        mLoginViewModel?.let {
            it.mWxLoginLiveData?.observe(this, object : Observer<UserEntity> {
                override fun onChanged(userEntity: UserEntity?) {
                    Global.mUserEntity = userEntity
                    Global.mToken = userEntity!!.token
                    SharedPreferencesUtil.getInstance().token = Global.mToken
                    SharedPreferencesUtil.getInstance().setUserInfo(userEntity)
                    mSettingViewModel?.searchUserDetail(userEntity.token)
                }
            })
        }
        mLoginViewModel?.let {
            // An account that still needs a phone binding goes to BindActivity instead, with no
            // detail lookup, and this screen closes.
            it.mNeedBindPhoneLiveData?.observe(this, object : Observer<UserEntity> {
                override fun onChanged(userEntity: UserEntity?) {
                    val bundle = Bundle()
                    Global.mUserEntity = userEntity
                    Global.mToken = userEntity!!.token
                    bundle.putSerializable("USER_INFO", userEntity)
                    val intent = Intent(this@LoginActivity, BindActivity::class.java)
                    intent.putExtras(bundle)
                    this@LoginActivity.startActivity(intent)
                    hideLoadDialogFragment()
                    this@LoginActivity.finish()
                }
            })
        }
        if (null == wxLoginViewModel) {
            wxLoginViewModel = ViewModelProviders.of(this).get(WxLoginViewModel::class.java)
            wxLoginViewModel?.mGetWeChatTokenLiveData?.observe(this, object : Observer<AccessTokenEntity> {
                override fun onChanged(it: AccessTokenEntity?) {
                    // A missing access token ends the flow with a toast that shows the null value;
                    // otherwise the token and openid are used to fetch the user's WeChat profile.
                    if (it?.access_token == null) {
                        hideLoadDialogFragment()
                        showToast("微信登录失败  it?.access_token == ${it?.access_token}")
                    } else {
                        wxLoginViewModel?.getUserInfoFromWeChat(it!!.access_token, it.openid)
                    }
                }
            })

            wxLoginViewModel?.mGetWeChatUserInfoLiveData?.observe(this, object : Observer<WxLoginEntity> {
                override fun onChanged(it: WxLoginEntity?) {
                    if (it == null) {
                        hideLoadDialogFragment()
                        showToast("微信登录失败")
                    } else {
                        // The avatar URL, sex, nickname and openid are sent to the server login;
                        // its answer comes back through mWxLoginLiveData or
                        // mNeedBindPhoneLiveData.
                        mLoginViewModel?.wxLogin(it.headimgurl, it.sex, it.nickname, it.openid)
                    }
                }
            })
        }
    }
}
