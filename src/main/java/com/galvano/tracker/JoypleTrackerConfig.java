/*
 * Holds the tracker SDK version string that LogInfo sends as sdk_version.
 */
package com.galvano.tracker;

public class JoypleTrackerConfig {
 	public final static String JOYPLE_TRACKER_VERSION_CODE = "1.9.7";
}
