/*
 * Shows the platform description text fetched through SettingViewModel. A loading dialog is shown
 * before the request, and either outcome, the text arriving or a toast message, hides it again.
 */
package com.pelderio.english.me.view

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import butterknife.OnClick
import com.pelderio.english.R
import com.pelderio.english.base.BaseActivity
import com.pelderio.english.me.viewmodel.SettingViewModel
import com.pelderio.english.utils.RichTextUtils

class AboutActivity : BaseActivity() {
    private var mSettingViewModel: SettingViewModel? = null
    override fun bindLayout(): Int {
        return R.layout.activity_about
    }

    override fun initViews(@NonNull view: View) {
        initViewModel(view)
    }

    public override fun doBusiness(@NonNull context: Context) {}
    private fun initViewModel(view: View) {
        mSettingViewModel = ViewModelProviders.of(this).get(SettingViewModel::class.java)
        // RichTextUtils is set up for this activity here and cleared again in onDestroy.
        RichTextUtils.init(this)

        // The fetched text is rendered into tv_about_platform through RichTextUtils instead of
        // being set directly, and the loading dialog closes after it.
        mSettingViewModel?.mAboutPlatformLiveData?.observe(this, Observer<String> { s ->
            RichTextUtils.setText(s, findViewById<TextView>(R.id.tv_about_platform))
            hideLoadDialogFragment()
        })

        mSettingViewModel?.mToastLiveData?.observe(this, Observer<String> { s ->
            showToast(s)
            hideLoadDialogFragment()
        })
        // The dialog is shown before the request starts, so whichever observer above fires has a
        // dialog to hide.
        showLoadDialogFragment()
        mSettingViewModel?.getAboutPlatform()
    }

    @OnClick(R.id.ic_back)
    fun back(view: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        RichTextUtils.clear(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }
}
