/*
 * Opens a platform web view for notices from Unity and tells the named Unity object when the view
 * reports an event. The three-argument form does the work, and the two-argument form calls it with
 * the loading bar turned on.
 */
package com.galvano.platform.unity;

import com.galvano.android.utils.JoypleLogger;
import com.galvano.platform.Galvano;
import com.galvano.platform.account.ui.common.GalvanoViewEventListener;
import com.galvano.platform.webview.JoypleWebViewListener;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity 플랫폼 Native SDK
 *
 * 공지사항 ShowWebView 호출
 */
public class NoticePlugin extends UnityCommon {

    private static final String TAG = "[NoticePlugin] ";
    /**
     * 공지사항 Default WebView를 연다.
     *
     * @param url : 오픈 URL
     */
    public static void ShowWebview(String url, final String callbackObjectName) {
        ShowWebview(true, url, callbackObjectName);
    }

    /**
     * 공지사항 WebView를 연다.
     *
     * 노출되는 로딩바의 유무를 결정할 수 있다.
     *
     */
    public static void ShowWebview(boolean isEnableLoadingBar, String url, final String callbackObjectName) {

            Galvano.showWebview(UnityPlayer.currentActivity, isEnableLoadingBar, url, new JoypleWebViewListener() {

                @Override
                public void onReceiveEvent(WebViewEvent event) {
                    JoypleLogger.d(TAG + ", showWebview event = %s", event);

                    // Every received event, whatever its type, is reported as asyncCallSucceeded
                    // with event set to CLOSE_VIEW. If building that fails, an empty object {} is
                    // still sent.
                    JSONObject eventResult = new JSONObject();
                    try {
                        eventResult.put("event", GalvanoViewEventListener.GalvanoViewEvent.CLOSE_VIEW);
                    } catch (JSONException e) {
                        JoypleLogger.d(TAG+"JSONException = %s",e.getMessage());
                    }

                    UnityPlayer.UnitySendMessage(callbackObjectName, "asyncCallSucceeded", eventResult.toString());
                }
            });

    }
}
