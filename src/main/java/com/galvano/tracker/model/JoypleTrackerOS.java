/*
 * Operating-system IDs sent in logs: AOS is 1, IOS is 2, WINDOWS is 3.
 */
package com.galvano.tracker.model;

public enum JoypleTrackerOS {
    AOS(1),
    IOS(2),
    WINDOWS(3)
    ;

    private int os;
    JoypleTrackerOS(int os){
        this.os = os;
    }

    public int getOS() {
        return os;
    }
}
