/*
 * Holds one input action: a label, an id, and lists of key codes and mouse event codes, built
 * either from values passed in or from a JSON object whose event lists are comma-separated
 * strings. Integer constants 0 to 9 are declared for mouse inputs. GoogleInputGroup builds these
 * from each element of its JSON array.
 */
package com.galvano.platform.googlepc;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class GoogleInputAction {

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

    private String mActionLabel;
    private int mUniqueId;
    private List<Integer> mKeyEvents;
    private List<Integer> mMouseEvents;

    public GoogleInputAction(String actionLabel, int uniqueId, List<Integer> keyEvents, List<Integer> mouseEvents) {
        mActionLabel = actionLabel;
        mUniqueId = uniqueId;

        // A null list becomes a new empty list, so the getters never return null for an object
        // built here. A non-null list is stored as passed, not copied.
        mKeyEvents = keyEvents == null ? new ArrayList<Integer>() : keyEvents;
        mMouseEvents = mouseEvents == null ? new ArrayList<Integer>() : mouseEvents;
    }

    public GoogleInputAction(JSONObject jsonObject) {
        // These empty lists stay in place when the JSON has no event string or an empty one.
        mKeyEvents = new ArrayList<>();
        mMouseEvents = new ArrayList<>();

        mActionLabel = jsonObject.optString("action_label");
        mUniqueId = jsonObject.optInt("unique_id");

        // optString returns "" for a missing key, and splitting "" gives one empty element, which
        // the isEmpty check rejects. For example, "3,7" becomes [3, 7], and trailing commas are
        // dropped by split.
        String[] key_events = jsonObject.optString("key_events").split(",");
        if (key_events.length > 0 && !TextUtils.isEmpty(key_events[0])) {
            Integer[] int_key_events = new Integer[key_events.length];
            for (int i = 0; i < key_events.length; i++) {
                // Each token must be a plain integer. A space, as in "3, 7", or an empty middle
                // token, as in "3,,7", makes parseInt throw NumberFormatException out of the
                // constructor.
                int_key_events[i] = Integer.parseInt(key_events[i]);
            }
            // Arrays.asList gives a fixed-size list backed by the array, so unlike the empty
            // defaults it cannot be added to or removed from.
            mKeyEvents = Arrays.asList(int_key_events);
        }

        String[] mouse_events = jsonObject.optString("mouse_events").split(",");
        // Mouse events follow the same parsing and the same rules as key events.
        if (mouse_events.length > 0 && !TextUtils.isEmpty(mouse_events[0])) {
            Integer[] int_mouse_events = new Integer[mouse_events.length];
            for (int i = 0; i < mouse_events.length; i++) {
                int_mouse_events[i] = Integer.parseInt(mouse_events[i]);
            }
            mMouseEvents = Arrays.asList(int_mouse_events);
        }
    }

    public String getActionLabel() {
        return mActionLabel;
    }

    public int getUniqueId() {
        return mUniqueId;
    }

    public List<Integer> getKeyEvents() {
        return mKeyEvents;
    }

    public List<Integer> getMouseEvents() {
        return mMouseEvents;
    }
}
