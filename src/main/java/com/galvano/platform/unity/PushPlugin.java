/*
 * Reports the notification service's push registration to Unity as a JSON string with "type" and
 * "registrationID" keys, or as an empty string when no registration exists.
 */
package com.galvano.platform.unity;

import com.galvano.android.utils.JoypleLogger;
import com.galvano.platform.push.JoypleNotificationService;
import com.galvano.platform.push.RegistrationID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>PushPlugin</h1>
 *
 * Unity용 Push Plugin Class<br/>
 * 등록 ID가 없으면 빈 문자열을 돌려준다.
 *
 */

public class PushPlugin {

    private static String TAG = "JoyplePushPlugin ";

    public static String GetRegistrationID() {

        // Stays empty when the service has no registration.
        String result = "";

        RegistrationID registration_id = JoypleNotificationService.getInstance().getRegistrationID();

        if(registration_id != null) {

            JSONObject result_response = new JSONObject();

            try {

                result_response.put("type", registration_id.getType());
                result_response.put("registrationID", registration_id.getRegistrationID());

            } catch (JSONException e) {
                JoypleLogger.d(TAG + "JSONException = %s", e.getMessage());
            }

            result = result_response.toString();

        }

        return result;

    }

}
