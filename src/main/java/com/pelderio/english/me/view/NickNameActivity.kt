/*
 * Edits the user's nickname. The field is prefilled from Global.mUserEntity, and save checks the
 * length locally before sending the name with Global.mToken through SettingViewModel. The activity
 * finishes on either reply: success posts GetUserInfo over EventBus and shows a success toast, and
 * failure shows the view model's message.
 */
package com.pelderio.english.me.view

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.annotation.NonNull
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import butterknife.OnClick
import com.pelderio.english.R
import com.pelderio.english.base.BaseActivity
import com.pelderio.english.entity.MsgEvent
import com.pelderio.english.me.viewmodel.SettingViewModel
import com.pelderio.english.utils.Global
import org.greenrobot.eventbus.EventBus

/**
 * 设置昵称
 */
class NickNameActivity : BaseActivity() {
    private var mSettingViewModel: SettingViewModel? = null

    override fun bindLayout(): Int {
        return R.layout.dialog_set_nickname
    }

    override fun doBusiness(@NonNull context: Context) {
        initViewModel()
    }

    override fun initViews(@NonNull view: View) {
        findViewById<EditText>(R.id.et_dialog_set_nickname)?.setText(Global.mUserEntity?.ci_name ?: "")
        findViewById<EditText>(R.id.et_dialog_set_nickname)?.setHintTextColor(resources.getColor(R.color.light_gray_gray))
    }

    private fun initViewModel(){
        mSettingViewModel = ViewModelProviders.of(this).get(SettingViewModel::class.java)
        // The result string is never read, so any emission counts as success.
        mSettingViewModel?.mSetNickNameLiveData?.observe(this, Observer<String> { result ->
            EventBus.getDefault().post(MsgEvent.GetUserInfo())
            showToast(getString(R.string.tv_update_success_tip))
            finish()
        })

        // Any message from the view model also closes the screen, so the typed name is dropped
        // when a save fails.
        mSettingViewModel?.mToastLiveData?.observe(this, Observer<String> { result ->
            finish()
            showToast(result)
        })
    }

    @OnClick(R.id.tv_about_back)
    fun back(view: View) {
        finish()
    }

    @OnClick(R.id.tv_nick_name_save)
    fun save(view: View) {
        val nickName = findViewById<EditText>(R.id.et_dialog_set_nickname)?.text.toString()
        // Accepts 1 to 20 characters as counted by String.length. An empty field or a 21-character
        // name only shows the error toast and sends nothing.
        if (nickName.length < 1 || nickName.length > 20) {
            showToast(getString(R.string.tv_nickname_err_tips))
            return
        }
        mSettingViewModel?.setNickName(Global.mToken,nickName)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }
}
