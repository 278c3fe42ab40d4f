/*
 * Maps Android dangerous permission strings to a fixed enum with numeric ids and derives the
 * request code each one uses with the system permission dialog. A RuntimePermission instance holds
 * one enum value plus a mutable status that callers such as RequestPermission update as the
 * request progresses. Its name and code properties read through to the enum. The factory resolves
 * a full permission string by its last dotted segment and falls back to OTHERS for anything it
 * cannot match.
 */
package com.galvano.platform.common.permission

import android.Manifest

class RuntimePermission(permission: RuntimePermission.Permission) {

    /**
     * Starts as NONE and is changed by callers, not by this class.
     */
    var status = PermissionStatus.NONE
    var permission = Permission.OTHERS

    val permissionName: String
        get() {
            return permission.permissionName
        }

    val requestCode: Int
        get() {
            return permission.requestCode
        }

    val simplePermissionName: String
        get() {
            val permissionStr = this.permissionName
            // Takes the text after the last dot, e.g. "android.permission.CAMERA" gives "CAMERA";
            // with no dot, lastIndexOf returns -1, so the whole string is kept.
            return permissionStr.substring(permissionStr.lastIndexOf(".") + 1, permissionStr.length)
        }

    init {
        this.permission = permission
    }

    companion object {
        const val REQUEST_CODE_PERMISSION_BASE = 50

        @JvmStatic
        fun getRuntimePermissions(permissionName: String?): RuntimePermission {
            if (permissionName == null)
                return RuntimePermission(Permission.OTHERS)

            return try {
                val simpleName = permissionName.substring(permissionName.lastIndexOf(".") + 1, permissionName.length)
                // valueOf matches the enum constant name exactly, so only the upper-case last
                // segment of a listed permission resolves.
                RuntimePermission(Permission.valueOf(simpleName))
            } catch (e: java.lang.IllegalArgumentException) {
                RuntimePermission(Permission.OTHERS)
            }
        }

    }

    enum class Permission(var id: Int, var permissionName: String) {
        READ_PHONE_STATE(1, Manifest.permission.READ_PHONE_STATE),
        GET_ACCOUNTS(2, Manifest.permission.GET_ACCOUNTS),
        WRITE_EXTERNAL_STORAGE(3, Manifest.permission.WRITE_EXTERNAL_STORAGE),
        READ_EXTERNAL_STORAGE(22, Manifest.permission.READ_EXTERNAL_STORAGE),
        READ_CALENDAR(4, Manifest.permission.READ_CALENDAR),
        WRITE_CALENDAR(5, Manifest.permission.WRITE_CALENDAR),
        CAMERA(6, Manifest.permission.CAMERA),
        READ_CONTACTS(7, Manifest.permission.READ_CONTACTS),
        WRITE_CONTACTS(8, Manifest.permission.WRITE_CONTACTS),
        RECORD_AUDIO(9, Manifest.permission.RECORD_AUDIO),
        CALL_PHONE(10, Manifest.permission.CALL_PHONE),
        READ_CALL_LOG(11, Manifest.permission.READ_CALL_LOG),
        WRITE_CALL_LOG(12, Manifest.permission.WRITE_CALL_LOG),
        ADD_VOICEMAIL(13, Manifest.permission.ADD_VOICEMAIL),
        USE_SIP(14, Manifest.permission.USE_SIP),
        PROCESS_OUTGOING_CALLS(15, Manifest.permission.PROCESS_OUTGOING_CALLS),
        BODY_SENSORS(16, Manifest.permission.BODY_SENSORS),
        SEND_SMS(17, Manifest.permission.SEND_SMS),
        RECEIVE_SMS(18, Manifest.permission.RECEIVE_SMS),
        READ_SMS(19, Manifest.permission.READ_SMS),
        RECEIVE_WAP_PUSH(20, Manifest.permission.RECEIVE_WAP_PUSH),
        RECEIVE_MMS(21, Manifest.permission.RECEIVE_MMS),
        POST_NOTIFICATIONS(22, Manifest.permission.POST_NOTIFICATIONS),
        READ_MEDIA_IMAGES(23, Manifest.permission.READ_MEDIA_IMAGES),
        READ_MEDIA_AUDIO(24, Manifest.permission.READ_MEDIA_AUDIO),
        READ_MEDIA_VIDEO(25, Manifest.permission.READ_MEDIA_VIDEO),

        OTHERS(99, "NOT FINDED PERMISSION");

        /**
         * Each request code is the id plus 50, e.g. READ_PHONE_STATE with id 1 gives 51 and OTHERS
         * with id 99 gives 149.
         */
        var requestCode = id + REQUEST_CODE_PERMISSION_BASE
    }
}
