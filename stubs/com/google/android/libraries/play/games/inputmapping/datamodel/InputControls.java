// Stand-in for the Play Games PC Input SDK: the keys (Android key codes) and mouse actions bound to an action.
package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.ArrayList;
import java.util.List;

public final class InputControls {
    final List<Integer> keycodes;
    final List<Integer> mouseActions;

    private InputControls(List<Integer> keycodes, List<Integer> mouseActions) {
        this.keycodes = keycodes;
        this.mouseActions = mouseActions;
    }

    public static InputControls create(List<Integer> keycodes, List<Integer> mouseActions) {
        return new InputControls(new ArrayList<>(keycodes), new ArrayList<>(mouseActions));
    }
}
