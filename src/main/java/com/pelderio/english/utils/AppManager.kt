/*
 * Tracks live BaseActivity instances on a Stack held in the companion, so every AppManager shares
 * it. Activities enter through addActivity and are finished singly, by exact class, from the top,
 * or all together. get() creates the one manager lazily, without locking.
 */
package com.pelderio.english.utils

import android.app.Activity
import com.pelderio.english.base.BaseActivity
import java.util.Stack

class AppManager private constructor() {

    fun addActivity(activity: BaseActivity) {
        activityStack.add(activity)
    }

    fun getTopActivity(): Activity {
        // lastElement throws NoSuchElementException on an empty stack, and finishTopActivity
        // inherits that.
        return activityStack.lastElement()
    }

    fun finishTopActivity() {
        val activity = activityStack.lastElement()
        finishActivity(activity)
    }

    fun finishActivity(cls: Class<*>) {
        // Removing through the iterator drops every matching entry in one pass; removing from the
        // stack inside the loop would throw ConcurrentModificationException.
        val it = activityStack.iterator()
        while (it.hasNext()) {
            val activity = it.next()
            // Exact class match only, so subclasses of cls are not finished.
            if (activity::class.java == cls) {
                it.remove()
                activity.finish()
            }
        }
    }

    fun finishAllActivity() {
        for (activity in activityStack) {
            activity.finish()
        }
        // Cleared only after the loop, because removing during the for-each would break the
        // iteration.
        activityStack.clear()
    }

    fun finishActivity(activity: BaseActivity) {
        activityStack.remove(activity)
        activity.finish()
    }

    fun getActivity(cls: Class<*>): Activity? {
        for (activity in activityStack) {
            // Scans from the bottom of the stack, so the oldest activity of that class is
            // returned.
            if (activity::class.java == cls) {
                return activity
            }
        }
        return null
    }

    companion object {

        private var instance: AppManager? = null

        val activityStack = Stack<BaseActivity>()

        private fun setInstance(manager: AppManager) {
            instance = manager
        }

        private fun getInstance(): AppManager {
            if (instance == null) {
                instance = AppManager()
            }
            return instance!!
        }

        fun get(): AppManager {
            return getInstance()
        }
    }
}
