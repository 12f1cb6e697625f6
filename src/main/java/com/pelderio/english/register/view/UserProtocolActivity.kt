/*
 * Shows the user agreement text. initViews creates the RegisterViewModel, prepares RichTextUtils
 * and observes both LiveData streams. doBusiness then requests the agreement, which is rendered as
 * rich text into the detail TextView, while any toast message is shown and the loading dialog is
 * hidden. The request depends on mRegisterViewModel already being set, and it is skipped if the
 * ViewModel is null.
 */
package com.pelderio.english.register.view

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import butterknife.OnClick

import com.pelderio.english.R
import com.pelderio.english.base.BaseActivity
import com.pelderio.english.register.viewmodel.RegisterViewModel
import com.pelderio.english.utils.RichTextUtils

class UserProtocolActivity : BaseActivity() {

    private var mRegisterViewModel:RegisterViewModel? = null

    override fun bindLayout(): Int {
        return R.layout.user_protocol_activity
    }

    private fun initViewModel() {
        mRegisterViewModel = ViewModelProviders.of(this).get(RegisterViewModel::class.java)
        // Initialised with this activity before any setText, and cleared with the same activity in
        // onDestroy.
        RichTextUtils.init(this)
        mRegisterViewModel?.mUserProtocolLiveData?.observe(this, Observer {
            RichTextUtils.setText(it, findViewById<TextView>(R.id.tv_user_protocol_detail))
        })

        mRegisterViewModel?.mToastLiveData?.observe(this, Observer {
            showToast(it)
            hideLoadDialogFragment()
        })
    }

    override fun initViews(view: View?) {
        initViewModel()
    }

    override fun doBusiness(context: Context) {
        mRegisterViewModel?.getUserProtocol()
    }

    @OnClick(R.id.tv_header_left)
    fun back(view: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        RichTextUtils.clear(this)
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> { finish() }
        }
        // After finishing, the key still goes through the default handling.
        return super.onKeyDown(keyCode, event)
    }
}
