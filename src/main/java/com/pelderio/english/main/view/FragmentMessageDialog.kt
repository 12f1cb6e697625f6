/*
 * Shows a non-cancelable loading dialog from a single shared instance, with an optional message
 * stored in its arguments. getInstance builds or reuses that instance, onCreate reads the message
 * back, onCreateDialog sizes the window from the screen width, and show removes the fragment
 * before showing it again.
 */
package com.pelderio.english.main.view

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.pelderio.english.R
import com.pelderio.english.utils.LogManager

class FragmentMessageDialog : DialogFragment() {

    companion object {

        private const val PARAM = "MESSAGE"
        /**
         * Held across calls, so every getInstance call after the first returns this same object.
         */
        private var fragment : FragmentMessageDialog? = null

        fun getInstance(message: String? = null): FragmentMessageDialog? {
            if (fragment == null) {
                fragment =
                    FragmentMessageDialog()
            }
            val bundle = Bundle()
            // A null message leaves any arguments from an earlier call in place.
            if (message != null) {
                bundle.putString(PARAM, message)
                fragment?.arguments = bundle
            }
            return fragment
        }

    }

    private var message : String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        message = arguments?.getString(PARAM)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context, R.style.dialog_style)
        dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.layout_load_dialog, null))

        val width = resources.displayMetrics.widthPixels
        val height = resources.displayMetrics.heightPixels
        val lp = dialog.window.attributes
        // Width is two fifths of the screen width and height two thirds of that; a 1080 px wide
        // screen gives 432 by 288.
        lp.width = width * 2 / 5
        lp.height = lp.width * 2 / 3
        dialog.window?.attributes = lp
        // With both back-press and outside-touch cancel off, only code can dismiss the dialog.
        dialog.setCancelable(false)

        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }


    override fun show(manager: FragmentManager?, tag: String?) {
        try {
            // Removing this fragment first lets the shared instance be shown again; any exception
            // is caught and logged only when it has a message.
            manager?.let {
                val fragmentTransaction: FragmentTransaction? = it.beginTransaction()
                fragmentTransaction?.remove(this)?.commit()
            }
            super.show(manager, tag)
        }catch (e: Exception) {
            e.message?.let { LogManager.e("show", it) }
        }
    }

}
