/*
 * Maps the two auth types to integer IDs and back again.
 */
package com.galvano.tracker.model;

public enum JoypleTrackerAuthType {
    JOYPLE(1),
    TENCENT(2);

    private int authTypeID;

    JoypleTrackerAuthType(int authTypeID) {
        this.authTypeID = authTypeID;
    }

    public int getAuthTypeID(){
        return this.authTypeID;
    }

    public static JoypleTrackerAuthType valueOf(final int num) {
        switch (num){
            case 1:
                return JOYPLE;
            case 2:
                return TENCENT;
        }
        // Any number other than 1 or 2, such as 0, falls back to JOYPLE, so an unknown ID is never
        // rejected.
        return JOYPLE;
    }
}
