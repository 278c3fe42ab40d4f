// Stand-in for the Play Games PC Input SDK: a labelled group of input actions.
package com.google.android.libraries.play.games.inputmapping.datamodel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class InputGroup {
    private final String groupLabel;
    private final List<InputAction> inputActions;

    private InputGroup(String groupLabel, List<InputAction> inputActions) {
        this.groupLabel = groupLabel;
        this.inputActions = inputActions;
    }

    public static InputGroup create(String groupLabel, List<InputAction> inputActions) {
        return new InputGroup(groupLabel, new ArrayList<>(inputActions));
    }

    JSONObject toJson() {
        JSONArray actions = new JSONArray();
        for (InputAction action : inputActions) actions.put(action.toJson());
        try {
            return new JSONObject().put("label", groupLabel).put("actions", actions);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
