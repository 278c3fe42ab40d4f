/*
 * Defines the two access kinds, login and heartbeat, each with a fixed integer ID.
 */
package com.galvano.tracker.model;

public enum JoypleTrackerAccessType {
    LOGIN(1),
    HEARTBEAT(2);

    private int accessTypeID;

    JoypleTrackerAccessType(int accessTypeID) {
        this.accessTypeID = accessTypeID;
    }

    public int getAccessTypeID(){
        return this.accessTypeID;
    }
}
