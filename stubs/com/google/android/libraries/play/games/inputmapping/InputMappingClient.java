// Stand-in for the Play Games PC Input SDK's client: as the PC's controls overlay would, reads the map from the
// app's mapping provider, printing it as `InputMappingClient map {...}`.
package com.google.android.libraries.play.games.inputmapping;

public class InputMappingClient {
    InputMappingClient() {
    }

    public synchronized void setInputMappingProvider(InputMappingProvider provider) {
        System.out.println("InputMappingClient map " + provider.onProvideInputMap());
    }
}
