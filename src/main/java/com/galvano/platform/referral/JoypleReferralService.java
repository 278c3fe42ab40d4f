/*
 * Gives the game access to referral features: the player's own referral code, verification state,
 * invited friends, credit balance and history, point exchange, registering another player's code,
 * and web pages for certification, terms and exchange. Each method that calls a server or opens a
 * page first asks JoypleGameInfoManager for a CryptoInfo and AES-encrypts the logged-in user key
 * with it into a uid. It then either sends an HTTP request with that uid and the Authorization
 * header from getHeadersWithGameCode, or launches JoypleWebViewActivity through
 * JoypleProxyActivity with uid and game_code as parameters. inviteFriend and registerCode chain
 * steps: a user info lookup, an optional certification page, then sharing or code registration.
 * The singleton keeps the last fetched referral code and its owner's key, and requestInviteShare
 * reuses them.
 */
package com.galvano.platform.referral;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.common.JoypleCommonService;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandlerWithReferral;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequest;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.CryptoInfo;
import com.galvano.platform.common.utils.CryptoUtil;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.referral.model.CreditHistory;
import com.galvano.platform.referral.model.CreditInfo;
import com.galvano.platform.referral.model.FriendsInfo;
import com.galvano.platform.referral.model.PaycoPointInfo;
import com.galvano.platform.referral.model.PaycoUserInfo;
import com.galvano.platform.referral.model.ReferralCode;
import com.galvano.platform.referral.model.ReferralUserInfo;
import com.galvano.platform.referral.model.RegisterCodeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoypleReferralService {

    /**
     * Prefix for the labels given to each ServerResponseHandlerWithReferral, for example TAG +
     * "referralItem".
     */
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleReferralService.class);
    /**
     * Initialization-on-demand holder: INSTANCE is created when this nested class is first loaded,
     * on the first GetInstance call, and the JVM runs class initialization once.
     */
    private static final class JoypleReferralServiceHolder {
        static final JoypleReferralService INSTANCE = new JoypleReferralService();
    }

    /**
     * All callers get this one object, so the cached referral code below is shared by every caller
     * in the process.
     */
    public static JoypleReferralService GetInstance() { return JoypleReferralServiceHolder.INSTANCE; }

    /**
     * Last code returned by a successful requestCode. It is null until then, and
     * requestInviteShare reads it to skip a network round trip.
     */
    private ReferralCode mReferralCode;
    /**
     * Login user key, as a string, recorded with mReferralCode. If a code was cached under key
     * 1001 and the player is now 1002, "1002" does not equal "1001", so requestInviteShare fetches
     * a new code instead of sharing the old one.
     */
    private String mReferralCodeUserKey;

    /**
     * Fetches the current user's referral code from the system service and caches it on success.
     * Unlike requestUserInfo, it does no login check of its own; it goes straight to the crypto
     * info request.
     */
    public void requestCode(final IJoypleResultCallback<ReferralCode> callback){

        // The crypto info request is asynchronous. Everything below runs inside its callback, so
        // this method returns before any result is delivered.
        JoypleGameInfoManager.GetInstance().requestCrytInfo(new IJoypleResultCallback<CryptoInfo>() {
            @Override
            public void onResult(JoypleResult<CryptoInfo> result) {
                // On this path the whole failed result goes to GetFailResult, while the other
                // methods pass its error code and message separately.
                if(!result.isSuccess()){
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                String uid = "";

                try {
                    // The encrypted login key is the only user identifier sent, as the uid
                    // parameter. Any exception here, or later in the try while building or
                    // starting the call, ends in the catch below.
                    uid = CryptoUtil.AesEncryptWithCryptoInfo(Profile.getLoginUserKey(), result.getContent());

                    String requestUrl = Joyple.Common.GetSystemServiceURL() + "/referral/get/code"; // 로비 코드 조회

                    JoypleHttpRequest.Builder builder = new JoypleHttpRequest.Builder(requestUrl);
                    // GET request: the Authorization header from getHeadersWithGameCode, plus the
                    // uid and the game's configured language under "lan".
                    builder.method(HttpMethod.GET).header(getHeadersWithGameCode())
                            .addParameter("uid", uid)
                            .addParameter("lan", JoypleGameInfoManager.GetInstance().getJoypleLanguage());

                    JoypleHttpRequest httpRequest = builder.build();
                    // The response handler turns the raw HTTP reply into a
                    // JoypleResult<JSONObject>. The inner result parameter shadows the crypto
                    // result from here on.
                    JoypleHttpCall.call(httpRequest, new ServerResponseHandlerWithReferral(TAG + "referralItem", new IJoypleResultCallback<JSONObject>() {
                        @Override
                        public void onResult(JoypleResult<JSONObject> result) {
                            if(!result.isSuccess()){
                                callback.onResult(JoypleResult.GetFailResult(result));
                                return;
                            }

                            JSONObject response = result.getContent();
                            ReferralCode referralCode = new ReferralCode(response);
                            // The cache is written before the caller is notified, so a
                            // requestInviteShare started from inside the callback already sees it.
                            // The key is read again at response time, not reused from request
                            // time.
                            mReferralCode = referralCode;
                            mReferralCodeUserKey = String.valueOf(Profile.getLoginUserKey());
                            callback.onResult(JoypleResult.GetSuccessResult(referralCode));
                        }
                    }));
                }catch(Exception e){
                    // Every exception caught here is reported as -610 "Crypt Fail!!", whether
                    // encryption, the builder or the call setup threw it.
                    e.printStackTrace();
                    callback.onResult(JoypleResult.GetFailResult(-610, "Crypt Fail!!"));
                }
            }
        });
    }

    /**
     * Looks up the server-side referral state of the logged-in user. inviteFriend and registerCode
     * rely on its isCellPhoneVerified flag.
     */
    public void requestUserInfo(final IJoypleResultCallback<ReferralUserInfo> callback){
        // This is the only public method here that checks login itself. A logged-out caller gets
        // -540 at once, and no crypto info or server call is made.
        if(!JoypleAuthService.GetInstance().isLoggedIn()) {
            callback.onResult(JoypleResult.GetFailResult(-540, "This service requires login!!"));
            return;
        }

        JoypleGameInfoManager.GetInstance().requestCrytInfo(new IJoypleResultCallback<CryptoInfo>() {
            @Override
            public void onResult(JoypleResult<CryptoInfo> result) {

                // The crypto failure's code and message are forwarded unchanged, so the caller
                // sees the original error.
                if(!result.isSuccess()){
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                String uid = "";

                try {
                    uid = CryptoUtil.AesEncryptWithCryptoInfo(Profile.getLoginUserKey(), result.getContent());

                    String requestUrl = Joyple.Common.GetSystemServiceURL() + "/referral/validate/user"; // 로비 유저 조회

                    JoypleHttpRequest.Builder builder = new JoypleHttpRequest.Builder(requestUrl);
                    builder.method(HttpMethod.GET).header(getHeadersWithGameCode())
                            .addParameter("uid", uid);

                    JoypleHttpRequest httpRequest = builder.build();
                    JoypleHttpCall.call(httpRequest, new ServerResponseHandlerWithReferral(TAG + "referralItem", new IJoypleResultCallback<JSONObject>() {
                        @Override
                        public void onResult(JoypleResult<JSONObject> result) {

                            if (!result.isSuccess()) {
                                callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                                return;
                            }

                            JSONObject response = result.getContent();
                            // The parsed ReferralUserInfo is returned as is. Callers read
                            // isCellPhoneVerified to decide whether certification is needed.
                            ReferralUserInfo referralUserInfo = new ReferralUserInfo(response);

                            callback.onResult(JoypleResult.GetSuccessResult(referralUserInfo));

                        }
                    }));
                }catch(Exception e){
                    e.printStackTrace();
                    callback.onResult(JoypleResult.GetFailResult(-610, "Crypt Fail!!"));
                }
            }
        });
    }

    /**
     * Fetches the list of friends tied to the current user's referral code from the system
     * service's owner friends endpoint.
     */
    public void requestFriends(final IJoypleResultCallback<List<FriendsInfo>> callback){

        JoypleGameInfoManager.GetInstance().requestCrytInfo(new IJoypleResultCallback<CryptoInfo>() {
            @Override
            public void onResult(JoypleResult<CryptoInfo> result) {
                if(!result.isSuccess()){
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                String uid = "";

                try {
                    uid = CryptoUtil.AesEncryptWithCryptoInfo(Profile.getLoginUserKey(), result.getContent());

                    String requestUrl = Joyple.Common.GetSystemServiceURL() + "/referral/owner/friends"; // 로비 친구 리스트 API

                    JoypleHttpRequest.Builder builder = new JoypleHttpRequest.Builder(requestUrl);
                    builder.method(HttpMethod.GET).header(getHeadersWithGameCode())
                            .addParameter("uid", uid);

                    JoypleHttpRequest httpRequest = builder.build();
                    JoypleHttpCall.call(httpRequest, new ServerResponseHandlerWithReferral(TAG + "referralItem", new IJoypleResultCallback<JSONObject>() {
                        @Override
                        public void onResult(JoypleResult<JSONObject> result) {
                            if(!result.isSuccess()) {
                                callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                                return;
                            }

                            // The list is created before parsing, so a successful response without
                            // a "friends" key yields an empty list rather than a failure.
                            List<FriendsInfo> friends = new ArrayList<>();

                            JSONObject response = result.getContent();

                            if (response.has("friends")) {
                                JSONArray friendArray = response.optJSONArray("friends");
                                // One FriendsInfo is built per array element, kept in the order
                                // the server sent them.
                                for (int i = 0; i < friendArray.length(); i++) {
                                    JSONObject object = friendArray.optJSONObject(i);
                                    FriendsInfo friendsInfo = new FriendsInfo(object);
                                    friends.add(friendsInfo);
                                }
                            }
                            callback.onResult(JoypleResult.GetSuccessResult(friends));
                        }
                    }));

                }catch(Exception e){
                    e.printStackTrace();
                    callback.onResult(JoypleResult.GetFailResult(-610, "Crypt Fail!!"));
                }
            }
        });
    }

    /**
     * Fetches one page of the user's credit history. page and recordPerPage are sent as given,
     * with no range check here: page 2 with 20 per page becomes current_page=2 and
     * record_per_page=20.
     */
    public void requestCreditHistory(final int page, final int recordPerPage, final IJoypleResultCallback<CreditHistory> callback) {
        JoypleGameInfoManager.GetInstance().requestCrytInfo(new IJoypleResultCallback<CryptoInfo>() {
            @Override
            public void onResult(JoypleResult<CryptoInfo> result) {
                if(!result.isSuccess()){
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                String uid = "";

                try {
                    uid = CryptoUtil.AesEncryptWithCryptoInfo(Profile.getLoginUserKey(), result.getContent());

                    // This uses the billing service base URL instead of the system service, with
                    // the same uid and header scheme.
                    String requestUrl = Joyple.Common.GetBillingServiceURL() + "/point/credit/history"; // 로비 포인트 이력 조회

                    JoypleHttpRequest.Builder builder = new JoypleHttpRequest.Builder(requestUrl);
                    builder.method(HttpMethod.GET).header(getHeadersWithGameCode())
                            .addParameter("uid", uid)
                            .addParameter("current_page", page)
                            .addParameter("record_per_page", recordPerPage);

                    JoypleHttpRequest httpRequest = builder.build();
                    JoypleHttpCall.call(httpRequest, new ServerResponseHandlerWithReferral(TAG + "referralItem", new IJoypleResultCallback<JSONObject>() {
                        @Override
                        public void onResult(JoypleResult<JSONObject> result) {
                            if(!result.isSuccess()) {
                                callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                                return;
                            }

                            JSONObject response = result.getContent();

                            CreditHistory creditHistory = new CreditHistory(response);
                            callback.onResult(JoypleResult.GetSuccessResult(creditHistory));
                        }
                    }));

                } catch(Exception e) {
                    e.printStackTrace();
                    callback.onResult(JoypleResult.GetFailResult(-610, "Crypt Fail!!"));
                }
            }
        });
    }

    /**
     * Fetches the user's current credit balance from the billing service, parsed into CreditInfo.
     */
    public void requestCredit(final IJoypleResultCallback<CreditInfo> callback) {
        JoypleGameInfoManager.GetInstance().requestCrytInfo(new IJoypleResultCallback<CryptoInfo>() {
            @Override
            public void onResult(JoypleResult<CryptoInfo> result) {
                if(!result.isSuccess()){
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                String uid = "";

                try {
                    uid = CryptoUtil.AesEncryptWithCryptoInfo(Profile.getLoginUserKey(), result.getContent());

                    String requestUrl = Joyple.Common.GetBillingServiceURL() + "/point/get"; // 로비 포인트 조회

                    JoypleHttpRequest.Builder builder = new JoypleHttpRequest.Builder(requestUrl);
                    builder.method(HttpMethod.GET).header(getHeadersWithGameCode())
                            .addParameter("uid", uid);

                    JoypleHttpRequest httpRequest = builder.build();
                    JoypleHttpCall.call(httpRequest, new ServerResponseHandlerWithReferral(TAG + "referralItem", new IJoypleResultCallback<JSONObject>() {
                        @Override
                        public void onResult(JoypleResult<JSONObject> result) {
                            if(!result.isSuccess()) {
                                callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                                return;
                            }

                            JSONObject response = result.getContent();

                            CreditInfo creditInfo = new CreditInfo(response);
                            callback.onResult(JoypleResult.GetSuccessResult(creditInfo));
                        }
                    }));

                } catch(Exception e) {
                    e.printStackTrace();
                    callback.onResult(JoypleResult.GetFailResult(-610, "Crypt Fail!!"));
                }
            }
        });
    }

    /**
     * Opens the certification web page for the logged-in user and reports its outcome through the
     * activity result. inviteFriend and registerCode call it when a user flagged as KR is not yet
     * phone-verified.
     */
    public void showKRUserCertificationUI(final Activity activity, final IJoypleResultCallback<Void> callback) {

        JoypleGameInfoManager.GetInstance().requestCrytInfo(new IJoypleResultCallback<CryptoInfo>() {
            @Override
            public void onResult(JoypleResult<CryptoInfo> result) {

                if(!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                try{
                    String uid = CryptoUtil.AesEncryptWithCryptoInfo(Profile.getLoginUserKey(), result.getContent());

                    // This page is served from the account server URL, while the other referral
                    // pages in this class come from the common server.
                    String url = JoypleServer.getInstance().getAccountServerUrl() + "/indentification/pcc/index";

                    Map<String, String> reqParams = new HashMap<>();

                    // game_code and uid go to the page as parameters, not headers. This is the
                    // only page here opened with POST.
                    reqParams.put("game_code", String.valueOf(JoypleGameInfoManager.GetInstance().getGameCode()));
                    reqParams.put("uid", uid);
                    // getReferralWebViewIntent can throw ClassNotFoundException, which the catch
                    // below also reports as -610.
                    Intent intent = getReferralWebViewIntent(activity, url, HttpMethod.POST, reqParams);

                    // Of the three listener methods, only onActivityResult does any work; onCreate
                    // and onRequestPermissionsResult are left empty.
                    JoypleProxyActivity.JoypleActivityListener activityListener = new JoypleProxyActivity.JoypleActivityListener() {
                        @Override
                        public void onCreate(Activity activity, Bundle savedInstanceState) {
                        }

                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {

                            // Any result code other than 1 is reported to the caller as -501 "User
                            // canceled.", whatever the page did.
                            if(resultCode != 1){
                                callback.onResult(JoypleResult.GetFailResult(-501, "User canceled."));
                                return;
                            }

                            // The page's answer is read from the result Intent's extras, so only a
                            // result code of 1 leads to reading data.
                            Bundle bundle = data.getExtras();
                            if(bundle != null) {

                                // Bundle.getBoolean returns false for a missing key, so a result
                                // without a "success" extra takes the failure branch.
                                boolean isSuccess = bundle.getBoolean("success");

                                if (isSuccess) {
                                    callback.onResult(JoypleResult.GetSuccessResult());
                                } else {
                                    // If the extras lack these keys, Bundle defaults apply: error
                                    // code 0 and a null message.
                                    int errorCode = bundle.getInt("error_code");
                                    String errorType = bundle.getString("error_type");
                                    callback.onResult(JoypleResult.GetFailResult(errorCode, errorType));
                                }
                            }
                        }

                        @Override
                        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                        }
                    };
                    // JoypleProxyActivity starts the web view intent, and the page's result comes
                    // back through this listener's onActivityResult.
                    JoypleProxyActivity.RunJoypleActivity(activity, intent, activityListener);
                }catch(Exception e){
                    // Failures in encryption or intent building are reported as -610, the same as
                    // in the HTTP methods.
                    e.printStackTrace();
                    callback.onResult(JoypleResult.GetFailResult(-610, "Crypt Fail!!"));
                }
            }
        });
    }

    /**
     * Opens the agreement page from the common server's /referral/payco/index with GET. Its result
     * handling matches showKRUserCertificationUI: result code 1 plus a "success" extra means
     * success.
     */
    public void showPaycoAgreeUI(final Activity activity, final IJoypleResultCallback<Void> callback) {

        JoypleGameInfoManager.GetInstance().requestCrytInfo(new IJoypleResultCallback<CryptoInfo>() {
            @Override
            public void onResult(JoypleResult<CryptoInfo> result) {

                if(!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                try{
                    String uid = CryptoUtil.AesEncryptWithCryptoInfo(Profile.getLoginUserKey(), result.getContent());

                    // The common server base is used here, not the system service URL used by the
                    // code and friends requests.
                    String url = JoypleServer.getInstance().getCommonServerUrl() + "/referral/payco/index";

                    Map<String, String> reqParams = new HashMap<>();

                    reqParams.put("game_code", String.valueOf(JoypleGameInfoManager.GetInstance().getGameCode()));
                    reqParams.put("uid", uid);
                    // GET is passed, so getReferralWebViewIntent leaves the HTTP method key unset
                    // and the web view uses its own default.
                    Intent intent = getReferralWebViewIntent(activity, url, HttpMethod.GET, reqParams);

                    JoypleProxyActivity.JoypleActivityListener activityListener = new JoypleProxyActivity.JoypleActivityListener() {
                        @Override
                        public void onCreate(Activity activity, Bundle savedInstanceState) {
                        }

                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {

                            // A non-1 result code means cancellation, as on the other pages opened
                            // by this class.
                            if(resultCode != 1){
                                callback.onResult(JoypleResult.GetFailResult(-501, "User canceled."));
                                return;
                            }

                            Bundle bundle = data.getExtras();
                            if(bundle != null) {

                                boolean isSuccess = bundle.getBoolean("success");

                                if (isSuccess) {
                                    callback.onResult(JoypleResult.GetSuccessResult());
                                } else {
                                    int errorCode = bundle.getInt("error_code");
                                    String errorType = bundle.getString("error_type");
                                    callback.onResult(JoypleResult.GetFailResult(errorCode, errorType));
                                }
                            }
                        }

                        @Override
                        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                        }
                    };
                    JoypleProxyActivity.RunJoypleActivity(activity, intent, activityListener);
                }catch(Exception e){
                    e.printStackTrace();
                    callback.onResult(JoypleResult.GetFailResult(-610, "Crypt Fail!!"));
                }
            }
        });
    }

    /**
     * Opens the terms page, /referral/payco/terms, through the same GET web view flow and result
     * mapping as showPaycoAgreeUI.
     */
    public void showPaycoAgreeCancelUI(final Activity activity, final IJoypleResultCallback<Void> callback) {

        JoypleGameInfoManager.GetInstance().requestCrytInfo(new IJoypleResultCallback<CryptoInfo>() {
            @Override
            public void onResult(JoypleResult<CryptoInfo> result) {

                if(!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                try{
                    String uid = CryptoUtil.AesEncryptWithCryptoInfo(Profile.getLoginUserKey(), result.getContent());

                    // The path differs from showPaycoAgreeUI; the parameters, headers and result
                    // handling are the same.
                    String url = JoypleServer.getInstance().getCommonServerUrl() + "/referral/payco/terms";

                    Map<String, String> reqParams = new HashMap<>();

                    reqParams.put("game_code", String.valueOf(JoypleGameInfoManager.GetInstance().getGameCode()));
                    reqParams.put("uid", uid);
                    Intent intent = getReferralWebViewIntent(activity, url, HttpMethod.GET, reqParams);

                    JoypleProxyActivity.JoypleActivityListener activityListener = new JoypleProxyActivity.JoypleActivityListener() {
                        @Override
                        public void onCreate(Activity activity, Bundle savedInstanceState) {
                        }

                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {

                            // The mapping is the same as the other pages: a code other than 1
                            // gives -501; otherwise the "success", "error_code" and "error_type"
                            // extras decide the result.
                            if(resultCode != 1){
                                callback.onResult(JoypleResult.GetFailResult(-501, "User canceled."));
                                return;
                            }

                            Bundle bundle = data.getExtras();
                            if(bundle != null) {
                                boolean isSuccess = bundle.getBoolean("success");

                                if (isSuccess) {
                                    callback.onResult(JoypleResult.GetSuccessResult());
                                } else {
                                    int errorCode = bundle.getInt("error_code");
                                    String errorType = bundle.getString("error_type");
                                    callback.onResult(JoypleResult.GetFailResult(errorCode, errorType));
                                }
                            }
                        }

                        @Override
                        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                        }
                    };
                    JoypleProxyActivity.RunJoypleActivity(activity, intent, activityListener);
                }catch(Exception e){
                    e.printStackTrace();
                    callback.onResult(JoypleResult.GetFailResult(-610, "Crypt Fail!!"));
                }
            }
        });
    }

    /**
     * Fetches the member entries linked to the user from the common server. They are nested in the
     * response under paycoUserInfo.paycoMemberList.
     */
    public void requestPaycoUserInfo(final IJoypleResultCallback<List<PaycoUserInfo>> callback){

        JoypleGameInfoManager.GetInstance().requestCrytInfo(new IJoypleResultCallback<CryptoInfo>() {
            @Override
            public void onResult(JoypleResult<CryptoInfo> result) {
                if(!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                String uid = "";

                try {
                    uid = CryptoUtil.AesEncryptWithCryptoInfo(Profile.getLoginUserKey(), result.getContent());

                    // Unlike the other HTTP lookups here, the base URL comes from JoypleServer
                    // instead of Joyple.Common.
                    String requestUrl = JoypleServer.getInstance().getCommonServerUrl() + "/referral/user-info/payco"; // 로비 페이코 유저 정보 조회

                    JoypleHttpRequest.Builder builder = new JoypleHttpRequest.Builder(requestUrl);
                    builder.method(HttpMethod.GET).header(getHeadersWithGameCode())
                            .addParameter("uid", uid);

                    JoypleHttpRequest httpRequest = builder.build();
                    JoypleHttpCall.call(httpRequest, new ServerResponseHandlerWithReferral(TAG + "requestPaycoUserInfo", new IJoypleResultCallback<JSONObject>() {

                        @Override
                        public void onResult(JoypleResult<JSONObject> result) {
                            if (!result.isSuccess()) {
                                callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                                return;
                            }

                            // Starting from an empty list means every missing level of the
                            // response still ends in a successful, empty result.
                            List<PaycoUserInfo> PaycoUserInfoList = new ArrayList<>();

                            JSONObject response = result.getContent();

                            // Each level is null-checked in turn. A response of
                            // {"paycoUserInfo":{}} passes this check, finds no paycoMemberList,
                            // and returns an empty list.
                            if (response != null && response.optJSONObject("paycoUserInfo") != null) {
                                JSONObject paycoUserInfoObj = response.optJSONObject("paycoUserInfo");

                                // optJSONArray returns null when the key is absent or not an
                                // array, which the next check handles.
                                JSONArray paycoMemeberArray = paycoUserInfoObj.optJSONArray("paycoMemberList");

                                if(paycoMemeberArray != null) {
                                    for (int i = 0; i < paycoMemeberArray.length(); i++) {
                                        JSONObject object = paycoMemeberArray.optJSONObject(i);
                                        PaycoUserInfo paycoUserInfo = new PaycoUserInfo(object);
                                        PaycoUserInfoList.add(paycoUserInfo);
                                    }
                                }
                            }
                            // Success is reported even when nothing was parsed, so callers must
                            // treat an empty list as "no linked members".
                            callback.onResult(JoypleResult.GetSuccessResult(PaycoUserInfoList));
                         }
                    }));

                }catch(Exception e){
                    e.printStackTrace();
                    callback.onResult(JoypleResult.GetFailResult(-610, "Crypt Fail!!"));
                }
            }
        });
    }

    /*
        @param memberKey payco member key
        @param credit credit to exchange
    */
    public void requestExchangePaycoPoint(final String memberKey, final int credit, final IJoypleResultCallback<PaycoPointInfo> callback){

        // Sends a POST to exchange credit, carrying uid, the given memberKey under
        // payco_memberKey, and the credit amount. memberKey and credit are sent as given, with no
        // check here, and the reply is parsed into PaycoPointInfo.
        JoypleGameInfoManager.GetInstance().requestCrytInfo(new IJoypleResultCallback<CryptoInfo>() {
            @Override
            public void onResult(JoypleResult<CryptoInfo> result) {

                if(!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                String uid = "";

                try {
                    uid = CryptoUtil.AesEncryptWithCryptoInfo(Profile.getLoginUserKey(), result.getContent());

                    // The URL path string is used exactly as written; the server route must match
                    // it character for character.
                    String requestUrl = JoypleServer.getInstance().getCommonServerUrl() + "/referral/exchage-credit/payco"; // 페이코 포인트 교환 API

                    JoypleHttpRequest.Builder builder = new JoypleHttpRequest.Builder(requestUrl);
                    // Unlike the GET lookups, this request changes state on the server, so a
                    // repeated call sends a second exchange request.
                    builder.method(HttpMethod.POST).header(getHeadersWithGameCode())
                            .addParameter("uid", uid)
                            .addParameter("payco_memberKey", memberKey)
                            .addParameter("credit", credit);

                    JoypleHttpRequest httpRequest = builder.build();
                    JoypleHttpCall.call(httpRequest, new ServerResponseHandlerWithReferral(TAG + "requestExchangePaycoPoint", new IJoypleResultCallback<JSONObject>() {
                        @Override
                        public void onResult(JoypleResult<JSONObject> result) {
                            if (!result.isSuccess()) {
                                callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                                return;
                            }

                            JSONObject response = result.getContent();

                            // The whole response object is handed to PaycoPointInfo; this method
                            // checks no field.
                            PaycoPointInfo paycoPointInfo = new PaycoPointInfo(response);
                            callback.onResult(JoypleResult.GetSuccessResult(paycoPointInfo));

                        }
                    }));


                }catch(Exception e){
                    e.printStackTrace();
                    callback.onResult(JoypleResult.GetFailResult(-610, "Crypt Fail!!"));
                }
            }
        });
    }

    /**
     * Shares the user's referral link. It first calls requestUserInfo, which needs login. If
     * isKRUser is true and the user is not phone-verified, the certification page runs first, and
     * a failure or cancel there stops the chain. Otherwise requestInviteShare runs directly.
     */
    public void inviteFriend(final Activity activity, final boolean isKRUser, final IJoypleResultCallback<Void> callback) {

        // Any failure from the lookup, including the -540 login failure, is forwarded unchanged
        // and nothing is shared.
        requestUserInfo(new IJoypleResultCallback<ReferralUserInfo>() {
            @Override
            public void onResult(JoypleResult<ReferralUserInfo> result) {
                if(!result.isSuccess()){
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }
                ReferralUserInfo referralUserInfo = result.getContent();

                // Both conditions are needed. With isKRUser false, the share runs even for an
                // unverified user; with isKRUser true and a verified user, the certification page
                // is skipped.
                if (isKRUser && !referralUserInfo.isCellPhoneVerified()) {
                    showKRUserCertificationUI(activity, new IJoypleResultCallback<Void>() {
                        @Override
                        public void onResult(JoypleResult<Void> result) {
                            if(!result.isSuccess()){
                                callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                                return;
                            }

                            requestInviteShare(activity, callback);
                        }
                    });
                } else {
                    // With no certification needed, the share uses the cached code or fetches one.
                    requestInviteShare(activity, callback);
                }
            }
        });
    }

    /**
     * Registers another player's referral code for the current user. It uses the same gate as
     * inviteFriend: a user info lookup, then certification when isKRUser is true and the phone is
     * unverified, then requestRegisterCode.
     */
    public void registerCode(final Activity activity, final boolean isKRUser, final String referralCode, final IJoypleResultCallback<RegisterCodeInfo> callback){

        requestUserInfo(new IJoypleResultCallback<ReferralUserInfo>() {
            @Override
            public void onResult(JoypleResult<ReferralUserInfo> result) {
                if(!result.isSuccess()){
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }
                ReferralUserInfo userInfoResult = result.getContent();

                // The certification page runs only for callers flagged as KR whose account is not
                // yet verified, as in inviteFriend.
                if(isKRUser && !userInfoResult.isCellPhoneVerified()) {
                    showKRUserCertificationUI(activity, new IJoypleResultCallback<Void>() {
                        @Override
                        public void onResult(JoypleResult<Void> result) {
                            if(!result.isSuccess()) {
                                callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                                return;
                            }
                            requestRegisterCode(referralCode, callback);
                        }
                    });

                }else{
                    // This branch skips certification entirely and validates the code at once.
                    requestRegisterCode(referralCode, callback);
                }
            }
        });
    }

    /**
     * Opens the exchange page from the common server's /referral/payco/trade with GET. The
     * exchange happens inside the page, and only its success or failure comes back, through the
     * same extras as the other pages.
     */
    public void showExchangePaycoPointUI(final Activity activity, final IJoypleResultCallback<Void> callback) {

        JoypleGameInfoManager.GetInstance().requestCrytInfo(new IJoypleResultCallback<CryptoInfo>() {
            @Override
            public void onResult(JoypleResult<CryptoInfo> result) {

                if(!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                try{
                    String uid = CryptoUtil.AesEncryptWithCryptoInfo(Profile.getLoginUserKey(), result.getContent());

                    // This page has its own path; parameters and headers match showPaycoAgreeUI.
                    String url = JoypleServer.getInstance().getCommonServerUrl() + "/referral/payco/trade";

                    Map<String, String> reqParams = new HashMap<>();

                    reqParams.put("game_code", String.valueOf(JoypleGameInfoManager.GetInstance().getGameCode()));
                    reqParams.put("uid", uid);

                    Intent intent = getReferralWebViewIntent(activity, url, HttpMethod.GET, reqParams);

                    JoypleProxyActivity.JoypleActivityListener activityListener = new JoypleProxyActivity.JoypleActivityListener() {
                        @Override
                        public void onCreate(Activity activity, Bundle savedInstanceState) {
                        }

                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {

                            // Any result code other than 1 becomes -501, even if the page finished
                            // its work before closing.
                            if(resultCode != 1){
                                callback.onResult(JoypleResult.GetFailResult(-501, "User canceled."));
                                return;
                            }

                            Bundle bundle = data.getExtras();
                            if(bundle != null) {
                                boolean isSuccess = bundle.getBoolean("success");

                                if (isSuccess) {
                                    callback.onResult(JoypleResult.GetSuccessResult());
                                } else {
                                    int errorCode = bundle.getInt("error_code");
                                    String errorType = bundle.getString("error_type");
                                    callback.onResult(JoypleResult.GetFailResult(errorCode, errorType));
                                }
                            }
                        }

                        @Override
                        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                        }
                    };
                    JoypleProxyActivity.RunJoypleActivity(activity, intent, activityListener);
                } catch(Exception e){
                    e.printStackTrace();
                    callback.onResult(JoypleResult.GetFailResult(-610, "Crypt Fail!!"));
                }
            }
        });
    }

    /**
     * Sends the code to the system service for validation. It is reached only from registerCode,
     * after the user info and certification checks have passed.
     */
    private void requestRegisterCode(final String referralCode, final IJoypleResultCallback<RegisterCodeInfo> callback) {
        JoypleGameInfoManager.GetInstance().requestCrytInfo(new IJoypleResultCallback<CryptoInfo>() {
            @Override
            public void onResult(JoypleResult<CryptoInfo> result) {

                if(!result.isSuccess()){
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                String uid = "";

                try {
                    uid = CryptoUtil.AesEncryptWithCryptoInfo(Profile.getLoginUserKey(), result.getContent());

                    // The request carries the code together with the game's country code, so the
                    // server sees where the registering player is.
                    String requestUrl = Joyple.Common.GetSystemServiceURL() + "/referral/validate/code"; // 로비 추천 코드 검증

                    JoypleHttpRequest.Builder builder = new JoypleHttpRequest.Builder(requestUrl);
                    // POST with uid, the caller's referral_code as given, and the country code
                    // from JoypleGameInfoManager.
                    builder.method(HttpMethod.POST).header(getHeadersWithGameCode())
                            .addParameter("uid", uid)
                            .addParameter("referral_code", referralCode)
                            .addParameter("country_code", JoypleGameInfoManager.GetInstance().getCountryCode());

                    JoypleHttpRequest httpRequest = builder.build();
                    JoypleHttpCall.call(httpRequest, new ServerResponseHandlerWithReferral(TAG + "referralItem", new IJoypleResultCallback<JSONObject>() {
                            @Override
                            public void onResult(JoypleResult<JSONObject> result) {
                                if(!result.isSuccess()){
                                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                                    return;
                                }

                                JSONObject response = result.getContent();
                                // The RegisterCodeInfo is built before the is_used check and is
                                // thrown away when that check fails.
                                RegisterCodeInfo registerCodeInfo = new RegisterCodeInfo(response);

                                // A successful server response can still fail here: if is_used is
                                // true, the caller gets -541 "used Code". optBoolean returns false
                                // for a missing key, so an absent flag counts as unused.
                                if (response.optBoolean("is_used")){
                                    callback.onResult(JoypleResult.GetFailResult(-541, "used Code"));
                                    return;
                                }

                                // Only a response that is both successful and not marked used
                                // reaches the caller as success.
                                callback.onResult(JoypleResult.GetSuccessResult(registerCodeInfo));
                            }
                        }));
                    }catch(Exception e){
                        e.printStackTrace();
                        callback.onResult(JoypleResult.GetFailResult(-610, "Crypt Fail!!"));
                    }
            }
        });
    }

    /**
     * Opens the share UI with the referral code URL. It reuses the cached code when that code
     * belongs to the current user; otherwise it calls requestCode, which also refreshes the cache
     * for later calls.
     */
    private void requestInviteShare(Activity activity, IJoypleResultCallback<Void> callback) {

        // mReferralCode is tested first, so the comparison only matters once a code is cached. The
        // key is compared as a string, the same form requestCode stored it in.
        if (mReferralCode != null && String.valueOf(Profile.getLoginUserKey()).equals(mReferralCodeUserKey)) {
            String codeUrl = mReferralCode.getURL();
            JoypleCommonService.GetInstance().showShareUI(activity, codeUrl, new IJoypleResultCallback<Void>() {
                @Override
                public void onResult(JoypleResult<Void> result) {
                    // The share UI's result goes to the caller unchanged, whether success or
                    // failure.
                    callback.onResult(result);
                }
            });

        } else {
            // On a cache miss, requestCode fetches the code and fills the cache before this
            // callback runs, so the next invite can skip the fetch.
            requestCode(new IJoypleResultCallback<ReferralCode>() {
                @Override
                public void onResult(JoypleResult<ReferralCode> result) {
                    if(!result.isSuccess()){
                        callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                        return;
                    }
                    ReferralCode code = result.getContent();
                    String codeUrl = code.getURL();

                    JoypleCommonService.GetInstance().showShareUI(activity, codeUrl, new IJoypleResultCallback<Void>() {
                        @Override
                        public void onResult(JoypleResult<Void> result) {
                            callback.onResult(result);
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds the Intent that opens JoypleWebViewActivity for a referral page. The page URL,
     * display flags, optional HTTP method, Authorization header and request parameters are packed
     * into one extras Bundle, with headers and parameters as nested Bundles.
     */
    private Intent getReferralWebViewIntent(Activity activity, String url, HttpMethod method, Map<String, String> pairs) throws ClassNotFoundException {

        Bundle bundle = new Bundle();

        // All three web view controls are turned off and the title is empty, so the page itself
        // must offer its own way to finish.
        bundle.putBoolean("joyple_webview_enable_loading_bar", false);
        bundle.putBoolean("joyple_webview_enable_back_buttion", false);
        bundle.putBoolean("joyple_webview_enable_exit_buttion", false);
        bundle.putString("joyple_webview_url", url);
        bundle.putString("joyple_webview_title", "");
        bundle.putString("joyple_webview_title", "");

        // Only POST is written. For GET the key stays absent, and JoypleWebViewActivity's own
        // default applies.
        if(method == HttpMethod.POST) {
            bundle.putString("joyple_webview_http_method", HttpMethod.POST.name());
        }

        /* Header 데이터 */
        Bundle headerBundle = new Bundle();
        // The web view gets the same Authorization header as the HTTP requests, so both paths
        // present the same client credentials.
        Map<String, String> headers = getHeadersWithGameCode();
        Set<String> reqHeaderKeys = headers.keySet();
        for (String key : reqHeaderKeys) {
            String value = headers.get(key);
            headerBundle.putString(key, value);
        }
        bundle.putBundle("joyple_webview_headers", headerBundle);

        /* Parameter 데이터 */
        Bundle parameterBundle = new Bundle();
        Set<String> reqParamKeys = pairs.keySet();
        // Each parameter, such as game_code and uid, is copied as a string into the nested
        // parameter Bundle.
        for (String key : reqParamKeys) {
            String value = pairs.get(key);
            parameterBundle.putString(key, value);
        }
        bundle.putBundle("joyple_webview_parameter", parameterBundle);

        // The activity class is loaded by name at run time. If it cannot be found,
        // ClassNotFoundException propagates to the caller's catch and becomes -610.
        Intent intent = new Intent(activity, Class.forName("com.galvano.platform.common.webview.JoypleWebViewActivity"));
        intent.putExtras(bundle);

        return intent;
    }

    /**
     * Returns a new map holding only the Authorization header. It is built on each call, so a
     * changed client secret or game code takes effect on the next request.
     */
    private Map<String, String> getHeadersWithGameCode(){
        // The header value is built from four strings: the client secret, the game code as a
        // string via "" +, and two empty strings. HttpRequest.createAuthorizationHeaderValues
        // combines them.
        String authHeader = HttpRequest.createAuthorizationHeaderValues(new String[]{
                JoypleGameInfoManager.GetInstance().getClientSecret()
                , "" + JoypleGameInfoManager.GetInstance().getGameCode()
                , ""
                , ""});

        // A fresh HashMap per call means callers can add to it without affecting other requests.
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", authHeader);

        return headers;
    }
}
