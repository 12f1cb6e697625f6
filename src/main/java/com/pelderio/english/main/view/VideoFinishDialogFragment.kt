/*
 * Dialog shown when an episode ends, letting the user quit or move on. When isLast is set it hides
 * the continue group. Both next buttons dismiss and post NextVideoPlayer, which the player screen
 * handles by moving to the next index. getInstance keeps one shared instance and replaces its
 * arguments on each call.
 */
package com.pelderio.english.main.view

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.Group

import butterknife.OnClick

import com.pelderio.english.R
import com.pelderio.english.base.BaseDialogFragment
import com.pelderio.english.entity.MsgEvent

import org.greenrobot.eventbus.EventBus

class VideoFinishDialogFragment : BaseDialogFragment() {

    private  var isLast = false

    override fun initViews(rootView: View?) {
        // A missing argument counts as not last, so the continue group shows.
        isLast = arguments?.getBoolean("isLast") ?: false

        rootView?.findViewById<Group>(R.id.group_continue)?.visibility = if (isLast) View.GONE else View.VISIBLE
    }

    @OnClick(R.id.tv_quit, R.id.tv_quit_not_last)
    fun quit(view: View) {
        dismiss()
    }

    @OnClick(R.id.btn_next_play, R.id.btn_next_play_not_last)
    fun nextVideoPlay(view: View) {
        dismiss()
        // Dismisses before posting, so the dialog is closed when the next episode is prepared.
        EventBus.getDefault().post(MsgEvent.NextVideoPlayer())
    }

    override fun onStart() {
        super.onStart()
        // Two fifths of the screen width, for example 432 px on a 1080 px wide display.
        val width = 2 * (resources.displayMetrics.widthPixels) / 5f
        dialog!!.window?.setLayout(width.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun bindLayout(): Int {
        return R.layout.dialog_video_finish
    }

    companion object {
        /**
         * Created on the first call and reused after that.
         */
        private var fragment:VideoFinishDialogFragment? = null
        fun getInstance(isLast: Boolean): VideoFinishDialogFragment {
            if(null == fragment){
                fragment = VideoFinishDialogFragment()
            }
            val bundle = Bundle()
            bundle.putBoolean("isLast", isLast)
            fragment?.arguments = bundle
            return fragment as VideoFinishDialogFragment
        }
    }
}
