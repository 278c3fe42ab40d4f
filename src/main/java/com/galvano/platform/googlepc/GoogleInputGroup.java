/*
 * Groups input actions under a label. A group is built from values passed in, or by turning each
 * element of a JSON "input_actions" array into a GoogleInputAction.
 */
package com.galvano.platform.googlepc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleInputGroup {

    private String mGroupLabel;

    private List<GoogleInputAction> mGoogleInputActions;

    public GoogleInputGroup(String groupLabel, List<GoogleInputAction> googleInputActions) {
        mGroupLabel = groupLabel;
        // The list is stored as passed and may be null, unlike the JSON constructor, which always
        // sets a list.
        mGoogleInputActions = googleInputActions;
    }

    public GoogleInputGroup(JSONObject jsonObject) {
        mGroupLabel = jsonObject.optString("group_label");

        mGoogleInputActions = new ArrayList<>();
        JSONArray inputActions = jsonObject.optJSONArray("input_actions");
        // A missing or non-array "input_actions" value leaves the list empty.
        for (int i = 0; inputActions != null && i < inputActions.length(); i++) {
            mGoogleInputActions.add(new GoogleInputAction(inputActions.optJSONObject(i)));
        }
    }

    public String getGroupLabel() {
        return mGroupLabel;
    }

    public List<GoogleInputAction> getInputActions() {
        return mGoogleInputActions;
    }
}
