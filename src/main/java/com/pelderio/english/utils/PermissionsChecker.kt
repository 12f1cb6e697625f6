/*
 * Checks one runtime permission at a time and reports the result to a listener. doCheck stores the
 * permission and listener. On API 23 and up it reports access at once if the permission is already
 * held, and otherwise asks the activity. The activity must forward its result to
 * onRequestPermissionsResult, which reads only the first entry. Below API 23 it reports access
 * straight away. getInstance hands out one shared instance, so a second doCheck replaces the
 * listener of the first.
 */
package com.pelderio.english.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionsChecker {
    private var mPermissionCheckListener: PermissionCheckListener? = null
    private var mPermission: String? = null
    /**
     * Sent with the request; onRequestPermissionsResult does not compare the returned code against
     * it.
     */
    private var mRequestCode: Int = REQUEST_CODE

    interface PermissionCheckListener {
        fun permissionAccess(perimission: String)

        fun permissionDenied()
    }

    /**
     * 检测权限
     */
    fun doCheck(context: Context, permission: String, permissionCheckListener: PermissionCheckListener) {
        mPermissionCheckListener = permissionCheckListener
        this.mPermission = permission
        //检测是否已经授予权限
        if (Build.VERSION.SDK_INT >= 23) {
            check(context)
        } else {
            mPermissionCheckListener?.permissionAccess(permission)
        }
    }

    //回调判断权限申请
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (null != mPermissionCheckListener) {
            // An empty grantResults, as when the request is interrupted, is reported as denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPermissionCheckListener!!.permissionAccess(permissions[0])
            } else {
                mPermissionCheckListener!!.permissionDenied()
            }
        }
    }

    //检测权限
    private fun check(context: Context) {
        // Nothing happens if no permission was stored; the cast to Activity below means the
        // context must be an Activity whenever the permission is still missing.
        if (null != mPermission) {
            val flag = ContextCompat.checkSelfPermission(context, mPermission!!)
            if (flag == PackageManager.PERMISSION_GRANTED) {
                mPermissionCheckListener?.permissionAccess(mPermission!!)
            } else {
                //没有授予权限，才需要请求用户授予我们权限
                // Asked again after an earlier refusal too; after "don't ask again" the system
                // answers denied at once, through onRequestPermissionsResult.
                ActivityCompat.requestPermissions(context as Activity, arrayOf(mPermission!!), mRequestCode)
            }
        }
    }

    companion object {
        const val REQUEST_CODE = 15
        private var permissionsChecker: PermissionsChecker? = null

        //单例
        fun getInstance(): PermissionsChecker {
            // Created on the first call, without locking, and shared by every caller after that.
            if (null == permissionsChecker) {
                permissionsChecker = PermissionsChecker()
            }
            return permissionsChecker!!
        }
    }
}
