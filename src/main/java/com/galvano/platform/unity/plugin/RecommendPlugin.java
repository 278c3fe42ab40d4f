/*
 * Connects recommendation features to Unity script code through static entry points on the SDK's
 * Recommend facade. Each entry point turns primitive or JSON-string arguments into SDK model
 * objects. GetItems and GetUserPurchasePower return a JSON string straight away. RequestInfo,
 * ViewLog and Log instead answer later with a UnitySendObject message addressed by the caller's
 * callbackId. For these asynchronous calls, a JSON argument that cannot be parsed is reported the
 * same way, as a fail result with code -611, so the script side still gets a reply.
 */
package com.galvano.platform.unity.plugin;

import com.galvano.platform.Joyple;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.recommend.ItemType;
import com.galvano.platform.recommend.LogType;
import com.galvano.platform.recommend.model.JoypleRecommendItem;
import com.galvano.platform.recommend.model.JoypleRecommendRequestParam;
import com.galvano.platform.recommend.model.JoypleRecommendUserPurchasePower;
import com.galvano.platform.unity.UnityCommon;
import com.galvano.platform.unity.UnitySendObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendPlugin extends UnityCommon {

	private static final String TAG = JoypleUtil.GetClassTagName(RecommendPlugin.class);

	public static void RequestInfo(final String requestItem, final String callbackId) {
		JoypleLogger.v(TAG + "RequestInfo ( requestItem %s, callbackId : %s )", requestItem, callbackId);

		try {
			JSONObject requestRawData = new JSONObject(requestItem);
			// The parsed object is handed whole to the request param. The callback result has no
			// content, so only its status reaches Unity.
			Joyple.Recommend.RequestInfo(new JoypleRecommendRequestParam(requestRawData), new IJoypleResultCallback<Void>() {
				@Override
				public void onResult(JoypleResult<Void> result) {
					UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "RequestInfo(requestItem, callbackId)", result).build().SendUnityMessage();
				}
			});
		} catch (Exception e) {
			// Catches any exception, not only JSON errors, and sends a fail result carrying code
			// -611 and the exception message under the same callbackId.
			UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "RequestInfo(requestItem, callbackId)", JoypleResult.GetFailResult(-611, e.getMessage())).build().SendUnityMessage();
		}
	}

	public static String GetItems(final int itemType) {
		// ItemType.valueOf maps the integer sent from Unity to an item type. This lookup runs
		// outside the try, so only JSON errors below turn into an empty string.
		List<JoypleRecommendItem> joypleRecommendItems = Joyple.Recommend.GetItems(ItemType.valueOf(itemType));
		try {
			JSONObject result = new JSONObject();
			JSONArray jsonArr = new JSONArray();
			// Iterates over a copy of the SDK's list and skips null entries, so the array can be
			// shorter than the list; for example, three items with one null give two entries.
			ArrayList<JoypleRecommendItem> items = new ArrayList<>(joypleRecommendItems);
			for (JoypleRecommendItem item : items) {

				if(item == null){
					continue;
				}

				jsonArr.put(item.getmRawData());
			}
			// The returned shape is {"result":[...]}, each element being an item's stored raw
			// JSON. A JSONException returns an empty string instead.
			result.put("result", jsonArr);

			return result.toString();
		} catch (JSONException e) {
			return "";
		}
	}

	public static String GetUserPurchasePower() {
		JoypleRecommendUserPurchasePower userPurchasePower = Joyple.Recommend.GetUserPurchasePower();
		// Returns an empty string when either the purchase-power object or its raw JSON is
		// missing, so callers must treat "" as no data.
		if(userPurchasePower == null){
			return "";
		}
		if(userPurchasePower.getRawData() == null){
			return "";
		}
		return userPurchasePower.getRawData().toString();
	}

	public static void ViewLog(final String data, final String callbackId) {
		JoypleLogger.v(TAG + "Log ( data : %s, callbackId : %s )", data, callbackId);
		try {
			JSONObject body = new JSONObject(data);
			// Expects {"recommend_items":[...]}. A missing key or a non-object element throws
			// JSONException, which is reported with -611 before any log is sent to the SDK.
			JSONArray array = body.getJSONArray("recommend_items");
			List<JoypleRecommendItem> items = new ArrayList<>();
			for(int i=0; i<array.length(); i++){
				items.add(new JoypleRecommendItem(array.getJSONObject(i)));
			}
			Joyple.Recommend.ViewLog(items, new IJoypleResultCallback<Void>() {
				@Override
				public void onResult(JoypleResult<Void> result) {
					UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "ViewLog(viewPosition, items, callbackId)", result).build().SendUnityMessage();
}
});
		} catch (JSONException e) {
			UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "ViewLog(viewPosition, items, callbackId)", JoypleResult.GetFailResult(-611, e.getMessage())).build().SendUnityMessage();
		}
	}

	public static void Log(final int type, final String data, final String callbackId) {
		JoypleLogger.v(TAG + "Log ( type : %d, data : %s, callbackId : %s )", type, data, callbackId);
		try {
			// The log type is resolved before the data is parsed. The whole data object then
			// becomes a single recommend item, whose own log method sends the event.
			LogType logType = LogType.valueOf(type);
			JSONObject body = new JSONObject(data);
			JoypleRecommendItem recommendItem = new JoypleRecommendItem(body);
			recommendItem.log(logType, new IJoypleResultCallback<Void>() {
				@Override
				public void onResult(JoypleResult<Void> result) {
					UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "Log(type, viewPosition, data, callbackId)", result).build().SendUnityMessage();
				}
			});
		} catch (JSONException e) {
			UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "Log(type, viewPosition, data, callbackId)", JoypleResult.GetFailResult(-611, e.getMessage())).build().SendUnityMessage();
		}
	}
}
