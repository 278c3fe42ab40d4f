/*
 * Holds one input action for the key mapping that JoypleGooglePlayGameService sends on Google PC
 * devices: a label, a unique id and lists of key and mouse event codes. It is built either
 * straight from lists or from a JSON object whose events are comma-separated integer strings, and
 * GoogleInputGroup collects these actions.
 */
package com.galvano.platform.playgame;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class GoogleInputAction {
    // Input Keys
    public static final int MOUSE_LEFT_CLICK = 0;
    public static final int MOUSE_RIGHT_CLICK = 1;
    public static final int MOUSE_TERTIARY_CLICK = 2;
    public static final int MOUSE_FORWARD_CLICK = 3;
    public static final int MOUSE_BACK_CLICK = 4;
    public static final int MOUSE_SCROLL_UP = 5;
    public static final int MOUSE_SCROLL_DOWN = 6;
    public static final int MOUSE_MOVEMENT = 7;
    public static final int MOUSE_LEFT_DRAG = 8;
    public static final int MOUSE_RIGHT_DRAG = 9;

    private int mUniqueId;
    private String mActionLabel;
    /**
     * Start as empty lists so an action parsed from JSON without events returns an empty list, not
     * null, from the getters.
     */
    private List<Integer> mKeyEvents = new ArrayList<>();
    private List<Integer> mMouseEvents = new ArrayList<>();

    public GoogleInputAction(final String mActionLabel, final int mUniqueId, final List<Integer> mKeyEvents,
                             final List<Integer> mMouseEvents) {
        this.mActionLabel = mActionLabel;
        this.mUniqueId = mUniqueId;
        // Null lists become empty ones; non-null lists are stored as given, so later changes by
        // the caller show through.
        this.mKeyEvents = mKeyEvents == null ? new ArrayList<>() : mKeyEvents;
        this.mMouseEvents = mMouseEvents == null ? new ArrayList<>() : mMouseEvents;
    }

    public GoogleInputAction(final JSONObject actionObj) {
        mActionLabel = actionObj.optString("action_label");
        mUniqueId = actionObj.optInt("unique_id");

        // parsing key events
        final String[] keyStringArray = actionObj.optString("key_events").split(",");
        // A missing or empty key_events value splits into a single empty string, so this check
        // keeps the empty list; "29,30" instead gives [29, 30].
        if (keyStringArray.length > 0 && !TextUtils.isEmpty(keyStringArray[0])) {
            final Integer[] keyEventArray = new Integer[keyStringArray.length];
            for (int i = 0; i < keyStringArray.length; i++) {
                // Each entry must be a plain integer: Integer.parseInt throws
                // NumberFormatException on spaces or other text, and the exception leaves the
                // constructor.
                keyEventArray[i] = Integer.parseInt(keyStringArray[i]);
            }

            // Arrays.asList gives a fixed-size list backed by the array, so adding to it later
            // throws UnsupportedOperationException.
            mKeyEvents = Arrays.asList(keyEventArray);
        }

        // parsing mouse events
        final String[] mouseStringArray = actionObj.optString("mouse_events").split(",");
        // Mouse events are parsed the same way from mouse_events; for example "0,8" gives [0, 8],
        // a left click and a left drag.
        if (mouseStringArray.length > 0 && !TextUtils.isEmpty(mouseStringArray[0])) {
            final Integer[] mouseEventArray = new Integer[mouseStringArray.length];
            for (int i = 0; i < mouseStringArray.length; i++) {
                mouseEventArray[i] = Integer.parseInt(mouseStringArray[i]);
            }

            mMouseEvents = Arrays.asList(mouseEventArray);
        }
    }

    public String getActionLabel() {
        return mActionLabel;
    }
    public int getUniqueId() {
        return mUniqueId;
    }
    /**
     * The getters return the stored lists themselves, not copies.
     */
    public List<Integer> getKeyEvents() {
        return mKeyEvents;
    }
    public List<Integer> getMouseEvents() {
        return mMouseEvents;
    }
}
