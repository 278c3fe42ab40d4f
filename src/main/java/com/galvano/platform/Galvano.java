package com.galvano.platform;

import android.app.Activity;
import android.content.Context;

import com.galvano.platform.common.GameInfoManager;
import com.galvano.platform.common.GalvanoEvent;
import com.galvano.platform.common.GalvanoEventReceiver;
import com.galvano.platform.common.JoypleResult;
import com.galvano.platform.common.JoypleResultCallback;
import com.galvano.platform.common.Market;
import com.galvano.platform.common.log.LogLevel;
import com.galvano.platform.common.notice.JoypleNoticeInfos;
import com.galvano.platform.common.notice.maintenance.MaintenanceInfo;
import com.galvano.platform.common.policy.JoypleCheckUserPolicyResult;
import com.galvano.platform.common.policy.JoyplePolicyInfo;
import com.galvano.platform.common.webview.JoypleWebViewInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * 조이플 전체 정보를 조회/설정하는 클래스
 * <p>
 * 이 클래스는 더 이상 사용되지 않습니다.
 * {@link Joyple} 클래스의 static 메서드를 사용해주세요.
 */
@Deprecated
public class Galvano {
	private static final String TAG = "[Galvano] ";

	/**
	 * Holder idiom: INSTANCE is created the first time getInstance() runs, and the JVM's class
	 * initialization makes that creation thread-safe without locking.
	 */
	private static class GalvanoHolder {
		public static final Galvano INSTANCE = new Galvano();
	}

	/**
	 *
	 * @return Galvano 객체
	 */
	public static Galvano getInstance() {
		// Only the instance methods below need this object; the static ones are called on the
		// class. Galvano keeps no state of its own.
		return GalvanoHolder.INSTANCE;
	}

	/**
	 *
	 * @param context 현재의 Context (Activity 권장)
	 * @param clientSecret CS키
	 * @param gameCode 게임코드
	 * @param market 마켓
	 * @param logLevel 로그출력레벨
	 */
	public static void configureWithGlobalGameInfo(Context context, String clientSecret, int gameCode,
												   Market market, LogLevel logLevel) {
		// Every setting lives in Joyple.Common, so values set here are the same ones the Joyple
		// API reads back, and the other way round.
		Joyple.Common.Init(context, clientSecret, gameCode, market, logLevel);
	}


	/**
	 *
	 * @param serviceKey 서비스 키
	 * @param receiver GalvanoEventReceiver
	 */
	public static void requestGlobalServerInfo(String serviceKey, final GalvanoEventReceiver receiver) {
		Joyple.Common.RequestJoypleServiceURL(serviceKey, new JoypleResultCallback<JSONObject>() {
			@Override
			public void onResult(JoypleResult<JSONObject> result) {
				// The return keeps a failed result from also firing GLOBAL_ACCESS_BRANCH. The
				// receiver is only dereferenced when the result arrives, so a null receiver fails
				// then, not at call time.
				if (!result.isSuccess()) {
					receiver.onFailedEvent(GalvanoEvent.GLOBAL_ACCESS_BRANCH_FAILED, result.getErrorCode(), result.getErrorMessage());
					return;
				}

				// The server's JSON is passed to the receiver as is, with no parsing or checking
				// here.
				receiver.onSuccessEvent(GalvanoEvent.GLOBAL_ACCESS_BRANCH, result.getContent());
			}
		});
	}

	/**
	 *
	 * @param context 컨텍스트
	 * @param url 열고자 하는 URL
	 * @param callback 웹뷰 오픈 콜백
	 */
	public static void showWebview(Activity context, final String url, JoypleResultCallback<JoypleWebViewInfo> callback) {
		Joyple.Common.ShowWebview(context, url, callback);
	}

	/**
	 *
	 * @param useBrowser 브라우저 사용여부
	 * @param context 컨텍스트
	 * @param url 열고자 하는 URL
	 * @param callback 웹뷰 오픈 콜백
	 */
	public static void showWebview(Activity context, boolean useBrowser, final String url, JoypleResultCallback<JoypleWebViewInfo> callback) {
		Joyple.Common.ShowWebview(context, useBrowser, url, callback);
	}

	/**
	 *
	 * @return 메인 Context
	 */
	public static Context getStaticContext() {
		// Reads GameInfoManager directly rather than going through Joyple.Common, and returns
		// whatever main context it currently holds.
		return GameInfoManager.GetInstance().GetMainContext();
	}

	/**
	 *
	 * @param logLevel 로그 출력레벨
	 */
	public static void setLogLevel(LogLevel logLevel) {
		Joyple.Common.SetLogLevel(logLevel);
	}

	/**
	 *
	 * @return 글로벌 CS키
	 */
	public static String getClientSecret() {
		return Joyple.Common.GetClientSecret();
	}

	/**
	 *
	 * @return 게임코드
	 */
	public static int getGameCode
	() {
		return Joyple.Common.GetGameCode();
	}

	/**
	 *
	 * @return Type Market
	 */
	public static Market getMarket() {
		return Joyple.Common.GetMarket();
	}

	/**
	 * @return 마켓코드 번호
	 */
	public static int getMarketCode() {
		// GetMarket() is dereferenced without a null check, so this throws NullPointerException if
		// no market has been set.
		return Joyple.Common.GetMarket().GetMarketCode(true);
	}

	/**
	 * @param isChinaBuild 중국 빌드 유무
	 */
	public void setChinaBuild(boolean isChinaBuild) {
		Joyple.Common.SetChinaBuild(isChinaBuild);
	}

	/**
	 *
	 * @param enableChinaRealname 중국 실명 중복 사용 여부
	 */
	public void setUseChineseRealNameDuplicate(boolean enableChinaRealname) {
		Joyple.Common.SetUseChineseRealNameDuplicate(enableChinaRealname);
	}

	/**
	 *
	 * @return 중국 빌드 유무
	 */
	public boolean isChinaBuild() {
		return Joyple.Common.IsChinaBuild();
	}

	/**
	 *
	 * @param use 원스토어 IAP 릴리즈 모드 사용시 true
	 */
	public void setIsOneStoreIapReleaseMode(boolean use) {
		Joyple.Common.SetOneStoreIapReleaseMode(use);
	}

	/**
	 *
	 * @return 원스토어 IAP 릴리즈 모드 여부
	 */
	public boolean isOneStoreIapReleaseMode() {
		return Joyple.Common.IsOneStoreIapReleaseMode();
	}

	/**
	 * 기본 언어 설정 조이플 시스템에서 사용될 글로벌 언어등을 설정한다. ko:한국어, en:영어, ja:일본어, zh-hant: 번체 중국어, zh-hans: 간체
	 * 중국어
	 *
	 * @param language ko,en,ja
	 */
	public void setJoypleLanguage(String language) {
		Joyple.Common.SetJoypleLanguage(language);
	}

	/**
	 * 설정된 기본 언어
	 *
	 * @return 국가 코드 (ko, en, ja)
	 */
	public String getJoypleLanguage() {
		return Joyple.Common.GetJoypleLanguage();
	}

	/**
	 * 카카오 게임 전용 카카오 플레이어 ID 설정
	 *
	 * @param kakaoPlayerId 카카오 플레이어 ID
	 */
	public void setKakaoPlayerId(String kakaoPlayerId) {
		// The Kakao player ID is stored in GameInfoManager, not in Joyple.Common, so it is read
		// back only through getKakaoPlayerId.
		GameInfoManager.GetInstance().SetKakaoPlayerId(kakaoPlayerId);
	}
	/**
	 * 카카오 게임 전용 카카오 플레이어 ID
	 *
	 * @return 카카오 플레이어 ID
	 */
	public String getKakaoPlayerId() { return GameInfoManager.GetInstance().GetKakaoPlayerId(); }

	/**
	 * 이용약관, 광고성정보 수신동의 Fragment UI 신공통 사용 유무값 설정
	 * @param useNewPolicyUi 신공통 사용 유무 ( true - 새로운 신공통 UI 사용 , false - 기존 UI 사용 )
	 */
	public void setNewPolicyUI(boolean useNewPolicyUi) {
		Joyple.Common.SetNewPolicyUi(useNewPolicyUi);
	}

	/**
	 * 점검 정보 가져오기.<br>
	 * getMaintenanceInfo 함수를 통해 받은 정보는 requestMaintenanceInfo 함수 호출할 때를 기준으로 이전에 가져온 것.<br>
	 * 즉, 정보를 새로 갱신한 후 받고 싶다면 getMaintenanceInfo Method 호출 전에 requestMaintenanceInfo Method를 호출하여야 한다.
	 *
	 * @param context  Application Context
	 * @param callback request callback
	 */
	public void requestMaintenanceInfo(Context context, JoypleResultCallback<MaintenanceInfo> callback) {
		// getMaintenanceInfo returns what the last completed request stored. To read fresh data,
		// call this method and wait for its callback first.
		Joyple.Common.RequestMaintenanceInfo(context, callback);
	}

	/**
	 * request 받았던 최근 점검정보 가져오기
	 * @return maintenance info
	 */
	public MaintenanceInfo getMaintenanceInfo() {
		// No request is made here. Before any requestMaintenanceInfo completes, this returns
		// whatever Joyple.Common holds.
		return Joyple.Common.GetMaintenanceInfo();
	}

	/**
	 * 점검이 진행 중이면 점검화면을 출력한다.
	 *
	 * @param activity Activity Context
	 * @param callback request callback
	 */
	public void showMaintenanceInfoByUI(Activity activity, JoypleResultCallback<Void> callback) {
		Joyple.Common.ShowMaintenanceInfoByUi(activity, callback);
	}

	/**
	 * 이용약관 URL 가져오기
	 *
	 * @param activity    Activity Context
	 * @param policyCode  policy code
	 * @param cb request callback
	 */
	public static void getPolicyURL(Activity activity, String policyCode, JoypleResultCallback<JSONObject> cb) {
		// Unlike the other policy methods, this one is static. Its callback receives the raw JSON
		// result.
		Joyple.Common.RequestPolicyUrl(activity, policyCode, cb);
	}

	/**
	 * 유저의 이용약관 동의 여부 전체 목록을 확인 시작
	 *
	 * @param activity    Activity Context
	 * @param callback  request callback
	 */
	public void requestPolicyInfo(Activity activity, final JoypleResultCallback<List<JoyplePolicyInfo>> callback) {
		Joyple.Common.RequestPolicyInfo(activity, callback);
	}
	/**
	 * 유저의 이용약관 동의 여부를 조회 하여 UI 를 보여줌 , 각각 UI 를 빠르게 보여주기 위해 RequestPolicyInfo 함수를 사용하는 것을 권장
	 * 1. 조이플 서버에서 이용약관 동의여부 리스트 확인
	 * 2. 약관 동의 여부 체크를 하지 않은 나머지 약관 리스트
	 *
	 * >>> 최신 약관 버전 체크 조건
	 * - 동의 여부를 받지 않은 약관의 리스트
	 * - 유저의 동의 여부가 false 인 리스트 ( ex. 필수 약관 - 동의 여부 : false)
	 * - 버전이 최신이 아닐 경우 ( 제목 또는 버전명이 다를 경우 )
	 * - 국가, 나이가 추가된 리스트
	 * >>> 동의 여부 값을 받는다고 해도 필수 약관 거부 여부는 처리하지 않습니다.
	 * >>> 진행된 조이플 서버에 대한 정보를 받지 못했다면 callback 으로 알려줍니다.
	 *
	 * @param activity    Activity Context
	 * @param callback 약관동의창 요청 callback
	 */
	public void showPolicyUI(Activity activity, final JoypleResultCallback<List<JoyplePolicyInfo>>callback) {
		Joyple.Common.ShowPolicyUI(activity, callback);
	}

	/**
	 * 유저의 이용약관 동의 여부를 조회한다. <br>
	 * <p>
	 * 1. 조이플 서버에서 이용약관 동의여부 리스트 확인<br>
	 * 1-1. 이용약관 리스트를 못받았을 경우에는 false에 빈 서비스코드 리스트를 전달해준다. 이 경우 게임은 약관 체크를 하지 않아도 된다. <br>
	 * 2. 약관 동의 여부 체크<br>
	 * 2-1. 하나라도 약관에 대한 동의가 필요한 경우 mNeedToAgree 값이 true임. <br>
	 * 2-2. 단, 약관 ID가 false에 담기지 않고 서비스 코드만 false에 담겨서 전달된다. <br>
	 * 2-3. 만약 false가 담겨왔다면 false 라는 의미가 아니라 약관테이블에는 있지만 유저테이블에 정보가 없는 경우·false라는 의미임. <br>
	 * 2-4. 즉, 유저가 가지고 있지 않은 약관 리스트임 <br>
	 * 3. 최신 약관 버전 체크<br>
	 * 3-1. 게임이 가지고 있는 약관의 버전과 유저가 이미 동의한 기기의 약관 정보를 비교하여 테이블의 값이 더 큰 경우는 false에 포함되지 않음 <br>
	 * 3-2. 따라서, mNeedToAgree 값이 true이면서 false 배열이 비어있지 않다면 기존 동의 이력에 대한 값만 최신으로 업데이트 해주는
	 * Api를 호출해줘야 함 <br>
	 *
	 *
	 * @param activity Activity Context
	 * @param callback 조회 결과 콜백
	 */
	public void checkUserPolicy(Activity activity, final JoypleResultCallback<JoypleCheckUserPolicyResult> callback) {
		Joyple.Common.CheckUserPolicy(activity, callback);
	}

	/**
	 * 약관 동의 여부를 업데이트한다. 이 함수를 사용하려면 checkUserPolicy 함수를 먼저 사용한 뒤 <br>
	 * 3-2. 최신 약관 버전 체크에 대한 내용 때문에 이 함수를 사용해야 한다.
	 *
	 * @param activity Activity Context
	 * @param policy 업데이트할 약관 정보
	 * @param callback update response 콜백
	 */
	public void updateUserPolicy(Activity activity, final JoyplePolicyInfo policy, final JoypleResultCallback<Void> callback) {
		// Single-policy form. Use it after checkUserPolicy has reported policies that need
		// updating.
		Joyple.Common.UpdateUserPolicy(activity, policy, callback);
	}

	/**
	 * 약관 동의 여부를 업데이트한다. 이 함수를 사용하려면 checkUserPolicy 함수를 먼저 사용한 뒤 <br>
	 * 3-2. 최신 약관 버전 체크에 대한 내용 때문에 이 함수를 사용해야 한다. 업데이트할 약관 정보를 배열로 전달한다.
	 *
	 * @param policies 업데이트할 약관 정보 목록
	 */
	public void updateUserPolicy(final Activity activity, final List<JoyplePolicyInfo> policies, final JoypleResultCallback<Void> callback) {
		// List form of the method above. All policies go in one call with one callback.
		Joyple.Common.UpdateUserPolicy(activity, policies, callback);
	}

	/**
	 *
	 * 연동할 구글 계정 정보가 존재하고 조이플 계정과 고유 매칭 정보가 존재하는지 확인합니다.
	 * 구글 플레이에 연동된 계정이 있는 경우에만 true 반환, 없는 경우 false를 반환합니다.
	 *
	 * @param callback 완료시 실행할 콜백
	 */
	public void checkExistGoogleUser(JoypleResultCallback<Boolean> callback) {
		Joyple.Common.CheckExistGoogleUser(callback);
	}

	/**
	 * Notice Request
	 *
	 * @param activity Activity Context
	 * @param callback request callback
	 */
	public void requestNoticeInfos(Activity activity, JoypleResultCallback<JoypleNoticeInfos> callback) {
		Joyple.Common.RequestNoticeInfos(activity, callback);
	}

	/**
	 * Notice Request
	 *
	 * @param context Activity Context
	 * @param userLevel userLevel
	 * @param userVip userVip
	 * @param callback request callback
	 */
	public void requestNoticeInfosWithUserData(Activity context, int userLevel, int userVip, JoypleResultCallback<JoypleNoticeInfos> callback) {
		Joyple.Common.RequestNoticeInfosWithUserData(context, userLevel, userVip, callback);
	}
}
