/*
 * Sends a batch of log records as a JSON POST over HTTPS on a background thread, then brings the
 * local cache in line with the result on the main thread. The body is a JSON object whose "logs"
 * array holds records with a "subid". The fifth argument names a cache entry the batch was read
 * from. If the server reports success, cached entries under that key are deleted. If the server
 * can't be reached or reports system error 801, each log is cached again as its own one-log
 * request, sorted into the payment or the other cache, with access heartbeats left out.
 * doInBackground stores the body and the key on the instance for onPostExecute to use.
 */
package com.galvano.tracker.net;

import android.os.AsyncTask;
import android.util.Log;

import com.galvano.tracker.JoypleTrackerLib;
import com.galvano.tracker.cache.CacheManager;
import com.galvano.tracker.model.JoypleTrackerAccessType;
import com.galvano.tracker.model.JoypleTrackerDWLogSubID;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestHttpsAsyncTask extends AsyncTask<String, Void, RequestHttpsAsyncTask.Result> {

	private String paramString;
	/**
	 * Empty or null when the batch did not come from the cache, in which case a success deletes
	 * nothing.
	 */
	private String cacheKey;

	/**
	 * A failed status causes re-caching only when the reply carries this error_code.
	 */
	private static final int API_SYSTEM_ERROR = 801;
	private static final int API_REQUEST_FAIL = 0;
	private static final int API_REQUEST_SUCCESS = 1;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Result doInBackground(String... strings) {
		if (isCancelled()) {
			return null;
		}

		// Callers pass five strings: the URL, the JSON body, the connect and read timeouts in
		// milliseconds, and the cache key.
		if (strings == null || strings.length <= 0) {
			return null;
		}

		String urlString = strings[0];
		this.paramString = strings[1];
		Integer connectTime = Integer.parseInt(strings[2]);
		Integer readTime = Integer.parseInt(strings[3]);
		this.cacheKey = strings[4];

		try {
			URL url = new URL(urlString);

			if (JoypleTrackerLib.isVisibleLog) {
				Log.i("JoypleTracker", "url: : " + urlString);
			}

			HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
			https.setConnectTimeout(connectTime);
			https.setReadTimeout(readTime);
			https.setRequestMethod("POST");
			https.setDoInput(true);
			https.setDoOutput(true);
			// Redirects are not followed, so a 3xx reply falls to the re-cache path.
			https.setInstanceFollowRedirects(false);
			https.setRequestProperty("Content-Type", "application/json");

			OutputStreamWriter writer = new OutputStreamWriter(https.getOutputStream(), "UTF-8");
			BufferedWriter bufferedWriter = new BufferedWriter(writer);
			bufferedWriter.write(paramString);
			bufferedWriter.close();

			int retCode = https.getResponseCode();

			String resultStr = "";
			// A non-200 reply leaves resultStr empty; tryWriteLogsCache decides from the code
			// alone.
			if (retCode == 200) {
				// input stream
				InputStream stream = https.getInputStream();

				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
				String delimiter = "\n";

				String value = bufferedReader.readLine();

				while (value != null) {
					resultStr += value + delimiter;
					value = bufferedReader.readLine();
				}

				bufferedReader.close();
			}

			https.disconnect();

			if (JoypleTrackerLib.isVisibleLog) {
				Log.i("JoypleTracker", "RequestHttpsAsyncTask::doInBackground resultStr=" + resultStr);
				Log.i("JoypleTracker", "RequestHttpsAsyncTask::doInBackground retCode=" + retCode);
			}

			return new Result(resultStr, retCode);
		} catch (Exception e) {
			if (JoypleTrackerLib.isVisibleLog) {
				Log.e("JoypleTracker", "RequestHttpsAsyncTask::doInBackground Exception=" + e);
			}
			// This Result carries code 0, so tryWriteLogsCache takes the non-200 path and caches
			// the body again.
			return new Result(e);
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// Result is null when the task was cancelled or got no arguments; then nothing is cached
		// or deleted.
		if (result != null) {
			tryWriteLogsCache(result.mResultCode, result.mResultValue, this.paramString);
		}
	}

	/**
	 * On HTTP 200 the reply's "status" picks the action: 1 deletes the cached entries, 0 with
	 * error 801 caches the logs again, and any other value does neither. Any code other than 200,
	 * including 0 from an exception, caches the logs again.
	 */
	private void tryWriteLogsCache(int netResultCode, String responseStr, String logsStr) {

		try {
			if (netResultCode == 200) {
				if (responseStr == null) {
					return;
				}

				// An empty 200 body makes this constructor throw, and the outer catch only logs
				// it, so nothing is cached again.
				JSONObject jsonObject = new JSONObject(responseStr);
				int status = jsonObject.optInt("status");

				if (status == API_REQUEST_SUCCESS &&
						cacheKey!=null && cacheKey.length()>0) {
					try {
						// status 성공 -> 성공한 로그 SubID 확인후 캐시데이터 삭제
						if(this.paramString == null){
							return;
						}
						JSONObject jsonObject2 = new JSONObject(this.paramString);
						final JSONArray jsonArray2 = jsonObject2.optJSONArray("logs");
						// One delete call is made per log, chosen by subid: for subids [PAYMENT,
						// other, other], the payment delete runs once and the other delete runs
						// twice, all with the same key.
						for(int i=0; i<jsonArray2.length(); i++){
							JSONObject jsonObjectLog2 = jsonArray2.getJSONObject(i);
							final int log_sub_id = jsonObjectLog2.optInt("subid");
							if(log_sub_id==JoypleTrackerDWLogSubID.PAYMENT.getLogSubID()) {
								CacheManager.getInstance().deletePayCacheDataRequest(cacheKey);
							}else {
								CacheManager.getInstance().deleteOtherCacheDataRequest(cacheKey);
							}

							if (JoypleTrackerLib.isVisibleLog) {
								Log.i("JoypleTracker", "RequestHttpsAsyncTask::tryWriteLogsCache delete log_sub_id=" + log_sub_id);
							}
						}
						// The key is cleared once deletion has run.
						cacheKey = "";
					} catch (JSONException e) {
						if (JoypleTrackerLib.isVisibleLog) {
							Log.i("JoypleTracker", "RequestHttpsAsyncTask::tryWriteLogsCache delete JSONException=" + e);
						}
					}
				}

				if (status == API_REQUEST_FAIL) {
					// 처리 실패시
					JSONObject jsonObjectStatusFail = jsonObject.optJSONObject("result");
					// Any other error code drops the logs without caching them.
					final int error_code = jsonObjectStatusFail.optInt("error_code");

					if (error_code == API_SYSTEM_ERROR) { // 시스템 오류 코드일때만,
						// 로그수집했던 데이터를 캐시 메모리에 다시 쌓아준다.
						writeLogsCache(logsStr);
					}

					if (JoypleTrackerLib.isVisibleLog) {
						Log.i("JoypleTracker", "RequestHttpsAsyncTask::tryWriteLogsCache API_REQUEST_FAIL errorCode=" + error_code);
					}
				}

			} else {
				// 서버 접속 실패.
				writeLogsCache(logsStr);
			}

			if (JoypleTrackerLib.isVisibleLog) {
				Log.i("JoypleTracker", "RequestHttpsAsyncTask::tryWriteLogsCache netResultCode=" + netResultCode);
			}
		} catch (JSONException e) {
			if (JoypleTrackerLib.isVisibleLog) {
				Log.i("JoypleTracker", "RequestHttpsAsyncTask::tryWriteLogsCache JSONException=" + e);
			}
		} catch (Exception e) {
			if (JoypleTrackerLib.isVisibleLog) {
				Log.i("JoypleTracker", "RequestHttpsAsyncTask::tryWriteLogsCache Exception=" + e);
			}
		}
	}

	/**
	 * Splits a batch into single-log requests. Each copy keeps every top-level field of the
	 * original body, and its "logs" is replaced with a one-element array. A body holding logs [A,
	 * B, C] yields three cached strings, each with one log.
	 */
	private void writeLogsCache(String logsStr) {
		try {
			if (logsStr==null){
				return;
			}
			JSONObject jsonObject = new JSONObject(logsStr);
			final JSONArray jsonArray = jsonObject.optJSONArray("logs");
			// If "logs" is missing, jsonArray is null and the NullPointerException catch ends the
			// method.
			for (int i = 0; i < jsonArray.length(); i++) {
				final JSONObject jsonObjectLog = jsonArray.getJSONObject(i);
				final int log_sub_id = jsonObjectLog.optInt("subid");
				// For access logs, game.access.a1 is checked. A record lacking "game" or "access"
				// throws here, which stops the loop, so later logs in the batch are not cached.
				if (log_sub_id == JoypleTrackerDWLogSubID.ACCESS.getLogSubID()) {
					JSONObject jsonObjectGame = jsonObjectLog.optJSONObject("game");
					JSONObject jsonObjectAccess = jsonObjectGame.optJSONObject("access");
					final int a1 = jsonObjectAccess.optInt("a1");
					if (a1 == JoypleTrackerAccessType.HEARTBEAT.getAccessTypeID()) {
						continue; // access 로그의 경우 하트비트는 제외
					}
				}
				// The original is parsed again on each pass so every cached copy is a separate
				// object.
				JSONObject singleLogRequest = new JSONObject(logsStr);
				singleLogRequest.put("logs", new JSONArray().put(jsonObjectLog));
				// Payment logs go to the payment cache; every other kept log, including
				// non-heartbeat access logs, goes to the other cache.
				if (log_sub_id == JoypleTrackerDWLogSubID.PAYMENT.getLogSubID()) {
					CacheManager.getInstance().setPaymentCachedRequest(singleLogRequest.toString());
				} else {
					CacheManager.getInstance().setOtherCachedRequest(singleLogRequest.toString());
				}
				if (JoypleTrackerLib.isVisibleLog) {
					Log.i("JoypleTracker", "RequestHttpsAsyncTask::writeLogsCache log_sub_id=" + log_sub_id);
				}
			}
		} catch (JSONException e) {
			if (JoypleTrackerLib.isVisibleLog) {
				Log.i("JoypleTracker", "RequestHttpsAsyncTask::writeLogsCache JSONException=" + e);
			}
		} catch (NullPointerException e) {
			if (JoypleTrackerLib.isVisibleLog) {
				Log.i("JoypleTracker", "logsStr:" + logsStr);
				Log.i("JoypleTracker", "RequestHttpsAsyncTask::writeLogsCache NullPointerException=" + e);
			}
		} catch (Exception e) {
			if (JoypleTrackerLib.isVisibleLog) {
				Log.i("JoypleTracker", "RequestHttpsAsyncTask::writeLogsCache Exception=" + e);
			}
		}
	}

	/**
	 * Holds either the reply body and HTTP code, or an exception, in which case the body stays
	 * null and the code stays 0.
	 */
	static class Result {

		public String mResultValue;
		public int mResultCode;
		public Exception mException;

		public Result(String resultValue, int resultCode) {
			mResultValue = resultValue;
			mResultCode = resultCode;
		}

		public Result(Exception exception) {
			mException = exception;
		}
	}
}
