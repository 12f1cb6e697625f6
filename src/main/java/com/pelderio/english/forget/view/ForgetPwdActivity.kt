/*
 * Runs the password-reset screen. It prefills the phone field from the "phone" intent extra and
 * checks the phone, code, new password and protocol checkbox before handing them to
 * ForgetPwdViewModel. Code sending goes through LoginViewModel, and its mSendCodeLiveData signal
 * starts a 60-step countdown on the send button. The observers are attached in initViewModel,
 * which doBusiness calls, so no result is handled before that. A reset result from
 * ForgetPwdViewModel closes the screen, and toast messages from both view models are shown.
 */
package com.pelderio.english.forget.view

import android.content.Context
import android.content.Intent
import android.text.InputFilter
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import butterknife.OnClick
import com.pelderio.english.R
import com.pelderio.english.base.BaseActivity
import com.pelderio.english.forget.viewmodel.ForgetPwdViewModel
import com.pelderio.english.login.viewmodel.LoginViewModel
import com.pelderio.english.register.view.UserProtocolActivity
import com.pelderio.english.utils.StringUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.forget_pwd_fragment.*
import java.util.concurrent.TimeUnit

class ForgetPwdActivity:BaseActivity() {
    private var mForgetPwdViewModel:ForgetPwdViewModel? =null
    private var mLoginViewModel:LoginViewModel?=null
    private var mLoginPhone:String=""

    private var disposable: Disposable? = null

    /**
     * Seconds left on the send button; startCountdown sets it back to 60 before each run, and the
     * last tick sets it to 60 again.
     */
    private var countDownTime = 60
  private fun initViewModel(){
      mForgetPwdViewModel = ViewModelProviders.of(this).get(ForgetPwdViewModel::class.java)
      mForgetPwdViewModel?.mRetrieveLiveData?.observe(this, Observer {
      finish()
      })

      mForgetPwdViewModel?.mToastLiveData?.observe(this, Observer {
          showToast(it)
      })
      mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)

      mLoginViewModel?.mToastLiveData?.observe(this, Observer {
          showToast(it)
      })
      mLoginViewModel?.mSendCodeLiveData?.observe(this, Observer {
          startCountdown()
      })
  }

    override fun bindLayout(): Int = R.layout.forget_pwd_fragment

    override fun initViews(view: View) {
        forget_pwd_input.editText?.inputType=InputType.TYPE_CLASS_PHONE
        val bundle=intent?.extras
        mLoginPhone = bundle?.getString("phone") ?: ""
        forget_pwd_input.editText?.setText(mLoginPhone)
        forget_pwd_input.editText?.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(11)))
        forget_inputview_pwd.editText?.run {
            inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
    }
    /**
     * Called each time LoginViewModel reports a sent code, and that also covers re-sends while a
     * countdown is still running.
     */
    private fun startCountdown() {
        // Disposes any running interval first, so two subscriptions never decrement the same
        // counter at once.
        stopCountdown()
        countDownTime = 60
        // The initial delay is 0, so the first tick fires at once and shows 59. The 60th tick,
        // about 59 seconds later, reaches 0, stops the interval and restores the button.
        disposable = Observable.interval(0, 1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe { time ->
                    countDownTime--
                    btn_send_verification_code.text="$countDownTime"
                    btn_send_verification_code.isEnabled=false
                    if (countDownTime == 0) {
                        stopCountdown()
                        btn_send_verification_code.isEnabled=true
                        btn_send_verification_code.text=getString(R.string.tv_register_send_verification_code)
                        countDownTime = 60
                    }
                }
    }

    private fun stopCountdown() {
        if (disposable == null) {
            return
        }
        disposable?.dispose()
    }
    override fun doBusiness(context: Context) {
        initViewModel()
    }
    @OnClick(R.id.btn_forget_pwd_ok)
    fun forgetPwdOk(view:View){
       val cPhone=forget_pwd_input.editText?.text.toString()
       if (StringUtil.isEmpty( cPhone)){
           showToast(getString((R.string.login_phone_isnot_empty)))
           return
       }else{
           // Requires exactly 11 characters that parse as a Long. For example, "1380013800" fails
           // on length and "138-0013-800" fails on parsing.
           if (cPhone.length!=11||cPhone.toLongOrNull()==null){
               showToast(getString(R.string.login_phone_isnot_valid))
               return
           }
       }
       val verificationCode=et_register_verification_code.text.toString()
      // Only a minimum length of 6 is enforced here; longer codes pass this check.
      if (verificationCode.length<6){
          showToast(getString(R.string.login_incorrect_verification_code))
          return
      }
      val cUserPwd=forget_inputview_pwd.editText?.text.toString()
      // Accepts passwords from 6 to 18 characters inclusive; any other length shows the same
      // toast.
      if (StringUtil.isEmpty(cUserPwd)||cUserPwd.length >18||cUserPwd.length<6){
          showToast(getString(R.string.login_password_isnot_empty))
          return
      }
       if (!cb_user_protocol.isChecked){
           showToast(getString(R.string.login_read_and_agree_server))
           return
       }
      // On success the view model posts to mRetrieveLiveData, and the observer in initViewModel
      // then finishes the activity.
      mForgetPwdViewModel?.retrieveUserPwd(cPhone,verificationCode,cUserPwd)
    }
    @OnClick(R.id.btn_title_back)
    fun back(view:View){
        finish()
    }
    @OnClick(R.id.btn_forget_pwd_send_verification_code)
    fun sendVerificationCode(view: View){
        val cPhone=forget_pwd_input.editText?.text.toString()
        if (StringUtil.isEmpty( cPhone)){
            showToast(getString((R.string.login_phone_isnot_empty)))
            return
        }
        // Unlike forgetPwdOk, this only checks that the input parses as a number, so a number of
        // any length is passed to sendCode.
        if (cPhone.toLongOrNull()==null){
            showToast(getString(R.string.login_phone_isnot_valid))
            return
        }
        mLoginViewModel?.sendCode(forget_pwd_input.editText?.text.toString())
    }

    /**
     * Disposes the interval so its ticks stop writing to the button of a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopCountdown()
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode==KeyEvent.KEYCODE_BACK){
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    @OnClick(R.id.tv_user_protocol_center)
    fun readUserProtocol(view: View){
        startActivity(Intent(this,UserProtocolActivity::class.java))
    }
}
