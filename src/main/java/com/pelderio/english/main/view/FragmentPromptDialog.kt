/*
 * Shows a confirm-or-cancel prompt from a single shared instance, with the prompt text stored in
 * its arguments. getInstance builds or reuses the instance, and onCreate copies the text into
 * message before onCreateDialog puts it on screen. Cancel only dismisses. Confirm dismisses and
 * posts one EventBus event, ExitLogin or ClearCache, chosen by which text is shown. show removes
 * the fragment before showing it again, like the loading dialog.
 */
package com.pelderio.english.main.view

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.pelderio.english.R
import com.pelderio.english.entity.MsgEvent
import com.pelderio.english.utils.LogManager
import org.greenrobot.eventbus.EventBus

class FragmentPromptDialog : DialogFragment() {

    companion object {

        private const val PARAM = "MESSAGE"
        /**
         * Held across calls, so a later getInstance with a new message changes this same object's
         * arguments.
         */
        private var fragment : FragmentPromptDialog? = null

        fun getInstance(message: String? = null): FragmentPromptDialog? {
            if (fragment == null) {
                fragment =
                    FragmentPromptDialog()
            }
            val bundle = Bundle()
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
        val view = LayoutInflater.from(context).inflate(R.layout.layout_prompt_dialog, null)
        dialog.setContentView(view)

        val width = resources.displayMetrics.widthPixels
        val height = resources.displayMetrics.heightPixels
        val lp: WindowManager.LayoutParams? = dialog.window?.attributes
        // Both sides come from the screen width: 1080 px gives 720 wide by 405 high.
        lp?.width = width * 2 / 3
        lp?.height = width * 3 / 8
        dialog.window?.attributes = lp
        // With both cancel paths off, the dialog closes only through its two buttons.
        dialog.setCancelable(false)

        dialog.setCanceledOnTouchOutside(false)

        // A null message leaves the text view empty.
        view?.findViewById<TextView>(R.id.text_message)?.text = message
        view.findViewById<Button>(R.id.btn_dialog_cancel).setOnClickListener {
            dismiss()
        }
        view.findViewById<Button>(R.id.btn_dialog_sure).setOnClickListener {
            dismiss()
            // The event is chosen by matching the text against the sign-out string resource, so
            // any other text, null included, posts ClearCache.
            if (message == getString(R.string.setting_signout_suresignout))
                EventBus.getDefault().post(MsgEvent.ExitLogin())
            else
                EventBus.getDefault().post(MsgEvent.ClearCache())
        }

        return dialog
    }


    override fun show(manager: FragmentManager?, tag: String?) {
        try {
            // Removing this fragment first lets the shared instance be shown again; exceptions are
            // only logged.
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
