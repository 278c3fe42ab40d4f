/*
 * Exposes the Joyple Auth API to Unity as static methods, each forwarding its arguments to
 * Joyple.Auth. Status queries such as tokens, login state, guest status and auth type return their
 * value straight to the caller, and the setters pass configuration through. Asynchronous calls
 * take a callback id and give Joyple an IJoypleResultCallback. In onResult a UnitySendObject is
 * built with that id, a method label and either response data or error details, then delivered to
 * Unity with SendUnityMessage. The builder is made either by hand (status 1 for success, 0 for
 * failure) or from the whole result via CreateDefaultSendObjectBuilder; the class holds no state
 * beyond its log tag.
 */
package com.galvano.platform.unity.plugin;

import android.text.TextUtils;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.ExistUser;
import com.galvano.platform.account.core.EmailOperationType;
import com.galvano.platform.account.core.JProfileUIState;
import com.galvano.platform.account.core.JoypleUIType;
import com.galvano.platform.account.core.china.JoypleChineseRealNameInfo;
import com.galvano.platform.account.idp.IIdpAuthInfo;
import com.galvano.platform.account.idp.JoypleAppleAuthInfo;
import com.galvano.platform.account.idp.JoypleFacebookAuthInfo;
import com.galvano.platform.account.idp.JoypleGoogleAuthInfo;
import com.galvano.platform.account.idp.JoypleVTCAuthInfo;
import com.galvano.platform.account.model.PGSUserInfo;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.unity.UnityCommon;
import com.galvano.platform.unity.UnityParams;
import com.galvano.platform.unity.UnitySendObject;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getActivity(), called without qualification throughout, is reached through UnityCommon and
 * supplies the Android activity that most Joyple.Auth calls need.
 */
public class AuthPlugin extends UnityCommon {	
	/**
	 * Prefix glued onto every log format string below, so each message starts with this class's
	 * tag.
	 */
	private static final String TAG = JoypleUtil.GetClassTagName(AuthPlugin.class);
	
	/**
	 * Returns synchronously to the Unity caller; no callback id is involved, and the result is
	 * logged before being handed back.
	 */
	public static boolean HasAccessToken(){
		boolean hasToken = Joyple.Auth.HasAccessToken(getActivity());
		JoypleLogger.v(TAG + "HasAccessToken() : %s", hasToken);
		return hasToken;
	}
	
	public static boolean IsLoggedIn() {
		boolean isLoggedIn = Joyple.Auth.IsLoggedIn();
		JoypleLogger.v(TAG + "IsLoggedIn() : %s", isLoggedIn);
		return isLoggedIn;
	}

	public static boolean IsAlreadyLogin() {
		boolean isAlreadyLoggedIn = Joyple.Auth.IsAlreadyLogin(getActivity());
		JoypleLogger.v(TAG + "IsAlreadyLogin() : %s", isAlreadyLoggedIn);
		return isAlreadyLoggedIn;
	}

	/**
	 * Only the method name is logged, not the token value, unlike the boolean getters above, which
	 * log their result.
	 */
	public static String GetAccessToken() {
		String accessToken = Joyple.Auth.GetAccessToken();
		JoypleLogger.v(TAG + "GetAccessToken()");
		return accessToken;
	}

	/**
	 * Like GetAccessToken, the refresh token is returned but kept out of the log.
	 */
	public static String GetRefreshToken() {
		String refreshToken = Joyple.Auth.GetRefreshToken();
		JoypleLogger.v(TAG + "GetRefreshToken()");
		return refreshToken;
	}
	
	public static boolean IsGuestUser() {
		boolean isGuestUser = Joyple.Auth.IsGuestUser(getActivity());
		JoypleLogger.v(TAG + "IsGuestUser() : %s", isGuestUser);
		return isGuestUser;
	}

	/**
	 * Converts the current AuthType to its integer login type for Unity, with -1 as the sentinel
	 * for having no auth type.
	 */
	public static int GetCurrentAuthType() {
		AuthType authType = Joyple.Auth.GetCurrentAuthType();
		
		 // A null AuthType means there is no current auth type; -1 is returned so Unity receives a
		 // plain int instead of a missing value.
		 if(authType == null) {
		     JoypleLogger.v(TAG + "GetCurrentAuthType()");
		     return -1;
		 }
		
		 return authType.getLoginType();
	}

	@SuppressWarnings("unused")
	public static void SetIgnoreEULA(boolean ignoreEULA) {
		JoypleLogger.v(TAG + "SetIgnoreEULA ( ignoreEULA : %s )", ignoreEULA);
		Joyple.Auth.SetIgnoreEura(ignoreEULA);
	}
	
	/**
	 * Expects a JSON array of provider objects, each with an integer "auth_type" plus the keys
	 * that provider needs. For example, one GOOGLE entry with "google_server_id":"abc" gives a
	 * single JoypleGoogleAuthInfo("abc"). An empty or null string still results in a call with a
	 * zero-length provider array.
	 */
	public static void SetAuthProviders(String jsonData) {
		JoypleLogger.v(TAG + "SetAuthProviders ( jsonData : %s )", jsonData);
		
		try {
			List<IIdpAuthInfo> providerList = new ArrayList<IIdpAuthInfo>();

			if(!TextUtils.isEmpty(jsonData)) {	
				JSONArray jarrProviders = new JSONArray(jsonData);
				
				// Elements whose auth_type matches none of GOOGLE, FACEBOOK, APPLE or VTC are
				// skipped silently, so the array passed on can be shorter than the JSON array.
				for(int i=0; i<jarrProviders.length(); i++) {
					JSONObject jobjProvider = jarrProviders.optJSONObject(i);
					AuthType authType = AuthType.valueOf(jobjProvider.optInt("auth_type"));
					
					if(authType == AuthType.GOOGLE) {
						// optString yields an empty string when the key is absent, so a missing
						// server id still produces a provider entry instead of failing.
						providerList.add(new JoypleGoogleAuthInfo(jobjProvider.optString("google_server_id")));
					} else if(authType == AuthType.FACEBOOK) {
						providerList.add(new JoypleFacebookAuthInfo(
								jobjProvider.optString("facebook_app_id"), 
								jobjProvider.optString("facebook_app_client_token")));
					} else if(authType == AuthType.APPLE) {
						providerList.add(new JoypleAppleAuthInfo());
					} else if(authType == AuthType.VTC) {
						providerList.add(new JoypleVTCAuthInfo(
								jobjProvider.optString("vtc_client_id"),
								jobjProvider.optString("vtc_client_secret")));
					}
				}
			}
			
			// Called once with the whole list after the loop, so the providers are set together in
			// JSON order rather than one at a time.
			Joyple.Auth.SetAuthProviders(providerList.toArray(new IIdpAuthInfo[0]));
			
		} catch (JSONException e) {
			// Malformed JSON lands here after the JSONArray constructor throws, so
			// Joyple.Auth.SetAuthProviders is not called at all in that case.
			e.printStackTrace();
		}
	}
	
	/**
	 * Synchronous pass-through with no callback; the three strings are logged and handed on
	 * unchanged.
	 */
	public static void SetCustomerServiceInfo(String nickName, String serverName, String userFields) {
		JoypleLogger.v(TAG + "SetCustomerServiceInfo ( nickName : %s, serverName : %s, userFields : %s )",nickName, serverName, userFields);
		Joyple.Auth.SetCustomerServiceInfo(nickName, serverName, userFields);
	}
	
	@SuppressWarnings("unused")
	public static void ShowProfileByUI(final String callbackID) {
		JoypleLogger.v(TAG + "ShowProfileByUI ( callbackID : %s )", callbackID);
		Joyple.Auth.ShowProfileByUI(getActivity(), new IJoypleResultCallback<JProfileUIState> () {

			@Override
			public void onResult(JoypleResult<JProfileUIState> result) {
				
				if(result.isSuccess()) {
					
					JProfileUIState uiState =  result.getContent();
					final Map<String, Object> returnMap = new HashMap<String, Object>();
					
					returnMap.put("profile_ui_state", uiState.getUiStateType());
					returnMap.put("profile_ui_data", uiState.getUiStateData());
					
					// Status 1 marks success and 0 failure here and in every other hand-built
					// message in this class.
					new UnitySendObject.Builder(callbackID, Integer.valueOf(1)).methodName("ShowProfileByUI").responseData(returnMap).logTag(TAG).build().SendUnityMessage();
				} else {
					new UnitySendObject.Builder(callbackID, Integer.valueOf(0)).methodName("ShowProfileByUI")
					.errorCode(result.getErrorCode()).errorMessage(result.getErrorMessage()).logTag(TAG).build().SendUnityMessage();
				}
				
			}
		});
	}
	
	@SuppressWarnings("unused")
	public static void ShowCustomerServiceByUI(final String callbackID, String nickName, String serverName, String userFields) {
		JoypleLogger.v(TAG + "ShowCustomerServiceByUI ( callbackID : %s, nickName : %s, serverName : %s, userFields : %s )", callbackID, nickName, serverName, userFields);
		// Uses UnityPlayer.currentActivity directly instead of getActivity(); only completion or
		// error is reported back, with no response data.
		Joyple.Auth.ShowCustomerServiceByUI(UnityPlayer.currentActivity, nickName, serverName, userFields, new IJoypleResultCallback<Void>() {

			@Override
			public void onResult(JoypleResult<Void> result) {
				if(result.isSuccess()) {
					new UnitySendObject.Builder(callbackID, Integer.valueOf(1)).methodName("ShowCustomerServiceByUI").logTag(TAG).build().SendUnityMessage();
				} else {
					new UnitySendObject.Builder(callbackID, Integer.valueOf(0)).methodName("ShowCustomerServiceByUI").errorCode(result.getErrorCode()).errorMessage(result.getErrorMessage()).logTag(TAG).build().SendUnityMessage();
				}
			}

		});
	}
	
	@SuppressWarnings("unused")
	public static void Login(final String callbackId) {
		JoypleLogger.v(TAG + "Login ( callbackId : %s )", callbackId);
		Joyple.Auth.Login(getActivity(), new IJoypleResultCallback<Void> () {
			public void onResult(JoypleResult<Void> result) {
				UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "Login(callbackID)", result).build().SendUnityMessage();
			}
		});
	}
	
	@SuppressWarnings("unused")
	public static void LoginWithType(final String callbackId, int type) {
		AuthType authType = AuthType.valueOf(type);
		
		JoypleLogger.v(TAG + "LoginWithType ( callbackId : %s, authType : %s )", callbackId, authType.toString());
		Joyple.Auth.LoginWithType(getActivity(), authType, new IJoypleResultCallback<Void> () {
			public void onResult(JoypleResult<Void> result) {
				UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "LoginWithType(callbackID, authType)", result).build().SendUnityMessage();
			}
		});
	}
	
	@SuppressWarnings("unused")
	public static void LoginWithEmail(final String callbackId, String email, String password) {
		JoypleLogger.v(TAG + "LoginWithEmail ( callbackId : %s, email : %s, password : *** )", callbackId, email);
		Joyple.Auth.LoginWithEmail(getActivity(), email, password, new IJoypleResultCallback<Void> () {
			public void onResult(JoypleResult<Void> result) {
				UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "LoginWithType(callbackID, authType)", result).build().SendUnityMessage();
			}
		});
	}
	
	@SuppressWarnings("unused")
	public static void LoginWithJoin(final String callbackId, String email, String password) {
		JoypleLogger.v(TAG + "LoginWithType ( callbackId : %s, email : %s, password : *** )", callbackId, email);
		Joyple.Auth.LoginWithJoin(getActivity(), email, password, new IJoypleResultCallback<Void> () {
			public void onResult(JoypleResult<Void> result) {
				UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "LoginWithType(callbackID, authType, email, password)", result).build().SendUnityMessage();
			}
		});
	}
	
	@SuppressWarnings("unused")
	public static void LoginWithType(final String callbackId, int type, String snsAccessToken) {
		AuthType authType = AuthType.valueOf(type);
		
		JoypleLogger.v(TAG + "LoginWithType ( callbackId : %s, authType : %s, snsAccessToken : *** )", callbackId, authType.toString());
		Joyple.Auth.LoginWithType(getActivity(), authType, snsAccessToken, new IJoypleResultCallback<Void> () {
			public void onResult(JoypleResult<Void> result) {
				UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "LoginWithType(callbackID, authType, snsAccessToken)", result).build().SendUnityMessage();
			}
		});
	}
	
	@SuppressWarnings("unused")
	public static void LoginWithKakao(final String callbackId, String kakaoAccessToken, String kakaoPlayerId) {
		JoypleLogger.v(TAG + "LoginWithKakao ( callbackId : %s, kakaoAccessToken : ***, kakaoPlayerId : %s )", callbackId, kakaoPlayerId);
		Joyple.Auth.LoginWithKakao(getActivity(), kakaoAccessToken, kakaoPlayerId, new IJoypleResultCallback<Void> () {
			public void onResult(JoypleResult<Void> result) {
				UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "LoginWithKakao(callbackID, kakaoAccessToken, kakaoPlayerId)", result).build().SendUnityMessage();
			}
		});
	}
	
	@SuppressWarnings("unused")
	public static void LoginByUI(final String callbackId, int type) {
		JoypleUIType uiType = JoypleUIType.valueOf(type);
		
		JoypleLogger.v(TAG + "LoginByUI ( callbackId : %s, loginUItype : %s )", callbackId, uiType.toString());
		Joyple.Auth.LoginByUI(getActivity(), uiType, new IJoypleResultCallback<Void> () {
			public void onResult(JoypleResult<Void> result) {
				UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "LoginByUI(callbackId, loginUIType)", result).build().SendUnityMessage();
			}
		});		
	}
	
	@SuppressWarnings("unused")
	public static void LinkServiceWithAuthType(final String callbackId, int type) {
		AuthType authType = AuthType.valueOf(type);
		
		JoypleLogger.v(TAG + "LinkServiceWithAuthType ( callbackId : %s, authType : %s )", callbackId, authType.toString());
		Joyple.Auth.LinkServiceWithAuthType(getActivity(), authType, new IJoypleResultCallback<Void> () {
			public void onResult(JoypleResult<Void> result) {
				UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "LinkServiceWithAuthType(callbackId, authType)", result).build().SendUnityMessage();
			}
		});	
	}
	@SuppressWarnings("unused")
	public static void LinkServiceWithEmail(final String callbackId, String email, String password) {
		JoypleLogger.v(TAG + "LinkServiceWithAuthType ( callbackId : %s, email : %s, password : *** )", callbackId, email);
		Joyple.Auth.LinkServiceWithEmail(getActivity(), email, password, new IJoypleResultCallback<Void> () {
			public void onResult(JoypleResult<Void> result) {
				UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "LinkServiceWithAuthType(callbackId, authType, email, password)", result).build().SendUnityMessage();
			}
		});	
	}
	
	@SuppressWarnings("unused")
	public static void LinkServiceWithAuthType(final String callbackId, int type, String snsAccessToken) {
		AuthType authType = AuthType.valueOf(type);
		
		JoypleLogger.v(TAG + "LinkServiceWithAuthType ( callbackId : %s, authType : %s, snsAccessToken : *** )", callbackId, authType.toString());
		Joyple.Auth.LinkServiceWithAuthType(getActivity(), authType, snsAccessToken, new IJoypleResultCallback<Void> () {
			public void onResult(JoypleResult<Void> result) {
				UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "LinkServiceWithAuthType(callbackId, authType, snsAccessToken)", result).build().SendUnityMessage();
			}
		});	
	}
	
	@SuppressWarnings("unused")
	public static void LinkServiceWithGuestByUI(final String callbackId) {
		JoypleLogger.v(TAG + "LinkServiceWithGuestByUI ( callbackId : %s )", callbackId);
		Joyple.Auth.LinkServiceWithGuestByUI(getActivity(), new IJoypleResultCallback<JProfileUIState> () {
			public void onResult(JoypleResult<JProfileUIState> result) {
				UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "LinkServiceWithGuestByUI(callbackId, authType, snsAccessToken)", result).build().SendUnityMessage();
			}
		});	
	}
	
	@SuppressWarnings("unused")
	public static void Logout(final String callbackId) {
		JoypleLogger.v(TAG + "Logout ( callbackId : %s )", callbackId);
		Joyple.Auth.Logout(getActivity(), new IJoypleResultCallback<Void> () {
			public void onResult(JoypleResult<Void> result) {
				UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "Logout(callbackID)", result).build().SendUnityMessage();
			}
		});
	}
	
	/**
	 * Reports the withdrawal outcome through the default message builder; no response data is
	 * attached.
	 */
	public static void Withdraw(final String callbackId) {
		JoypleLogger.v(TAG + "Withdraw ( callbackId : %s )", callbackId);
		Joyple.Auth.Withdraw(getActivity(), new IJoypleResultCallback<Void> () {
			public void onResult(JoypleResult<Void> result) {
				UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "Withdraw(callbackID)", result).build().SendUnityMessage();
			}
		});
	}
	
	@SuppressWarnings("unused")
	public static void ResetGuest(final String callbackID) {
		JoypleLogger.v(TAG + "ResetGuest ( callbackID : %s )", callbackID);
		Joyple.Auth.ResetGuest(getActivity(), new IJoypleResultCallback<Void> () {
			public void onResult(JoypleResult<Void> result) {
				UnitySendObject.Builder builder = new UnitySendObject.Builder(callbackID, Integer.valueOf(result.isSuccess() ? 1 : 0)).methodName("GuestReset(callbackId)").logTag(TAG);
				
				if(!result.isSuccess()) {
					builder.errorCode(result.getErrorCode());
					builder.errorMessage(result.getErrorMessage());
				}
				
				builder.build().SendUnityMessage();
			}
		});	
	}
	
	@SuppressWarnings("unused")
	public static void CheckExistGuest(final String callbackID) {
		JoypleLogger.v(TAG + "CheckExistGuest ( callbackID : %s )", callbackID);
		Joyple.Auth.CheckExistGuest(getActivity(), new IJoypleResultCallback<Boolean> () {
			public void onResult(JoypleResult<Boolean> result) {
				UnitySendObject.Builder builder = new UnitySendObject.Builder(callbackID, Integer.valueOf(result.isSuccess() ? 1 : 0)).methodName("CheckExistGuest(callbackId)").logTag(TAG);
			
				if(result.isSuccess()) {
					final Map<String, Object> returnMap = new HashMap<String, Object>();
					returnMap.put("game_exists", result.getContent().booleanValue() ? 1 : 0);
					builder.responseData(returnMap);
				} else {
					builder.errorCode(result.getErrorCode());
					builder.errorMessage(result.getErrorMessage());
				}
				
				builder.build().SendUnityMessage();
			}
		});	
	}
	
	@SuppressWarnings("unused")
	public static void CheckExistUserWithJDID(final String callbackId) {
		JoypleLogger.v(TAG + "CheckExistUserWithJDID ( callbackId : %s )", callbackId);
		Joyple.Auth.CheckExistUserWithJdid(new IJoypleResultCallback<ExistUser> () {
			public void onResult(JoypleResult<ExistUser> result) {
				// Status still follows isSuccess even though the response data below is attached
				// on either outcome.
				UnitySendObject.Builder builder = new UnitySendObject.Builder(callbackId, Integer.valueOf(result.isSuccess() ? 1 : 0)).methodName("CheckExistUserWithJDID(callbackId)").logTag(TAG);
				
				//실패 시 결과 값을 담을 수 없어서 json data를 return하기에 실패여부와 content 여부로 처리
				//외부 호출 시 content여부로 판단가능 
				if(result.getContent() != null) {
					builder.responseData(result.getContent().GetData());
				}
				// Error code and message are set on both paths, so a successful message also
				// carries whatever the result reports for them.
				builder.errorCode(result.getErrorCode());
				builder.errorMessage(result.getErrorMessage());
				
				builder.build().SendUnityMessage();
			}
		});
	}
	
	@SuppressWarnings("unused")
	public static void RequestMergeAccount(final String callbackId, String userKey) {
		JoypleLogger.v(TAG + "RequestMergeAccount ( callbackId : %s, userkey : %s )", callbackId, userKey);
		Joyple.Auth.RequestMergeAccount(getActivity(), userKey, new IJoypleResultCallback<Void> () {
			public void onResult(JoypleResult<Void> result) {
				UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "RequestMergeAccount(callbackID, userKey)", result).build().SendUnityMessage();
			}
		});
	}
	
	@SuppressWarnings("unused")
	public static void RequestVerifyAccount(final String callbackId, int authType) {
		JoypleLogger.v(TAG + "RequestVerifyAccount ( callbackId : %s, authType : %d )", callbackId, authType);
		// Only callbackId is handed to the Unity reply; the integer authType argument appears in
		// the log line above.
		Joyple.Auth.RequestVerifyAccount(getActivity(), new IJoypleResultCallback<JSONObject> () {
			public void onResult(JoypleResult<JSONObject> result) {
				UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "RequestVerifyAccount(callbackID, authType)", result);

				// The JSONObject content is attached as response data only on success, on top of
				// what the default builder already holds.
				if(result.isSuccess()) {
					builder.responseData(result.getContent());
				}
				builder.build().SendUnityMessage();
			}
		});
	}
	
	@SuppressWarnings("unused")
	public static void ManagementEmailAccount(final String callbackID, String data) {
		JoypleLogger.v(TAG + "ManagementEmailAccount ( callbackID : %s )", callbackID);
		
		UnityParams params = UnityParams.parse(data);
		
		String email = params.has("email") ? params.getString("email") : "";
		String password = params.has("password") ? params.getString("password") : "";
		EmailOperationType opType = EmailOperationType.valueOf(params.getString("operationType"));
		
		Joyple.Auth.ManagementEmailAccount(getActivity(), opType, email, password, new IJoypleResultCallback<Void> () {
			public void onResult(JoypleResult<Void> result) {
				// Success sends status 1 with no payload; failure adds the error code and message.
				UnitySendObject.Builder builder = new UnitySendObject.Builder(callbackID, Integer.valueOf(result.isSuccess() ? 1 : 0)).methodName("ManagementEmailAccount(data)").logTag(TAG);
				
				if(!result.isSuccess()) {
					builder.errorCode(result.getErrorCode());
					builder.errorMessage(result.getErrorMessage());
				}
				
				builder.build().SendUnityMessage();
			}
		});
	}
	
	@SuppressWarnings("unused")
	public static void CheckExistChineseRealName(final String callbackID) {
		JoypleLogger.v(TAG + "CheckExistChineseRealName ( callbackID : %s )", callbackID);
		Joyple.Auth.CheckExistChineseRealName(getActivity(), new IJoypleResultCallback<JoypleChineseRealNameInfo> () {
			public void onResult(JoypleResult<JoypleChineseRealNameInfo> result) {
				UnitySendObject.Builder builder = (result.isSuccess()) ? 
						new UnitySendObject.Builder(callbackID, Integer.valueOf(1))
							.methodName("CheckExistChineseRealName(callbackId)")
							.responseData(result.getContent() != null? result.getContent().getJsonRawData() : null) : 
						new UnitySendObject.Builder(callbackID, Integer.valueOf(0))
							.methodName("CheckExistChineseRealName(callbackId)")
							.errorCode(Integer.valueOf(result.getErrorCode()))
							.errorMessage(result.getErrorMessage());
				
				// logTag is applied here once, after the ternary, so both the success and the
				// failure builder receive it.
				builder.logTag(TAG).build().SendUnityMessage();
			}
		});
	}
	
	@SuppressWarnings("unused")
	public static void CheckDuplicateExistChineseIDNumber(final String callbackID, String idNumber) {
		JoypleLogger.v(TAG + "CheckDuplicateExistChineseIDNumber ( callbackID : %s, idNumber : *** )", callbackID);
		Joyple.Auth.CheckDuplicateExistChineseIDNumber(getActivity(), idNumber, new IJoypleResultCallback<JoypleChineseRealNameInfo> () {
			public void onResult(JoypleResult<JoypleChineseRealNameInfo> result) {
				UnitySendObject.Builder builder = (result.isSuccess()) ? 
						new UnitySendObject.Builder(callbackID, Integer.valueOf(1))
							.methodName("CheckDuplicateExistChineseIDNumber(callbackId, idNumber)").responseData(result.getContent() != null? result.getContent().getJsonRawData() : null) :
						new UnitySendObject.Builder(callbackID, Integer.valueOf(0))
							.methodName("CheckDuplicateExistChineseIDNumber(callbackId, idNumber)")
							.errorCode(Integer.valueOf(result.getErrorCode()))
							.errorMessage(result.getErrorMessage());
					
				builder.logTag(TAG).build().SendUnityMessage();
			}
		});
	}
	
	@SuppressWarnings("unused")
	public static void AddChineseRealName(final String callbackID, String realName, String idNumber) {
		JoypleLogger.v(TAG + "AddChineseRealName ( callbackID : %s, realName : ***, idNumber : *** )", callbackID);
		Joyple.Auth.AddChineseRealName(getActivity(), realName, idNumber, new IJoypleResultCallback<String> () {
			public void onResult(JoypleResult<String> result) {
				// Starts as null but is assigned on both branches before the send below.
				UnitySendObject.Builder builder = null;
				
				if(result.isSuccess()) {
					final Map<String, Object> returnMap = new HashMap<String, Object>();
					// A null String result becomes an empty string, so the "value" key is present
					// in every success reply.
					returnMap.put("value", result.getContent() != null? result.getContent() : "");
					
					builder = new UnitySendObject.Builder(callbackID, Integer.valueOf(1))
						.methodName("AddChineseRealName(callbackId, realName, idNumber)")
						.responseData(returnMap);
				} else {
					builder = new UnitySendObject.Builder(callbackID, Integer.valueOf(0))
						.methodName("AddChineseRealName(callbackId, realName, idNumber)")
						.errorCode(result.getErrorCode())
						.errorMessage(result.getErrorMessage());
				}
				
				builder.logTag(TAG).build().SendUnityMessage();
			}
		});		
	}
	
	@SuppressWarnings("unused")
	public static void ShowChineseRealNameAuthByUI(final String callbackID) {
		JoypleLogger.v(TAG + "ShowChineseRealNameAuthByUI ( callbackID : %s )", callbackID);
		Joyple.Auth.ShowChineseRealNameAuthByUI(getActivity(), new IJoypleResultCallback<JoypleChineseRealNameInfo> () {
			public void onResult(JoypleResult<JoypleChineseRealNameInfo> result) {
				UnitySendObject.Builder builder = (result.isSuccess()) ? 
						new UnitySendObject.Builder(callbackID, Integer.valueOf(1))
							.methodName("ShowChineseRealNameAuthByUI(callbackId)")
							.responseData(result.getContent() != null? result.getContent().getJsonRawData() : null) :
						new UnitySendObject.Builder(callbackID, Integer.valueOf(0))
							.methodName("ShowChineseRealNameAuthByUI(callbackId)")
							.errorCode(Integer.valueOf(result.getErrorCode()))
							.errorMessage(result.getErrorMessage());
				
				builder.logTag(TAG).build().SendUnityMessage();
			}
		});
	}
	
	@SuppressWarnings("unused")
	public static void UpdateProfileImage(final String callbackId) {
		JoypleLogger.v(TAG + "UpdateProfileImage ( callbackId : %s )", callbackId);
		Joyple.Auth.UpdateProfileImage(getActivity(), new IJoypleResultCallback<JSONObject> () {
			public void onResult(JoypleResult<JSONObject> result) {
				if(result.isSuccess()) {
					new UnitySendObject.Builder(callbackId, Integer.valueOf(1)).methodName("UpdateProfileImage(callbackID)").responseData(result.getContent()).logTag(TAG).build().SendUnityMessage();
				} else {
					new UnitySendObject.Builder(callbackId, Integer.valueOf(0)).methodName("UpdateProfileImage(callbackID)").errorCode(result.getErrorCode()).errorMessage(result.getErrorMessage()).logTag(TAG).build().SendUnityMessage();
				}
			}
		});
	}

    @SuppressWarnings("unused")
    public static void ShowKRAgreeAdPushUI(final String callbackId) {
        JoypleLogger.v(TAG + "ShowKRAgreeAdPushUI ( callbackId : %s )", callbackId);
        Joyple.Auth.ShowKRAgreeAdPushUI(getActivity(), new IJoypleResultCallback<Void> () {
            @Override
            public void onResult(JoypleResult<Void> result) {
                UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "LoginWithType(callbackId)", result).build().SendUnityMessage();
            }
        });
    }

	/**
	 * Whenever the content list is non-null, whatever the success flag, each PGSUserInfo's raw
	 * data is collected into {"pgs_user_infos":[...]}; two users give a two-element array in list
	 * order.
	 */
	public static void RequestUserKeyByPGS(final String callbackId) {
		JoypleLogger.v(TAG + "RequestUserKeyByPGS ( callbackId : %s )", callbackId);
		Joyple.Auth.RequestUserKeyByPGS(getActivity(), new IJoypleResultCallback<List<PGSUserInfo>> () {
			public void onResult(JoypleResult<List<PGSUserInfo>> result) {
				UnitySendObject.Builder builder = new UnitySendObject.Builder(callbackId, Integer.valueOf(result.isSuccess() ? 1 : 0)).methodName("RequestUserKeyByPGS(callbackId)").logTag(TAG);
				
				if(result.getContent() != null) {
					try {
						JSONObject jsonData = new JSONObject();
						JSONArray pgsUserArray = new JSONArray();
						
						for (PGSUserInfo pgs : result.getContent()) {
							pgsUserArray.put(pgs.getRawData());
						}
						jsonData.put("pgs_user_infos", pgsUserArray);
						
						builder.responseData(jsonData);
					} catch (JSONException e) {
					}
				}
				
				// Error fields are set unconditionally, as in CheckExistUserWithJDID, so they
				// travel with successful replies too.
				builder.errorCode(result.getErrorCode());
				builder.errorMessage(result.getErrorMessage());
				builder.build().SendUnityMessage();
			}
		});
	}
	
	/**
	 * The id argument is logged under the label userKey and passed to LoginByPGS.
	 */
	public static void LoginByPGS(final String callbackId, String id) {
		JoypleLogger.v(TAG + "LoginByPGS ( callbackId : %s, userKey : %s )", callbackId, id);
		Joyple.Auth.LoginByPGS(getActivity(), id, new IJoypleResultCallback<Void> () {
			public void onResult(JoypleResult<Void> result) {
				UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "LoginByPGS(callbackID, userKey)", result).build().SendUnityMessage();
			}
		});
	}
	
	/**
	 * On success the Boolean content is placed under "login_state" as is, not converted to 1/0 as
	 * "game_exists" is in CheckExistGuest.
	 */
	public static void RequestLoginStateByPGS(final String callbackId) {
		JoypleLogger.v(TAG + "RequestLoginStateByPGS ( callbackId : %s )", callbackId);
		Joyple.Auth.RequestLoginStateByPGS(getActivity(), new IJoypleResultCallback<Boolean> () {
			public void onResult(JoypleResult<Boolean> result) {
				UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "RequestLoginStateByPGS(callbackID)", result);
				
				if(result.isSuccess()) {
					final Map<String, Object> returnMap = new HashMap<String, Object>();
					returnMap.put("login_state", result.getContent());
					
					builder.responseData(returnMap);
				}
				
				builder.build().SendUnityMessage();
			}
		});
	}
	
	/**
	 * The raw integer is logged, while the AuthType derived from it is what Joyple.Auth receives.
	 */
	public static void IDPLogin(final String callbackId, int authType) {
		final AuthType type = AuthType.valueOf(authType);
		
		JoypleLogger.v(TAG + "IDPLogin ( callbackId : %s, authType : %s )", callbackId, authType);
		Joyple.Auth.IDPLogin(getActivity(), type, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult<Void> result) {
				UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "IDPLogin(callbackID, authType)", result).build().SendUnityMessage();
			}
		});
	}

	/**
	 * On success the URL string is returned under "image_url"; on failure the default builder's
	 * message goes out with no response data.
	 */
	public static void GetIDPImageURL(final String callbackId, int authType) {
		final AuthType type = AuthType.valueOf(authType);
		
		JoypleLogger.v(TAG + "GetIDPImageURL ( callbackId : %s, authType : %s )", callbackId, authType);
		Joyple.Auth.GetIDPImageURL(getActivity(), type, new IJoypleResultCallback<String>() {
			@Override
			public void onResult(JoypleResult<String> result) {
				UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "GetIDPImageURL(callbackID, authType)", result);
				
				if(result.isSuccess()) {
					final Map<String, Object> returnMap = new LinkedHashMap<String, Object>();
					returnMap.put("image_url", result.getContent());
					
					builder.responseData(returnMap);
				}
				
				builder.build().SendUnityMessage();
			}
		});
	}
}
