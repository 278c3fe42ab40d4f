// Stand-in for the Play Games PC Input SDK's key map: the app's input groups.
package com.google.android.libraries.play.games.inputmapping.datamodel;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public final class InputMap {
    private final List<InputGroup> inputGroups;

    private InputMap(List<InputGroup> inputGroups) {
        this.inputGroups = inputGroups;
    }

    public static InputMap create(List<InputGroup> inputGroups) {
        return new InputMap(new ArrayList<>(inputGroups));
    }

    @Override
    public String toString() {
        JSONArray groups = new JSONArray();
        for (InputGroup group : inputGroups) groups.put(group.toJson());
        return "{\"groups\":" + groups + "}";
    }
}
