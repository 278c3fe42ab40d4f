/*
 * Holds a lazily created singleton for account authentication. Initialize hands an Activity to the
 * core Joyple initializer. CheckExistUserWithJdid sends a GET to the common server's
 * /user/services endpoint with the game code and device id, then turns the JSON reply into an
 * ExistUser result. Login has an empty body and never invokes its callback.
 */
package com.galvano.platform.account;

import android.app.Activity;
import android.content.Context;

import com.galvano.platform.account.core.Joyple;
import com.galvano.platform.common.GameInfoManager;
import com.galvano.platform.common.JoypleResult;
import com.galvano.platform.common.JoypleResultCallback;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;

import org.json.JSONObject;

/**
 * <p>
 * 인증관련 파트입니다.
 */
@SuppressWarnings("unused")
public class AuthImpl {
	/**
	 * Built from the class name and used as the prefix of the label passed to
	 * JoypleServerResponseHandler.
	 */
	private static final String TAG = JoypleUtil.GetClassTagName(AuthImpl.class);

	public static AuthImpl GetInstance() {
		return AuthImplHolder.Instance;
	}

	/**
	 * Initialization-on-demand holder: Instance is created only when GetInstance first touches
	 * this class, and JVM class initialization guarantees one instance even when the first calls
	 * happen at the same time.
	 */
	private static final class AuthImplHolder {
		static final AuthImpl Instance = new AuthImpl();
	}

	/**
	 * 내부적으로 Joyple 초기화를 호출합니다.
	 *
	 * @param context Activity Context
	 */
	public void Initialize(Context context) {
		// The cast throws ClassCastException unless the Context passed in is an Activity.
		Joyple.getInstance().initialize((Activity) context);
	}

	/**
	 * Galvano 회원가입 유무 판단. 오류 코드 -100 은 성공으로 처리.
	 *
	 * @param callback 결과 콜백
	 */
	public void CheckExistUserWithJdid(final JoypleResultCallback<ExistUser> callback) {
		// The endpoint is resolved from JoypleServer on every call, so it follows whatever common
		// server URL is current at that moment.
		String url = JoypleServer.getInstance().getCommonServerUrl() + "/user/services";
		AbstractRequest.Builder builder = new AbstractRequest.Builder(url)
				.method(HttpMethod.GET)
				.addParameters("gcode", GameInfoManager.GetInstance().GetGameCode())
				.addParameters("jdid", DeviceUtilsManager.getInstance().getDeviceId());

		JSONRequestRunner requestRunner = new JSONRequestRunner(builder);
		requestRunner.call(new JoypleServerResponseHandler(TAG + "CheckExistUserWithJdid", new JoypleResultCallback<JSONObject>() {
			@Override
			public void onResult(JoypleResult<JSONObject> result) {
				// Error code -100 is folded into success, so the caller receives an ExistUser
				// built from whatever content came with that reply; any other failure keeps its
				// server code and message.
				if (result.isSuccess() || result.getErrorCode() == -100) {
					callback.onResult(JoypleResult.getSuccessResult(new ExistUser(result.getContent())));
					return;
				}
				callback.onResult(JoypleResult.getFailResult(result.getErrorCode(), result.getErrorMessage()));
			}
		}));
	}

	/**
	 * 현재는 아무 동작도 하지 않습니다.
	 *
	 * @param activity Login Activity
	 * @param callback 결과 콜백 (호출되지 않음)
	 */
	public void Login(Activity activity, JoypleResultCallback<Void> callback) {
	}
}
