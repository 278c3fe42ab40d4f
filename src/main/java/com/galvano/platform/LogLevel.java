/*
 * Maps an int to a log level: 1 gives DEBUG, and 2 or any other value gives RELEASE.
 */
package com.galvano.platform;

public enum LogLevel {
    DEBUG, RELEASE;

    /**
     * An int overload that sits beside the enum's built-in valueOf(String).
     */
    public static LogLevel valueOf(int responseCode) {
        switch (responseCode) {
            case 1:
                return DEBUG;
            case 2:
                return RELEASE;
        }

        return RELEASE;
    }
}
