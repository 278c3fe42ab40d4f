/*
 * Test hooks that let Unity script code set values directly in shared SDK singletons. They set a
 * test country code, a stored profile that holds only a user key, and a current game character
 * that holds only an ID.
 */
package com.galvano.platform.unity.plugin;

import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.common.JoypleObject;
import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.user.JoypleGameCharacter;

import org.json.JSONException;
import org.json.JSONObject;

public class TestPlugin {
	private static final String TAG = JoypleUtil.GetClassTagName(TestPlugin.class);

	public static void SetMcc(final String mcc) {
		JoypleLogger.v(TAG + "SetMcc ( mcc : %s )", mcc);
		DeviceUtilsManager.GetInstance().setTestMcc(mcc);
	}

	public static void SetUserKey(final String userKey) {
		JoypleLogger.v(TAG + "SetUserKey ( userKey : %s )", userKey);
		/*
		 * {
		 *   "status": 1,
		 *   "result": {
		 *     "user_info": {
		 *       "userkey": %s
		 *     }
		 *   },
		 *   "error": null
		 * }
		 */
		try {
			// The key is inserted without quotes, so it becomes a raw JSON value inside the
			// response-shaped text; for example, 12345 becomes the number 12345.
			String format = "{\"status\":1,\"result\":{\"user_info\":{\"userkey\":%s}},\"error\":null}";
			String profileInfo =  String.format(format, userKey);
			// The built response is turned into a generic object, cast to the profile type and
			// handed to the local data store.
			JoypleObject joypleObject = JoypleObject.Factory.create(new JSONObject(profileInfo)).cast(JoypleProfile.class);
			JoypleData.getInstance().castAndStoreJoypleObject(joypleObject);
		} catch (JSONException e) {
		}
	}

	public static void SetCharacterID(final String characterId) {
		JoypleLogger.v(TAG + "SetCharacterID ( characterId : %s )", characterId);
		// Only the ID carries a real value. The three other strings are empty and the number is 0,
		// so code that reads those fields gets blank values.
		JoypleGameCharacter character = new JoypleGameCharacter(characterId, "", "", "", 0);
		JoypleGameInfoManager.GetInstance().setCurGameCharacterInfo(character);
	}
}
