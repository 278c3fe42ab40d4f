/*
 * Holds shared integer constants for device type and OS type codes.
 */
package com.galvano.platform;

public class GalvanoConstants {
    public static final int DEVICE_TYPE_PLAYSTORE    = 1;
    public static final int DEVICE_TYPE_KINDLEFIRE   = 22;

    public static final int OS_TYPED_API             = 1;
}
