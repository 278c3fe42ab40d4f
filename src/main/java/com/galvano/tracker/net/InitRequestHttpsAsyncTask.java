/*
 * Sends a JSON body by HTTPS POST on a background thread, then on the main thread reads a status
 * and two collection switches from the reply and applies them to the JoypleTrackerLib singleton.
 * doInBackground returns a Result holding the response text and HTTP code, or the exception that
 * stopped it, and onPostExecute parses that. Any failure (a non-200 code, an empty body, invalid
 * JSON, or a status other than 1) schedules a new task with the same URL and body after a delay.
 * The static retry counter is shared by every instance, so attempts made by successive tasks count
 * against one limit.
 */
package com.galvano.tracker.net;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvano.tracker.JoypleTrackerLib;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class InitRequestHttpsAsyncTask extends AsyncTask<String, Void, InitRequestHttpsAsyncTask.Result> {

	/**
	 * Counts failures across task instances. With the limit of 2, the first and second failures
	 * retry, and the third gives up and resets this to 0.
	 */
	private static int requestCount = 0;
	private String urlString;
	private String paramString;
	/**
	 * Per-instance flag set by either method and checked at the end of onPostExecute.
	 */
	private boolean isRequestFail = false;

	private final static int MAX_RETRY_REQUEST = 2;
	private final static int API_REQUEST_SUCCESS = 1;
	private final static int COLLECT_ON = 1;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Result doInBackground(String... strings) {
		if (isCancelled()) {
			return null;
		}

		if (strings == null || strings.length <= 0) {
			return null;
		}

		// Expects four arguments in this order: URL, request body, connect timeout and read
		// timeout, the last two as decimal millisecond strings.
		this.urlString = strings[0];
		this.paramString = strings[1];
		Integer connectTime = Integer.parseInt(strings[2]);
		Integer readTime = Integer.parseInt(strings[3]);

		try {
			URL urlObj = new URL(urlString);
			HttpsURLConnection https = (HttpsURLConnection) urlObj.openConnection();
			https.setConnectTimeout(connectTime);
			https.setReadTimeout(readTime);
			https.setRequestMethod("POST");
			https.setDoInput(true);
			https.setDoOutput(true);
			// Redirects are not followed, so a 3xx reply arrives here as a non-200 code and is
			// handled as a failure.
			https.setInstanceFollowRedirects(false);
			https.setRequestProperty("Content-Type", "application/json");

			OutputStreamWriter writer = new OutputStreamWriter(https.getOutputStream(), "UTF-8");
			BufferedWriter bufferedWriter = new BufferedWriter(writer);
			bufferedWriter.write(paramString);
			bufferedWriter.close();

			int retCode = https.getResponseCode();

			// Stays empty for a non-200 reply, which onPostExecute also treats as a failure.
			String resultStr = "";
			if(retCode == 200){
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
			}else{
				isRequestFail = true;
			}

			https.disconnect();

			if(JoypleTrackerLib.isVisibleLog) {
				Log.i("JoypleTracker", "InItRequestHttpsAsyncTask::doInBackground resultStr=" + resultStr);
				Log.i("JoypleTracker", "InItRequestHttpsAsyncTask::doInBackground retCode=" + retCode);
			}

			return new Result(resultStr, retCode);
		} catch(Exception e) {
			if(JoypleTrackerLib.isVisibleLog) {
				Log.i("JoypleTracker", "InItRequestHttpsAsyncTask::doInBackground Exception=" + e);
			}
			// This Result has no response text, so onPostExecute takes its failure branch.
			return new Result(e);
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);

		if(result.mResultValue!=null && result.mResultValue.length()>0){
			try {
				JSONObject resultObj = new JSONObject(result.mResultValue);

				// optInt yields 0 when the key is absent, so a reply without a status counts as a
				// failure.
				int status = resultObj.optInt("status");
				if(status == API_REQUEST_SUCCESS){
					isRequestFail = false;

					JSONObject resultObj2 = resultObj.optJSONObject("result");
					// An absent key also yields 0, which switches that collection off.
					int islogs1 = resultObj2.optInt("islogs1");
					if(islogs1 == COLLECT_ON) { // 전체로그 수집
						JoypleTrackerLib.getInstance().setIsAllCollect(true);
					}else { // 전체로그 미 수집
						JoypleTrackerLib.getInstance().setIsAllCollect(false);
					}
					int islogs2 = resultObj2.optInt("islogs2");
					if(islogs2 == COLLECT_ON) { // 5분 단위로그 수집
						JoypleTrackerLib.getInstance().setIsFiveMinCollect(true);
					}else { // 5분 단위로그 미 수집
						JoypleTrackerLib.getInstance().setIsFiveMinCollect(false);
					}
					// The in-progress flag is cleared before retryRequestLogs runs.
					JoypleTrackerLib.getInstance().setIsInitAPIRequesting(false);
					JoypleTrackerLib.getInstance().retryRequestLogs();
				}else{
					isRequestFail = true;
				}

			} catch (JSONException e) {
				if (JoypleTrackerLib.isVisibleLog) {
					Log.i("JoypleTracker", "InItRequestHttpsAsyncTask::onPostExecute Exception=" + e);
				}
				isRequestFail = true;
			}
		}else{
			isRequestFail = true;
		}

		if(isRequestFail){
			// 5초 대기 후 재시도하고, 최대 재시도 횟수를 넘기면 수집을 하지 않는다.
			requestCount++;
			// Stays true during the 5000 ms wait and is cleared only on success or when retries
			// run out.
			JoypleTrackerLib.getInstance().setIsInitAPIRequesting(true);

			new Handler(Looper.getMainLooper()).postDelayed(() -> {
			// requestCount is read when the delayed callback runs, not when it is posted.
			if(requestCount <= MAX_RETRY_REQUEST){
				SSLConnect conn = new SSLConnect();
				if(JoypleTrackerLib.getInstance().getIsLive()){
					conn.postHttps(urlString, 5000, 5000);
				}else{
					conn.postHttps(urlString, 5000, 5000);
				}

				// Each retry uses a new instance because an AsyncTask can be executed only once.
				InitRequestHttpsAsyncTask initRequestHttpsAsyncTask = new InitRequestHttpsAsyncTask();
				if(JoypleTrackerLib.getInstance().getIsLive()){
					initRequestHttpsAsyncTask.execute(urlString, paramString, "5000", "5000");
				}else{
					initRequestHttpsAsyncTask.execute(urlString, paramString, "5000", "5000");
				}
			}else{
				requestCount = 0;
				JoypleTrackerLib.getInstance().setIsAllCollect(false);
				JoypleTrackerLib.getInstance().setIsFiveMinCollect(false);
				JoypleTrackerLib.getInstance().setIsInitAPIRequesting(false);
			}
			}, 5000);
		}
	}

	/**
	 * Holds either the response text and HTTP code, or the exception, depending on which
	 * constructor was used.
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
