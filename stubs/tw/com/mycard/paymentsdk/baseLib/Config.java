// Stand-in for the MyCard payment SDK's Config: the result extra of the pay screen.
package tw.com.mycard.paymentsdk.baseLib;

public class Config {
    /** The extra of the pay screen's result: a JSON text (returnCode, payResult, returnMsg, myCardTradeNO, paymentType). */
    public static final String PaySDK_Result = "PaySDK_Result";
}
