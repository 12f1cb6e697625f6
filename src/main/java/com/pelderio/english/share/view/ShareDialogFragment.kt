/*
 * Builds a share dialog from a share URL, a title and an image URL, and hands them to
 * WxShareUtils.shareToWx when one of its buttons is tapped. getInstance packs the three values
 * into the arguments bundle, and onCreate reads them back into fields. ButterKnife binds each
 * button and its icon to the same click handler. The handlers build a ShareEntity from those
 * fields. onStart resizes the dialog window each time the dialog starts.
 */
package com.pelderio.english.share.view

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import butterknife.OnClick
import com.pelderio.english.R
import com.pelderio.english.base.BaseDialogFragment
import com.pelderio.english.share.entity.ShareEntity
import com.pelderio.english.share.utils.WxShareUtils
import com.pelderio.english.utils.Global

/**
 * Instances come from getInstance, which always sets the arguments bundle. The public no-arg
 * constructor lets the framework recreate the dialog with that bundle.
 */
class ShareDialogFragment : BaseDialogFragment() {

    /**
     * Starts as Global.mShareUrl, but onCreate overwrites it with the bundle value, so the bundle
     * decides the final URL.
     */
    private var mShareUrl = Global.mShareUrl

    private var mShareTitle: String = ""

    private var mImgUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reading in onCreate also covers recreation, since the framework restores the arguments
        // bundle on the new instance.
        mShareUrl = arguments?.getString(SHAREURL).toString()

        mShareTitle = arguments?.getString(TITLE).toString()

        mImgUrl = arguments?.getString(IMGURL).toString()
    }

    companion object {

        private const val SHAREURL = "shareurl"

        private const val TITLE = "title"

        private const val IMGURL = "img_url"

        /**
         * Only title lacks a default, so callers may pass just a title; the shareUrl default reads
         * Global.mShareUrl at call time.
         */
        fun getInstance(shareUrl: String? = Global.mShareUrl, title: String?,
                        imgUrl: String? = ""): ShareDialogFragment {
            val dialogFragment = ShareDialogFragment()
            val bundle = Bundle()
            bundle.putString(SHAREURL, shareUrl)
            bundle.putString(TITLE, title)
            bundle.putString(IMGURL, imgUrl)
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }

    @OnClick(R.id.wx_share_btn, R.id.wx_share_icon)
    fun shareWeChat(@Suppress("UNUSED_PARAMETER") view: View) {
        // Dismissing first closes the dialog even when context is null and no share call is made.
        dismiss()
        // The title fills both of the first two entity fields; shareFriends builds the same entity
        // and differs only in the last argument to shareToWx.
        val shareEntity = ShareEntity(mShareTitle, mShareTitle, mShareUrl,
                "", mImgUrl, "url")
        context?.let { WxShareUtils.shareToWx(shareEntity, it, 0) }
    }

    @OnClick(R.id.to_friends_btn, R.id.to_friends_icon)
    fun shareFriends(@Suppress("UNUSED_PARAMETER") view: View) {
        dismiss()
        val shareEntity = ShareEntity(mShareTitle, mShareTitle, mShareUrl,
                "", mImgUrl, "url")
        context?.let { WxShareUtils.shareToWx(shareEntity, it, 1) }
    }

    @OnClick(R.id.cancel_btn)
    fun shareCancel(@Suppress("UNUSED_PARAMETER") view: View) {
        dismiss()
    }

    override fun onStart() {
        super.onStart()
        // Dialog takes four fifths of the screen width
        val width = resources.displayMetrics.widthPixels * 4.0f / 5
        // On a 1080 px wide screen the width is 864.0, so 864 px; toInt truncates, so 1081 px
        // gives 864.8 and then 864.
        dialog?.window?.setLayout(width.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun initViews(view: View) {

    }

    override fun bindLayout(): Int {
        return R.layout.dialog_share
    }
}
