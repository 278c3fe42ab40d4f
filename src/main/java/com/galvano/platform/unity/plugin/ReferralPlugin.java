/*
 * Exposes the SDK's referral features to Unity script code as static entry points. Each one logs
 * the call, invokes the matching Referral method and relays the asynchronous result back as a
 * UnitySendObject message addressed by callbackId. Calls that open UI pass the activity obtained
 * from UnityCommon, and some of them also pass a showLoading flag, while plain data requests pass
 * neither. When a result has content, the message attaches that model's raw JSON. List results
 * instead attach a JSON object that wraps an array under a fixed key. Results without content send
 * only the default status payload built from the result.
 */
package com.galvano.platform.unity.plugin;

import com.galvano.platform.Joyple;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.referral.model.CreditHistory;
import com.galvano.platform.referral.model.CreditInfo;
import com.galvano.platform.referral.model.FriendsInfo;
import com.galvano.platform.referral.model.PaycoPointInfo;
import com.galvano.platform.referral.model.PaycoUserInfo;
import com.galvano.platform.referral.model.ReferralCode;
import com.galvano.platform.referral.model.ReferralUserInfo;
import com.galvano.platform.referral.model.RegisterCodeInfo;
import com.galvano.platform.unity.UnityCommon;
import com.galvano.platform.unity.UnitySendObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferralPlugin extends UnityCommon {

	private static final String TAG = JoypleUtil.GetClassTagName(ReferralPlugin.class);

	/**
	 * Only the activity, the loading flag and the callback go to the SDK. The result has no
	 * content, so the message carries status only.
	 */
	public static void InviteFriend(final String callbackId, final boolean showLoading) {
		JoypleLogger.v(TAG + "InviteFriend ( callbackId : %s )", callbackId);
		Joyple.Referral.InviteFriend(getActivity(), showLoading, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult<Void> result) {
				UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "InviteFriend(callbackId)", result).build().SendUnityMessage();
}
});
}

	public static void RequestCode(final String callbackId) {
		JoypleLogger.v(TAG + "RequestCode ( callbackId : %s )", callbackId);
		Joyple.Referral.RequestCode(new IJoypleResultCallback<ReferralCode>() {
			@Override
			public void onResult(JoypleResult<ReferralCode> result) {
				// The builder is created from the result first, and raw data is attached only when
				// content exists. A failed request therefore still replies with the default fields
				// built from the result.
				UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "RequestCode(callbackId)", result);
				if(result.getContent() != null) {
					builder.responseData(result.getContent().getRawData());
				}
				// logTag puts this plugin's tag on the message before it is built and sent. The
				// callbacks for Void results in this class send without setting it.
				builder.logTag(TAG).build().SendUnityMessage();
}
});
}

	public static void RegisterCode(final String callbackId, final boolean showLoading, final String referralCode) {
		JoypleLogger.v(TAG + "RegisterCode ( callbackId : %s, referralCode : %s )", callbackId, referralCode);
		// The referral code string goes to the SDK unchanged, together with the activity and the
		// loading flag. The reply carries the registration info's raw JSON when present.
		Joyple.Referral.RegisterCode(getActivity(), showLoading, referralCode, new IJoypleResultCallback<RegisterCodeInfo>() {
			@Override
			public void onResult(JoypleResult<RegisterCodeInfo> result) {
				UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "RegisterCode(callbackId, referralCode)", result);
				if(result.getContent() != null) {
					builder.responseData(result.getContent().getRawData());
				}
				builder.logTag(TAG).build().SendUnityMessage();
}
});
}

	public static void RequestUserInfo(final String callbackId) {
		JoypleLogger.v(TAG + "RequestUserInfo ( callbackId : %s )", callbackId);
		// Takes no arguments besides the callback. When content is present, the reply carries the
		// referral user info's raw JSON.
		Joyple.Referral.RequestUserInfo(new IJoypleResultCallback<ReferralUserInfo>() {
			@Override
			public void onResult(JoypleResult<ReferralUserInfo> result) {
				UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "RequestUserInfo(callbackId)", result);
				if(result.getContent() != null) {
					builder.responseData(result.getContent().getRawData());
				}
				builder.logTag(TAG).build().SendUnityMessage();
}
});
}

	public static void RequestFriends(final String callbackId) {
		JoypleLogger.v(TAG + "RequestFriends ( callbackId : %s )", callbackId);
		Joyple.Referral.RequestFriends(new IJoypleResultCallback<List<FriendsInfo>>() {
			@Override
			public void onResult(JoypleResult<List<FriendsInfo>> result) {
				try {
					// A list result is wrapped; for example, two friends give responseData
					// {"friends":[raw1,raw2]}. An empty list still sends {"friends":[]}, while
					// null content sends no responseData at all.
					UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "requestFriends(callbackId)", result);
					if (result.getContent() != null) {
						JSONArray friends = new JSONArray();
						for(FriendsInfo info : result.getContent()){
							friends.put(info.getRawData());
						}
						JSONObject temp = new JSONObject();
						temp.put("friends", friends);
						builder.responseData(temp);
					}
					builder.logTag(TAG).build().SendUnityMessage();
				} catch (JSONException e) {}
			}
		});
	}

	public static void RequestCreditHistory(final String callbackId, final int page, final int recordPerPage) {
		JoypleLogger.v(TAG + "RequestCreditHistory ( callbackId : %s, page : %d, recordPerPage : %d )", callbackId, page, recordPerPage);
		// page and recordPerPage are forwarded unchanged to the SDK, with no bounds checked here.
		// The reply carries the history's raw JSON.
		Joyple.Referral.RequestCreditHistory(page, recordPerPage, new IJoypleResultCallback<CreditHistory>() {
			@Override
			public void onResult(JoypleResult<CreditHistory> result) {
				UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "RequestCreditHistory(callbackId, page, recordPerPage)", result);
				if(result.getContent() != null) {
					builder.responseData(result.getContent().getRawData());
				}
				builder.logTag(TAG).build().SendUnityMessage();
}
});
}

	public static void RequestCredit(final String callbackId) {
		JoypleLogger.v(TAG + "RequestCredit ( callbackId : %s )", callbackId);
		Joyple.Referral.RequestCredit(new IJoypleResultCallback<CreditInfo>() {
			@Override
			public void onResult(JoypleResult<CreditInfo> result) {
				// When present, the content attached here is the credit info's raw JSON.
				UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "requestPoint(callbackId, type)", result);
				if(result.getContent() != null) {
					builder.responseData(result.getContent().getRawData());
				}
				builder.logTag(TAG).build().SendUnityMessage();
}
});
}

	/**
	 * This call and the UI calls below share one shape: they pass the activity and a callback,
	 * then reply with status only.
	 */
	public static void ShowKRUserCertificationUI(final String callbackId) {
		JoypleLogger.v(TAG + "ShowKRUserCertificationUI ( callbackId : %s )", callbackId);
		Joyple.Referral.ShowKRUserCertificationUI(getActivity(), new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult<Void> result) {
				UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "ShowKRUserCertificationUI(callbackId)", result).build().SendUnityMessage();
}
});
}

	public static void ShowPaycoAgreeUI(final String callbackId) {
		JoypleLogger.v(TAG + "ShowPaycoAgreeUI ( callbackId : %s )", callbackId);
		Joyple.Referral.ShowPaycoAgreeUI(getActivity(), new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult<Void> result) {
				UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "ShowPaycoAgreeUI(callbackId)", result).build().SendUnityMessage();
}
});
}

	public static void ShowPaycoAgreeCancelUI(final String callbackId) {
		JoypleLogger.v(TAG + "ShowPaycoAgreeCancelUI ( callbackId : %s )", callbackId);
		Joyple.Referral.ShowPaycoAgreeCancelUI(getActivity(), new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult<Void> result) {
				UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "ShowPaycoAgreeCancelUI(callbackId)", result).build().SendUnityMessage();
}
});
}

	public static void RequestPaycoUserInfo(final String callbackId) {
		JoypleLogger.v(TAG + "RequestPaycoUserInfo ( callbackId : %s )", callbackId);
		Joyple.Referral.RequestPaycoUserInfo(new IJoypleResultCallback<List<PaycoUserInfo>>() {
			@Override
			public void onResult(JoypleResult<List<PaycoUserInfo>> result) {
				try {
					UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "RequestPaycoUserInfo(callbackId)", result);
					if (result.getContent() != null) {
						JSONArray paycoMemberList = new JSONArray();
						for(PaycoUserInfo info : result.getContent()){
							// Each entry contributes getJson() rather than getRawData(), and the
							// array is wrapped under the member-list key. An empty list still
							// produces an empty array.
							paycoMemberList.put(info.getJson());
						}
						JSONObject temp = new JSONObject();
						temp.put("paycoMemberList", paycoMemberList);
						builder.responseData(temp);
					}
					builder.logTag(TAG).build().SendUnityMessage();
				} catch (JSONException e) {}
			}
		});
	}

	public static void RequestExchangePaycoPoint(final String callbackId, final String paycoMemberKey, final int credit) {
		JoypleLogger.v(TAG + "RequestExchangePaycoPoint ( callbackId : %s, paycoMemberKey : %s, credit :%d )", callbackId, paycoMemberKey, credit);
		// The member key and the credit amount are forwarded unchanged. The reply carries the
		// resulting point info's raw JSON when present.
		Joyple.Referral.RequestExchangePaycoPoint(paycoMemberKey, credit, new IJoypleResultCallback<PaycoPointInfo>() {
			@Override
			public void onResult(JoypleResult<PaycoPointInfo> result) {
				UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "RequestExchangePaycoPoint(callbackId, paycoMemberKey, credit)", result);
				if(result.getContent() != null) {
					builder.responseData(result.getContent().getRawData());
				}
				builder.logTag(TAG).build().SendUnityMessage();
}
});
}

	public static void ShowExchangePaycoPointUI(final String callbackId) {
		JoypleLogger.v(TAG + "ShowExchangePaycoPointUI ( callbackId : %s )", callbackId);
		// The last UI entry point; it replies with status only, like the other calls that return
		// Void.
		Joyple.Referral.ShowExchangePaycoPointUI(getActivity(), new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult<Void> result) {
				UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "ShowExchangePaycoPointUI(callbackId)", result).build().SendUnityMessage();
}
});
}
}
