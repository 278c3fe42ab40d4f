/*
 * Top-level log categories with their numeric IDs: DW is 1 and JOYPLE_TRACKER is 99.
 */
package com.galvano.tracker.model;

public enum JoypleTrackerLogID {
    DW(1),
    JOYPLE_TRACKER(99)
    ;

    private int logID;

    JoypleTrackerLogID(int logID){
        this.logID = logID;
    }

    public int getLogID(){
        return this.logID;
    }
}
