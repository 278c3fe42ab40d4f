// Stand-in for the Play Games PC Input SDK's entry point (Google Play Games on PC; not rebuilt): one input
// mapping client for the app.
package com.google.android.libraries.play.games.inputmapping;

import android.content.Context;

public final class Input {
    private static final InputMappingClient client = new InputMappingClient();

    private Input() {
    }

    public static InputMappingClient getInputMappingClient(Context context) {
        return client;
    }
}
