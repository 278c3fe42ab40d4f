/*
 * Lazily created singleton that sends a GET with game code, language and MCC to the
 * "/urgent-notice/info" path of the common server and turns the JSON reply into a MaintenanceInfo.
 * The response handler feeds an inner receiver, which maps success, the -700 "no info" code and
 * other errors to results. Those results are posted to the main thread through executeCallback;
 * only the early "server not initialised" failure is reported on the calling thread.
 */
package com.galvano.platform.common.notice.maintenance;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.server.JoypleServer;

import org.json.JSONObject;

class MaintenanceNetworkDataSource implements MaintenanceDataSource {

    private static MaintenanceNetworkDataSource INSTANCE;

    private JoypleThreadManager joypleThreadManager;
    private static String TAG = "[MaintenanceNetwork]";

    /**
     * The thread manager from the first call is kept; arguments on later calls are ignored.
     */
    public static MaintenanceNetworkDataSource getInstance(JoypleThreadManager joypleThreadManager) {
        if (INSTANCE == null) {
            INSTANCE = new MaintenanceNetworkDataSource(joypleThreadManager);
        }
        return INSTANCE;
    }

    private MaintenanceNetworkDataSource(JoypleThreadManager joypleThreadManager) {
        this.joypleThreadManager = joypleThreadManager;
    }

    @Override
    public void requestMaintenanceInfo(int applicationCode, String languageCode, String countryCode, final IJoypleResultCallback<MaintenanceInfo> callback) {
        String commonServerUrl = JoypleServer.getInstance().getCommonServerUrl();

        // An empty URL means the server is not initialised; this fails with -500 on the calling
        // thread and sends no request.
        if (commonServerUrl.equals("")) {
            callback.onResult(JoypleResult.GetFailResult(-500, "JOYPLE_SERVER_NOT_INIT"));
            return;
        }

        IJoypleResultCallback<JSONObject> receiver = new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (result.isSuccess()) {
                    // Parsing problems are logged inside the constructor, so the result is still
                    // success, possibly with unset fields.
                    MaintenanceInfo maintenanceInfo = new MaintenanceInfo(result.getContent());
                    executeCallback(callback, JoypleResult.GetSuccessResult(maintenanceInfo));
                    return;
                }

                // -700 means there is no maintenance info: report success with no data
                if (result.getErrorCode() == -700) {
                    // The cast selects the generic type for the null content.
                    executeCallback(callback, JoypleResult.GetSuccessResult((MaintenanceInfo) null));
                    return;
                }
                // Other errors keep the server's code and message.
                executeCallback(callback, JoypleResult.<MaintenanceInfo>GetFailResult(result.getErrorCode(), result.getErrorMessage()));
            }
        };

        JoypleLogger.d(TAG + "Request Maintenance Info");

        String url = commonServerUrl + "/urgent-notice/info";

        JoypleHttpRequest request = new JoypleHttpRequest.Builder(url)
                .method(HttpMethod.GET)
                .addParameter("gcode", applicationCode)
                .addParameter("lan", languageCode)
                .addParameter("mcc", countryCode)
                .build();

        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "requestMaintenanceInfo", receiver));
    }

    /**
     * Posts the callback to the main thread so callers may touch UI directly.
     */
    private <T> void executeCallback(final IJoypleResultCallback<T> callback, final JoypleResult<T> resultObject) {
        joypleThreadManager.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                callback.onResult(resultObject);
            }
        });
    }
}
