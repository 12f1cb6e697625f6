/*
 * Shows a dialog whose title text comes from getInstance, sized to four fifths of the screen
 * width. Both buttons dismiss it. The contact button then posts ContactService on EventBus, which
 * AudioPlayerActivity receives on the main thread to open customer service.
 */
package com.pelderio.english.main.view

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import butterknife.OnClick

import com.pelderio.english.R
import com.pelderio.english.base.BaseDialogFragment
import com.pelderio.english.entity.MsgEvent

import org.greenrobot.eventbus.EventBus

class AuditionEndDialogFragment : BaseDialogFragment() {

    companion object {
        /**
         * One shared instance is reused across calls, and each getInstance call replaces its
         * arguments with a new bundle.
         */
        private var fragment: AuditionEndDialogFragment? = null
        fun getInstance(title: String): AuditionEndDialogFragment {
            if (fragment == null) {
                fragment = AuditionEndDialogFragment()
            }
            val bundle = Bundle()
            // Stored as a serializable String and read back with getString in initViews.
            bundle.putSerializable("title", title)
            fragment?.arguments = bundle
            return fragment as AuditionEndDialogFragment
        }
    }

    override fun bindLayout(): Int = R.layout.dialog_audition_end

    override fun initViews(view: View?) {
        view?.let {
            val tvAuditionEndTitle : TextView? = it?.findViewById(R.id.tv_dialog_audition_end_title)
            tvAuditionEndTitle?.text = arguments?.getString("title")
        }
    }

    @OnClick(R.id.fb_audition_end)
    fun auditionEndBack(view: View) {
        this.dismiss()
    }

    @OnClick(R.id.fb_audition_end_contact_service)
    fun contactServer(view: View) {
        // The dialog is dismissed before the event is posted.
        this.dismiss()
        EventBus.getDefault().post(MsgEvent.ContactService())
    }

    override fun onStart() {
        super.onStart()
        val dm = resources.displayMetrics
        // For example, a 1080 px wide screen gives 864 px.
        val width = dm.widthPixels * 4.0f / 5
        val dialog = dialog
        val window = dialog.window
        window?.setLayout(width.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
