// Stand-in for the Play Games PC Input SDK's client: keeps the app's mapping provider and, as the PC's controls
// overlay would, reads the map from it, printing it as `InputMappingClient map {...}`.
package com.google.android.libraries.play.games.inputmapping;

public class InputMappingClient {
    private InputMappingProvider provider;

    InputMappingClient() {
    }

    public synchronized void setInputMappingProvider(InputMappingProvider provider) {
        this.provider = provider;
        System.out.println("InputMappingClient map " + provider.onProvideInputMap());
    }
}
