/*
 * Merges the result map into the shared attribution map given at construction and saves the merged
 * map as JSON under the key "deeplinkAttribution", using the weakly held context. It then hands
 * the merged map to AppsFlyerLib. On failure it saves the map unchanged and forwards the error
 * message to the static listener on AppsFlyerLib.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class DeepLinkAttributionListener implements s.c {
    private AppsFlyerLib appsFlyerLib;
    private Map<String, String> attributionData;
    private WeakReference<Context> contextRef;

    DeepLinkAttributionListener(AppsFlyerLib instance, Map<String, String> attributionData2, WeakReference<Context> contextRef2) {
        this.appsFlyerLib = instance;
        this.attributionData = attributionData2;
        this.contextRef = contextRef2;
    }

    @Override
    public final void ˊ(Map<String, String> map) {
        // Incoming entries overwrite existing keys, so the caller's map is changed in place rather
        // than copied.
        for (String attributeKey : map.keySet()) {
            this.attributionData.put(attributeKey, map.get(attributeKey));
        }
        saveAttribution(this.attributionData);
        AppsFlyerLib.access$5100(this.attributionData);
    }

    @Override
    public final void ˎ(String errorMessage) {
        // Without that static listener, a failure saves nothing. With it, the map is saved before
        // the error is forwarded.
        if (AppsFlyerLib.ˏॱ != null) {
            saveAttribution(this.attributionData);
            AppsFlyerLib.ˏॱ.onAttributionFailure(errorMessage);
        }
    }

    private void saveAttribution(Map<String, String> conversionData) {
        // If the context has been garbage-collected, the save is skipped silently.
        if (this.contextRef.get() != null) {
            AppsFlyerLib.access$3400((Context) this.contextRef.get(), "deeplinkAttribution", new JSONObject(conversionData).toString());
        }
    }
}
