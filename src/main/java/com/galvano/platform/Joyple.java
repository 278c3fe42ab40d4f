package com.galvano.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.galvano.platform.account.ExistUser;
import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.account.core.EmailOperationType;
import com.galvano.platform.account.core.JProfileUIState;
import com.galvano.platform.account.core.JoypleUIType;
import com.galvano.platform.account.core.china.JoypleChineseRealNameInfo;
import com.galvano.platform.account.idp.IIdpAuthInfo;
import com.galvano.platform.account.model.JoypleFriends;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.account.model.JoypleUsers;
import com.galvano.platform.account.model.PGSUserInfo;
import com.galvano.platform.billing.JoypleBillingService;
import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.billing.model.RestoreItemInfo;
import com.galvano.platform.billing.model.SubscriptionInfo;
import com.galvano.platform.common.JoypleCommonService;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleStatusManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.log.LogLevel;
import com.galvano.platform.common.notice.JoypleNoticeInfos;
import com.galvano.platform.common.notice.maintenance.MaintenanceInfo;
import com.galvano.platform.common.permission.JoyplePermissionInfo;
import com.galvano.platform.common.permission.JoyplePermissionService;
import com.galvano.platform.common.policy.JoypleCheckUserPolicyResult;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.policy.model.JoypleUserPolicyInfo;
import com.galvano.platform.common.server.Server;
import com.galvano.platform.idp.facebook.FacebookService;
import com.galvano.platform.iaa.AdNetworkType;
import com.galvano.platform.iaa.AdSkipEventType;
import com.galvano.platform.iaa.JoypleIAAService;
import com.galvano.platform.iaa.ad.JoypleInterstitialAd;
import com.galvano.platform.iaa.ad.JoypleRewardedAd;
import com.galvano.platform.iaa.model.AdNetworkAdapterStatus;
import com.galvano.platform.message.JoypleMessageService;
import com.galvano.platform.message.model.AdPushInfo;
import com.galvano.platform.message.model.PushSettingInfo;
import com.galvano.platform.message.model.PushStatus;
import com.galvano.platform.message.model.PushStatusInfo;
import com.galvano.platform.message.model.RegistrationID;
import com.galvano.platform.playgame.GoogleInputGroup;
import com.galvano.platform.playgame.JoypleGooglePlayGameService;
import com.galvano.platform.recommend.ItemType;
import com.galvano.platform.recommend.JoypleRecommendService;
import com.galvano.platform.recommend.model.JoypleRecommendItem;
import com.galvano.platform.recommend.model.JoypleRecommendRequestParam;
import com.galvano.platform.recommend.model.JoypleRecommendUserPurchasePower;
import com.galvano.platform.referral.JoypleReferralService;
import com.galvano.platform.referral.model.CreditHistory;
import com.galvano.platform.referral.model.CreditInfo;
import com.galvano.platform.referral.model.FriendsInfo;
import com.galvano.platform.referral.model.PaycoPointInfo;
import com.galvano.platform.referral.model.PaycoUserInfo;
import com.galvano.platform.referral.model.ReferralCode;
import com.galvano.platform.referral.model.ReferralUserInfo;
import com.galvano.platform.referral.model.RegisterCodeInfo;
import com.galvano.platform.user.JoypleGameCharacter;
import com.galvano.platform.user.JoypleUserService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import org.json.JSONObject;

/**
 * Joyple Game Platform SDK
 * Class 를 관리하는 Facade Class
 */
public final class Joyple {

    /**
     * No instances are made; every entry point is a static method on a nested class.
     */
    private Joyple() {

    }

    /**
     * Joyple Common
     * 주요 설정, IDP Client Key 설정, API Url 등 설정정보를 제공한다.
     */
    public static final class Common {
        /**
         * Static-only holder. The private constructor prevents instantiation.
         */
        private Common() {}

        /**
         * Joyple 플랫폼 최초 호출 Method
         *
         * @param activity      Application 의 Activity
         * @param clientSecret  게임별 Secret Key
         * @param gameCode      게임별 Game code
         * @param market        Store
         * @param level         로그 레벨
         */
        public static void Init(Activity activity, String clientSecret, int gameCode, Market market,
                                LogLevel level) {
            // Init order is fixed: common settings (secret, game code, market, log level) first,
            // then auth, then message. Billing and IAA are not started here; they have their own
            // Init methods in Billing and IAA.
            JoypleCommonService.GetInstance().initialize(activity, clientSecret, gameCode, market,
                    level);
            // Auth initialization takes no arguments. It runs only after the common service has
            // received the game configuration in the previous call.
            JoypleAuthService.GetInstance().initialize();
            // The message service is the only one here that gets the Activity besides the common
            // service.
            JoypleMessageService.GetInstance().initialize(activity);
        }

        /**
         * 로그 출력 레벨을 결정한다.
         *
         * @param context Application의 Context
         * @param level   로그 레벨
         */
        public static void SetLogLevel(Context context, LogLevel level) {
            JoypleCommonService.GetInstance().setLogLevel(context, level);
        }

        /**
         * 초기 접속하는 IDP를 결정한다.
         *
         * @param providers IDP의 AppKey & ClientSecret
         */
        public static void SetAuthProviders(IIdpAuthInfo... providers) {
            JoypleCommonService.GetInstance().setAuthProviders(providers);
        }

        @SuppressWarnings("TypeParameterUnusedInFormals")
        public static void SetNativeEventReceiver(IJoypleResultCallback<JoypleStatusManager.Status> result) {
            JoypleCommonService.GetInstance().setNativeEventReceiver(result);
        }

        @SuppressWarnings("TypeParameterUnusedInFormals")
        public static void RequestJoypleServiceURL(String serviceType, IJoypleResultCallback<JSONObject> result) {
            JoypleCommonService.GetInstance().requestJoypleServiceUrl(serviceType, result);
        }

        @SuppressWarnings("TypeParameterUnusedInFormals")
        public static void RequestJoypleServiceURL(Server server, IJoypleResultCallback<JSONObject> result) {
            JoypleCommonService.GetInstance().requestJoypleServiceUrl(server, result);
        }

        public static String GetAccountServiceURL() {
            return JoypleCommonService.GetInstance().getAccountServiceURL();
        }

        public static String GetConentsServiceURL() {
            return JoypleCommonService.GetInstance().getConentsServiceURL();
        }

        public static String GetBillingServiceURL() {
            return JoypleCommonService.GetInstance().getBillingServiceURL();
        }

        public static String GetSystemServiceURL() {
            return JoypleCommonService.GetInstance().getSystemServiceURL();
        }

        public static String GetMessageServiceURL() {
            return JoypleCommonService.GetInstance().getMessageServiceURL();
        }

        public static String GetIAAServiceURL() {
            return JoypleCommonService.GetInstance().getIAAServiceURL();
        }

        /**
         * Galvano 서버 점검정보를 요청한다.
         *
         * @param callback 점검정보 반환
         */
        public static void RequestMaintenanceInfo(IJoypleResultCallback<MaintenanceInfo> callback) {
            JoypleCommonService.GetInstance().requestMaintenanceInfo(callback);
        }

        /**
         * Galvano 서버 점검 정보를 가져온다.
         *
         * @return 점검 정보
         */
        public static MaintenanceInfo GetMaintenanceInfo() {
            // A synchronous read from the service, unlike RequestMaintenanceInfo, which reports
            // through a callback.
            return JoypleCommonService.GetInstance().getMaintenanceInfo();
        }

        /**
         * 점검 UI 를 호출한다.
         *
         * @param activity Application 의 Activity
         * @param callback 결과 반환
         */
        public static void ShowMaintenanceInfoByUi(Activity activity,
                                                   IJoypleResultCallback<Void> callback) {
            JoypleCommonService.GetInstance().showMaintenanceInfoByUi(activity, callback);
        }

        /**
         * 유럽 지역에 적용되는 설정을 무시할지 설정한다.
         *
         * @param enabled TRUE: 유럽 적용 변경사항 미적용, FALSE: 유럽 적용 변경사항 적용
         */
        public static void SetIgnoreEura(boolean enabled) {
            JoypleCommonService.GetInstance().setIgnoreEura(enabled);
        }

        public static void RequestPolicyInfo(Activity activity,
                                             IJoypleResultCallback<List<JoyplePolicyInfo>> callback) {
            JoypleCommonService.GetInstance().requestPolicyInfo(activity, callback);
        }

        public static void ShowPolicyUI(Activity activity,
                                        IJoypleResultCallback<List<JoypleUserPolicyInfo>> callback) {
            JoypleCommonService.GetInstance().showPolicyUI(activity, callback);
        }

        public static void CheckUserPolicy(Activity activity,
                                           IJoypleResultCallback<JoypleCheckUserPolicyResult> callback) {
            JoypleCommonService.GetInstance().checkUserPolicy(activity, callback);
        }

        public static void UpdateUserPolicy(Activity activity, JoypleUserPolicyInfo userPolicyInfo,
                                            IJoypleResultCallback<Void> callback) {
            // The single policy is wrapped in a new one-element list, so both overloads reach the
            // same service call. A null userPolicyInfo is not rejected; the list then holds one
            // null element.
            List<JoypleUserPolicyInfo> userPolicyInfos = new ArrayList<>();
            userPolicyInfos.add(userPolicyInfo);
            JoypleCommonService.GetInstance().updateUserPolicy(activity, userPolicyInfos, callback);
        }

        public static void UpdateUserPolicy(Activity activity, List<JoypleUserPolicyInfo> userPolicyInfos,
                                            IJoypleResultCallback<Void> callback) {
            JoypleCommonService.GetInstance().updateUserPolicy(activity, userPolicyInfos, callback);
        }

        public static void RequestNoticeInfos(Activity activity,
                                              IJoypleResultCallback<JoypleNoticeInfos> callback) {
            JoypleCommonService.GetInstance().requestNoticeInfos(activity, callback);
        }

        public static void RequestNoticeInfosWithUserData(Activity activity, int playUserLevel,
                                                          int playServerNumber,
                                                          IJoypleResultCallback<JoypleNoticeInfos> callback) {
            JoypleCommonService.GetInstance().requestNoticeInfosWithUserData(activity,
                    playUserLevel, playServerNumber, callback);
        }

        public static void ShowWebview(Activity activity, String url,
                                       IJoypleResultCallback<Void> callback) {
            // This overload always passes false for isWebviewDataClear. Use the four-argument
            // overload to choose.
            JoypleCommonService.GetInstance().showWebview(activity, false, url, callback);
        }

        public static void ShowWebview(Activity activity, boolean isWebviewDataClear, String url,
                                       IJoypleResultCallback<Void> callback) {
            JoypleCommonService.GetInstance().showWebview(activity, isWebviewDataClear, url,
                    callback);
        }

        public static void RequestCountryCode(IJoypleResultCallback<String> callback) {
            // Passes an empty MCC string, unlike RequestCountryCodeByMcc. Both overloads use the
            // same service method.
            JoypleCommonService.GetInstance().requestCountryCode("", callback);
        }

        public static void RequestCountryCodeByMcc(Activity activity,
                                                   IJoypleResultCallback<String> callback) {
            // The MCC is read from the device at call time via GetDeviceMcc. The Activity serves
            // as the Context for that lookup.
            JoypleCommonService.GetInstance().requestCountryCode(GetDeviceMcc(activity),
                    callback);
        }

        public static void SetJoypleLanguage(String language) {
            JoypleCommonService.GetInstance().setJoypleLanguage(language);
        }

        public static String GetJoypleLanguage() {
            return JoypleCommonService.GetInstance().getJoypleLanguage();
        }

        public static void SetVTCEnabled(boolean isEnabled) {
            JoypleCommonService.GetInstance().setVTCEnabled(isEnabled);
        }

        public static boolean GetVTCEnabled() {
            return JoypleCommonService.GetInstance().getVTCEnabled();
        }

        public static void CheckExistGoogleUser(IJoypleResultCallback<Boolean> callback) {
            JoypleCommonService.GetInstance().checkExistGoogleUser(callback);
        }

        public static String GetClientSecret() {
            return JoypleCommonService.GetInstance().getClientSecret();
        }

        public static int GetGameCode() {
            return JoypleCommonService.GetInstance().getGameCode();
        }

        public static Market GetMarket() {
            return JoypleCommonService.GetInstance().getMarket();
        }

        public static void SetOneStoreIapReleaseMode(boolean isReleaseMode) {
            JoypleCommonService.GetInstance().setOneStoreIapReleaseMode(isReleaseMode);
        }

        public static boolean IsOneStoreIapReleaseMode() {
            return JoypleCommonService.GetInstance().isOneStoreIapReleaseMode();
        }

        public static void SetGalaxyStoreIapReleaseMode(boolean isReleaseMode) {
            JoypleCommonService.GetInstance().setGalaxyStoreIapReleaseMode(isReleaseMode);
        }

        public static void SetChinaBuild(boolean enabled) {
            JoypleCommonService.GetInstance().setChinaBuild(enabled);
        }

        public static boolean IsChinaBuild() {
            return JoypleCommonService.GetInstance().isChinaBuild();
        }

        public static void SetUseChineseRealNameDuplicate(boolean enabled) {
            JoypleCommonService.GetInstance().setUseChineseRealNameDuplicate(enabled);
        }

        public static void SetActiveGuestTypeInLoginUI(boolean enabled) {
            JoypleCommonService.GetInstance().setActiveGuestTypeInLoginUI(enabled);
        }

        /**
         * Android Device의 mcc 코드를 가져오는 method
         *
         * @param context Application의 Context
         * @return Mobile Country Code string
         */
        public static String GetDeviceMcc(Context context) {
            return JoypleCommonService.GetInstance().getDeviceMcc(context);
        }

        public static String GetDeviceLanguage(Context context) {
            return JoypleCommonService.GetInstance().getDeviceLanguage(context);
        }

        public static String GetDeviceId(Context context) {
            return JoypleCommonService.GetInstance().getDeviceId(context);
        }

        public static String GetDeviceModel() {
            return JoypleCommonService.GetInstance().getDeviceModel();
        }

        public static void ShowShareUI(Activity activity, String imageUrl,
                                       IJoypleResultCallback<Void> callback) {
            JoypleCommonService.GetInstance().showShareUI(activity, imageUrl, callback);
        }

        public static void CopyText(Activity activity, String text,
                                    IJoypleResultCallback<Void> callback) {
            JoypleCommonService.GetInstance().CopyText(activity, text, callback);
        }

        public static void CheckEmulator(Context context, IJoypleResultCallback<Boolean> callback) {
            JoypleCommonService.GetInstance().checkEmulator(context, callback);
        }

        public static void RegisterCoupon(String coucponNumber,
                                          IJoypleResultCallback<Void> callback) {
            JoypleCommonService.GetInstance().registerCoupon(coucponNumber, callback);
        }

        /**
         * 게임 쿠폰 등록 화면을 UI로 호출한다.
         */
        public static void ShowCouponByUI(Activity activity, IJoypleResultCallback<Void> callback) {
            JoypleCommonService.GetInstance().showCouponByUI(activity, callback);
        }
    }

    /**
     * Joyple Account
     * 회원가입 및 사용자 정보 관리
     */
    public static final class Auth {
        /**
         * Static-only holder for auth calls. Every method delegates to the JoypleAuthService
         * singleton.
         */
        private Auth() {}

        public static boolean IsLoggedIn() {
            return JoypleAuthService.GetInstance().isLoggedIn();
        }

        public static boolean HasAccessToken(Activity activity) {
            return JoypleAuthService.GetInstance().hasAccessToken(activity);
        }

        public static boolean IsAlreadyLogin(Activity activity) {
            return JoypleAuthService.GetInstance().isAlreadyLogin(activity);
        }

        public static String GetAccessToken() {
            return JoypleAuthService.GetInstance().getAccessToken();
        }

        public static String GetRefreshToken() {
            return JoypleAuthService.GetInstance().getRefreshToken();
        }

        public static boolean IsGuestUser(Activity activity) {
            return JoypleAuthService.GetInstance().isGuestUser(activity);
        }

        public static AuthType GetCurrentAuthType() {
            return JoypleAuthService.GetInstance().getCurrentAuthType();
        }

        public static void SetCustomerServiceInfo(String gameServer, String characterId,
                                                  String characterName) {
            JoypleAuthService.GetInstance().setCustomerServiceInfo(gameServer, characterId,
                    characterName);
        }

        public static void ShowCustomerServiceByUI(Activity activity, String gameServer,
                                                   String characterId, String characterName,
                                                   IJoypleResultCallback<Void> callback) {
            JoypleAuthService.GetInstance().showCustomerServiceByUI(activity, gameServer,
                    characterId, characterName,
                    callback);
        }

        public static void Login(Activity activity, IJoypleResultCallback<Void> callback) {
            JoypleAuthService.GetInstance().login(activity, callback);
        }

        public static void LoginWithType(Activity activity, AuthType authType,
                                         IJoypleResultCallback<Void> callback) {
            JoypleAuthService.GetInstance().loginWithType(activity, authType, callback);
        }

        public static void LoginWithType(Activity activity, AuthType authType, String kid,
                                         IJoypleResultCallback<Void> callback) {
            JoypleAuthService.GetInstance().loginWithType(activity, authType, kid, callback);
        }

        public static void LoginWithEmail(Activity activity, String email, String password,
                                          IJoypleResultCallback<Void> callback) {
            JoypleAuthService.GetInstance().loginWithEmail(activity, email, password, callback);
        }

        public static void LoginWithJoin(Activity activity, String joinID, String password,
                                         IJoypleResultCallback<Void> callback) {
            JoypleAuthService.GetInstance().loginWithJoin(activity, joinID, password, callback);
        }

        public static void LoginWithKakao(Activity activity, String accessToken, String kid,
                                          IJoypleResultCallback<Void> callback) {
            JoypleAuthService.GetInstance().loginWithKakao(activity, accessToken, kid, callback);
        }

        public static void LoginByUI(Activity activity, JoypleUIType uiType,
                                     IJoypleResultCallback<Void> callback) {
            JoypleAuthService.GetInstance().loginByUI(activity, uiType, callback);
        }

        public static void ShowProfileByUI(Activity activity,
                                           IJoypleResultCallback<JProfileUIState> callback) {
            JoypleAuthService.GetInstance().showProfileByUI(activity, callback);
        }

        public static void LinkServiceWithAuthType(Activity activity, AuthType authType,
                                                   IJoypleResultCallback<Void> callback) {
            JoypleAuthService.GetInstance().linkServiceWithAuthType(activity, authType, callback);
        }

        public static void LinkServiceWithAuthType(Activity activity, AuthType authType,
                                                   String kid, IJoypleResultCallback<Void> callback) {
            JoypleAuthService.GetInstance().linkServiceWithAuthType(activity, authType, kid,
                    callback);
        }

        public static void LinkServiceWithEmail(Activity activity, String email, String password,
                                                IJoypleResultCallback<Void> callback) {
            JoypleAuthService.GetInstance().linkServiceWithEmail(activity, email, password,
                    callback);
        }

        public static void LinkServiceWithGuestByUI(Activity activity,
                                                    IJoypleResultCallback<JProfileUIState> callback) {
            JoypleAuthService.GetInstance().linkServiceWithGuestByUI(activity, callback);
        }

        public static void IDPLogin(Activity activity, AuthType authType,
                                    IJoypleResultCallback<Void> callback) {
            JoypleAuthService.GetInstance().onlyIDPLogin(activity, authType, callback);
        }

        public static void GetIDPImageURL(Activity activity, AuthType authType,
                                          IJoypleResultCallback<String> callback) {
            JoypleAuthService.GetInstance().getIDPImageURL(activity, authType, callback);
        }

        public static void RequestVerifyAccount(Activity activity,
                                                IJoypleResultCallback<JSONObject> callback) {
            JoypleAuthService.GetInstance().requestVerifyAccount(activity, callback);
        }

        public static void RequestMergeAccount(Activity activity, String kid,
                                               IJoypleResultCallback<Void> callback) {
            JoypleAuthService.GetInstance().requestMergeAccount(activity, kid, callback);
        }

        public static void ManagementEmailAccount(Activity activity, EmailOperationType type,
                                                  String email, String password,
                                                  IJoypleResultCallback<Void> callback) {
            JoypleAuthService.GetInstance().managementEmailAccount(activity, type, email, password,
                    callback);
        }

        public static void Logout(Activity activity, IJoypleResultCallback<Void> callback) {
            JoypleAuthService.GetInstance().logout(activity, callback);
        }

        public static void Withdraw(Activity activity, IJoypleResultCallback<Void> callback) {
            JoypleAuthService.GetInstance().withdraw(activity, callback);
        }

        public static void ResetGuest(Activity activity, IJoypleResultCallback<Void> callback) {
            JoypleAuthService.GetInstance().resetGuest(activity, callback);
        }

        public static void CheckExistGuest(Activity activity,
                                           IJoypleResultCallback<Boolean> callback) {
            JoypleAuthService.GetInstance().checkExistGuest(activity, callback);
        }

        public static void CheckExistUserWithJdid(IJoypleResultCallback<ExistUser> callback) {
            JoypleAuthService.GetInstance().checkExistUserWithJdid(callback);
        }

        public static void CheckExistChineseRealName(Activity activity,
                                                     IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
            JoypleAuthService.GetInstance().checkExistChineseRealName(activity, callback);
        }

        public static void CheckDuplicateExistChineseIDNumber(Activity activity, String idNumber,
                                                              IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
            JoypleAuthService.GetInstance().checkDuplicateExistChineseIDNumber(activity, idNumber, callback);
        }
        
        public static void AddChineseRealName(Activity activity, String name, String idNumber,
                                              IJoypleResultCallback<String> callback) {
            JoypleAuthService.GetInstance().addChineseRealName(activity, name, idNumber, callback);
        }

        public static void ShowChineseRealNameAuthByUI(Activity activity,
                                                       IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
            JoypleAuthService.GetInstance().showChineseRealNameAuthByUI(activity, callback);
        }

        public static void UpdateProfileImage(Activity activity,
                                              IJoypleResultCallback<JSONObject> callback) {
            JoypleAuthService.GetInstance().updateProfileImage(activity, callback);
        }

        @Deprecated
        public static void SetIgnoreEura(boolean enabled) {
            // Kept only as a forwarder to Common.SetIgnoreEura. Both entry points must behave
            // identically, so change Common instead.
            Common.SetIgnoreEura(enabled);
        }

        @Deprecated
        public static void SetAuthProviders(IIdpAuthInfo... providers) {
            // Forwards to Common.SetAuthProviders with the same varargs array. An empty call
            // passes a zero-length array.
            Common.SetAuthProviders(providers);
        }

        public static void ShowKRAgreeAdPushUI(Activity activity,
                                               IJoypleResultCallback<Void> callback) {
            JoypleAuthService.GetInstance().showKRAgreeAdPushUI(activity, callback);
        }

        @SuppressWarnings("TypeParameterUnusedInFormals")
        public static void RequestUserKeyByPGS(Activity activity, IJoypleResultCallback<List<PGSUserInfo>> result) {
            JoypleAuthService.GetInstance().requestUserKeyByPGS(activity, result);
        }

        public static void LoginByPGS(Activity activity, String userKey, IJoypleResultCallback<Void> result) {
            JoypleAuthService.GetInstance().loginByPGS(activity, userKey, result);
        }

        public static void RequestLoginStateByPGS(Activity activity, IJoypleResultCallback<Boolean> result) {
            JoypleAuthService.GetInstance().requestLoginStateByPGS(activity, result);
        }
    }

    /**
     * GooglePlayGame Service와 상호 작용하는 기능으로 구성된다.
     */
    public static final class GooglePlayGame {
        private GooglePlayGame() {}

        /**
         * GooglePlayService 로그인 상태를 반환한다.
         * @return FALSE: 로그아웃 상태 , TRUE: 로그인 상태
         */
        public static boolean IsLoginIn() {
            return JoypleGooglePlayGameService.GetInstance().isLoginIn();
        }

        /**
         * GooglePlayService 에 로그인을 시도하고 로그인 결과를 반환한다.
         * @param activity  Google Library에서 매개변수로 필요하다.
         * @param callback  로그인 결과를 반환한다.
         */        
        public static void LogIn(Activity activity, IJoypleResultCallback<Void> callback) {
            JoypleGooglePlayGameService.GetInstance().logIn(activity, callback);
        }

        /**
         * GooglePlayService 에 로그아웃을 시도하고 로그아웃 결과를 반환한다.
         * @param activity  Google Library에서 매개변수로 필요하다.
         * @param callback  로그아웃 결과를 반환한다.
         */           
        public static void LogOut(Activity activity, IJoypleResultCallback<Void> callback) {
            JoypleGooglePlayGameService.GetInstance().logOut(activity, callback);
        }

        /**
         * GooglePlayService 에서 제공하는 랭킹표 UI를 호출한다.
         * @param activity      Google Library에서 매개변수로 필요하다.
         * @param leaderBoardId GooglePlayService 기반 Leader Board Id 값
         * @param callback      결과를 반환한다.
         */
        public static void ShowLeaderboardByUI(Activity activity, String leaderBoardId, IJoypleResultCallback<Void> callback) {
            JoypleGooglePlayGameService.GetInstance().showLeaderboardByUI(activity, leaderBoardId, callback);
        }        

        /**
         * GooglePlayService 에서 제공하는 업적표 UI를 호출한다.
         * @param activity      Google Library에서 매개변수로 필요하다.
         * @param callback      결과를 반환한다.
         */
        public static void ShowAchievementsByUI(Activity activity, IJoypleResultCallback<Void> callback) {
            JoypleGooglePlayGameService.GetInstance().showAchievementsByUI(activity, callback);
        }
        
        /**
         * GooglePlayService 기반 AchievementId 을 진행하고 결과값을 반환한다.
         * @param activity       Google Library에서 매개변수로 필요하다.
         * @param achievementId  GooglePlayService 기반 Achievement Id 값
         * @param progress       업적진행률
         * @param callback       결과를 반환한다.
         */
        public static void ReportProgress(Activity activity, String achievementId, double progress, IJoypleResultCallback<Void> callback) {
            // progress is forwarded without a range check.
            JoypleGooglePlayGameService.GetInstance().reportProgress(activity, achievementId, progress, callback);
        }

        /**
         * GooglePlayService 에 점수를 입력한다.
         * @param activity          Google Library에서 매개변수로 필요하다.
         * @param score             점수
         * @param leaderboardId     GooglePlayService 기반 Leaderboard Id 값
         */
        public static void ReportScore(Activity activity, long score, String leaderboardId) {
           // This call has no callback, so the caller gets no success or failure result for the
           // score report.
           JoypleGooglePlayGameService.GetInstance().reportScore(activity, score, leaderboardId);
        }  

        /**
         * GooglePlayService 기반의 PC버전 여부를 반환한다.
         * @param activity  Google Library에서 매개변수로 필요하다.
         * @return TRUE : PC버전, FALSE : Mobile
         */
        public static boolean IsGooglePC(Activity activity) {
           return JoypleGooglePlayGameService.GetInstance().isGooglePC(activity);
        }        

        /**
         * GooglePlayService 기반의 KeyMapping 정보를 설정한다.
         * @param activity      Google Library에서 매개변수로 필요하다.
         * @param inputGropes   GoogleInputGroup 의 정보를 List화한 자료형
         */
        public static void SetInputKeyMapping(Activity activity, List<GoogleInputGroup> inputGropes) {
           JoypleGooglePlayGameService.GetInstance().setInputKeyMapping(activity, inputGropes);
        } 
    }

    /**
     * Android Permission Service와 상호 작용하는 기능으로 구성된다.
     */
    public static final class AndroidPermission {
        private AndroidPermission() {}

        /**
         * 권한이 허용 되지 않았을 경우
         * Joyple SDK에서 권한 설정팝업 화면을 자동으로 호출할지 결정한다.
         * @param isAutoOpen  FALSE : Client에서 직접 권한설정팝업 호출,  TRUE: Joyple SDK에서 자동 호출
         */
        public static void SetAutoOpenPermissionView(boolean isAutoOpen)
        {
            JoyplePermissionService.GetInstance().setAutoOpenPermissionView(isAutoOpen);
        }

        /**
         * 권한이 허용 되지 않았을 경우
         * Joyple SDK에서 권한 설정팝업 화면을 자동으로 호출할지 결과를 반환한다.
         * @return  자동 호출 여부
         */
        public static boolean IsAutoOpenPermissionView()
        {
            return JoyplePermissionService.GetInstance().getAutoOpenPermissionView();
        }

        /**
         * 사용자로부터 권한이 부여되었는지 아닌지를 반환한다.
         * @param context    Context
         * @param permission 권한 이름
         * @return TRUE : 권한을 부여함 , FALSE: 거부함
         */
        public static boolean IsPermissionGranted( Context context , String permission )
        {
            return JoyplePermissionService.GetInstance().isPermissionGranted(context, permission);
        }

        /**
         * 권한 요청 설명을 보여줘야 하는지를 반환한다.
         * @param activity    Activity Context
         * @param permission 권한 이름
         * @return 설명을 보여줘야 하는지 여부
         */
        public static boolean ShouldShowRequestPermissionRationale( Activity activity, String permission )
        {
            return JoyplePermissionService.GetInstance().shouldShowRequestPermissionRationale(activity, permission);
        }           

        /**
         * 권한을 요청한다.
         * @param activity       Activity Context
         * @param permission     권한 이름
         * @param isForceCall    권한 설정화면 강제호출 여부
         * @param onResult       결과 JoyplePermissionInfo 반환
         */
        public static void RequestPermission(Activity activity, String permission, boolean isForceCall, IJoypleResultCallback<JoyplePermissionInfo> onResult){
            JoyplePermissionService.GetInstance().requestPermission(activity, permission, isForceCall, onResult);
        }

        /**
         * 권한을 요청한다. 권한 설정화면은 강제로 호출하지 않는다.
         * @param activity       Activity Context
         * @param permission     권한 이름
         * @param onResult       결과 JoyplePermissionInfo 반환
         */
        public static void RequestPermission(Activity activity, String permission, IJoypleResultCallback<JoyplePermissionInfo> onResult){
            JoyplePermissionService.GetInstance().requestPermission(activity, permission, false, onResult);
        }

        /**
         * 권한에 대한 설명을 할 수 있는 View를 별도로 보여준다.
         * @param activity          Activity Context
         * @param permission        권한 이름
         * @param showSettingView   TRUE : 설정화면 전환, FALSE: 전환 안함
         * @param onResult          결과 JoyplePermissionInfo 반환
         */
        public static void ShowDetailPermissionView(Activity activity, String permission, boolean showSettingView, IJoypleResultCallback<JoyplePermissionInfo> onResult) {
            JoyplePermissionService.GetInstance().showDetailPermissionView(activity, permission, showSettingView, onResult);
        };

        /**
         * 권한 스낵바를 호출한다.
         * @param activity   Activity Context
         * @param permission 권한 이름
         * @param isForceCall 권한 스낵바가 나온 후 권한설정화면 강제호출 여부
         * @param onResult   결과 JoyplePermissionInfo 반환
         */
        public static void ShowPermissionSnack(Activity activity, String permission, boolean isForceCall, IJoypleResultCallback<JoyplePermissionInfo> onResult) {
            JoyplePermissionService.GetInstance().showPermissionSnack(activity, permission, isForceCall, onResult);
        }

        /**
         * 호출 시간을 지정하여 권한 스낵바를 호출한다.
         * @param activity   Activity Context
         * @param permission 권한 이름
         * @param isForceCall 권한 스낵바가 나온 후 권한설정화면 강제호출 여부
         * @param snackBarDuration 스낵바 호출 시간
         * @param onResult   결과 JoyplePermissionInfo 반환
         */
        public static void ShowPermissionSnack(Activity activity, String permission, boolean isForceCall, long snackBarDuration, IJoypleResultCallback<JoyplePermissionInfo> onResult) {
            JoyplePermissionService.GetInstance().showPermissionSnack(activity, permission, isForceCall, snackBarDuration, onResult);
        }

        /**
         * 안드로이드 설정 화면을 별도로 호출할 수 있다.
         * @param activity  Activity Context
         * @param permission 권한 이름
         * @param onResult  결과 JoyplePermissionInfo 반환
         */
        public static void ShowApplicationDetailSetting(Activity activity, String permission, IJoypleResultCallback<JoyplePermissionInfo> onResult) {
            JoyplePermissionService.GetInstance().showApplicationDetailSetting(activity, permission, onResult);
        }

        /**
         * 알람 리마인더 설정화면을 호출할 수 있다.
         * @param activity  Activity Context
         * @param onResult  결과 JoyplePermissionInfo 반환
         */
        public static void ShowAlarmReminderSetting(Activity activity, IJoypleResultCallback<JoyplePermissionInfo> onResult) {
            JoyplePermissionService.GetInstance().showAlarmReminderSetting(activity, onResult);
        }
    }

    /**
     * Facebook Service와 상호 작용하는 기능으로 구성된다.
     */
    public static final class Facebook {
        private Facebook() {}

        /**
         * Facebook 로그 기록 사용 여부를 결정한다.
         *
         * @param isDebugEnabled TRUE : 사용 , FALSE : 미사용
         */
        public static void SetIsDebugEnabled(boolean isDebugEnabled) {
            FacebookService.GetInstance().setIsDebugEnabled(isDebugEnabled);
        }

        /**
         * 페이스북 앱 Activate
         *
         * @param activity      Application Activity
         * @param applicationID 페이스북 Application ID
         */
        public static void ActivateApp(Activity activity, String applicationID) {
            FacebookService.GetInstance().activateApp(activity, applicationID);
        }

        /**
         * 구매 이벤트 로그 기록
         *
         * @param activity         Application Activity
         * @param logPurchase      구매 가격
         * @param currency         구매 화폐 단위
         * @param purchaseCategory 사용자 지정 파라미터
         */
        public static void LogPurchaseWithType(Activity activity, BigDecimal logPurchase,
                                               Currency currency, Bundle purchaseCategory) {
            FacebookService.GetInstance().logPurchaseWithType(activity, logPurchase,
                    currency, purchaseCategory);
        }

        public static void LogEventWithType(Activity activity, String eventName, Bundle bundle) {
            // This overload passes null where the other one passes valueToSum. The service
            // parameter is therefore a reference type, and the double overload below reaches the
            // same call with its value autoboxed.
            FacebookService.GetInstance().logEventWithType(activity, eventName, null, bundle);
        }

        /**
         * 이벤트 로그 기록
         *
         * @param activity   Application Activity
         * @param eventName  Event 명
         * @param valueToSum Event Value 합계합산 할 값
         * @param bundle     사용자 지정 파라미터
         */
        public static void LogEventWithType(Activity activity, String eventName, double valueToSum,
                                            Bundle bundle) {
            // valueToSum is a primitive double, so it is autoboxed into the same service method
            // the bundle-only overload calls with null.
            FacebookService.GetInstance().logEventWithType(activity, eventName, valueToSum,
                    bundle);
        }

        /**
         * 페이스북 권한 추가
         *
         * @param permissions  추가적으로 요청하려는 권한목록
         * @param activity     Application Activity
         */
        public static void AddPermissions(Activity activity, List<String> permissions) {
            FacebookService.GetInstance().addPermissions(permissions);
        }

        /**
         * 페이스북 GraphAPI 호출
         *
         * @param activity Application Activity
         * @param graphPath Facebook Graph Api path
         * @param callback  응답데이터를 반환한다.
         */
        public static void ExecuteGraphRequest(Activity activity, String graphPath,
                                               IJoypleResultCallback<JSONObject> callback) {
            // The third service argument is always null here. Only the graph path and the callback
            // come from the caller.
            FacebookService.GetInstance().executeGraphRequest(activity, graphPath, null, callback);
        }

        /**
         * 페이스북 친구 초대하기 UI 호출
         *
         * @param activity Application Activity
         * @param callback  결과를 반환한다.
         */
        public static void OpenFriendFinderDialog(Activity activity, IJoypleResultCallback<Void> callback) {
            FacebookService.GetInstance().openFriendFinderDialog(activity, callback);
        }

        /**
         * 페이스북 미디어 라이브러리에 이미지를 업로드한다.
         */
        public static void UploadImageToMediaLibrary(Activity activity, IJoypleResultCallback<Void> callback) {
            FacebookService.GetInstance().uploadImageToMediaLibrary(activity, callback);
        }

        /**
         * 페이스북 미디어 라이브러리에 동영상을 업로드한다.
         */
        public static void UploadVideoToMediaLibrary(Activity activity, IJoypleResultCallback<Void> callback) {
            FacebookService.GetInstance().uploadVideoToMediaLibrary(activity, callback);
        }
    }

    /**
     * Referral entry points. isRetryExcuteBinder is passed unchanged to the service in
     * InviteFriend and RegisterCode.
     */
    public static final class Referral {
        private Referral() {}

        public static void InviteFriend(Activity activity, boolean isRetryExcuteBinder,
                                        IJoypleResultCallback<Void> callback) {
            JoypleReferralService.GetInstance().inviteFriend(activity, isRetryExcuteBinder,
                    callback);
        }

        /**
         * Referral Invite Code 요청
         */
        public static void RequestCode(IJoypleResultCallback<ReferralCode> callback) {
            JoypleReferralService.GetInstance().requestCode(callback);
        }

        /**
         * Refer code 등록
         *
         * @param referralCode 등록할 코드
         * @param callback     등록 결과를 반환한다.
         */
        public static void RegisterCode(Activity activity, boolean isRetryExcuteBinder,
                                        String referralCode,
                                        IJoypleResultCallback<RegisterCodeInfo> callback) {
            JoypleReferralService.GetInstance().registerCode(activity, isRetryExcuteBinder,
                    referralCode, callback);
        }

        /**
         * Referral 사용자 요청
         *
         * @param callback ReferralUserInfo 를 전달한다.
         */
        public static void RequestUserInfo(IJoypleResultCallback<ReferralUserInfo> callback) {
            JoypleReferralService.GetInstance().requestUserInfo(callback);
        }

        /**
         * Referral 친구 리스트 요청
         */
        public static void RequestFriends(IJoypleResultCallback<List<FriendsInfo>> callback) {
            JoypleReferralService.GetInstance().requestFriends(callback);
        }

        /**
         * Referral 크레딧 내역 요청
         *
         * @param callback CreditHistory 를 전달한다.
         */
        public static void RequestCreditHistory(int page, int pageSize, IJoypleResultCallback<CreditHistory> callback) {
            // page and pageSize are forwarded unchecked. Any bounds rules apply only in the
            // service.
            JoypleReferralService.GetInstance().requestCreditHistory(page, pageSize, callback);
        }        

        /**
         * Referral 크레딧 요청
         *
         * @param callback CreditInfo 를 전달한다.
         */
        public static void RequestCredit(IJoypleResultCallback<CreditInfo> callback) {
            JoypleReferralService.GetInstance().requestCredit(callback);
        }        

        /**
         * KR 사용자 본인 인증
         * @param callback      본인 인증 결과 반환
         */
        public static void ShowKRUserCertificationUI(Activity activity, IJoypleResultCallback<Void> callback) {
            JoypleReferralService.GetInstance().showKRUserCertificationUI(activity, callback);
        }
        
        public static void ShowPaycoAgreeUI(Activity activity, IJoypleResultCallback<Void> callback) {
            JoypleReferralService.GetInstance().showPaycoAgreeUI(activity, callback);
        }

        public static void ShowPaycoAgreeCancelUI(Activity activity, IJoypleResultCallback<Void> callback) {
            JoypleReferralService.GetInstance().showPaycoAgreeCancelUI(activity, callback);
        }
        
        public static void RequestPaycoUserInfo(IJoypleResultCallback<List<PaycoUserInfo>> callback) {
            JoypleReferralService.GetInstance().requestPaycoUserInfo(callback);
        }

        /**
         * No range or null check is made here. amount and paycoUserKey reach the service as given,
         * so zero or negative amounts are not filtered at this layer.
         */
        public static void RequestExchangePaycoPoint(String paycoUserKey, int amount, IJoypleResultCallback<PaycoPointInfo> callback) {
            JoypleReferralService.GetInstance().requestExchangePaycoPoint(paycoUserKey, amount, callback);
        }

        public static void ShowExchangePaycoPointUI(Activity activity, IJoypleResultCallback<Void> callback) {
            JoypleReferralService.GetInstance().showExchangePaycoPointUI(activity, callback);
        }   
    }

    /**
     * Message Service와 상호 작용하는 기능으로 구성된다.
     * PUSH 기능과 Local 푸시 기능을 제공한다.
     */
    public static final class Message {
        /**
         * Static-only holder. SetPushUserKey is the only method in this class that validates its
         * input before delegating.
         */
        private Message() {}

        /**
         * MCS에서 발급한 사용자 UserKey를 설정해준다.
         * null 이거나 빈 값이면 IllegalArgumentException 이 발생한다.
         *
         * @param userKey MCS에서 발급된 사용자 키값
         */
        public static void SetPushUserKey(String userKey) {
            // Validation happens before the service is touched, so a rejected key never reaches
            // JoypleMessageService. Only null and "" are rejected; a whitespace-only key such as "
            // " passes and is forwarded as is.
            if (userKey == null || userKey.isEmpty()) {
                throw new IllegalArgumentException("userKey cannot be null or empty");
            }
            // Reached only for a non-null, non-empty key.
            JoypleMessageService.GetInstance().setPushUserKey(userKey);
        }

        /**
         * 푸시 메세지가 수신될 때 출력되는 Notification 아이콘을 설정한다.
         *
         * @param context context of activity.
         * @param smallResId small icon resource. Id.
         * @param largeResId large icon resource. Id.
         */
        public static void SetNotificationIconStyle(Context context, String smallResId, String largeResId) {

            JoypleMessageService.GetInstance()
                    .setNotificationIconStyle(context, smallResId, largeResId);
        }

        /**
         * Client에서 직접 UserKey, 디바이스 토큰 값을 JoypleMessageService 에 등록하고자 하는 경우 호출한다.
         * @param activity activity
         * @param userKey MCS 가 발급한 사용자키 값
         * @param deviceToken Push를 발급된 기기 토큰 값
         * @param result 결과 반환
         */
        public static void RequestRegisterPushToken(Activity activity, String userKey, String deviceToken
                , IJoypleResultCallback<Void> result) {

            // Unlike SetPushUserKey, there is no null or empty check here. userKey and deviceToken
            // go to the service exactly as given.
            JoypleMessageService.GetInstance().requestRegisterPushToken(activity, userKey, deviceToken, result);

        }

        /**
         * 푸시 셋팅 정보를 가져온다.
         * @param activity context of activity.
         * @param callback 푸시 셋팅 정보 반환
         */
        public static void RequestPushSettingInfo(Activity activity, IJoypleResultCallback<PushStatusInfo> callback) {

            // The service's callback has to return a value, so this lambda forwards the result and
            // returns null. The caller's callback is dereferenced only when the result arrives, so
            // a null callback fails then, not at call time.
            JoypleMessageService.GetInstance().requestPushSettingInfo(activity, result -> {
                callback.onResult(result);
                return null;
            });

        }

        /**
         * 푸시 셋팅 정보를 업데이트 한다.
         * @param activity context of activity.
         * @param arrPushSettingInfo 업데이트할 푸시 셋팅 리스트
         * @param callback 업데이트 결과 반환
         */
        public static void UpdatePushSettingInfo(Activity activity, List<PushSettingInfo> arrPushSettingInfo, IJoypleResultCallback<Void> callback) {
            // Same adapter as RequestPushSettingInfo. The lambda returns null to satisfy the
            // service's callback type, and a null callback fails only when the result is
            // delivered.
            JoypleMessageService.GetInstance().updatePushSettingInfo(activity, arrPushSettingInfo, result -> {
                callback.onResult(result);
                return null;
            });
        }

        /**
         * 푸시 Message 를 JoypleMessageService 로 전송한다.
         *
         * @param pushMessage 푸시 메세지 내용
         * @param userKey MCS 에서 발급한 사용자키
         * @param senderName 보내는 사람 이름
         * @param result callback JoypleResult 를 반환한다.
         */
        public static void RequestSendMessage(String pushMessage, String userKey, String senderName, IJoypleResultCallback<Void> result) {
            // No validation on this path. The message, userKey and senderName are forwarded as
            // given.
            JoypleMessageService.GetInstance().requestSendMessage(pushMessage, userKey, senderName, result);
        }

        /**
         * 단말 Local 예약 메세지를 전송한다.
         * @param context          context of activity
         * @param lcId             Local Push ID
         * @param isRunOneTime     TRUE: 1회 실행, FALSE : 반복 실행
         * @param triggerTime      실행이 되는 시간
         * @param contentTitle     메세지 제목 Title
         * @param contentText      메세지 Text/Body
         */
        public static void SendLocalPush( Context context, int lcId, boolean isRunOneTime, long triggerTime, String contentTitle, String contentText){
           // All scheduling values, including triggerTime and lcId, go to the service without
           // validation.
           JoypleMessageService.GetInstance().sendLocalPush( context, lcId, isRunOneTime, triggerTime, contentTitle, contentText);
        }

        /**
         * 설정되어있는 JoypleMessageService 예약 메시지를 취소한다.
         * @param context       context of activity
         * @param localId       Unique ID of Local Push.
         */
        public static void CancelLocalPush(Context context, int localId) {
            JoypleMessageService.GetInstance().cancelLocalPush(context, localId);
        }

        /**
         * 설정되어있는 모든 JoypleMessageService 예약 메세지를 취소한다.
         * @param context       context of Activity
         */
        public static void CancelAlllocalPush(Context context) {
            JoypleMessageService.GetInstance().cancelAllLocalPush(context);
        }

        /**
         * 등록된 MCS RegistrationID 관련 객체를 반환한다.
         * @return registrationID MCS 등록 된 객체
         */
        public static RegistrationID GetRegistrationID() {
            return JoypleMessageService.GetInstance().getRegistrationID();
        }

        /**
         * 광고 푸시 동의/철회를 한다.
         *
         * @param activity  context of activity
         * @param isAgreeKrPolicy KR 추가 정책 동의 여부. Joyple 언어가 ko 가 아니면 false 로 처리된다.
         * @param pushAgreeType 푸시 정보수신동의 정책에 대한 토글 처리
         * @param result 업데이트 결과 callback 이 실행 된다.
         */
        public static void UpdateAdPushStatus(Activity activity, boolean isAgreeKrPolicy, PushStatus pushAgreeType
                , IJoypleResultCallback<AdPushInfo> result) {

            // Joyple 언어가 ko 가 아닐 경우 KR 정책 동의 값은 false 로 보낸다
            boolean isAgree = isAgreeKrPolicy;
            // The language is read from JoypleGameInfoManager, not from JoypleCommonService, which
            // SetJoypleLanguage and GetJoypleLanguage use. The match is case-insensitive and
            // exact, so "KO" counts as Korean but "ko-KR" does not and sends false. The returned
            // language is dereferenced directly, so it must not be null here.
            if(!JoypleGameInfoManager.GetInstance().getJoypleLanguage().equalsIgnoreCase("ko")) {
                isAgree = false;
            }

            // isAgree can only be true when the caller passed true and the language check above
            // passed. In every other case false is sent, whatever isAgreeKrPolicy was.
            JoypleMessageService.GetInstance().updateAdPushStatus(activity, isAgree, pushAgreeType, result);

        }

        /**
         * 정보성 푸시 동의/철회를 한다.
         *
         * @param userKey  MCS 에 저장된 userKey 값
         * @param pushType 푸시 정보수신동의(정보성) 정책에 대한 토글 처리
         * @param callback 업데이트 결과 callback 이 실행 된다.
         */
        public static void UpdatePushStatus(String userKey, PushStatus pushType
                , IJoypleResultCallback<Void> callback) {

            // Uses the overload with an explicit userKey. RequestUpdatePushStatus below uses the
            // one without it.
            JoypleMessageService.GetInstance().updatePushStatus(userKey, pushType, callback);

        }

        /**
         *  게임서버 로그아웃 시, 푸쉬 차단 서버 전송
         */
        public static void UpdatePushStatusWithLogout(String userKey, IJoypleResultCallback<Void> callback){
            JoypleMessageService.GetInstance().updatePushStatusWithLogout(userKey, callback);
        }

        /**
         * 등록된 사용자의 푸시 동의 상태를 업데이트한다.
         * @param pushAgreeType 업데이트 정책 동의/철회
         */
        public static void RequestUpdatePushStatus(PushStatus pushAgreeType, IJoypleResultCallback<Void> callback) {

            // Calls the updatePushStatus overload that takes no user key, unlike UpdatePushStatus
            // above, which passes one.
            JoypleMessageService.GetInstance().updatePushStatus(pushAgreeType, callback);

        }

        /**
         * MCS에 등록된 사용자의 푸시 동의 상태를 요청한다.
         * @param callback PushStatus 값을 반환한다.
         */
        public static void RequestPushStatus(IJoypleResultCallback<PushStatus> callback) {
            JoypleMessageService.GetInstance().requestPushStatus(callback);
        }

        /**
         * MCS에 등록된 사용자의 푸시 동의 상태를 요청한다.
         * @param userKey MCS로 부터 발급 받은 유저 키 값
         * @param callback PushStatus 값을 반환한다.
         */
        public static void RequestPushStatus(String userKey, IJoypleResultCallback<PushStatus> callback) {
            // Overload with an explicit userKey. The one-argument RequestPushStatus calls the
            // service without a key.
            JoypleMessageService.GetInstance().requestPushStatus(userKey, callback);
        }

    }

    /**
     * Joyple Billing
     * 상품 구매 및 결제 내역 확인
     */
    public static final class Billing {

        /**
         * Static-only holder. All billing calls go through the JoypleBillingService singleton.
         */
        private Billing() {}

        /**
         * Billing Service 초기화 함수
         *
         * @param activity 빌링 서비스 정의 하는 Activity.
         * @param callback 초기화 결과를 반환
         */
        public static void Init(Activity activity, IJoypleResultCallback<Void> callback) {
            // Billing has its own initialization, separate from Common.Init. Common.Init never
            // calls this.
            JoypleBillingService.GetInstance().init(activity, callback);
        }

        /**
         * 빌링 국가코드와 빌링 유저키를 지정하는 초기화 함수
         * @param activity   빌링 서비스 정의하는 Activity.
         * @param countryCode 빌링 국가코드
         * @param userKey 빌링 유저키
         * @param callback initialzation callback
         */
        public static void Init( Activity activity, String countryCode, String userKey, IJoypleResultCallback<Void> callback) {
            // An alternative to the two-argument Init that also supplies the billing country code
            // and user key. Neither value is checked here.
            JoypleBillingService.GetInstance().init(activity, countryCode, userKey, callback);
       }
        /**
         * 아이템 복원
         *
         * @param activity     Billing Service를 호출하는 Activity
         * @param queryListener 복원 결과를 반환한다.
         */
        public static void RestoreItems(Activity activity,
                                        IJoypleResultCallback<RestoreItemInfo> queryListener) {
            JoypleBillingService.GetInstance().restoreItems(activity, queryListener);
        }

        /**
         * 구매 이력 기반으로 아이템을 복원한다.
         * @param activity     사용되지 않는다.
         * @param queryListener 복원 결과를 반환한다.
         */
        public static void RestoreItemsWithHistory(Activity activity,
                                                   IJoypleResultCallback<RestoreItemInfo> queryListener) {
            JoypleBillingService.GetInstance().restoreItemsWithHistory(queryListener);
        }

        /**
         * 구독 상품 복구 요청
         * @param queryListener 복구 결과를 반환한다.
         */
        public static void RestoreSubscriptionItems(IJoypleResultCallback<RestoreItemInfo> queryListener) {
            JoypleBillingService.GetInstance().restoreSubscriptionItems(queryListener);
        }

        /**
         * 상품 정보를 요청한다.
         *
         * @param isSubscription      구독 상품 여부
         * @param productIdList       상품 제품번호 목록
         * @param queryListener       쿼리의 결과가 저장되는 인자
         */
        public static void QueryInventory(boolean isSubscription, List<String> productIdList,
                                          IJoypleResultCallback<List<AItemInfo>> queryListener) {
            JoypleBillingService.GetInstance().queryInventory(isSubscription, productIdList,
                    queryListener);
        }

        /**
         * 인앱 구매 호출. 수량은 0, 아이템 이름은 빈 값으로 요청한다.
         *
         * @param activity      Billing Service를 호출하는 Activity
         * @param isSubscription 구독 타입 여부
         * @param productId     상품 ID
         * @param developerPayload  서버 검증 데이터
         * @param callback      결제결과를 반환
         */
        public static void BuyItem(Activity activity, boolean isSubscription, String productId, String developerPayload,
                                   IJoypleResultCallback<String> callback) {
            // Delegates to the full overload, so both forms end in one service call.
            // isSubscription and developerPayload pass through unchanged.
            BuyItem(activity, isSubscription, productId, 0, "", developerPayload, callback);
        }
        
        public static void BuyItem(Activity activity, boolean isSubscription, String productId, int quantity, String itemName, String developerPayload,
                                   IJoypleResultCallback<String> callback) {
            JoypleBillingService.GetInstance().buyItem(activity, isSubscription, productId, quantity, itemName, developerPayload, callback);
        } 
        
        /**
         * 외부 결제 유도 팝업 제공 후 결제
         * @param activity 사용되지 않는다.
         * @param productId 상품 ID
         * @param developerPayload 서버 검증 데이터
         * @param callback 결제결과를 반환
         */
        public static void BuyItemWithExternalPurchase(Activity activity, String productId, String developerPayload,
                                   IJoypleResultCallback<String> callback){
            JoypleBillingService.GetInstance().buyItemWithExternalPurchase(productId, developerPayload, callback);
        }

        /**
         * 구독 정보 요청
         * @param callback 구독 정보 반환
         */
        public static void RequestSubscriptions(IJoypleResultCallback<List<SubscriptionInfo>> callback){
            JoypleBillingService.GetInstance().requestSubscriptions(callback);
        }
    }

    /**
     * Joyple IAA
     * 광고 SDK Method
     */
    public static final class IAA {
        /**
         * Static-only holder. Callback-taking methods here wrap the caller's callback in a lambda
         * that returns null.
         */
        private IAA() {}

        /**
         * IAA Service의 초기화 함수이다.
         *
         * @param activity   Application Activity
         * @param initResult 광고 네트워크 어댑터 상태 목록 반환
         */
        public static void Init(Activity activity, IJoypleResultCallback<List<AdNetworkAdapterStatus>> initResult) {
            // The IAA service takes a value-returning callback, so the caller's callback is
            // wrapped. The lambda returns null. A null initResult throws only when the service
            // delivers the adapter status list.
            JoypleIAAService.getInstance().init(activity, result -> {
                initResult.onResult(result);
                return null;
            });
        }

        /**
         * IAA Service에서 사용할 사용자 정보를 설정한다.
         *
         * @param key   사용자 정보 키
         * @param value 사용자 정보 값
         */
        public static void SetUserInfo(String key, String value) {
            JoypleIAAService.getInstance().setUserInfo(key, value);
        }

        /**
         * 광고의 볼륨을 조절한다.
         * @param volume 광고 볼륨
         */
        public static void SetVolume(float volume) {
            // The volume float is passed through with no clamping at this layer.
            JoypleIAAService.getInstance().setVolume(volume);
        }

        /**
         * 광고 네트워크의 Mediation Debugger 를 보여준다.
         * @param context    Context
         * @param originType 광고 네트워크 타입
         */
        public static void ShowMediationDebugger(Context context, AdNetworkType originType) {
            JoypleIAAService.getInstance().showMediationDebugger(context, originType);
        }

        /**
         * 보상형 광고를 생성해서 반환하는 함수
         * @param activity         Application Activity
         * @param appKey           광고 키
         * @param initializeResult 생성된 광고 반환
         */
        public static void LoadRewardedAd(Activity activity, String appKey, IJoypleResultCallback<JoypleRewardedAd> initializeResult) {
            // Same wrapping as IAA.Init. The loaded ad reaches the caller only through
            // initializeResult, which must be non-null by the time the load finishes.
            JoypleIAAService.getInstance().loadRewardedAd(activity, appKey, result -> {
                initializeResult.onResult(result);
                return null;
            });
        }

        /**
         * 전면 광고를 생성해서 반환하는 함수
         *
         * @param activity         Application Activity
         * @param appKey           광고 키
         * @param initializeResult 생성된 광고 반환
         */
        public static void LoadInterstitialAd(Activity activity, String appKey, IJoypleResultCallback<JoypleInterstitialAd> initializeResult) {
            // Same wrapping as LoadRewardedAd. The lambda returns null to satisfy the service
            // callback, and the interstitial ad is passed through unchanged.
            JoypleIAAService.getInstance().loadInterstitialAd(activity, appKey, result -> {
                initializeResult.onResult(result);
                return null;
            });
        }

        /**
         * 아무 동작도 하지 않는다.
         */
        public static void RemoveAllAds() {
        }

        public static boolean IsPrivacyOptionsRequirement(){
            return JoypleIAAService.getInstance().isPrivacyOptionsRequirement();
        }

        public static boolean CanRequestAds(){
            return JoypleIAAService.getInstance().canRequestAds();
        }

        /**
         * UMP Dialog를 출력한다.
         * @param activity Application Activity
         * @param result   결과 반환
         */
        public static void ShowPrivacyOptionsForm(Activity activity, IJoypleResultCallback<Void> result){
            // The outer callback is named result, so the inner parameter is adResult to avoid a
            // name clash inside the lambda. It is forwarded unchanged, and the lambda returns
            // null.
            JoypleIAAService.getInstance().showPrivacyOptionsForm(activity, adResult -> {
                result.onResult(adResult);
                return null;
            });
        }


        /**
         * SKIP Event를 기록한다.
         * @param skipEventType 스킵 이벤트 타입
         * @param userKey       사용자 키
         */
        public static void LogAdSkipEvent(AdSkipEventType skipEventType, String userKey){
            JoypleIAAService.getInstance().logAdSkipEvent(skipEventType, userKey);
        }

    }

    /**
     * Joyple Recommend
     * 추천 아이템 정보를 제공한다.
     */
    public static final class Recommend {
        private Recommend() {}

        /**
         * Plain string constants. Compare incoming scope strings with equals, and note that
         * changing a value changes the literal every user of the constant sees.
         */
        public static class Scope {
            public static final String ITEM = "item";
            public static final String STATISTIC = "statistic";
            public static final String USER = "user";
            public static final String ALGORITHM = "algorithm";
        }

        /**
         * 추천 서버에 아이템 정보 및 사용자 구매 능력 정보를 요청한다.
         * @param param         요청 parameter
         * @param callback      요청 결과 반환
         */
        public static void RequestInfo(JoypleRecommendRequestParam param, IJoypleResultCallback<Void> callback) {
            // GetItems and GetUserPurchasePower return what the recommend server sent. Their
            // results depend on this request having completed.
            JoypleRecommendService.GetInstance().RequestInfo(param, callback);
        }

        /**
         * 추천 서버로부터 받은 추천 아이템 정보 중 특정 타입(ItemType)의 추천 아이템 정보 반환
         * @param type          아이템 타입
         * @return              조건에 맞는 추천 아이템 정보 리스트
         */

        public static List<JoypleRecommendItem> GetItems(ItemType type) {
            // Returns the service's list directly; this method makes no copy.
            return JoypleRecommendService.GetInstance().GetItems(type);
        }

        /**
         * 추천 서버로부터 받은 사용자 구매 능력 평가 정보 반환
         * @return              사용자 구매 능력 평가 정보
         */
        public static JoypleRecommendUserPurchasePower GetUserPurchasePower() {
            return JoypleRecommendService.GetInstance().GetUserPurchasePower();
        }

        /**
         * 추천 아이템 정보 열람 로그 수집
         * @param items         열람 로그 정보
         * @param callback      열람 로그 수집 결과 반환
         */
        public static void ViewLog(List<JoypleRecommendItem> items, IJoypleResultCallback<Void> callback) {
            JoypleRecommendService.GetInstance().ViewLog(items, callback);
        }
    }

    /**
     * Joyple User
     * 사용자 프로필, 게임 캐릭터, 친구 정보를 관리한다.
     */
    public static final class User {
        private User() {}

        /**
         * 유저 프로필 정보를 요청한다.
         *
         * @param activity 호출 Activity Context
         * @param callback Profile 반환
         */
        public static void RequestProfile(Activity activity,
                                          IJoypleResultCallback<JoypleProfile> callback) {
            JoypleUserService.GetInstance().requestProfile(activity, callback);
        }

        /**
         * 게임 캐릭터 업데이트를 요청한다.
         *
         * @param activity 호출 Context
         * @param gameInfo 게임정보
         * @param callback 업데이트 결과 반환
         */
        public static void RequestUpdateGameCharacter(Context activity, JoypleGameCharacter gameInfo,
                                                      IJoypleResultCallback<Void> callback) {
            // The parameter is named activity but typed Context, so any Context is accepted and
            // passed through.
            JoypleUserService.GetInstance().requestUpdateGameCharacter(activity, gameInfo, callback);
        }

        /**
         * 게임 캐릭터 삭제를 요청한다.
         *
         * @param characterId 캐릭터 ID
         * @param callback    삭제 결과 반환
         */
        public static void RequestDeleteGameCharacter(String characterId,
                                                      IJoypleResultCallback<Void> callback) {
            JoypleUserService.GetInstance().requestDeleteGameCharacter(characterId, callback);
        }

        /**
         * 사용자 정보를 가져온다.
         *
         * @return 사용자 정보 반환
         */
        public static JoypleProfile GetProfile() {
            // A synchronous read, unlike RequestProfile, which delivers through a callback.
            return JoypleUserService.GetInstance().getProfile();
        }

        /**
         * 로컬에 저장된 사용자 정보를 가져온다.
         *
         * @return 로컬 사용자 정보를 반환
         */
        public static JoypleUser GetLocalUser() {
            return JoypleUserService.GetInstance().getLocalUser();
        }

        /**
         * 친구 목록을 요청한다.
         *
         * @param activity 사용되지 않는다.
         * @param callback 친구 목록을 반환
         */
        public static void RequestFriends(Activity activity,
                                          IJoypleResultCallback<JoypleFriends> callback) {
            JoypleUserService.GetInstance().requestFriends(callback);
        }

        /**
         * 친구 추가를 요청한다.
         *
         * @param activity 사용되지 않는다.
         * @param friendId 친구 ID
         * @param callback 결과를 반환
         */
        public static void RequestAddFriends(Activity activity, int friendId,
                                             IJoypleResultCallback<Void> callback) {
            JoypleUserService.GetInstance().requestAddFriends(friendId, callback);
        }

        /**
         * 친구 상태를 업데이트를 요청한다.
         *
         * @param activity 사용되지 않는다.
         * @param friendId 친구 ID
         * @param status   친구 상태
         * @param callback 결과를 반환
         */
        public static void RequestUpdateFriendsStatus(Activity activity, int friendId, int status,
                                                      IJoypleResultCallback<Void> callback) {
            JoypleUserService.GetInstance().requestUpdateFriendsStatus(friendId, status, callback);
        }

        /**
         * 검색된 사용자 목록을 요청한다.
         *
         * @param activity 사용되지 않는다.
         * @param nick 검색할 닉네임
         * @param callback 검색된 사용자 목록
         */
        public static void RequestSearchedUsers(Activity activity, String nick,
                                             IJoypleResultCallback<JoypleUsers> callback) {
            JoypleUserService.GetInstance().requestSearchedUsers(nick, callback);
        }

        /**
         * 초대한 사용자 수를 요청한다.
         *
         * @param activity 사용되지 않는다.
         * @param callback 초대한 사용자 수 정보를 반환
         */
        public static void RequestInvitedUserCount(Activity activity, IJoypleResultCallback<JSONObject> callback){
            JoypleUserService.GetInstance().requestInvitedUserCount(callback);
        }
    }
}
