/*
 * Base for full-screen, non-cancelable dialogs. onCreateDialog builds a Dialog in the
 * DialogFullScreen style, inflates bindLayout, binds it with ButterKnife and passes the view to
 * initViews. onStart then stretches the window to fill the screen. Because neither back nor an
 * outside touch cancels it, the dialog closes through dismiss, which also unbinds the views. show
 * removes this fragment from the manager before showing it and logs any failure instead of
 * throwing.
 */
package com.pelderio.english.base

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import butterknife.ButterKnife
import butterknife.Unbinder

import com.pelderio.english.R
import com.pelderio.english.main.view.FragmentMessageDialog
import com.pelderio.english.utils.LogManager
import com.pelderio.english.utils.StatusBarUtil
import com.pelderio.english.utils.ToastUtils

import org.greenrobot.eventbus.EventBus

abstract class BaseDialogFragment : DialogFragment(), IBaseDialog {

    private var mFragmentMessageDialogFragment: FragmentMessageDialog? = null
    private var unBinder: Unbinder? = null

    override fun onStart() {
        super.onStart()
        // The window is sized here, after the dialog exists, because the inflated root was given
        // no parent to take layout params from.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun show(manager: FragmentManager?, tag: String?) {
        try {
            // With a null manager the removal is skipped, and manager!! then throws into the catch
            // below, which only logs it.
            manager?.beginTransaction()
                    ?.remove(this)
                    ?.commit()

            super.show(manager!!, tag)
        } catch (e: Exception) {
            e.message?.let { LogManager.e("show", it) }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws if the fragment is not attached to a context.
        val dialog = Dialog(context!!, R.style.DialogFullScreen)
        val view = LayoutInflater.from(context)
                .inflate(bindLayout(), null)
        unBinder = ButterKnife.bind(this, view)
        activity?.let { StatusBarUtil.setStatusColor(it, true, true, R.color.transparent) }
        dialog.setContentView(view)
        // Together with the next line, this leaves dismiss as the way the dialog closes.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        initViews(view)
        return dialog
    }

    override fun dismiss() {
        super.dismiss()
        // Views are released only on this path, after the dialog is gone.
        unBinder?.unbind()
    }

    fun showToast(toastStr: String) {
        context?.let { it -> ToastUtils.get()?.showToast(it, toastStr) }
    }

    private inline fun <reified T> startActivity(activity: Activity, bundle: Bundle) {
        val intent = Intent(context, T::class.java)
        intent.putExtras(bundle)
        activity.startActivity(intent)
    }

    private inline fun <reified T> startActivity(activity: Activity) {
        activity.startActivity(Intent(context, T::class.java))
    }

    /**
     * 显示加载框
     */
    fun showLoadDialogFragment() {
        mFragmentMessageDialogFragment = FragmentMessageDialog.getInstance()
        // Uses this fragment's own fragmentManager, with the same tag that BaseActivity uses.
        mFragmentMessageDialogFragment?.show(fragmentManager, BaseActivity::class.java.simpleName)
    }

    /**
     * 隐藏加载框
     */
    fun hideLoadDialogFragment() {
        mFragmentMessageDialogFragment?.dismiss() ?: return
    }

    /**
     * Nothing in this class calls this. A subclass registers and unregisters itself.
     */
    fun registerEventBus() {
        if (EventBus.getDefault().isRegistered(this)) return
        EventBus.getDefault().register(this)
    }

    fun unRegisterEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) return
        EventBus.getDefault().unregister(this)
    }

}
