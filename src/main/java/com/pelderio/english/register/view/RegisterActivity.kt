/*
 * Drives a phone-number registration screen: the user requests a verification code, enters it with
 * a password, accepts the user agreement and submits. Click handlers check the input and call the
 * shared LoginViewModel. Its LiveData observers then react. A send-code result starts a 60-second
 * countdown on the button. A toast result closes the loading dialog and shows the message. A
 * registration result hands the phone and password back to the caller and closes. mLoginViewModel
 * is null until doBusiness sets it up, and every `?.` call through it is skipped while it is null.
 */
package com.pelderio.english.register.view

import android.content.Context
import android.content.Intent
import android.text.InputFilter
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import butterknife.OnClick

import com.pelderio.english.R
import com.pelderio.english.base.BaseActivity
import com.pelderio.english.login.viewmodel.LoginViewModel
import com.pelderio.english.utils.StringUtil
import com.pelderio.english.view.InputView1

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

class RegisterActivity : BaseActivity(){
    /**
     * Assigned in initLoginViewModel; handlers that run before that do nothing on the ViewModel.
     */
    private var mLoginViewModel:LoginViewModel? = null
    /**
     * Seconds left on the resend countdown; reset to 60 at each start and again when it reaches
     * zero.
     */
    private var countDownTime:Int = 60
    /**
     * Subscription of the running countdown; disposing it in stopCountdown keeps a single timer
     * ticking at a time.
     */
    private var disposable: Disposable? = null

    override fun bindLayout(): Int {
        return R.layout.register_activity
    }

    private fun initLoginViewModel() {
        mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        // Fires on registration success and does not read the emitted Int. Phone and password are
        // read back from the fields and returned under "userPhone" and "userPwd" with result code
        // 10.
        mLoginViewModel?.mRegisterLiveData?.observe(this, Observer<Int> {
           val intent = Intent()
            intent.putExtra("userPhone", findViewById<InputView1>(R.id.register_inputview_phone).editText?.text.toString())
            intent.putExtra("userPwd", findViewById<InputView1>(R.id.register_inputview_pwd)?.editText?.text.toString())
            setResult(10, intent)
            finish()
            hideLoadDialogFragment()
        })
        mLoginViewModel?.mToastLiveData?.observe(this, Observer {
            hideLoadDialogFragment()
            showToast(it)
        })
        mLoginViewModel?.mSendCodeLiveData?.observe(this, Observer {
            startCountdown()
        })
    }

    override fun initViews(view: View?) {
        findViewById<InputView1>(R.id.register_inputview_phone).editText?.inputType = InputType.TYPE_CLASS_PHONE
        // Caps the phone field at 11 characters, the same length register requires.
        val filters:Array<InputFilter> = arrayOf(InputFilter.LengthFilter(11))
        findViewById<InputView1>(R.id.register_inputview_phone).editText?.filters = filters
        findViewById<InputView1>(R.id.register_inputview_pwd)?.editText?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

    }

    override fun doBusiness(context: Context) {
        initLoginViewModel()
    }

    @OnClick(R.id.btn_register)
    fun register(view: View) {
        val userPhone = findViewById<InputView1>(R.id.register_inputview_phone).editText?.text.toString()
        if (StringUtil.isEmpty(userPhone)) {
            showToast(getString(R.string.login_phone_isnot_empty))
            return
        }
        // For example, "1380013800" (10 digits) is rejected by length, while any 11-digit string
        // passes.
        if (userPhone.length != 11 || userPhone.toLongOrNull() == null) {
            showToast(getString(R.string.login_phone_isnot_valid))
            return
        }

        val verificationCode = findViewById<EditText>(R.id.et_register_verification_code).text.toString()
        // Only a minimum of six characters is enforced; longer codes are accepted.
        if (verificationCode.length < 6) {
            showToast(getString(R.string.login_incorrect_verification_code))
            return
        }

        val userPwd = findViewById<InputView1>(R.id.register_inputview_pwd)?.editText?.text.toString()
        // The password must be 6 to 18 characters inclusive; empty and out-of-range both show the
        // same toast.
        if (StringUtil.isEmpty(userPwd) || userPwd.length < 6 || userPwd.length > 18) {
            showToast(getString(R.string.login_password_isnot_empty))
            return
        }
        val isChecked = findViewById<CheckBox>(R.id.cb_user_protocol).isChecked
        if (!isChecked) {
            showToast(getString(R.string.login_read_and_agree_server))
            return
        }
        var vc = if (StringUtil.isEmpty(verificationCode)) 0 else verificationCode.toInt()
        // The dialog stays up until the registration or toast observer hides it.
        showLoadDialogFragment()
        mLoginViewModel?.register(userPhone, vc, userPwd)

    }

    @OnClick(R.id.tv_header_left)
    fun back(view: View) {
        finish()
    }

    @OnClick(R.id.btn_send_code)
    fun sendVerificationCode(view: View) {
        val userPhone = findViewById<InputView1>(R.id.register_inputview_phone).editText?.text.toString()
        if (StringUtil.isEmpty(userPhone)) {
            showToast(getString(R.string.login_phone_isnot_empty))
            return
        }
        // Unlike register, this checks only that the text is numeric, not that it has 11 digits.
        if (userPhone.toLongOrNull() == null) {
            showToast(getString(R.string.login_phone_isnot_valid))
            return
        }
        mLoginViewModel?.sendCode(findViewById<InputView1>(R.id.register_inputview_phone).editText?.text.toString())
    }

    private fun startCountdown() {
        stopCountdown()
        countDownTime = 60
        // The first tick comes at once and then one per second on the main thread. Tick k shows
        // 59-k, so the count hits 0 at about 59 seconds, and the button is then re-enabled with
        // its label restored.
        disposable = Observable.interval(0, 1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe (object : Consumer<Long> {
                override fun accept(t: Long) {
                    countDownTime--
                    findViewById<Button>(R.id.btn_send_verification_code).text = countDownTime.toString()
                    findViewById<Button>(R.id.btn_send_verification_code).isEnabled = false
                    if (countDownTime == 0) {
                        stopCountdown()
                        findViewById<Button>(R.id.btn_send_verification_code).isEnabled = true
                        findViewById<Button>(R.id.btn_send_verification_code).text = getString(R.string.tv_register_send_verification_code)
                        // Leaves the counter ready for the next start.
                        countDownTime = 60
                    }
                }

            })
    }

    private fun stopCountdown() {
        disposable?.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here stops ticks from touching views after the activity is destroyed.
        stopCountdown()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> { finish() }
        }
        // Back finishes the screen, and returning false reports the key as not consumed.
        return false
    }

    @OnClick(R.id.tv_user_protocol_center)
    fun readUserProtocol(view: View) {
        var intent: Intent = Intent(this, UserProtocolActivity::class.java)
        startActivity(intent)
    }

}
