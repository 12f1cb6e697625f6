/*
 * A change-password screen that checks the old, new and repeated passwords on the device and then
 * asks SettingViewModel to change the password with the token in Global.mToken. doBusiness must
 * register the observers before a submit can report back. Each answer from the view model, whether
 * the status code or a message, closes the screen and shows a toast. A status of 1 also posts
 * MsgEvent.ExitLogin, which SettingActivity's exitLogin subscriber handles by ending the session.
 */
package com.pelderio.english.me.view

import android.view.KeyEvent
import android.view.View
import android.content.Context
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import butterknife.OnClick
import com.pelderio.english.R
import com.pelderio.english.base.BaseActivity
import com.pelderio.english.entity.MsgEvent
import com.pelderio.english.me.viewmodel.SettingViewModel
import com.pelderio.english.utils.Global
import com.pelderio.english.utils.StringUtil
import org.greenrobot.eventbus.EventBus

class SetPwdActivity : BaseActivity() {
    /**
     * Assigned in initViewModel; until then every use goes through a safe call, so a submit before
     * that point sends nothing.
     */
    private var mSettingViewModel: SettingViewModel? = null
    override fun initViews(view: View) {}
    override fun bindLayout(): Int {
        return R.layout.dialog_set_pwd
    }

    override fun doBusiness(context: Context) {
        initViewModel()
    }

    /**
     * 初始化VieModel
     */
    private fun initViewModel() {
        mSettingViewModel = ViewModelProviders.of(this).get(SettingViewModel::class.java)
        // The screen is closed before the result is shown. Only a status of exactly 1 counts as
        // success, while null or any other value shows the failure toast. On success the ExitLogin
        // event logs the user out, so they have to sign in again with the new password.
        mSettingViewModel?.mSetPwdLiveData?.observe(this, object : Observer<Int> {
            override fun onChanged(integer: Int?) {
                finish()
                if (integer != null && 1 == integer) {
                    showToast(getString(R.string.tv_pwd_updated_tips))
                    EventBus.getDefault().post(MsgEvent.ExitLogin())
                } else {
                    showToast(getString(R.string.tv_pwd_update_fail_tips))
                }
            }
        })
        // Error text from the view model also closes the screen and then shows the text as given.
        mSettingViewModel?.mToastLiveData?.observe(this, object : Observer<String> {
            override fun onChanged(s: String) {
                finish()
                showToast(s)
            }
        })
    }

    @OnClick(R.id.iv_setting_back)
    fun back(view: View) {
        finish()
    }

    @OnClick(R.id.tv_dialog_set_pwd_cancel)
    fun cancel(view: View) {
        finish()
    }

    @OnClick(R.id.tv_dialog_set_pwd_ok)
    fun setPwdOk(view: View) {
        val oldPwd: String = findViewById<EditText>(R.id.et_dialog_set_pwd_old)?.text.toString()
        val newPwd: String = findViewById<EditText>(R.id.et_dialog_set_pwd_new)?.text.toString()
        val reNewPwd: String = findViewById<EditText>(R.id.et_dialog_set_pwd_renew)?.text.toString()
        // Both passwords must be 6 to 18 characters long, inclusive. For example, 5 characters is
        // rejected, 18 passes and 19 is rejected. The old and new checks show the same message.
        if (StringUtil.isEmpty(oldPwd) || oldPwd.length < 6 || oldPwd.length > 18) {
            showToast(getString(R.string.login_password_isnot_empty))
            return
        }
        if (StringUtil.isEmpty(newPwd) || newPwd.length < 6 || newPwd.length > 18) {
            showToast(getString(R.string.login_password_isnot_empty))
            return
        }
        // The checks run in order, and the first failure returns, so only one toast appears per
        // tap. The repeated entry must match exactly, and only after that is a new password equal
        // to the old one rejected.
        if (newPwd != reNewPwd) {
            showToast(getString(R.string.set_pwd_two_newpwd_different))
            return
        }
        if (oldPwd == newPwd) {
            showToast(getString(R.string.tv_new_and_old_notsame))
            return
        }
        // The outcome comes back through the mSetPwdLiveData or mToastLiveData observers above,
        // not from this call.
        mSettingViewModel?.updateUserPwd(Global.mToken, oldPwd, newPwd)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }
}
