package com.galvano.platform.permission;

/**
 * Runtime Permission
 */
public class RuntimePermissions {
    /**
     * 권한 목록
     */
    public static enum Permission {
        /* The manifest.permission.READ_PHONE_STATE  */
        READ_PHONE_STATE(1, "android.permission.READ_PHONE_STATE"),
        /* The manifest.permission.GET_ACCOUNTS  */
        GET_ACCOUNTS(2, "android.permission.GET_ACCOUNTS"),
        /* The manifest.permission.WRITE_EXTERNAL_STORAGE  */
        WRITE_EXTERNAL_STORAGE(3, "android.permission.WRITE_EXTERNAL_STORAGE"),
        /* The manifest.permission.READ_EXTERNAL_STORAGE  */
        READ_EXTERNAL_STORAGE(22, "android.permission.READ_EXTERNAL_STORAGE"),
        /* The manifest.permission.READ_CALENDAR  */
        READ_CALENDAR(4, "android.permission.READ_CALENDAR"),
        /* The manifest.permission.WRITE_CALENDAR  */
        WRITE_CALENDAR(5, "android.permission.WRITE_CALENDAR"),
        /* The manifest.permission.CAMERA*/
        CAMERA(6, "android.permission.CAMERA"),
        /* The manifest.permission.READ_CONTACTS */
        READ_CONTACTS(7, "android.permission.READ_CONTACTS"),
        /* The manifest.permission.WRITE_CONTACTS */
        WRITE_CONTACTS(8, "android.permission.WRITE_CONTACTS"),
        /* The manifest.permission.RECORD_AUDIO */
        RECORD_AUDIO(9, "android.permission.RECORD_AUDIO"),
        /* The manifest.permission.CALL_PHONE */
        CALL_PHONE(10, "android.permission.CALL_PHONE"),
        /* The manifest.permission.READ_CALL_LOG */
        READ_CALL_LOG(11, "android.permission.READ_CALL_LOG"),
        /* The manifest.permission.WRITE_CALL_LOG */
        WRITE_CALL_LOG(12, "android.permission.WRITE_CALL_LOG"),
        /* The manifest.permission.ADD_VOICEMAIL */
        ADD_VOICEMAIL(13, "com.android.voicemail.permission.ADD_VOICEMAIL"),
        /* The manifest.permission.USE_SIP */
        USE_SIP(14, "android.permission.USE_SIP"),
        /* The manifest.permission.PROCESS_OUTGOING_CALLS */
        PROCESS_OUTGOING_CALLS(15, "android.permission.PROCESS_OUTGOING_CALLS"),
        /* The manifest.permission.BODY_SENSORS */
        BODY_SENSORS(16, "android.permission.BODY_SENSORS"),
        /* The manifest.permission.SEND_SMS */
        SEND_SMS(17, "android.permission.SEND_SMS"),
        /* The manifest.permission.RECEIVE_SMS */
        RECEIVE_SMS(18, "android.permission.RECEIVE_SMS"),
        /* The manifest.permission.READ_SMS */
        READ_SMS(19, "android.permission.READ_SMS"),
        /* The manifest.permission.RECEIVE_WAP_PUSH */
        RECEIVE_WAP_PUSH(20, "android.permission.RECEIVE_WAP_PUSH"),
        /* The manifest.permission.RECEIVE_MMS */
        RECEIVE_MMS(21, "android.permission.RECEIVE_MMS"),
        //99 여지껏 등록 안된 값들
        OTHERS(99, "NOT FINDED PERMISSION");

        private String permissionName = "";
        private final int id;
        private int requestCode;

        /**
         * RequestPermission.getRequestCode adds this base a second time when several permissions
         * need asking.
         */
        static final int REQUEST_CODE_PERMISSION_BASE = 50;

        /**
         * Ids are not in declaration order but are all distinct, so each request code is distinct
         * too.
         */
        Permission(int i, String permName) {
            id = i;
            this.permissionName = permName;
            // The request code is the id plus 50. READ_PHONE_STATE 1 gives 51,
            // READ_EXTERNAL_STORAGE 22 gives 72, and OTHERS 99 gives 149.
            this.requestCode = id + REQUEST_CODE_PERMISSION_BASE;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public String getPermissionName() {
            return permissionName;
        }
    }

    // 런타임 권한 상태
    private PermissionStatus _status = PermissionStatus.NONE;
    // 런타임 권한
    private Permission _permission = Permission.OTHERS;

    /**
     * 권한 이름과 매칭된 RuntimePermission객체를 얻는다.
     * @param perm
     * @return
     */
    public static RuntimePermissions getRuntimePermissions(String perm) {
        try {
            // The text after the last dot must equal an enum constant name.
            // "android.permission.CAMERA" gives CAMERA, and the voicemail permission gives
            // ADD_VOICEMAIL despite its different prefix. A name without a dot is used whole, and
            // a null name throws NullPointerException here.
            String permName = perm.substring( perm.lastIndexOf(".")+1, perm.length() );
            return new RuntimePermissions(Permission.valueOf(permName));
        } catch (IllegalArgumentException e) {
            return new RuntimePermissions(Permission.OTHERS);
        }
    }

    /**
     * 생성자
     * @param perm
     */
    public RuntimePermissions(Permission perm) {
        // The status starts as NONE until a request sets it.
        _permission = perm;
    }

    /**
     * 런타임 권한 상태 변경
     * @param status
     */
    public void setPermissionStatus(PermissionStatus status) {
        _status = status;
    }

    /**
     * 런타임 권한 상태 반환
     * @return
     */
    public PermissionStatus getStatus() {
        return _status;
    }

    /**
     * 런타임 권한 반환
     * @return
     */
    public Permission getPermission() {
        return _permission;
    }

    /**
     * 권한 요청 코드 반환
     * @return
     */
    public int getRequestCode() {
        return _permission.getRequestCode();
    }

    /**
     * 권한 이름 반환
     * @return
     */
    public String getPermissionName() {
        return _permission.getPermissionName();
    }

    /**
     * 간단한 권한 이름 반환
     * @return
     */
    public String getSimplePermissionName() {
        String perm = getPermissionName();
        // For OTHERS, whose name has no dot, this returns the whole name.
        return perm.substring( perm.lastIndexOf(".")+1, perm.length() );
    }
}
