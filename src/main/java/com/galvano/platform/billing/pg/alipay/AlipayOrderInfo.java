/*
 * Builds the signed order string passed to the Alipay SDK's payV2. Builder collects the app id,
 * notify URL, trade number, subject and price, plus an optional body, timeout and pass-back
 * params. getOrderInfo assembles eight common parameters, including a timestamp and a JSON
 * biz_content, and renders them as a URL-encoded query string. It then appends a sign parameter
 * computed over the same parameters, sorted by key, with raw values.
 */
package com.galvano.platform.billing.pg.alipay;

import android.text.TextUtils;

import com.galvano.platform.billing.pg.alipay.util.SignUtils;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AlipayOrderInfo
{
    private final static String TAG = JoypleUtil.GetClassTagName(AlipayOrderInfo.class);

    private static final String METHOD = "alipay.trade.app.pay";
    private static final String SIGN_TYPE = "RSA2";
    private static final String CHARSET = "utf-8";
    private static final String VERSION = "1.0";
    private final String mAppId;
    private static final String PRODUCT_CODE = "QUICK_MSECURITY_PAY";
    private final String mNoticeUrl;
    /**
     * Rendered with at most two decimals in total_amount.
     */
    private final double mPrice;
    private String mBody;
    private final String mTradeNo;
    /**
     * In minutes; used whenever the builder timeout is zero or negative, which includes when it
     * was never set.
     */
    private static final int DEFAULT_TIME_OUT_EXPRESS = 90;
    private int mTimeOutExpress;
    private String mSubject;
    private String mPassBackParams;

    private AlipayOrderInfo(Builder builder)
    {
        mAppId = builder.appId;
        mNoticeUrl = builder.noticeUrl;
        mTradeNo = builder.tradeNo;
        mPrice = builder.price;
        mSubject = builder.subject;
        mBody = builder.body;
        mTimeOutExpress = builder.timeOutExpress;
        mPassBackParams = builder.passBackParams;
        if (mTimeOutExpress <= 0)
        {
            mTimeOutExpress = DEFAULT_TIME_OUT_EXPRESS;
        }
    }

    /**
     * Returns null for a null or empty key; otherwise returns "<query>&sign=<encoded signature>".
     */
    public String getOrderInfo(String privateKey)
    {
        if (TextUtils.isEmpty(privateKey))
        {
            JoypleLogger.e(TAG + "privatekey is empty or null!");
            return null;
        }

        Map<String, String> paramMap = buildOrderParamMap();
        String orderParam = buildOrderParam(paramMap);
        // Signs the same map that produced the query, so the signed values match the query values
        // before encoding.
        String sign = getSign(paramMap, privateKey);

        final String orderInfo = orderParam + "&" + sign;
        JoypleLogger.d(TAG + "orderInfo : " + orderInfo);

        return orderInfo;
    }

    /**
     * Always holds exactly eight entries, so the join loops below never see an empty key list.
     */
    private Map<String, String> buildOrderParamMap()
    {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", mAppId);
        params.put("charset", CHARSET);
        params.put("method", METHOD);
        params.put("sign_type", SIGN_TYPE);
        params.put("version", VERSION);
        params.put("notify_url", mNoticeUrl);
        // Formatted as yyyy-MM-dd HH:mm:ss in the device's default locale and time zone.
        params.put("timestamp", getTimeStamp());
        params.put("biz_content", getBizContent());

        return params;
    }

    private String getBizContent()
    {
        JSONObject bizObject = new JSONObject();
        try
        {
            StringBuilder sb = new StringBuilder();
            // E.g. a timeout of 90 becomes "90m".
            sb.append(mTimeOutExpress);
            sb.append("m");
            bizObject.put("timeout_express", sb);
            bizObject.put("product_code", PRODUCT_CODE);
            bizObject.put("out_trade_no", mTradeNo);
            bizObject.put("subject", mSubject);
            bizObject.put("body", mBody);
            // Rounds to two decimals and then re-parses, which drops trailing zeros: 12.5 gives
            // "12.50" and then "12.5", and 3 gives "3.0".
            bizObject.put("total_amount", String.valueOf(Double.parseDouble(String.format(Locale.US, "%.2f", mPrice))));
        }
        catch (JSONException e)
        {
            // On a JSON failure, biz_content holds whatever fields were put before the error.
            e.printStackTrace();
        }
        return bizObject.toString();
    }

    /**
     * Joins key=value pairs with '&', URL-encoding each value, in HashMap iteration order. The
     * last pair is appended outside the loop, so there is no trailing '&'.
     */
    private String buildOrderParam(Map<String, String> map)
    {
        List<String> keys = new ArrayList<>(map.keySet());

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size() - 1; i++)
        {
            String key = keys.get(i);
            String value = map.get(key);
            sb.append(buildKeyValue(key, value, true));
            sb.append("&");
        }

        String lastKey = keys.get(keys.size() - 1);
        String lastValue = map.get(lastKey);
        sb.append(buildKeyValue(lastKey, lastValue, true));

        return sb.toString();
    }

    /**
     * The signed content uses keys in ascending order with unencoded values, e.g.
     * "app_id=...&biz_content=...&charset=utf-8&...". The signature is then URL-encoded and
     * prefixed with "sign=".
     */
    private String getSign(Map<String, String> map, String privateKey)
    {
        List<String> keys = new ArrayList<>(map.keySet());
        // key排序(ascii码升序)
        Collections.sort(keys);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size() - 1; i++)
        {
            String key = keys.get(i);
            String value = map.get(key);
            sb.append(buildKeyValue(key, value, false));
            sb.append("&");
        }

        String lastKey = keys.get(keys.size() - 1);
        String lastValue = map.get(lastKey);
        sb.append(buildKeyValue(lastKey, lastValue, false));

        String oriSign = SignUtils.sign(sb.toString(), privateKey, true);
        String encodedSign = "";

        try
        {
            // If encoding throws, the result is "sign=" with an empty value.
            encodedSign = URLEncoder.encode(oriSign, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return "sign=" + encodedSign;
    }

    private String getTimeStamp()
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return format.format(date);
    }

    /**
     * isEncode is true for the query string and false for the signed content; URLEncoder turns
     * spaces into '+'. If UTF-8 encoding fails, the raw value is used instead.
     */
    private String buildKeyValue(String key, String value, boolean isEncode)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append("=");
        if (isEncode)
        {
            try
            {
                sb.append(URLEncoder.encode(value, "UTF-8"));
            }
            catch (UnsupportedEncodingException e)
            {
                sb.append(value);
            }
        }
        else
        {
            sb.append(value);
        }

        return sb.toString();
    }

    public String getAppId() { return mAppId; }

    public String getNoticeUrl() { return mNoticeUrl; }

    public String getTradeNo() { return mTradeNo; }

    public double getPrice() { return mPrice; }

    public String getSubject() { return mSubject; }

    public String getBody() { return mBody; }

    public int getTimeOutExpress() { return mTimeOutExpress; }

    public String getPassBackParams() { return mPassBackParams; }

    /**
     * Required fields are set through the constructor; body, timeout and pass-back params are
     * optional chained setters.
     */
    public static class Builder
    {
        private final String appId;
        private final String noticeUrl;
        private final String tradeNo;
        private String subject;
        private final double price;
        private String body;
        private int timeOutExpress;
        private String passBackParams;

        public Builder(String appId, String noticeUrl, String tradeNo, String subject, double price)
        {
            this.appId = appId;
            this.noticeUrl = noticeUrl;
            this.tradeNo = tradeNo;
            this.subject = subject;
            this.price = price;

            JoypleLogger.d("appId : " + appId + ", noticeUrl : " + noticeUrl);
            JoypleLogger.d("tradeNo : " + tradeNo + ", subject : " + subject);
            JoypleLogger.d("price : " + price);
        }

        public Builder body(String body)
        {
            this.body = body;
            return this;
        }

        public Builder timeOutExpress(int timeOutExpress)
        {
            this.timeOutExpress = timeOutExpress;
            return this;
        }

        public Builder passBackParams(String passBackParams)
        {
            this.passBackParams = passBackParams;
            return this;
        }

        /**
         * The AlipayOrderInfo constructor applies the default timeout when none is positive.
         */
        public AlipayOrderInfo build()
        {
            return new AlipayOrderInfo(this);
        }
    }
}
