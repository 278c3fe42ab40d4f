// Stand-in for UMP's consent information, kept in the app's preferences as the real one keeps it. Consent
// is required where the GDPR applies: the device's network (else SIM, else locale) country is in the EEA,
// the UK or Switzerland. Ads may be requested once consent is not required or the user has answered.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentInformation {
    private static final List<String> GDPR_COUNTRIES = Arrays.asList("at", "be", "bg", "hr", "cy", "cz", "dk", "ee",
            "fi", "fr", "de", "gr", "hu", "is", "ie", "it", "lv", "li", "lt", "lu", "mt", "nl", "no", "pl", "pt", "ro",
            "sk", "si", "es", "se", "gb", "ch");
    private static final String STATUS = "consent_status";
    private static final String GDPR = "gdpr_applies";

    public static class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private final Context context;
    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("com.google.android.ump", Context.MODE_PRIVATE);
    }

    static ConsentInformation of(Context context) {
        return new ConsentInformation(context);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean gdpr = GDPR_COUNTRIES.contains(country());
            int status = getConsentStatus();
            if (!gdpr) status = ConsentStatus.NOT_REQUIRED;
            else if (status != ConsentStatus.OBTAINED) status = ConsentStatus.REQUIRED;
            prefs.edit().putBoolean(GDPR, gdpr).putInt(STATUS, status).apply();
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    private String country() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony == null ? null : telephony.getNetworkCountryIso();
        if (TextUtils.isEmpty(country) && telephony != null) country = telephony.getSimCountryIso();
        if (TextUtils.isEmpty(country)) country = Locale.getDefault().getCountry();
        return country.toLowerCase(Locale.ROOT);
    }

    void answer() {
        prefs.edit().putInt(STATUS, ConsentStatus.OBTAINED).apply();
    }

    public int getConsentStatus() {
        return prefs.getInt(STATUS, ConsentStatus.UNKNOWN);
    }

    public boolean canRequestAds() {
        int status = getConsentStatus();
        return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        if (!prefs.contains(GDPR)) return PrivacyOptionsRequirementStatus.UNKNOWN;
        return prefs.getBoolean(GDPR, false) ? PrivacyOptionsRequirementStatus.REQUIRED
                : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }
}
