/*
 * Shows a splash image, fades it in, then routes the user to the main screen, the login screen or
 * a bind screen depending on stored login state and server answers. initViews registers LiveData
 * observers on LoginViewModel and SettingViewModel and registers with the WeChat SDK. doBusiness
 * starts the fade animation, and its end callback is the only place routing begins. For a
 * logged-in user it asks SettingViewModel to refresh the user detail with the stored token; the
 * observers then publish the user to Global and the stored preferences and open MainActivity, or
 * reset login and open LoginActivity on a toast. The WeChat path chains access token, then WeChat
 * user info, then app login.
 */
package com.pelderio.english.login.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.widget.ImageView

import androidx.lifecycle.ViewModelProviders

import com.pelderio.english.R
import com.pelderio.english.base.BaseActivity
import com.pelderio.english.login.viewmodel.LoginViewModel
import com.pelderio.english.main.view.MainActivity
import com.pelderio.english.me.viewmodel.SettingViewModel
import com.pelderio.english.utils.Global
import com.pelderio.english.utils.SharedPreferencesUtil
import com.pelderio.english.wxapi.viewmodel.WxLoginViewModel
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class SplashActivity : BaseActivity() {

    private var wxLoginViewModel: WxLoginViewModel? = null
    private var mSettingViewModel : SettingViewModel? = null
    private var mLoginViewModel: LoginViewModel? = null
    /**
     * Stays null until registerApp runs; wxLogin and isWXAppInstalledAndSupported then treat the
     * app as not installed.
     */
    private var msgApi: IWXAPI? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature only works before any content is set, so it runs ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
    }

    override fun initViews(view: View?) {
        //初始化登陆模块
        initLoginViewModel()

        // 注册到微信SDK
        registerApp()
    }

    override fun doBusiness(context: Context) {
        // Fades from fully transparent to opaque over 1000 ms; fillAfter keeps the image opaque
        // once the animation ends.
        val mAlphaAnimation = AlphaAnimation(0f, 1f)
        mAlphaAnimation.duration = 1000
        mAlphaAnimation.fillAfter = true
        val mAnimationSet = AnimationSet(false)
        mAnimationSet.addAnimation(mAlphaAnimation)
        val myAnimationListener = MyAnimationListener()
        mAnimationSet.setAnimationListener(myAnimationListener)
        // If the view is absent nothing animates, so the end callback, which does all routing,
        // never fires.
        val mLaunchImage = findViewById<View>(R.id.launcher_image) as ImageView?
        mLaunchImage?.startAnimation(mAnimationSet)
    }

    private inner class MyAnimationListener : Animation.AnimationListener {

        override fun onAnimationEnd(animation: Animation) {
            // The stored flag picks the route: true refreshes the user from the server, false goes
            // straight to login.
            val isLogin: Boolean = SharedPreferencesUtil.getInstance().isLogin
            if (isLogin) {
                //获取最新用户信息
                mSettingViewModel?.searchUserDetail(SharedPreferencesUtil.getInstance().token)
            } else {
                startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                finish()
            }
        }

        override fun onAnimationStart(animation: Animation) {

        }

        override fun onAnimationRepeat(animation: Animation) {

        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_splash
    }

    /**
     * 初始化LoginViewModel
     */
    private fun initLoginViewModel() {
        mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        // On login success the entity is stored in Global, its token saved, and it is passed on as
        // USER_INFO; finish() keeps back from returning to the splash.
        mLoginViewModel?.mLoginLiveData?.observe(this, { entity ->
            val bundle = Bundle()
            Global.mUserEntity = entity
            Global.mToken = entity.token
            bundle.putSerializable("USER_INFO", entity)

            //登录成功保存token
            SharedPreferencesUtil.getInstance().token = entity.token
            val intent = Intent(this@SplashActivity, MainActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
            finish()
        })
        mLoginViewModel?.mToastLiveData?.observe(this, { msg ->
            showToast(msg)
            startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
            finish()
        })

        //初始化SettingViewModel
        mSettingViewModel = ViewModelProviders.of(this).get(SettingViewModel::class.java)
        // A failed refresh clears isLogin, so the next launch goes straight to the login screen.
        mSettingViewModel?.mToastLiveData?.observe(this, { msg ->
            showToast(msg)
            //重置登录状态
            SharedPreferencesUtil.getInstance().isLogin = false
            startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
            finish()
        })
        // The user the server answers with (membership, sign-up phone) is the one passed on.
        mSettingViewModel?.mUserDetailLiveData?.observe(this, { currentUser ->
            //获取最新的用户信息

            val bundle = Bundle()
            Global.mUserEntity = currentUser
            // The token from the fresh response replaces the stored one, both in Global and in
            // preferences.
            Global.mToken = currentUser!!.token
            bundle.putSerializable("USER_INFO", currentUser)
            //更新本地token
            SharedPreferencesUtil.getInstance().token = currentUser!!.token
            val intent = Intent(this@SplashActivity, MainActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
            finish()
        })
    }

    /**
     * 微信登录官方唤起
     * @return true: 微信未安装
     *         false: 发起登录
     */
    private fun wxLogin(): Boolean {
        // Per the KDoc, true means WeChat is missing and only a toast was shown; false means the
        // auth request was sent.
        if (!isWXAppInstalledAndSupported()) {
            showToast(getString(R.string.tv_not_installed_tips))
            return true
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_微信登录"
        msgApi?.sendReq(req)
        return false
    }

    private fun isWXAppInstalledAndSupported(): Boolean {
        // Comparing to true maps a null msgApi to false.
        return msgApi?.isWXAppInstalled == true
    }

    private fun registerApp() {
        // The same app id is used to create the API and to register it; registration must come
        // before sendReq.
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        msgApi?.registerApp("YOUR_WECHAT_APP_ID")
    }

    private fun initWxLoginModel() {
        //登录模块
        mLoginViewModel?.mWxLoginLiveData?.observe(this, { entity ->
            val bundle = Bundle()
            Global.mUserEntity = entity
            Global.mToken = entity.token
            bundle.putSerializable("USER_INFO", entity)
            val intent = Intent(this@SplashActivity, MainActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
            finish()
        })
        // A WeChat user who still needs a phone number is sent to BindActivity with the same
        // USER_INFO extra.
        mLoginViewModel?.mNeedBindPhoneLiveData?.observe(this, { entity ->
            val bundle = Bundle()
            Global.mUserEntity = entity
            Global.mToken = entity.token
            bundle.putSerializable("USER_INFO", entity)
            val intent = Intent(this@SplashActivity, BindActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
            finish()
        })


        //微信登陆模块
        if (wxLoginViewModel == null) {
            wxLoginViewModel = ViewModelProviders.of(this).get(WxLoginViewModel::class.java) //创建数据模型实例
            // The chain runs token, then getUserInfoFromWeChat, then user info, then
            // mLoginViewModel.wxLogin, whose result arrives in mWxLoginLiveData or
            // mNeedBindPhoneLiveData.
            wxLoginViewModel?.mGetWeChatTokenLiveData?.observe(this, { data ->
                wxLoginViewModel?.getUserInfoFromWeChat(data.access_token, data.openid)
            })
            wxLoginViewModel?.mGetWeChatUserInfoLiveData?.observe(this, { data ->
                mLoginViewModel?.wxLogin(data.headimgurl, data.sex, data.nickname, data.openid)
            })
        }
    }

}
