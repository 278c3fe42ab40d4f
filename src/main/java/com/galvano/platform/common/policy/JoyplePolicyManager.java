package com.galvano.platform.common.policy;

import android.app.Activity;
import android.content.Intent;

import com.galvano.platform.common.JoypleErrorCode;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.JoypleStatusManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.http.HttpContentType;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.policy.model.JoypleUserPolicyInfo;
import com.galvano.platform.common.policy.ui.JoyplePolicyActivity;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 약관 목록, 약관 동의 화면(JoyplePolicyActivity), 유저의 약관 동의 조회와 갱신.
 * {contents}/v2.1/policy/list        GET  gcode, lan, mcc              -> {"policies":[JoyplePolicyInfo]}
 * {contents}/v2.1/policy/user        GET  gcode, lan, mcc (로그인 유저) -> {"policies":[{"type","required","agreed"}]}
 * {contents}/v2.1/policy/user/update POST {"gcode", "policies":[{"type","agreed"}]} (로그인 유저)
 */
public class JoyplePolicyManager {
    private static final String TAG = JoypleUtil.GetClassTagName(JoyplePolicyManager.class);

    private static final String POLICY_INFOS_EXTRA = "arrJoyplePolicyInfo";
    private static final String USER_POLICY_INFOS_EXTRA = "arrJoypleUserPolicyInfo";

    private static final class JoyplePolicyManagerHolder {
        static final JoyplePolicyManager INSTANCE = new JoyplePolicyManager();
    }

    public static JoyplePolicyManager GetInstance() {
        return JoyplePolicyManagerHolder.INSTANCE;
    }

    private JoyplePolicyManager() {
    }

    /**
     * 동의를 받을 약관 목록을 요청한다.
     */
    public void requestPopUpPolicyInfo(final Activity activity, final IJoypleResultCallback<List<JoyplePolicyInfo>> callback) {
        JoypleHttpRequest request = createRequestBuilder("/v2.1/policy/list")
                .method(HttpMethod.GET)
                .build();

        JoypleLoadingManager.GetInstance().showProgress(activity);
        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "requestPopUpPolicyInfo", result -> {
            JoypleLoadingManager.GetInstance().hideProgress(activity);

            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }

            List<JoyplePolicyInfo> policyInfos = new ArrayList<>();
            JSONArray policies = result.getContent().optJSONArray("policies");
            if (policies != null) {
                for (int i = 0; i < policies.length(); i++) {
                    JSONObject policy = policies.optJSONObject(i);
                    if (policy != null) {
                        policyInfos.add(new JoyplePolicyInfo(policy));
                    }
                }
            }
            callback.onResult(JoypleResult.GetSuccessResult(policyInfos));
        }));
    }

    /**
     * 약관에 아직 동의하지 않았으면 약관 동의 화면을 보여주고, 동의한 내용을 돌려준다.
     * 이미 동의했으면 화면 없이 저장된 동의 내용을 돌려준다.
     */
    public void showPolicyUI(final Activity activity, final IJoypleResultCallback<List<JoypleUserPolicyInfo>> callback) {
        if (JoypleSharedPreferenceManager.getAgreementStatus(activity)) {
            List<JoypleUserPolicyInfo> agreed = JoypleGameInfoManager.GetInstance().getPolicyInfo();
            callback.onResult(JoypleResult.GetSuccessResult(agreed != null ? agreed : new ArrayList<JoypleUserPolicyInfo>()));
            return;
        }

        showSelectPolicyUI(activity, result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }

            List<JoypleUserPolicyInfo> userPolicyInfos = new ArrayList<>();
            for (JoyplePolicyInfo policyInfo : result.getContent()) {
                userPolicyInfos.add(new JoypleUserPolicyInfo(policyInfo.getJsonData()));
            }
            JoypleGameInfoManager.GetInstance().setPolicyInfo(userPolicyInfos);
            JoypleSharedPreferenceManager.setAgreementStatus(activity, true);
            callback.onResult(JoypleResult.GetSuccessResult(userPolicyInfos));
        });
    }

    /**
     * 약관 동의 화면을 보여주고, 각 약관에 동의했는지 담아 돌려준다.
     */
    public void showSelectPolicyUI(final Activity activity, final IJoypleResultCallback<List<JoyplePolicyInfo>> callback) {
        JoypleStatusManager.GetInstance().notityStatus(JoypleStatusManager.Status.JOYPLE_POLICY_START);

        requestPopUpPolicyInfo(activity, result -> {
            if (!result.isSuccess()) {
                JoypleStatusManager.GetInstance().notityStatus(JoypleStatusManager.Status.JOYPLE_POLICY_END);
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }

            final List<JoyplePolicyInfo> policyInfos = result.getContent();
            if (policyInfos.isEmpty()) {
                JoypleStatusManager.GetInstance().notityStatus(JoypleStatusManager.Status.JOYPLE_POLICY_END);
                callback.onResult(JoypleResult.GetSuccessResult(policyInfos));
                return;
            }

            Intent intent = new Intent(activity, JoyplePolicyActivity.class);
            intent.putExtra(POLICY_INFOS_EXTRA, new ArrayList<>(policyInfos));

            JoypleProxyActivity.RunJoypleActivity(activity, intent, new JoypleProxyActivity.JoypleActivityListenerOnActivityResult() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    JoypleStatusManager.GetInstance().notityStatus(JoypleStatusManager.Status.JOYPLE_POLICY_END);

                    List<JoypleUserPolicyInfo> userPolicyInfos = data != null
                            ? (List<JoypleUserPolicyInfo>) data.getSerializableExtra(USER_POLICY_INFOS_EXTRA) : null;
                    if (userPolicyInfos == null) {
                        callback.onResult(JoypleResult.GetFailResult(JoypleErrorCode.LOGIN_FAILED_REQUEST_POLICY_INFO, "POLICY_UI_CLOSED"));
                        return;
                    }

                    for (JoyplePolicyInfo policyInfo : policyInfos) {
                        for (JoypleUserPolicyInfo userPolicyInfo : userPolicyInfos) {
                            if (userPolicyInfo.getType() == policyInfo.getType()) {
                                policyInfo.setIsAgreePolicy(userPolicyInfo.isAgreePolicy());
                            }
                        }
                    }
                    callback.onResult(JoypleResult.GetSuccessResult(policyInfos));
                }
            });
            JoypleStatusManager.GetInstance().notityStatus(JoypleStatusManager.Status.JOYPLE_POLICY_SHOW);
        });
    }

    /**
     * 로그인한 유저의 약관 동의 내용을 조회한다.
     */
    public void checkUserPolicy(final Activity activity, final IJoypleResultCallback<JoypleCheckUserPolicyResult> callback) {
        JoypleHttpRequest request = createRequestBuilder("/v2.1/policy/user")
                .method(HttpMethod.GET)
                .requestType(HttpRequestType.AUTHORIZATION)
                .build();

        JoypleLoadingManager.GetInstance().showProgress(activity);
        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "checkUserPolicy", result -> {
            JoypleLoadingManager.GetInstance().hideProgress(activity);

            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }

            callback.onResult(JoypleResult.GetSuccessResult(new JoypleCheckUserPolicyResult(result.getContent())));
        }));
    }

    /**
     * 로그인한 유저의 약관 동의 내용을 갱신한다.
     */
    public void updateUserPolicy(final Activity activity, List<JoypleUserPolicyInfo> userPolicyInfos, final IJoypleResultCallback<Void> callback) {
        JSONArray policies = new JSONArray();
        for (JoypleUserPolicyInfo userPolicyInfo : userPolicyInfos) {
            policies.put(userPolicyInfo.getUpdatePolicyJsonData());
        }

        JoypleHttpRequest request = new JoypleHttpRequest.Builder(JoypleServer.getInstance().getContentServerUrl() + "/v2.1/policy/user/update")
                .method(HttpMethod.POST)
                .contentType(HttpContentType.JSON)
                .requestType(HttpRequestType.AUTHORIZATION)
                .addParameter("gcode", JoypleGameInfoManager.GetInstance().getGameCode())
                .addParameter("policies", policies)
                .build();

        JoypleLoadingManager.GetInstance().showProgress(activity);
        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "updateUserPolicy", result -> {
            JoypleLoadingManager.GetInstance().hideProgress(activity);

            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }

            callback.onResult(JoypleResult.GetSuccessResult());
        }));
    }

    private JoypleHttpRequest.Builder createRequestBuilder(String path) {
        return new JoypleHttpRequest.Builder(JoypleServer.getInstance().getContentServerUrl() + path)
                .addParameter("gcode", JoypleGameInfoManager.GetInstance().getGameCode())
                .addParameter("lan", JoypleGameInfoManager.GetInstance().getJoypleLanguage())
                .addParameter("mcc", DeviceUtilsManager.GetInstance().getMcc());
    }
}
