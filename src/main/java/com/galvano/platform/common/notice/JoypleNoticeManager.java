package com.galvano.platform.common.notice;

import android.app.Activity;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;

/**
 * 게임 공지 목록을 요청한다. GET {system}/notice/list (gcode, lan, mcc [, user_level, server_number])
 */
public class JoypleNoticeManager {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleNoticeManager.class);

    private static final class JoypleNoticeManagerHolder {
        static final JoypleNoticeManager INSTANCE = new JoypleNoticeManager();
    }

    public static JoypleNoticeManager GetInstance() {
        return JoypleNoticeManagerHolder.INSTANCE;
    }

    private JoypleNoticeManager() {
    }

    public void RequestNoticeInfos(Activity activity, IJoypleResultCallback<JoypleNoticeInfos> callback) {
        requestNoticeInfos(activity, createRequestBuilder(), callback);
    }

    /**
     * 유저 레벨과 서버 번호에 맞는 공지를 요청한다.
     */
    public void RequestNoticeInfosWithUserData(Activity activity, int playUserLevel, int playServerNumber, IJoypleResultCallback<JoypleNoticeInfos> callback) {
        JoypleHttpRequest.Builder builder = createRequestBuilder()
                .addParameter("user_level", playUserLevel)
                .addParameter("server_number", playServerNumber);
        requestNoticeInfos(activity, builder, callback);
    }

    private JoypleHttpRequest.Builder createRequestBuilder() {
        return new JoypleHttpRequest.Builder(JoypleServer.getInstance().getCommonServerUrl() + "/notice/list")
                .method(HttpMethod.GET)
                .addParameter("gcode", JoypleGameInfoManager.GetInstance().getGameCode())
                .addParameter("lan", JoypleGameInfoManager.GetInstance().getJoypleLanguage())
                .addParameter("mcc", DeviceUtilsManager.GetInstance().getMcc());
    }

    private void requestNoticeInfos(final Activity activity, JoypleHttpRequest.Builder builder, final IJoypleResultCallback<JoypleNoticeInfos> callback) {
        JoypleLoadingManager.GetInstance().showProgress(activity);

        JoypleHttpCall.call(builder.build(), new ServerResponseHandler(TAG + "requestNoticeInfos", result -> {
            JoypleLoadingManager.GetInstance().hideProgress(activity);

            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }

            callback.onResult(JoypleResult.GetSuccessResult(new JoypleNoticeInfos(result.getContent())));
        }));
    }
}
