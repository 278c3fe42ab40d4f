/*
 * Wraps one runtime permission for a single request round on an Android activity. Construction
 * sorts the permission into one of three cases by checking the manifest and the current grant: not
 * declared, already granted, or still pending. Only the pending case is stored in the pending map.
 * The caller reads getRequestCode and the permission name to ask the system, then passes each
 * result back through setRequestResult. That call updates the shared RuntimePermission status and
 * the "don't show again" marker that isDontShowPermission reports.
 */
package com.galvano.platform.common.permission

import android.app.Activity
import android.content.pm.PackageManager
import android.text.TextUtils
import com.galvano.platform.Joyple
import com.galvano.platform.common.core.IJoypleResultCallback
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.DeviceUtilsManager
import com.galvano.platform.common.utils.JoypleUtil

class RequestPermission(pActivity: Activity, permission: RuntimePermission,
                        permissionCallback: IJoypleResultCallback<JoyplePermissionInfo>?) {

    /**
     * Set in init when PermissionUtils reports a description for this permission; otherwise only a
     * log line is written.
     */
    var existDesc = false
    var dontShowCheckPermission = ""
    val activity = pActivity
    /**
     * Stays 0 until setRequestResult sees a denial, then becomes -1; a later grant does not reset
     * it.
     */
    var grantResult = 0

    val permissionCallback = permissionCallback

    val requestPermission = permission
    /**
     * Permissions still to be asked, keyed by full permission name; init adds at most the one
     * wrapped permission, and setRequestResult never removes it.
     */
    private var mNeedPermission: MutableMap<String, RuntimePermission> = hashMapOf()
    private var mSomeExit = true
    private var mSomeAllowed = false

    companion object {
        private val TAG: String = JoypleUtil.GetClassTagName(RequestPermission::class.java)
    }

    init {
        if (PermissionUtils.ExistDescription(requestPermission.permission))
            existDesc = true
        else
            JoypleLogger.d(TAG + requestPermission.permissionName + "Not description")

        // A permission missing from the manifest or not dangerous is marked PERMISSION_NOT_EXIST
        // and never becomes pending, so isExist returns false for it.
        if (DeviceUtilsManager.isExistPermission(activity, requestPermission.permissionName) == false) {
            JoypleLogger.d(TAG + requestPermission.permissionName + " is not android dangerous permission or not exist AndroidManifest.xml")
            requestPermission.status = PermissionStatus.PERMISSION_NOT_EXIST
            mSomeExit = false
        } else {
            if (Joyple.AndroidPermission.IsPermissionGranted(activity, requestPermission.permissionName)) {
                JoypleLogger.d(TAG + requestPermission.permissionName + " already permission.")
                requestPermission.status = PermissionStatus.USER_ALLOWED
                mSomeAllowed = true
            } else
                mNeedPermission[requestPermission.permissionName] = requestPermission
        }
    }

    fun setRequestResult(permission: String, grantResults: Int) {
        // Cleared on every call, even for a non-matching name, so isDontShowPermission reflects
        // only the most recent result.
        dontShowCheckPermission = ""
        if (permission == requestPermission.permissionName) {
            if (grantResults == PackageManager.PERMISSION_GRANTED) {
                requestPermission.status = PermissionStatus.USER_ALLOWED
            } else {
                requestPermission.status = PermissionStatus.USER_DENIED
                grantResult = -1
                val showRequest = Joyple.AndroidPermission.ShouldShowRequestPermissionRationale(activity, permission)
                // The first denial without rationale is only remembered; later ones mark the permission as "don't show again"
                if (PermissionUtils.IsDontShowPermission(activity, permission) || showRequest) {
                    if (!showRequest) {
                        dontShowCheckPermission = permission
                    }
                } else {
                    PermissionUtils.SaveDontShowPermission(activity, permission)
                }
            }
        }
    }

    fun getRequestPermissionWithStr() : String {
        return requestPermission.permissionName
    }

    fun getRequestCode() : Int {
        // Starts at the OTHERS code, 99 + 50 = 149, which is returned when nothing is pending;
        // otherwise the last pending entry's code wins, e.g. CAMERA gives 6 + 50 = 56.
        var requestCode = RuntimePermission.Permission.OTHERS.requestCode
        for (keyItem in mNeedPermission){
            val nowPermission = mNeedPermission[keyItem.key] ?: return requestCode
            requestCode = nowPermission.requestCode
        }

        // Several pending permissions get a combined request code above the single-permission range
        if (mNeedPermission.size > 1) {
            // Adds 149 + 50 = 199, so two pending entries ending on CAMERA would give 56 + 199 =
            // 255.
            requestCode += (RuntimePermission.Permission.OTHERS.requestCode + RuntimePermission.REQUEST_CODE_PERMISSION_BASE)
        }

        return requestCode
    }

    /**
     * Based only on the init-time check: false while anything is pending, true only if the
     * permission was already granted at construction.
     */
    fun isAllowed() : Boolean {
        if (mNeedPermission.isNotEmpty())
            return false
        return mSomeAllowed
    }

    /**
     * True when the permission is pending or was granted at construction; false only for the
     * not-declared case.
     */
    fun isExist() : Boolean {
        if (mNeedPermission.isNotEmpty())
            return true
        return mSomeExit
    }

    fun isDontShowPermission() : Boolean {
        return !TextUtils.isEmpty(dontShowCheckPermission)
    }

    /**
     * Lists only pending permission names, e.g. "( android.permission.CAMERA, )", or "(  )" when
     * none are pending.
     */
    override fun toString(): String {
        val permissionToString = StringBuilder("( ")
        mNeedPermission.forEach {
            permissionToString.append(it.key)
            permissionToString.append(",")
        }
        permissionToString.append(" )")

        return permissionToString.toString()
    }
}
