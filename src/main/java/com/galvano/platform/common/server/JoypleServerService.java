package com.galvano.platform.common.server;

import com.galvano.platform.common.JoypleErrorCode;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;

import org.json.JSONObject;

/**
 * 브랜치 서버에 서버 정보를 요청한다.
 * GET {branchUrl}?gcode=&fields=domain,sdk -> {"domain":{서버 주소들}, "sdk":{게임 설정}}
 * domain 을 받으면 JoypleServer 를 채운다.
 */
public class JoypleServerService {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleServerService.class);

    private static final String DOMAIN_FIELD = "domain";

    /**
     * 브랜치 URL 로 서버 주소(domain)를 받아 JoypleServer 에 저장하고 domain 을 돌려준다.
     */
    public static void RequestGlobalServerInfo(String branchUrl, IJoypleResultCallback<JSONObject> callback) {
        requestServerInfo(branchUrl, DOMAIN_FIELD, result -> {
            if (!result.isSuccess()) {
                callback.onResult(result);
                return;
            }

            callback.onResult(JoypleResult.GetSuccessResult(result.getContent().optJSONObject(DOMAIN_FIELD)));
        });
    }

    /**
     * 브랜치 서버에 fields("domain,sdk", "sdk") 항목을 요청하고 응답을 그대로 돌려준다.
     */
    public static void RequestGlobalServerInfo(Server server, String fields, IJoypleResultCallback<JSONObject> callback) {
        if (server == null) {
            callback.onResult(JoypleResult.GetFailResult(JoypleErrorCode.CLIENT_ON_ERROR, "BRANCH_TYPE_NULL"));
            return;
        }

        requestServerInfo(server.getUrl(), fields, callback);
    }

    /**
     * 이 기기(jdid)로 구글 로그인한 조이플 계정이 있는지 확인한다. (-100: 없음)
     */
    public static void requestExistGoogleUser(IJoypleResultCallback<Boolean> callback) {
        String url = JoypleServer.getInstance().getCommonServerUrl() + "/user/services";
        JoypleHttpRequest request = new JoypleHttpRequest.Builder(url)
                .method(HttpMethod.GET)
                .addParameter("gcode", JoypleGameInfoManager.GetInstance().getGameCode())
                .addParameter("jdid", DeviceUtilsManager.GetInstance().getDeviceId())
                .addParameter("login_type", AuthType.GOOGLE.getLoginType())
                .build();

        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "requestExistGoogleUser", result -> {
            if (result.isSuccess()) {
                callback.onResult(JoypleResult.GetSuccessResult(true));
            } else if (result.getErrorCode() == JoypleErrorCode.UNREGISTERD_USER) {
                callback.onResult(JoypleResult.GetSuccessResult(false));
            } else {
                callback.onResult(JoypleResult.GetFailResult(result));
            }
        }));
    }

    private static void requestServerInfo(final String branchUrl, final String fields, final IJoypleResultCallback<JSONObject> callback) {
        JoypleHttpRequest request = new JoypleHttpRequest.Builder(branchUrl)
                .method(HttpMethod.GET)
                .addParameter("gcode", JoypleGameInfoManager.GetInstance().getGameCode())
                .addParameter("fields", fields)
                .build();

        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "RequestGlobalServerInfo", result -> {
            if (!result.isSuccess()) {
                callback.onResult(result);
                return;
            }

            JSONObject content = result.getContent();
            JSONObject domain = content != null ? content.optJSONObject(DOMAIN_FIELD) : null;
            if (content == null || (fields.contains(DOMAIN_FIELD) && domain == null)) {
                callback.onResult(JoypleResult.GetFailResult(JoypleErrorCode.JSON_PARSER_ERROR, "JOYPLE_SERVER_JSON_PARSE_ERROR"));
                return;
            }

            if (domain != null) {
                JoypleServer.getInstance().setServerInfo(branchUrl, domain);
            }
            callback.onResult(result);
        }));
    }
}
