// Stand-in for Firebase Analytics (com.google.firebase.analytics), an analytics service that is not
// rebuilt: logEvent prints the event and its parameters as one line, setUserProperty the property.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.TreeSet;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder("FirebaseAnalytics logEvent ").append(name);
        if (params != null) {
            for (String key : new TreeSet<>(params.keySet())) line.append(' ').append(key).append('=').append(params.get(key));
        }
        System.out.println(line);
    }

    public void setUserProperty(String name, String value) {
        System.out.println("FirebaseAnalytics setUserProperty " + name + "=" + value);
    }
}
