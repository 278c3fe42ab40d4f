// Stand-in for the Play Games PC Input SDK: an action of the game (its label and id) and the controls that do it.
package com.google.android.libraries.play.games.inputmapping.datamodel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InputAction {
    private final String actionLabel;
    private final long uniqueId;
    private final InputControls inputControls;

    private InputAction(String actionLabel, long uniqueId, InputControls inputControls) {
        this.actionLabel = actionLabel;
        this.uniqueId = uniqueId;
        this.inputControls = inputControls;
    }

    public static InputAction create(String actionLabel, long uniqueId, InputControls inputControls) {
        return new InputAction(actionLabel, uniqueId, inputControls);
    }

    JSONObject toJson() {
        try {
            return new JSONObject().put("label", actionLabel).put("id", uniqueId)
                    .put("keycodes", new JSONArray(inputControls.keycodes))
                    .put("mouse", new JSONArray(inputControls.mouseActions));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
