// Stand-in for AdMob's initialization status: the state of each adapter.
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.Map;

public class InitializationStatus {
    private final Map<String, AdapterStatus> adapterStatusMap;

    public InitializationStatus(String adapter, AdapterStatus status) {
        adapterStatusMap = Collections.singletonMap(adapter, status);
    }

    public Map<String, AdapterStatus> getAdapterStatusMap() {
        return adapterStatusMap;
    }
}
