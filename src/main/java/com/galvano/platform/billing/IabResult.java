package com.galvano.platform.billing;

import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.log.JoypleLogger;

/**
 * Wraps one billing response code and its message. Codes from every store share a single int
 * space, and some constants share a value. NSTORE_ERROR_UNKNOWN_ERROR and
 * NSTORE_ERROR_STORE_NOT_SUPPORT_API are both -3301, and -3305, -3306, -3400 and -3500 each appear
 * twice, so a code alone does not always identify its source.
 */
public class IabResult {
    // Response codes
	public static final int BILLING_RESPONSE_RESULT_OK					= 0;	//성공
	/**
	 * Codes 0 to 10 are looked up by position in getResponseDesc, so these values must keep
	 * matching the table order there. Code 2 has no constant and shows as Unknown.
	 */
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED		= 1;	//사용자가 구매를 취소함
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;	//결제를 사용할 수 없음
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE	= 4;	//요청에서 상품이 존재하지 않음
	public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR		= 5;	//API 호출시 잘못된 형식으로 호출 함
	public static final int BILLING_RESPONSE_RESULT_ERROR				= 6;	//인앱 결제 중 치명적 문제가 발생함
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED	= 7;	//재 결제(ITEM_ALREADY_OWNED)를 하려함
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED		= 8;	//소지 하지 않은 상품을 소비하려함
	/*	BillingService를 이용하지 못하여 재 시도해야 하는 경우	*/
	public static final int BILLING_NOT_SUPPORTED_MARKET				= 9;		//지원하는 앱스토어 마켓(모바일 브라우저)가 아닌 경우
	public static final int BILLING_NETWORK_NOT_CONNECTED				= 10;		//네트워크에 연결할 수 없음
	/**
	 * Codes 11, 12, 13 and 15 have no table entry, so without a description they show as
	 * "<code>:Unknown".
	 */
	public static final int BILLING_RESPONSE_RESULT_LOW_POINT			= 11;		//포인트 부족
	public static final int BILLIN_RESPONSE_RESULT_AUTH_ERROR			= 12;		//인증 오류
	public static final int BILLIN_RESPONSE_RESULT_TRANSACTION_ERROR	= 13;		//트랜잭션 오류
	public static final int BILLING_NOT_CONNECT_MARKET					= 15;		//마켓에 연결 할 수 없습니다.(해당 마켓이 설치되어 있지 않은 경우)
    
	/*	BillingService를 이용하지 못할 상태이므로 같은 문제가 지속적으로 발생함	*/
	public static final int BILLING_COMMON_BAD_REQUEST					= -3001;	//잘못된 HTTP REQUEST로 요청함
	public static final int BILLING_COMMON_BAD_CLIENT_SECRET			= -3002;	//Client Key가 잘못된 경우
	public static final int BILLING_COMMON_NOT_FOUND					= -3003;	//Server에서 존재하지 않는 URL로 요청함
	public static final int BILLING_COMMON_SERVER_UNKNOWN_ERROR		= -3004;	//UNKNOWN ERROR
	public static final int BILLING_COMMON_SERVER_DB_ERROR				= -3005;	//DB 에러
	public static final int BILLING_COMMON_DUPLICATED_KEY_ERROR		= -3006;	//중복 키 값 에러
	public static final int BILLING_COMMON_INVALID_VERSION				= -3007;	//유효하지 않은 API Version
	public static final int BILLING_COMMON_UNKNOWN_GCODE				= -3008;	//date code 등록되지 않음
	public static final int BILLING_COMMON_NOT_EXISTS_CLIENT_ID		= -3009;	//header에 client id 가 존재하지 않음
	public static final int BILLING_COMMON_NOT_EXISTS_CLIENT_SECRET	= -3010;	//header에 client secret가 존재하지 않음
	public static final int BILLING_COMMON_BAD_AUTH_HEADER				= -3011;	//header에 authorization 이 잘못됨
	public static final int BILLING_COMMON_INVALID_RESOURCESERVERIP	= -3012;	//잘못된 접근으로 처리 불가함(내부작업처리불가,클라라차단가능)
	public static final int BILLING_COMMON_METHOD_NOT_ALLOWED			= -3013;	//해당 URL에 대하여 허가되지 않은 METHOD임
	public static final int BILLING_COMMON_ERROR_LIMIT					= -3014;	//결제처리 개수 초과(결제처리 단위는 요청기준)
	
	/**
	 * The constructor adds this offset to server codes from -100 to -500. Server code -105 is
	 * stored as -3105 (BILLING_ERROR_PAY_BLOCK_USER), and -100 as -3100.
	 */
	public static final int BILLING_ERROR_BASE						= -3000;	//Billing 통신 에러
	public static final int BILLING_ERROR_FROM_SERVER				= -3100;	//Google Play Server 에서 수신한 유효하지 않는 영수증 영수증
	public static final int BILLING_ERROR_PAY_KEY_CREATE_ERROR		= -3101;	//결제키를 생성하지 못함
	public static final int BILLING_ERROR_NOT_EXISTS_MARKET		= -3102;	//사용할 수 있는 마켓이 존재하지 않음
	public static final int BILLING_ERROR_NOT_EXISTS_PAYMENT_KEY	= -3103;	//결제키가 존재 하지 않음 (초기화 되지 않은 상태에서 호출)
	public static final int BILLING_ERROR_DUPLICATE_PAYMENT_KEY	= -3104;	//중복된 결제키
	public static final int BILLING_ERROR_PAY_BLOCK_USER			= -3105;	//결제 차단된 유저
	public static final int BILLING_ERROR_INVALID_RECEIPT			= -3106;	//유효하지 않은 구매 영수증(결제 시도)		(결제IF)
	public static final int BILLING_ERROR_DUPLICATE_ORDER_ID		= -3107;	//유효하지 않은 구매 영수증(결제 시도)		(문의하기 팝업)
	public static final int BILLING_ERROR_INVALID_PRODUCT_ID		= -3108;	//유효하지 않은 제품 ID(결제 시도)
	public static final int BILLING_ERROR_NOT_RESTORE_PAY			= -3109;	//결제 가능한 상태가 아님(결제 시도)
	public static final int BILLING_ERROR_DUPLICATE_TRANSACTION	= -3110;	//거래 중복
	public static final int BILLING_ERROR_NOT_EXISTS_RECEIPT		= -3111;	//영수증이 존재하지 않는 경우
	public static final int BILLING_ERROR_PAYMENT_RECEIVED_RECEIPT	= -3112;	//결제 처리 실패 (결제 행)
	public static final int BILLING_ERROR_EXISTS_PAYMENT_LOG		= -3113;	//해당 결제키와 관련된 결제 내역이 발견된 경우(결제 시도)
	public static final int BILLING_ERROR_INVALID_PAYMENT_KEY_OWNER = -3114;	//해당 결제키에 대한 권한이 없음(결제 시도)
	public static final int BILLING_ERROR_DUPLICATE_RECEIPT		= -3115; 	//중복 영수증 처리(결제 시도)
	public static final int BILLING_ERROR_SERVER_LIMIT				= -3116; 	//Co JoypleBilling Server limit
	public static final int BILLING_ERROR_INVAILD_ITEM				= -3118; 	//일회성 아이템에서 재결제 시도
	public static final int BILLING_ERROR_FROM_SERVER_SECOND		= -3400;	//서버 에러(2차)

	/*	Mycard result error code	*/
	public static final int BILLING_ERROR_INITIALIZE_NOT_USERKEY	= -3600; //초기화시 유저키가 없을 경우
	public static final int BILLING_ERROR_NOT_USERKEY				= -3601; //로그인시 사용되는 유저키가 없을 경우
	public static final int BILLING_ERROR_MYCARD_ITEM_INFO_FAIL	= -3604; //아이템 리스트가 없을 경우
	
	/*	Google Play 결제 리스폰스 에러 코드	*/
	public static final int BILLING_ERROR_NOT_FOUND_GOOGLE_BILLING	= -3602; //구글 결제 서비스를 찾을 수 없는 경우
	/**
	 * Only -3501 to -3510 have text in getResponseDesc. -3511 falls through to the unknown helper
	 * text.
	 */
	public static final int IABHELPER_ERROR_BASE					= -3500;	// Helper error base
	public static final int IABHELPER_REMOTE_EXCEPTION				= -3501;	// RemoteException (IInAppBillingService.aidl 에서 발생하는 에러 코드)
	public static final int IABHELPER_BAD_RESPONSE					= -3502;	// Unexpected server response
	public static final int IABHELPER_VERIFICATION_FAILED			= -3503;	// 서명 검증 실패
	public static final int IABHELPER_SEND_INTENT_FAILED			= -3504;	// Failed to send intent
	public static final int IABHELPER_USER_CANCELLED				= -3505;	// User pressed back or canceled a dialog
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE	= -3506;	// Unknown purchase response
	public static final int IABHELPER_MISSING_TOKEN				= -3507;	//토큰 값이 비었음 
	public static final int IABHELPER_UNKNOWN_ERROR				= -3508;	//알 수 없는 에러일 경우
	public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE	= -3509;	// Subscriptions not available
	public static final int IABHELPER_INVALID_CONSUMPTION			= -3510;
	public static final int IABHELPER_SUBSCRIPTION_UPDATE_NOT_AVAILABLE = -3511;

	public static final int BILLING_ERROR_PENDING					= -3522;	// 구글에서 결제가 들러옴(SBC 결제 제외)
	public static final int BILLING_ERROR_EMPTY_EXTERNAL_PAYMENT	= -3523;	// 스토어에서 제공 되는 결제가 비었을 경우 
	public static final int BILLING_ERROR_NOT_FIND_PRODUCT_ID		= -3524;	// 구글 결제로 어떤 product id가 결제 되었는지 찾을 수 없음 
	
	/*	스토어원 결제 리스폰스 에러 코드	*/
	public static final int NSTORE_ERROR_UNKNOWN_ERROR				= -3301; //알 수 없는 에러일 경우(버젼이 맞지 않거나, 파라메터 에러)
	public static final int NSTORE_ERROR_NOT_INSTALLED_STORE		= -3305; //설치 되지 않은 마켓
	public static final int NSTORE_ERROR_STORE_API					= -3302; //스토어 함수 호출 에러
	public static final int NSTORE_ERROR_STORE_NOT_SUPPORT_API 	= -3301; //스토어 서비스 버젼이 맞지 않음
	public static final int NSTORE_ERROR_STORE_USER_CANCELLED 		= -3308; //유저가 구매를 취소 했을경우
	public static final int NSTORE_ERROR_NEED_UPDATE_STORE			= -3306; //업데이트가 필요합니다.

	
	public static final int NSTORE_ERROR_SDK_BASE					= -3400; //Nstore_Billing 결제 처리중 에러.
	public static final int NSTORE_ERROR_SDK_PROCEEDING_PAY		= -3409; //현재 결제 처리중.
	public static final int NSTORE_ERROR_SDK_LIMIT					= -3410; //결제 처리 제한
	
	public static final int NSTORE_ERROR_API_BASE 					= -3300; //스토어 함수 호출 에러
	public static final int NSTORE_ERROR_API_INVALID_ITEM 			= -3310; //스토어 SDK 호출중 잘못된 상품정보 전달
	public static final int NSTORE_ERROR_API_INVALID_APP 			= -3330; //앱 정보 전달 에러 
	public static final int NSTORE_ERROR_API_NOT_AGREE_USERINFO	= -3340; //유저 정보 수집에 동의하지 않은 경우 
	public static final int NSTORE_ERROR_API_INVALID_DETAILS 		= -3350; //스토어에서 가져온 상품정보가 올바르지 않은 경우.
	public static final int NSTORE_ERROR_API_INTERNAL_ERROR 		= -3320; //스토어 API 내부 에러.
	public static final int NSTORE_ERROR_API_NOT_REPURCHASE_ITEM	= -3370; //스토어 구매건중 비정상 아이템이 있음
	public static final int NSTORE_ERROR_API_INVALID_PARAM			= -3390; //전달된 파라미터가 올바르지 않은 경우
	/*
	스토어 구매건 처리시 에러 처리 코드 
	c store error >> resultCode
	-3301	: unknown error               → Exception 발생 에러.
	-3330	: invalid app information     → 개발자가 전달한 앱 정보(앱키 등) 확인 필요.
	-3340	: user not agreed userInfo access → 사용자가 userKey 수집에 동의 하지 않았음.
	*/
	public static final int NSTORE_ERROR_STORE_BASE				= -3500; //스토어 구매 이후 처리 에러
	public static final int NSTORE_ERROR_STORE_NETWORK				= -3306; //네트워크 에러
	public static final int NSTORE_ERROR_STORE_WRONG_PASSWORD		= -3305; //비밀번호 에러
	

	public static final int BILLING_ERROR_ROOTING_NOT_ALLOWED					= -3420;	// Google Play Mapping Error
	public static final int BILLING_ERROR_GOOGLE_TESTER						= -3418;	// Google Test Account
	public static final int BILLING_ERROR_SUBSCRIPTION_ALREADY_OWNED			= -3421;	
	public static final int BILLING_ERROR_SUBSCRIPTION_DUPLICATE_RECEIPT		= -3419;	// subs duplicate receipt type

	/*	원스토어 결제 리스폰스 에러 코드	*/
	public static final int ONESTORE_RESULT_SERVICE_UNAVAILABLE				= 1002;		//원스토어 결제 서비스에 접속 불가능
	public static final int ONESTORE_RESULT_USER_CANCELED						= 1001;		//사용자가 구매를 취소함
	public static final int ONESTORE_RESULT_BILLING_UNAVAILABLE				= 1003;		//원 스토어 설치 버전 미지원
	public static final int ONESTORE_RESULT_ITEM_UNAVAILABLE					= 1004;		//상품 구매 정보 없음
	public static final int ONESTORE_RESULT_DEVELOPER_ERROR					= 1005;		//개발자가 잘못 사용함 Illegal Argument Error
	public static final int ONESTORE_RESULT_ERROR								= 1006;		//일반적인 결제 오류
	public static final int ONESTORE_RESULT_ITEM_ALREADY_OWNED					= 1007;		//소지 중인 상품 (일회성 아이템)
	public static final int ONESTORE_RESULT_ITEM_NOT_OWNED						= 1008;		//소지 하지 않은 상품을 소비하려함
	public static final int ONESTORE_RESULT_FAIL								= 1009;		//구매,소비,정보 요청 시에 Failure or Exception 발생
	public static final int ONESTORE_RESULT_NEED_LOGIN							= 1010;		//원스토어 설치 후 로그인 하지 않음
	public static final int ONESTORE_RESULT_NEED_UPDATE						= 1011;		//최신 버전으로 업데이트를 필요함
	public static final int ONESTORE_RESULT_SECURITY_ERROR						= 1012;		//앱 무결성 검사 실패 - 위변조된 앱
	public static final int ONESTORE_IAP_ERROR_ITEM_INFO						= 1013;		//GetProductInfo 에서 받은 아이템 정보를 사용할 수 없는경우
	public static final int ONESTORE_IAP_ERROR_NOT_SUPPORT_SANDBOX				= 1014;		//해당 api lv에서 지원하지 않는경우
	/*	에러 메시지 및 설명은 원스토어 sdk "Exception Enum 명세"를 참고	*/
	public static final int ONESTORE_IAP_ERROR_DATA_PARSING					= 2001;		//앱스토어의 응답값에서 데이터를 구성하여 표현하거나, 앱스토어로 보내기 위한 데이터를 구성하다가 오류가 발생한 경우 예를 들어 Json Parsing Error 등
	public static final int ONESTORE_IAP_ERROR_SIGNATURE_VERIFICATION			= 2002;		//서버에 전송된 결제정보의 시그니처를 검증하다가 에러가 발생
	public static final int ONESTORE_IAP_ERROR_ILLEGAL_ARGUMENT				= 2003;		//Bundle로 전달받은 데이터중 유효하지 않거나, null값, 또는 없는 키 값이 있는 경우
	public static final int ONESTORE_IAP_ERROR_UNDEFINED_CODE					= 2004;		//앱스토어의 응답 코드는 있지만,IAP에서 정의된 응답코드가 아닌 경우.
	public static final int ONESTORE_IAP_SIGNATURE_NOT_VALIDATION				= 2005;		//Signature가 NULL 이거나,,IAP에서 요청한 값과 틀린 경우.(ex, OPEN API -> sms 방식 등)
	public static final int ONESTORE_IAP_UPDATE_OR_INSTALL						= 2006;		//기기에 설치된 one store 버전이 낮은 경우, 혹은 one store가 설치 되어 있지 않은 경우
	public static final int ONESTORE_IAP_SERVICE_DISCONNECTED					= 2007;		//서비스가 연결되지 않았을 경우,API 사용시 원스토어 서비스가 연결되지 않았을 때
	public static final int ONESTORE_IAP_FEATURE_NOT_SUPPORTED					= 2008;		//IAP에서 지원하지 않는 기능 호출시
	public static final int ONESTORE_IAP__SERVICE_TIMEOUT						= 2009;		//IAP 서비스의 응답시간 초과
	
	
	/**
	 * This value and ONESTORE_REQUEST_ONRESPONSE_ERROR bound the constructor's middle range. Only
	 * codes strictly between -5000 and 1000 can get table text appended to their description.
	 */
	public static final int ONESTORE_DEFAULT_ERROR								= -5000;	//구매,소비,정보 요청 실패 디벨로퍼 오류(RESULT_DEVELOPER_ERROR 와 같음)
	public static final int ONESTORE_REQUEST_ONRESPONSE_ERROR					= 1000;		//아직 응답이 오지 않았을 경우
	public static final int ONESTORE_UNUSUAL_ERROR_CASE						= -5011;	//예상치 못한 오류
	public static final int ONESTORE_INVALID_RESPONSE_DATA						= -5012;	//잘못된 응답 데이터
	public static final int ONESTORE_REQUEST_FAILED_BUNDLE_NULL				= -5013;	//요청 실패 번들이 NULL
	public static final int ONESTORE_REQUEST_FAILED_REQUEST_ID_NULL			= -5014;	//요청 실패 reqID가 NULL

	/*	Alipay 결제 리스폰스 코드	*/
	public static final int ALIPAY_PURCHASE_SUCCESS						= 9000;		//결제 성공
	public static final int ALIPAY_ERROR_PURCHASE_UNKNOW2					= 8000;		//알 수 없는 결과
	public static final int ALIPAY_ERROR_USER_CANCELED						= 6001;		//사용자가 구매를 취소함
	public static final int ALIPAY_ERROR_NETWORK_NOT_CONNECTED				= 6002;		//네트워크에 연결할 수 없음
	public static final int ALIPAY_ERROR_PURCHASE_UNKNOW					= 6004;		//알 수 없는 결과
	public static final int ALIPAY_ERROR_REPEAT_REQUEST					= 5000;		//중복 요청
	public static final int ALIPAY_ERROR_PURCHASE_FAIL						= 4000;		//결제 실패
	public static final int ALIPAY_ERROR_PURCHASE_ITEM_INFO_FAIL			= 4001;		//상품 정보 오류

	/*	Amazon 결제 리스폰스 에러 코드	*/
	public static final int AMAZON_ERROR_BASE								= -4000;	//Amazon 에러 기본값
	public static final int AMAZON_ERROR_GETPRODUCTDATA_EMPTY_SKUS			= -4001;	//상품 정보 요청시 SKU가 비었음
	public static final int AMAZON_ERROR_GETPRODUXTDATA_FAIL				= -4002;	//상품 정보 요청 실패
	public static final int AMAZON_ERROR_PURCHASE_NULL_ITEM				= -4003;	//구매 상품이 NULL
	public static final int AMAZON_ERROR_JSONEXCEPTION						= -4004;	//JSON 처리 오류
	public static final int AMAZON_ERROR_PURCHASE_ALREADY_PURCHASED		= -4005;	//이미 구매한 상품
	public static final int AMAZON_ERROR_PURCHASE_INVAILD_SKU				= -4006;	//유효하지 않은 SKU
	public static final int AMAZON_ERROR_PURCHASE_DAFAULT_FAIL				= -4007;	//구매 실패
	
    String mMessage;
    int mResponse;
	
	/**
	 * @brief IAP 에러 메시지 코드를 해석한다.
	 * @Param
	 *  errorCode : 에러 코드
	 *  mErrorDescription : 에러 메시지
	 */
 	public IabResult(int errorCode, String mErrorDescription) {
 		// -100 ~ -500 사이의 서버 에러 코드는 Billing 에러 코드 범위로 옮긴다.
 		if(errorCode >= -500 && errorCode <= -100) 
		{
			// The range is inclusive at both ends: -100 maps to -3100 and -500 to -3500. The
			// description is kept exactly as given, even when it is null or blank, because the
			// table fallback below is never applied to mapped codes.
			mResponse = errorCode + BILLING_ERROR_BASE;
			mMessage = mErrorDescription;
		}
 		else
		{
 			// All other codes are stored unchanged. Only the message depends on which range the
 			// code falls in.
 			mResponse = errorCode;
 			if(mErrorDescription == null || mErrorDescription.trim().length() == 0 )
 			{
 				// A null or whitespace-only description is replaced by the table text. For
 				// example, code 3 gets "3:" followed by the localized restart message.
 				mMessage = getResponseDesc(errorCode);
 			}
 			else if(errorCode > ONESTORE_DEFAULT_ERROR && ONESTORE_REQUEST_ONRESPONSE_ERROR > errorCode)
 			{
 				// Codes -805 to -801 keep the description alone, with nothing appended.
 				if(errorCode <= -801 && errorCode >= -805)
 				{
 					mMessage = mErrorDescription;
 				}
 				else if(errorCode >= ALIPAY_ERROR_PURCHASE_FAIL && errorCode < 10000)
 				{
 					mMessage = mErrorDescription;
 				}
 				else if(errorCode <= AMAZON_ERROR_BASE && -5000 < errorCode)
 				{
 					mMessage = mErrorDescription;
 				}
 				else
 				{
 					// Any other code in the middle range gets the table text appended. Code 6 with
 					// "timeout" becomes "timeout (response: 6:<localized text>)", while -3105
 					// becomes "... (response: -3105:Unknown)".
 					mMessage = mErrorDescription + " (response: " + getResponseDesc(errorCode) + ")";
 				}
 			}
 			else
 			{
 				// Codes at or below -5000 and at or above 1000, such as the OneStore and Alipay
 				// codes, are logged and keep the description unchanged.
 				JoypleLogger.d("[Billing],  Message = %s :::Code = " + errorCode, mErrorDescription);
 				mMessage = mErrorDescription;
 			}
 		}
 	}
    
    public int getResponse() { return mResponse; }
    public String getMessage() { return mMessage; }
    /**
     * Only code 0 counts as success, so a stored ALIPAY_PURCHASE_SUCCESS (9000) reports
     * isFailure().
     */
    public boolean isSuccess() { return mResponse == BILLING_RESPONSE_RESULT_OK; }
    public boolean isFailure() { return !isSuccess(); }
    public String toString() { return "IabResult: " + getMessage(); }
    
    /**
     * Both tables are split on "/" and read by position. Entries must stay in code order, and no
     * localized string may contain "/", or every later index shifts. Entries 1, 7 and 9 carry no
     * "code:" prefix. The tables are rebuilt on each call, so the text follows the current
     * localized strings.
     */
    public static String getResponseDesc(int code) {
        // UI 로컬라이징위해

    	String[] response_strings = (
    			BILLING_RESPONSE_RESULT_OK + ":OK/" +
    			LanguageDataAdapter.GetInstance().getLocalizeString("errorui_iab_cancelbuy_item_table_title") + "/" +
    	        "2:Unknown/" +
    	        BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE + ":" + LanguageDataAdapter.GetInstance().getLocalizeString("errorui_iab_purchase_restart_label_title") + "/" +
    	        BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE + ":" + LanguageDataAdapter.GetInstance().getLocalizeString("errorui_iab_cannotbuy_item_label_title") + "/" +
    	        BILLING_RESPONSE_RESULT_DEVELOPER_ERROR + ":Developer Error/" +
    	        BILLING_RESPONSE_RESULT_ERROR + ":" + LanguageDataAdapter.GetInstance().getLocalizeString("errorui_iab_purchase_restart_label_title") + "/" +
    	        LanguageDataAdapter.GetInstance().getLocalizeString("errorui_iab_existbuy_item_label_title") + "/" +
    	        BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED + ":" + LanguageDataAdapter.GetInstance().getLocalizeString("errorui_iab_cannotbuy_item_label_title") + "/" +
    	        LanguageDataAdapter.GetInstance().getLocalizeString("errorui_iab_notsupport_market_label_title") + "/" +
    	        BILLING_NETWORK_NOT_CONNECTED + ":" + LanguageDataAdapter.GetInstance().getLocalizeString("errorui_iab_purchase_restart_label_title")).split("/");
    			
    	
    	// Entry 0 is a placeholder so that index = -3500 - code lines up. -3501 sits at index 1
    	// and -3510 at index 10, giving 11 entries.
    	String[] iab_helper_strings = (
	    		"0:OK/" +
	    		IABHELPER_REMOTE_EXCEPTION + ":Remote exception during initialization/" +
	    		IABHELPER_BAD_RESPONSE + ":Bad response received/" +
	    		IABHELPER_VERIFICATION_FAILED + ":IabPurchase signature verification failed/" +
	    		IABHELPER_SEND_INTENT_FAILED + ":Send intent failed/" +
	    		IABHELPER_USER_CANCELLED + ":" + LanguageDataAdapter.GetInstance().getLocalizeString("errorui_iab_cancelbuy_item_table_title") + "/" +
	    		IABHELPER_UNKNOWN_PURCHASE_RESPONSE + ":Unknown purchase response/" +
	    		IABHELPER_MISSING_TOKEN + ":Missing token/" +
	    		IABHELPER_UNKNOWN_ERROR + ":Unknown error/" +
	    		IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE + ":Subscriptions not available/" +
	    		IABHELPER_INVALID_CONSUMPTION + ":Invalid consumption attempt").split("/");
    		
    	if(code <= IABHELPER_ERROR_BASE)
    	{
	    	// For -3503 the index is 3, the signature verification text. Anything below -3510
	    	// gives an index of 11 or more and falls to the unknown helper text; for -4001 the
	    	// index is 501.
	    	int index = IABHELPER_ERROR_BASE - code;
	        if (index >= 0 && index < iab_helper_strings.length) return iab_helper_strings[index];
	        else {
	        	return String.valueOf(code) + ":Unknown IAB Helper Error";
	        }
	    }
    	else
    	{
	        // Only codes 0 to 10 have entries. Codes from -3499 to -1, such as -3105, and codes of
	        // 11 or more return "<code>:Unknown".
	        if (code >= 0 && code < response_strings.length) return response_strings[code];
	        else {
	        	return String.valueOf(code) + ":Unknown";
	        }
    	}
    }
}
