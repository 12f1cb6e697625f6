package com.pelderio.english.learn.view

import android.view.View
import android.view.ViewGroup

import butterknife.OnClick

import com.pelderio.english.R
import com.pelderio.english.base.BaseDialogFragment
import com.pelderio.english.entity.MsgEvent

import org.greenrobot.eventbus.EventBus

/**
 * Tells the tourist that the sign-up went through. LearnFragment shows it after Enroll succeeds;
 * its button closes it and posts ReserveSuccess, on which LearnFragment swaps the sign-up form
 * for the waiting message.
 */
class ReserveSuccessDialog : BaseDialogFragment() {

    override fun bindLayout(): Int = R.layout.dialog_reserve_success

    override fun initViews(view: View?) {
    }

    @OnClick(R.id.btn_reserve_success_ok)
    fun sure(view: View) {
        // Dismisses before posting, as the other dialogs do.
        dismiss()
        EventBus.getDefault().post(MsgEvent.ReserveSuccess())
    }

    override fun onStart() {
        super.onStart()
        // Dialog takes 4/5 of the screen width and wraps its content height.
        val width = resources.displayMetrics.widthPixels * 4.0f / 5
        dialog?.window?.setLayout(width.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
