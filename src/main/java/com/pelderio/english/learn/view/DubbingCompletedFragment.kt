/*
 * Shows a dialog at the end of dubbing with two share targets, a "view work" button and a "back"
 * button. getInstance stores the share link, title and image link in the arguments. onCreate
 * copies them into fields, and both share handlers build a ShareEntity from those fields. The
 * other two buttons post an EventBus event for any subscribed screen, and onStart sets the dialog
 * window's size.
 */
package com.pelderio.english.learn.view

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import butterknife.OnClick
import com.pelderio.english.R
import com.pelderio.english.base.BaseDialogFragment
import com.pelderio.english.entity.MsgEvent
import com.pelderio.english.share.entity.ShareEntity
import com.pelderio.english.share.utils.WxShareUtils
import org.greenrobot.eventbus.EventBus

/**
 * Instances come from getInstance, which puts the values in the arguments Bundle, where the
 * framework keeps them if the fragment is recreated; the public no-argument constructor is the
 * one the framework calls then.
 */
class DubbingCompletedFragment : BaseDialogFragment() {
    companion object {
        private const val TITLE = "title"
        private const val SHAREURL = "shareurl"
        private const val IMGURL = "img_url"
        fun getInstance(shareUrl: String?, title: String?, imgUrl: String?): BaseDialogFragment {
            val dubbingCompletedFragment = DubbingCompletedFragment()
            val bundle = Bundle()
            bundle.putString(SHAREURL, shareUrl)
            bundle.putString(TITLE, title)
            bundle.putString(IMGURL, imgUrl)
            dubbingCompletedFragment.arguments = bundle
            return dubbingCompletedFragment
        }
    }

    /**
     * These fields stay empty only until onCreate fills them from the arguments.
     */
    private var mShareUrl: String = ""
    private var mShareTitle: String = ""
    private var mImgUrl: String = ""
    override fun bindLayout(): Int = R.layout.dialog_dubbing_share

    override fun initViews(view: View?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kotlin's toString on a null value returns the text "null", so a missing argument becomes
        // "null", not an empty string.
        mShareUrl = arguments?.getString(SHAREURL).toString()
        mShareTitle = arguments?.getString(TITLE).toString()
        mImgUrl = arguments?.getString(IMGURL).toString()
    }

    @OnClick(R.id.iv_dubbing_share_wechat, R.id.tv_dubbing_share_wechat)
    fun shareWeChat(view: View) {
        // The dialog is dismissed first, so it closes even when no context is available for
        // sharing.
        dismiss()
        val shareEntity = ShareEntity(mShareTitle, mShareTitle, mShareUrl, "", mImgUrl, "text")
        val context = context
        if (context != null) {
            // The two share handlers send the same entity and differ only in this last argument.
            WxShareUtils.shareToWx(shareEntity, context, 0)
        }

    }

    @OnClick(R.id.iv_dubbing_share_friends, R.id.tv_dubbing_share_friends)
    fun shareWeFriends(view: View) {
        dismiss()
        val shareEntity = ShareEntity(mShareTitle, mShareTitle, mShareUrl, "", mImgUrl, "text")
        val context = context
        if (context != null) {
            WxShareUtils.shareToWx(shareEntity, context, 1)
        }
    }

    @OnClick(R.id.btn_dubbing_view_work)
    fun viewWork(view: View) {
        dismiss()
        EventBus.getDefault().post(MsgEvent.DubbingViewWork())
    }

    @OnClick(R.id.btn_dubbing_back)
    fun back(view: View) {
        // Unlike viewWork, this posts the event before dismissing the dialog.
        EventBus.getDefault().post(MsgEvent.DubbingBack())
        dismiss()
    }

    override fun onStart() {
        super.onStart()
        // Dialog takes 4/5 of the screen width
        val width = resources.displayMetrics.widthPixels
        // For example, a screen 1080 pixels wide gives 864.0, so the window is 864 pixels wide and
        // its height follows the content.
        val w: Float = width * 4.0f / 5
        dialog!!.window?.setLayout(w.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
