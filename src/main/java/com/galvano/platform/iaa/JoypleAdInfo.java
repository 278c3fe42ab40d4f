/*
 * An immutable pair of the ad type and error type of a shown ad, with JSON and string forms.
 */
package com.galvano.platform.iaa;

import org.json.JSONException;
import org.json.JSONObject;

public class JoypleAdInfo {
    private final AdType mAdType;
    private final EAdErrorType mAdErrorType;

    public JoypleAdInfo(AdType adType, EAdErrorType adErrorType) {
        mAdType = adType;
        mAdErrorType = adErrorType;
    }

    public AdType getShowAdType() {
        return mAdType;
    }

    public EAdErrorType getShowAdErrorType() {
        return mAdErrorType;
    }

    public JSONObject getInfoJson() {
        JSONObject json = new JSONObject();
        try {
            // The enum objects themselves are put here, whereas JoypleAdResult writes their int
            // codes from getTypeValue.
            json.put("ad_type", mAdType);
            json.put("ad_error_type", mAdErrorType);
        } catch (JSONException e) {

        }
        // A JSONException is ignored, so a partly filled object may be returned.
        return json;
    }

    @Override
    public String toString() {
        return "JoypleAdInfo{" +
                "AdType='" + mAdType + '\'' +
                ", AdInfo=" + mAdErrorType +
                '}';
    }
}
