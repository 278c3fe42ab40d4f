/*
 * Wraps one Android runtime permission from a fixed enum together with a grant status that callers
 * set and read. The static factory matches the text after the last dot of a name to an enum
 * constant and falls back to OTHERS when nothing matches. Each constant carries its manifest
 * permission string and a request code derived from its id, which the wrapper's getters pass
 * through.
 */
package com.galvano.platform.common.permission;

import android.Manifest;

/**
 * 런타임 퍼미션 타입 처리부분
 */
public class RuntimePermissions {
    /**
     * Stays NONE until setPermissionStatus is called; the factory and constructor never change it.
     */
    private PermissionStatus _status = PermissionStatus.NONE;
    private Permission _permission = Permission.OTHERS;

    /**
     * For "android.permission.CAMERA" the substring after the last dot is "CAMERA", giving CAMERA.
     * A name with no dot gives lastIndexOf -1, so the whole string is matched. An unknown name
     * makes valueOf throw IllegalArgumentException, which is swallowed so OTHERS is returned. A
     * null name throws NullPointerException, which is not caught.
     */
    public static RuntimePermissions getRuntimePermissions(String simpleName) {
        try {
            String permissionName = simpleName.substring(simpleName.lastIndexOf(".") + 1, simpleName.length());
            return new RuntimePermissions(Permission.valueOf(permissionName));
        } catch (IllegalArgumentException ex) {

        }
        return new RuntimePermissions(Permission.OTHERS);
    }

    public RuntimePermissions(Permission permission) {
        this._permission = permission;
    }

    public void setPermissionStatus(PermissionStatus status) {
        this._status = status;
    }

    public PermissionStatus getStatus() {
        return _status;
    }

    public Permission getPermission() {
        return _permission;
    }

    public int getRequestCode() {
        return _permission.getRequestCode();
    }

    public String getPermissionName() {
        return _permission.getPermissionName();
    }

    /**
     * Same last-dot cut as the factory, so passing this result back to getRuntimePermissions
     * yields the same constant. OTHERS has no dot in its name, so its whole string is returned.
     */
    public String getSimplePermissionName() {
        String permissionName = getPermissionName();
        return permissionName.substring(permissionName.lastIndexOf(".")+1, permissionName.length());
    }

    public enum Permission {
        // group : phone
        READ_PHONE_STATE(1, Manifest.permission.READ_PHONE_STATE),
        // group : account
        GET_ACCOUNTS(2, Manifest.permission.GET_ACCOUNTS),
        // group : storage
        WRITE_EXTERNAL_STORAGE(3, Manifest.permission.WRITE_EXTERNAL_STORAGE),
        READ_EXTERNAL_STORAGE(22, Manifest.permission.READ_EXTERNAL_STORAGE),
        // group : calendar
        READ_CALENDAR(4, Manifest.permission.READ_CALENDAR),
        WRITE_CALENDAR(5, Manifest.permission.WRITE_CALENDAR),
        // group : camera
        CAMERA(6, Manifest.permission.CAMERA),
        // group : contact
        READ_CONTACTS(7, Manifest.permission.READ_CONTACTS),
        WRITE_CONTACTS(8, Manifest.permission.WRITE_CONTACTS),
        // group : microphone
        RECORD_AUDIO(9, Manifest.permission.RECORD_AUDIO),
        // group : call
        CALL_PHONE(10, Manifest.permission.CALL_PHONE),
        READ_CALL_LOG(11, Manifest.permission.READ_CALL_LOG),
        WRITE_CALL_LOG(12, Manifest.permission.WRITE_CALL_LOG),
        ADD_VOICEMAIL(13, Manifest.permission.ADD_VOICEMAIL),
        USE_SIP(14, Manifest.permission.USE_SIP),
        PROCESS_OUTGOING_CALLS(15, Manifest.permission.PROCESS_OUTGOING_CALLS),
        // group : sensor
        BODY_SENSORS(16, Manifest.permission.BODY_SENSORS),
        // group : sms
        SEND_SMS(17, Manifest.permission.SEND_SMS),
        RECEIVE_SMS(18, Manifest.permission.RECEIVE_SMS),
        READ_SMS(19, Manifest.permission.READ_SMS),
        RECEIVE_WAP_PUSH(20, Manifest.permission.RECEIVE_WAP_PUSH),
        RECEIVE_MMS(21, Manifest.permission.RECEIVE_MMS),

        /**
         * Fallback for names that match no constant; id 99 gives request code 149.
         */
        OTHERS(99, "NOT FINDED PERMISSION");

        /**
         * Added to each id to form the request code, e.g. READ_PHONE_STATE 1 gives 51 and
         * READ_EXTERNAL_STORAGE 22 gives 72. The ids shown are all distinct, so the request codes
         * are distinct too.
         */
        static final int REQUEST_CODE_PERMISSION_BASE = 50;

        private String permissionName = "";
        private final int id;
        private int requestCode;

        Permission(int id, String permissionName) {
            this.id = id;
            this.permissionName = permissionName;
            this.requestCode = id + REQUEST_CODE_PERMISSION_BASE;
        }

        public int getRequestCode(){
            return requestCode;
        }

        public String getPermissionName(){
            return permissionName;
        }
    }
}
