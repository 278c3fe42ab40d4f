package com.galvano.platform.common.maintenance;

import com.galvano.android.http.AbstractRequest;
import com.galvano.android.http.HttpMethod;
import com.galvano.android.http.JSONRequestRunner;
import com.galvano.android.utils.JoypleLogger;
import com.galvano.platform.GalvanoEvent;
import com.galvano.platform.GalvanoEventReceiver;
import com.galvano.platform.GalvanoResponseHandler;
import com.galvano.platform.JoypleResult;
import com.galvano.platform.JoypleResultCallback;
import com.galvano.platform.JoypleThreadManager;
import com.galvano.platform.common.server.JoypleServer;

import org.json.JSONObject;

class MaintenanceNetworkDataSource implements MaintenanceDataSource {

    private static MaintenanceNetworkDataSource INSTANCE;

    private JoypleThreadManager joypleThreadManager;
    private static String TAG = "[MaintenanceNetwork]";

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
    public void requestMaintenanceInfo(int applicationCode, String languageCode, String countryCode, final JoypleResultCallback<MaintenanceInfo> callback) {
        String commonServerUrl = JoypleServer.getInstance().getCommonServerUrl();

        if (commonServerUrl.equals("")) {
            callback.onResult(JoypleResult.getFailResult(-500, "JOYPLE_SERVER_NOT_INIT"));
            return;
        }

        GalvanoEventReceiver receiver = new GalvanoEventReceiver() {
            @Override
            public void onSuccessEvent(GalvanoEvent galvanoEvent, JSONObject result) {
                MaintenanceInfo maintenanceInfo = new MaintenanceInfo(result);
                executeCallback(callback, JoypleResult.getSuccessResult(maintenanceInfo));
            }

            @Override
            public void onFailedEvent(GalvanoEvent galvanoEvent, int code, String message) {
                // -700 means there is no maintenance info: report success with no data
                if (code == -700) {
                    executeCallback(callback, JoypleResult.getSuccessResult(null));
                    return;
                }
                executeCallback(callback, JoypleResult.getFailResult(code, message));
            }
        };

        JoypleLogger.d(TAG + "Request Maintenance Info");

        String url = commonServerUrl + "/urgent-notice/info";

        AbstractRequest.Builder requestBuilder = new AbstractRequest.Builder(url)
                .method(HttpMethod.GET)
                .addParameters("gcode", applicationCode)
                .addParameters("lan", languageCode)
                .addParameters("mcc", countryCode);

        JSONRequestRunner runner = new JSONRequestRunner(requestBuilder);

        runner.call(new GalvanoResponseHandler(new GalvanoEvent[]{GalvanoEvent.GLOBAL_ACCESS_BRANCH, GalvanoEvent.GLOBAL_ACCESS_BRANCH_FAILED}, receiver));
    }

    private <T> void executeCallback(final JoypleResultCallback<T> callback, final JoypleResult<T> resultObject) {
        joypleThreadManager.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                callback.onResult(resultObject);
            }
        });
    }
}
