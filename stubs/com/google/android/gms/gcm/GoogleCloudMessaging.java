// Stand-in for Google Cloud Messaging's client (play-services-gcm, an AAR): tells the kind of a message from
// the "message_type" extra of the intent that delivered it.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) instance = new GoogleCloudMessaging();
        return instance;
    }

    public String getMessageType(Intent intent) {
        return intent.getStringExtra("message_type");
    }
}
