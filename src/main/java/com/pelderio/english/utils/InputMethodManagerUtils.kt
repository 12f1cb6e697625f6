/*
 * Shows and hides the soft keyboard for an EditText through the activity's input method service.
 */
package com.pelderio.english.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object InputMethodManagerUtils {

    fun closeInputMethod(activity: Activity, editText: EditText) {
        manager(activity).hideSoftInputFromWindow(editText.windowToken, 0)
    }

    fun openInputMethod(activity: Activity, editText: EditText) {
        // Focus comes first, since showSoftInput only acts on the view that has focus.
        editText.requestFocus()
        manager(activity).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun manager(activity: Activity) =
        activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
