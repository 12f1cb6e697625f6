/*
 * Shows a drop-down list of invitee counts from 2 to 5 persons under parentView and reports the
 * chosen entry to signNumberListener. The constructor builds the list and an inner PopupWindow.
 * showPopWindow toggles that inner window, and a tap on an entry dismisses it before notifying the
 * listener.
 */
package com.pelderio.english.community.view

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import com.pelderio.english.R
import com.pelderio.english.adapter.CommonAdapter
import com.pelderio.english.adapter.ViewHolder

/**
 * 邀约人数浮动框
 **/
class SignUpNumberPwd(
    var context: Activity,
    var parentView: View?,
    var pwnWidth: Int
) :
    PopupWindow() {
    /**
     * The window actually shown; the PopupWindow this class extends is never displayed.
     */
    private var mPopupWindow: PopupWindow? = null
    var signNumberListener: SignNumberListener? = null

    /**
     * Must stay below the mPopupWindow declaration: initializers run in order, so its = null would
     * otherwise wipe the window built here.
     */
    init {
        initViews()
    }

    private fun initViews() {
        val view: View = context.layoutInflater.inflate(R.layout.pwn_signup_number, null)
        val lvSignUpNumber: ListView = view.findViewById(R.id.lv_signup_number)
        setSignUpNumberAdapter(lvSignUpNumber)
        // The height is fixed at 600 pixels, and the width comes from the caller.
        mPopupWindow = PopupWindow(view, pwnWidth, 600)
        mPopupWindow?.isOutsideTouchable = true
    }

    /**
     * Calling this while the window is shown dismisses it instead, so a toggle button can call it
     * on every tap.
     */
    fun showPopWindow() {
        if (mPopupWindow != null) {
            if (mPopupWindow!!.isShowing) {
                if (mPopupWindow != null) {
                    mPopupWindow!!.dismiss()
                }
            } else {
                mPopupWindow!!.showAsDropDown(parentView, 0, 0)
            }
        }
    }

    interface SignNumberListener {
        fun onItemListener(numbers: String)
    }

    //设置邀约人数适配器
    private fun setSignUpNumberAdapter(lvNumber: ListView) {
        val mDatas = arrayListOf("2人", "3人", "4人", "5人")
        lvNumber.adapter = SignUpNumberAdapter(context, mDatas)
        lvNumber.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                mPopupWindow?.dismiss()
                signNumberListener?.let {
                    // Sends the label and its index joined by an underscore, so the third entry
                    // gives "4人_2". With no listener set, a tap only closes the popup.
                    val signUpNumbers = java.lang.String.format("%s_%s", mDatas[position], position)
                    signNumberListener?.onItemListener(signUpNumbers)
                }
            }
    }

    private class SignUpNumberAdapter(
        mContext: Context,
        numbers: List<String>
    ) : CommonAdapter<String>(
        mContext,
        numbers,
        R.layout.item_number_spinner
    ) {

        override fun convert(helper: ViewHolder?, item: String?, position: Int) {
            helper?.convertView?.let {
                it.findViewById<TextView>(R.id.tv_signup_number)?.text = item
            }
        }
    }
}
