// Stand-in for the MyCard payment SDK: StartPayActivityForResult opens the pay screen (MyCardPayActivity,
// request code 9999) for the auth code the bill server issued; its result comes to the starting activity.
// The pay screen answers as if the person closed it (RESULT_CANCELED, nothing is paid) unless a test called
// payNextPurchaseForTest() first. MyCard's records of the trades paid (paidTrade) are what the bill server
// checks a receipt against.
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class MyCardSDK {
    static final int REQUEST_CODE = 9999;
    static final String EXTRA_AUTH_CODE = "authCode";

    private static int paidPurchases;
    /** auth code -> MyCard trade number of its payment */
    private static final Map<String, String> trades = new HashMap<>();

    private final Activity activity;

    public MyCardSDK(Activity activity) {
        this.activity = activity;
    }

    /** Test hook: the next payment goes through and is paid. */
    public static synchronized void payNextPurchaseForTest() {
        paidPurchases++;
    }

    static synchronized boolean takePaidPurchase() {
        if (paidPurchases == 0) return false;
        paidPurchases--;
        return true;
    }

    /** MyCard's trade number of the payment for an auth code, or null when it was not paid. */
    public static synchronized String paidTrade(String authCode) {
        return trades.get(authCode);
    }

    static synchronized void paid(String authCode, String tradeNo) {
        trades.put(authCode, tradeNo);
    }

    public void StartPayActivityForResult(boolean isSandbox, String authCode) {
        Intent intent = new Intent(activity, MyCardPayActivity.class);
        intent.putExtra(EXTRA_AUTH_CODE, authCode);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
