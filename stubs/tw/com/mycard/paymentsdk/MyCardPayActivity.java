// Stand-in for the MyCard payment SDK's pay screen: it shows nothing and closes at once. Unpaid (the person
// closed it) it answers RESULT_CANCELED; paid (a test's payNextPurchaseForTest) RESULT_OK with the pay
// result: returnCode "1", payResult "3", the MyCard trade number and the payment type.
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardPayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String authCode = getIntent().getStringExtra(MyCardSDK.EXTRA_AUTH_CODE);
        if (authCode == null || authCode.isEmpty() || !MyCardSDK.takePaidPurchase()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        JSONObject payResult = new JSONObject();
        String tradeNo = "MC" + UUID.randomUUID().toString().replace("-", "");
        MyCardSDK.paid(authCode, tradeNo);
        try {
            payResult.put("returnCode", "1");
            payResult.put("payResult", "3");
            payResult.put("returnMsg", "Success");
            payResult.put("myCardTradeNO", tradeNo);
            payResult.put("paymentType", "COSTPOINT");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        setResult(RESULT_OK, new Intent().putExtra(Config.PaySDK_Result, payResult.toString()));
        finish();
    }
}
