/*
 * Groups input actions under a label for the key mapping; the JSON constructor builds one
 * GoogleInputAction for each element of input_actions.
 */
package com.galvano.platform.playgame;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleInputGroup {

    private final String mGroupLabel;
    private final List<GoogleInputAction> mGoogleInputActions;

    /**
     * Stores the given list as is, with no null check.
     */
    public GoogleInputGroup(final String mGroupLabel, final List<GoogleInputAction> mGoogleInputActions) {
        this.mGroupLabel = mGroupLabel;
        this.mGoogleInputActions = mGoogleInputActions;
    }

    public GoogleInputGroup(final JSONObject groupObj) {
        mGroupLabel = groupObj.optString("group_label");

        mGoogleInputActions = new ArrayList<>();

        final JSONArray inputActionArray = groupObj.optJSONArray("input_actions");
        // A missing input_actions array leaves the group empty, since the null check sits in the
        // loop condition.
        for (int i = 0; inputActionArray != null && i < inputActionArray.length(); i++) {
            final GoogleInputAction inputAction = new GoogleInputAction(inputActionArray.optJSONObject(i));
            mGoogleInputActions.add(inputAction);
        }
    }

    public String getGroupLabel() {
        return mGroupLabel;
    }
    public List<GoogleInputAction> getInputActions() {
        return mGoogleInputActions;
    }
}
