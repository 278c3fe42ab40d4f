package com.galvano.platform.common.server;

import org.json.JSONObject;

/**
 * 조이플 서버들의 주소. 브랜치 URL 의 서버 정보 응답 중 domain 으로 채운다 (JoypleServerService).
 *
 * domain 의 키는 Unity 에 돌려주는 서비스 URL 이름을 따른다:
 *   "account"  -> getAccountServerUrl()  (GetAccountServiceURL)
 *   "system"   -> getCommonServerUrl()   (GetSystemServiceURL)
 *   "billing"  -> getBillServerUrl()     (GetBillingServiceURL)
 *   "contents" -> getContentServerUrl()  (GetConentsServiceURL)
 *   "message"  -> getPushServerUrl()     (GetMessageServiceURL)
 *   "iaa"      -> getIAAServerUrl()      (GetIAAServiceURL)
 *   "log"      -> getLogServerUrl()      (없으면 LogNetworkDataSource 의 기본 주소)
 */
public class JoypleServer {
    static final String ACCOUNT_KEY = "account";
    static final String SYSTEM_KEY = "system";
    static final String BILLING_KEY = "billing";
    static final String CONTENTS_KEY = "contents";
    static final String MESSAGE_KEY = "message";
    static final String IAA_KEY = "iaa";
    static final String LOG_KEY = "log";

    private volatile String mBranchUrl = "";
    private volatile String mAccountServerUrl = "";
    private volatile String mCommonServerUrl = "";
    private volatile String mBillServerUrl = "";
    private volatile String mContentServerUrl = "";
    private volatile String mPushServerUrl = "";
    private volatile String mIAAServerUrl = "";
    private volatile String mLogServerUrl = "";

    private static final class JoypleServerHolder {
        static final JoypleServer INSTANCE = new JoypleServer();
    }

    public static JoypleServer getInstance() {
        return JoypleServerHolder.INSTANCE;
    }

    private JoypleServer() {
    }

    void setServerInfo(String branchUrl, JSONObject domain) {
        mBranchUrl = branchUrl;
        mAccountServerUrl = domain.optString(ACCOUNT_KEY);
        mCommonServerUrl = domain.optString(SYSTEM_KEY);
        mBillServerUrl = domain.optString(BILLING_KEY);
        mContentServerUrl = domain.optString(CONTENTS_KEY);
        mPushServerUrl = domain.optString(MESSAGE_KEY);
        mIAAServerUrl = domain.optString(IAA_KEY);
        mLogServerUrl = domain.optString(LOG_KEY);
    }

    public String getBranchUrl() {
        return mBranchUrl;
    }

    public String getAccountServerUrl() {
        return mAccountServerUrl;
    }

    public String getCommonServerUrl() {
        return mCommonServerUrl;
    }

    public String getBillServerUrl() {
        return mBillServerUrl;
    }

    public String getContentServerUrl() {
        return mContentServerUrl;
    }

    public String getPushServerUrl() {
        return mPushServerUrl;
    }

    public String getIAAServerUrl() {
        return mIAAServerUrl;
    }

    public String getLogServerUrl() {
        return mLogServerUrl;
    }
}
