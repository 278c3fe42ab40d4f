/*
 * Lists the numeric sub IDs, 1 and 2, for the two callback error logs. Unlike the DW sub IDs,
 * there is no reverse lookup.
 */
package com.galvano.tracker.model;

public enum JoypleTrackerJTLogSubID {
    APPSFLYER_CALLBACK_FAIL(1),
    APPSFLYER_CALLBACK_DATAERROR(2)
    ;

    private int logSubID;

    JoypleTrackerJTLogSubID(int logSubID) {
        this.logSubID = logSubID;
    }

    public int getLogSubID() {
        return this.logSubID;
    }
}
