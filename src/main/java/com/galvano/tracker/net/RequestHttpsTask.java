/*
 * Sends a JSON body by HTTPS POST on a background thread and reads the reply. Request wraps its
 * arguments in a task and queues it on one shared single-thread executor, so requests run one at a
 * time in the order they were submitted. When logging is enabled, the task reports the request
 * before connecting and the parsed response afterwards, through LogManager. Errors are written to
 * JoypleTrackerLog, and the caller never receives a result.
 */
package com.galvano.tracker.net;

import android.app.Activity;

import com.galvano.tracker.log.LogInfo;
import com.galvano.tracker.log.LogManager;
import com.galvano.tracker.utils.JoypleTrackerLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class RequestHttpsTask implements Runnable {

    /**
     * A single worker thread serves the whole process, and no code here shuts it down. Each task
     * can hold it for up to 5 s to connect plus 5 s to read, and later tasks wait behind it.
     */
    private static ExecutorService EXECTOR_SERVICE = Executors.newSingleThreadExecutor();

    private String mStrUrl;
    private JSONObject mRequestParmas;
    /**
     * Held weakly so a queued task does not keep the Activity alive. get() may return null by the
     * time the log is sent.
     */
    private WeakReference<Activity> mActivity;
    private boolean mEnalbeSendLog;

    /**
     * Both timeouts are in milliseconds: 5 * 1000 = 5 seconds.
     */
    private static int CONNECT_TIME_OUT = 5 * 1000;
    private static int READ_TIME_OUT = 5 * 1000;

    // https one-way cert 통신을 위한 default init
    public static void HttpsDefaultInit() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // null trust managers: the platform's default certificate validation is used
            context.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
        }
    }

    /**
     * Returns at once with no status. The JSONObject is held by reference and is serialized only
     * when the task runs on the executor thread.
     */
    public static void Request(Activity a, String strUrl, boolean enalbeSendLog, JSONObject requestParmas) {
        RequestHttpsTask task = new RequestHttpsTask(a, strUrl, enalbeSendLog, requestParmas);
        EXECTOR_SERVICE.execute(task);
    }

    private RequestHttpsTask(Activity a, String strUrl, boolean enalbeSendLog, JSONObject requestParmas) {
        this.mActivity = new WeakReference<>(a);
        this.mStrUrl = strUrl;
        this.mEnalbeSendLog = enalbeSendLog;
        this.mRequestParmas = requestParmas;
    }

    @Override
    public void run() {
        try {
            HttpsURLConnection conn;
            // A malformed URL throws here, and the MalformedURLException handler below catches it.
            URL url = new URL(this.mStrUrl);

            int responseCode = 0;
            if (true == mEnalbeSendLog) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("http", "request");
                map.put("header", "");
                map.put("url", mStrUrl);
                map.put("body", this.mRequestParmas);

                // The request log is sent before any network activity, so it is recorded even when
                // the connection fails later.
                LogInfo requestInfo = new LogInfo.Builder(0, "RequestHttpsAsyncTask").className("HTTP").data(map).build();
                LogManager.getInstance().sendLog(mActivity.get(), requestInfo);
            }
            // The cast needs an https URL. Any other scheme gives a different connection class,
            // and the resulting ClassCastException is caught by the generic handler.
            conn = (HttpsURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECT_TIME_OUT);
            conn.setReadTimeout(READ_TIME_OUT);

            conn.setRequestMethod("POST");
            conn.setDoInput(true); // 서버에서 읽기 모드 지정
            conn.setDoOutput(true); // 서버로 쓰기 모드 지정
            // Redirects are not followed, so a 3xx reply lands in responseCode with no body read.
            conn.setInstanceFollowRedirects(false); // 원격 주소가 이동되었을 경우

            conn.setRequestProperty("Content-Type", "application/json");

            // Closing the writer flushes the body. This has to happen before getResponseCode,
            // which completes the request and waits for the reply.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
            writer.write(mRequestParmas.toString());
            writer.close();

            responseCode = conn.getResponseCode();
            String resource = "";

            // Only a 200 reply is read. Any other code leaves resource as an empty string.
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    String readLine = reader.readLine();
                    while (readLine != null) {
                        // Each line is joined with a trailing newline, so a one-line reply {"a":1}
                        // becomes "{"a":1}\n".
                        resource += readLine + "\n";
                        readLine = reader.readLine();
                    }
                    reader.close();
            }
            conn.disconnect();

            //save request시 로그처리
            if (this.mStrUrl.equals(LogManager.JOYPLE_TRACKER_LOG_URI) == false) {
                //실제 통신로그
                JoypleTrackerLog.i("[ HTTP Request/Response Log ]\n - URI : %s\n - Parameter : %s\n - HTTP responseCode : %d\n - STATE : %s", this.mStrUrl, this.mRequestParmas, responseCode, resource);

            }

            // Parsing resource throws JSONException when the body is empty or not a JSON object,
            // as after any non-200 code. The generic handler catches it, and no response log is
            // sent.
            if (true == mEnalbeSendLog) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("http", "response");
                map.put("header", "");
                map.put("url", mStrUrl);
                map.put("body", new JSONObject(resource));

                LogInfo responseInfo = new LogInfo.Builder(0, "RequestHttpsAsyncTask").className("HTTP").data(map).build();
                LogManager.getInstance().sendLog(mActivity.get(), responseInfo);
            }

        } catch (MalformedURLException e) {
            JoypleTrackerLog.i("postHttps::MalformedURLException=" + e.toString());
        } catch (IOException e) {
            JoypleTrackerLog.i("postHttps::IOException=" + e.toString());
        } catch (Exception e) {
            // Runtime and JSON errors end up here. Nothing is rethrown, so the executor thread
            // goes on to serve later tasks.
            JoypleTrackerLog.e("RequestHttpsAsyncTask::doInBackground Exception=", e);
        }
    }
}
