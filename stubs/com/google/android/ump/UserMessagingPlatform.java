// Stand-in for Google's User Messaging Platform (UMP): the consent form and the privacy options form are
// one small question screen (adnetwork.AdScreen.ask); the answer is kept by ConsentInformation.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

import adnetwork.AdScreen;

public class UserMessagingPlatform {
    public static ConsentInformation getConsentInformation(Context context) {
        return ConsentInformation.of(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation information = ConsentInformation.of(activity);
        if (information.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
            listener.onConsentFormDismissed(null);
            return;
        }
        ask(activity, information, listener);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation information = ConsentInformation.of(activity);
        if (information.getPrivacyOptionsRequirementStatus() != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            listener.onConsentFormDismissed(new FormError(FormError.ErrorCode.INVALID_OPERATION,
                    "Privacy options form is not required."));
            return;
        }
        ask(activity, information, listener);
    }

    private static void ask(Activity activity, ConsentInformation information, ConsentForm.OnConsentFormDismissedListener listener) {
        AdScreen.ask(activity, "This app and its ad partners ask for your consent to use your personal data for ads.",
                "ump_consent", "Consent", "ump_no_consent", "Do not consent", answer -> {
                    if (answer != null) information.answer();
                    listener.onConsentFormDismissed(null);
                });
    }
}
