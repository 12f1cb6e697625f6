/*
 * Binds a phone number and password to the account passed in as "USER_INFO", using a code sent by
 * SMS. Input is checked locally before any request, and a loading dialog is shown while
 * LoginViewModel works. A successful bind saves the returned user globally and in preferences,
 * opens MainActivity and closes this screen. A sent code starts a 60-second countdown on the send
 * button, and error messages arrive through a toast LiveData that also clears the login flag.
 */
package com.pelderio.english.login.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import butterknife.OnClick
import com.pelderio.english.R
import com.pelderio.english.base.BaseActivity
import com.pelderio.english.learn.entity.UserEntity
import com.pelderio.english.login.viewmodel.LoginViewModel
import com.pelderio.english.main.view.MainActivity
import com.pelderio.english.utils.Global
import com.pelderio.english.utils.SharedPreferencesUtil
import com.pelderio.english.utils.StringUtil
import com.pelderio.english.view.InputView1
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class BindActivity : BaseActivity() {

    private var mUserEntity: UserEntity? = null
    private var mLoginViewModel: LoginViewModel? = null

    /**
     * Seconds left before the send button can be used again; reset to 60 at each start and at the
     * end.
     */
    private var countDownTime = 60

    /**
     * Holds the running countdown so it can be stopped on restart and on destroy.
     */
    private var disposable: Disposable? = null

    override fun bindLayout(): Int {
        return R.layout.activity_bind
    }

    override fun initViews(view: View?) {
        val bundle = intent?.extras
        mUserEntity = bundle?.getSerializable("USER_INFO") as UserEntity?
    }

    override fun doBusiness(context: Context) {
        initLoginViewModel()
    }

    @OnClick(R.id.btn_tv_bind)
    fun bindPhoneOk(view: View) {

        val phone = findViewById<InputView1>(R.id.bind_phone_input).editText?.text.toString()
        // The checks run in order, phone, then code, then password, and the first failure shows a
        // toast and stops the bind.
        if (StringUtil.isEmpty(phone)) {
            val errorMsg: String = getString(R.string.login_phone_isnot_empty)
            showToast(errorMsg)
            return
        }
        // A phone number must be exactly 11 characters and a number.
        if (phone.length != 11 || phone.toLongOrNull() == null) {
            val errorMsg: String = getString(R.string.login_phone_isnot_valid)
            showToast(errorMsg)
            return
        }

        val verificationCode: String = findViewById<EditText>(R.id.et_register_verification_code).text.toString()
        // Only a minimum length of six is checked here, with no upper bound.
        if (verificationCode.length < 6) {
            val errorMsg: String = getString(R.string.login_incorrect_verification_code)
            showToast(errorMsg)
            return
        }

        val pwd: String = findViewById<InputView1>(R.id.bind_phone_pwd).editText?.text.toString()
        // The password must be 6 to 18 characters, so "abc12" is rejected and "abc123" passes.
        if (StringUtil.isEmpty(pwd) || pwd.length !in 6..18) {
            val errorMsg: String = getString(R.string.login_password_isnot_empty)
            showToast(errorMsg)
            return
        }

        val code = if (StringUtil.isEmpty(verificationCode)) {
            0
        } else {
            Integer.parseInt(verificationCode)
        }
        showLoadDialogFragment()
        // The account token comes from the user entity passed in, and the phone is sent as a Long.
        mLoginViewModel?.bindPhone(mUserEntity?.token ?: "", phone.toLong(), code, pwd)
    }

    @OnClick(R.id.btn_send_verification_code)
    fun sendVerificationCode(view: View) {

        // Unlike binding, the length is not checked before requesting a code.
        val phone: String = findViewById<InputView1>(R.id.bind_phone_input).editText?.text.toString()
        if (StringUtil.isEmpty(phone)) {
            val errorMsg: String = getString(R.string.login_phone_isnot_empty)
            showToast(errorMsg)
            return
        }
        if (phone.toLongOrNull() == null) {
            showToast(getString(R.string.login_phone_isnot_valid))
            return
        }
        showLoadDialogFragment()
        // The countdown starts only when the view model reports that the code was sent, not here.
        mLoginViewModel?.sendCode(phone)
    }

    /**
     * 初始化LoginViewModel
     */
    private fun initLoginViewModel() {
        mLoginViewModel = ViewModelProviders.of(this)[LoginViewModel::class.java]
        mLoginViewModel?.let {

            it.mBindPhoneLiveData?.observe(this,
                Observer { userInfo ->
                    hideLoadDialogFragment()
                    val bundle = Bundle()

                    // The global user and token are set before MainActivity starts, so that screen
                    // can read them at once.
                    Global.mUserEntity = userInfo

                    Global.mToken = userInfo.token
                    bundle.putSerializable("USER_INFO", userInfo)
                    val intent = Intent(this, MainActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)

                    // Stored state marks a logged-in user who did not log in by phone, together
                    // with the new token and user info.
                    SharedPreferencesUtil.getInstance().setLogin(true)
                    SharedPreferencesUtil.getInstance().setPhoneLogin(false)
                    SharedPreferencesUtil.getInstance().token = userInfo.token
                    SharedPreferencesUtil.getInstance().setUserInfo(userInfo)
                    // Finishing removes this screen, so going back from MainActivity does not
                    // return here.
                    finish()
                })

            it.mSendCodeLiveData?.observe(this, Observer {
                hideLoadDialogFragment()
                startCountdown()
            })

            it.mToastLiveData?.observe(this, Observer {
                // Any error from the view model also marks the user as logged out in preferences.
                showToast(it)
                hideLoadDialogFragment()
                SharedPreferencesUtil.getInstance().setLogin(false)
            })
        }

    }

    private fun startCountdown() {
        // Any earlier timer is disposed first, so a second send never runs two countdowns at once.
        stopCountdown()
        countDownTime = 60
        // The first tick fires at once on the main thread, so the button shows 59 and then counts
        // down once a second.
        disposable = Observable.interval(0, 1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe {
                countDownTime--
                findViewById<Button>(R.id.btn_send_verification_code).text = countDownTime.toString()
                findViewById<Button>(R.id.btn_send_verification_code).isEnabled = false
                // After the 60th tick the timer stops, and the button is enabled again with its
                // original label.
                if (countDownTime == 0) {
                    stopCountdown()
                    findViewById<Button>(R.id.btn_send_verification_code).isEnabled = true
                    findViewById<Button>(R.id.btn_send_verification_code).text =
                        getString(R.string.tv_register_send_verification_code)
                    countDownTime = 60
                }
            }
    }

    private fun stopCountdown() {
        disposable?.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here stops ticks from updating views after the activity is destroyed.
        stopCountdown()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // super is never called, so the activity's default handling is skipped for every key,
        // including back.
        return false
    }
}
