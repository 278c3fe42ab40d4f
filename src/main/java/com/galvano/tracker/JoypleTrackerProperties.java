/*
 * Process-wide key/value store for tracker settings, held by one eagerly created instance and
 * filled through the set overloads. Readers go through getObject, which turns missing values and
 * empty strings into JSONObject.NULL so they can be put straight into JSON, as LogInfo does for
 * the market, game and device fields. isNull builds on getObject and also treats integers at or
 * below zero as unset. getBoolean reports true only for a stored Boolean.
 */
package com.galvano.tracker;

import android.text.TextUtils;

import com.galvano.tracker.utils.JoypleTrackerLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JoypleTrackerProperties {
	public static final String JOYPLE_GAME_CODE = "joyple_game_code";
	public static final String TRACKER_ACCOUNT_ID = "tracker_account_id";
	public static final String AD_ID = "ad_id";

	public static final String GAME_ID = "game_id";
	public static final String APP_ID = "app_id";
	public static final String MARKET_ID = "market_id";
	public static final String SERVER_NAME = "server_name";
	public static final String WORLD_ID = "world_id";
	public static final String DEVICE_ID = "device_id";
	public static final String GAME_BUILD_VERSION = "game_build_version";
	public static final String LOG_SDK_VERSION = "log_sdk_version";
	public static final String STEP_ID = "step_id";
	public static final String STEP_NAME = "step_name";
	public static final String GAME_ACCOUNT_NAME = "game_account_name";
	public static final String GAME_SUB_USER_NAME = "game_sub_user_name";
	public static final String GAME_USER_LEVEL = "game_user_level";
	public static final String AUTH_ACCOUNT_NAME = "auth_account_name";
	public static final String PLATFORM_DEVICE_TYPE = "platform_device_type";

	public static final String PACKAGE_NAME = "package_name";
	public static final String ACCESS_TYPE_ID = "access_type_id";
	public static final String AUTH_METHOD_ID = "auth_method_id";

	/**
	 * These keys use compact field names instead of snake_case; the string value, not the constant
	 * name, is what lands in the map.
	 */
	public static final String TOUCH_DEFAULT_COUNT = "tl";
	public static final String TOUCH_TOTAL_COUNT = "tc";
	public static final String LOG_ID = "logid";
	public static final String LOG_SUB_ID = "subid";
	public static final String IP = "ip";

	public static final String PLAY_SECONDS = "play_seconds";
	public static final String DEVICE_MODEL = "device_model";
	public static final String OS_VERSION = "os_version";
	public static final String OS_ID = "os_id";

	public static final String CREATE_LOG_TIME = "client_log_time";

	public static final String LOGS = "logs";
	public static final String RESULT_LOGS = "logs";
	public static final String RESULT_STATUS = "status";
	public static final String RESULT_RESULT = "result";
	public static final String RESULT_ERROR_CODE = "error_code";
	public static final String RESULT_CHECK_CODE = "check_code";
	public static final String RESULT_KEY = "key";

	public static final String JOYPLETRACKER_DEBUG_KEY_NAME = "PowerDebug";

	/**
	 * Created when the class loads, so getInstance never returns null and every caller shares one
	 * map.
	 */
	private static JoypleTrackerProperties instance = new JoypleTrackerProperties();

	public static JoypleTrackerProperties getInstance() {
		return instance;
	}
	
	private Map<String, Object> mProperties = new HashMap<>();

	private JoypleTrackerProperties() {
	}

	public void set(String key, Object value) {
		mProperties.put(key, value);
	}

	public void set(String key, String value) {
		mProperties.put(key, value);
	}

	/**
	 * An int is boxed to Integer, which is the type getObject and isNull test for.
	 */
	public void set(String key, int value) {
		mProperties.put(key, value);
	}

	/**
	 * Any non-Boolean value, including the string "true", yields false here; LogManager reads
	 * PowerDebug through getObject and toString instead, which also accepts strings.
	 */
	public boolean getBoolean(String key) {
		Object obj = mProperties.get(key);

		if (obj instanceof Boolean) {
			return ((Boolean) obj).booleanValue();
		}

		return false;
	}
	
	/**
	 * A missing key or an empty string becomes JSONObject.NULL, Integers pass through, and other
	 * types such as Boolean come back unchanged; e.g. after set(GAME_ID, ""), getObject(GAME_ID)
	 * gives JSONObject.NULL.
	 */
	public Object getObject(String key) {
		Object o = mProperties.get(key);
		
		if (o == null) {
			return JSONObject.NULL;
		} else if (o instanceof Integer) {
			return ((Integer) o).intValue();
		} else if (o instanceof String) {
			String osString = (String) o;
			if (TextUtils.isEmpty(osString)) {
				o = JSONObject.NULL;
			} else {
				o = osString;
			}
		}
		
		return o;
	}

	/**
	 * Unset means missing, an empty string, or an Integer at or below zero; e.g. a WORLD_ID stored
	 * as 0 or -1 counts as null, while 5 does not.
	 */
	public boolean isNull(String key) {
		Object getObject = getObject(key);

		if (getObject == JSONObject.NULL) {
			return true;
		}

		if (getObject instanceof Integer) {
			int value = (int) getObject;

			JoypleTrackerLog.i("key : " + key + ", int value : " + value);

			if (value <= 0) {
				return true;
			}
		}

		return false;
	}
}
