// Stand-in for Facebook app events (an analytics service that is not rebuilt): each call prints one line.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.internal.ActivityLifecycleTracker;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.TreeSet;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        System.out.println("FacebookAppEvents activateApp " + FacebookSdk.getApplicationId());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        print("logEvent " + eventName, parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        print("logEvent " + eventName + " valueToSum=" + valueToSum, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        print("logPurchase " + purchaseAmount.doubleValue() + " " + currency.getCurrencyCode(), parameters);
    }

    private static void print(String event, Bundle parameters) {
        StringBuilder line = new StringBuilder("FacebookAppEvents ").append(event);
        if (ActivityLifecycleTracker.getCurrentActivityName() != null) {
            line.append(" activity=").append(ActivityLifecycleTracker.getCurrentActivityName());
        }
        if (parameters != null) {
            for (String key : new TreeSet<>(parameters.keySet())) line.append(' ').append(key).append('=').append(parameters.get(key));
        }
        System.out.println(line);
    }
}
