/*
 * Receives a permission request's outcome: status, the permissions involved, and any failure.
 */
package com.galvano.platform.common.permission;

public interface IPermissionCallback {
    public void callback(PermissionStatus status, RuntimePermission[] permissions, JoyplePermissionException iJoyplePermissionException);
}
