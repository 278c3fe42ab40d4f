package com.galvano.platform.common.permission;

/**
 * 권한 요청 결과: 권한 이름과 상태
 */
public class JoyplePermissionInfo {
    private final String mPermissionName;
    private final PermissionStatus mPermissionStatus;

    public JoyplePermissionInfo(String permissionName, PermissionStatus permissionStatus) {
        mPermissionName = permissionName;
        mPermissionStatus = permissionStatus;
    }

    public String getPermissionName() {
        return mPermissionName;
    }

    public PermissionStatus getPermissionStatus() {
        return mPermissionStatus;
    }
}
