package com.galvano.platform.permission;

public interface IPermissionCallback {
    public void callback(PermissionStatus status, RuntimePermissions[] permissions, JoyplePermissionException iJoyplePermissionException);
}
