package com.galvano.platform.account.core.china;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.common.JoypleErrorCode;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;

/**
 * 중국 빌드의 실명 인증 (조회, 신분증 번호 중복 조회, 등록, 등록 화면)
 */
public class JoypleChinaManager {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleChinaManager.class);

    private static final class JoypleChinaManagerHolder {
        static final JoypleChinaManager INSTANCE = new JoypleChinaManager();
    }

    public static JoypleChinaManager GetInstance() {
        return JoypleChinaManagerHolder.INSTANCE;
    }

    private JoypleChinaManager() {
    }

    /**
     * 로그인 유저의 실명 인증 여부를 조회한다.
     */
    public void CheckExistChineseRealName(final Activity activity, final IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        requestRealNameInfo(activity, null, callback);
    }

    /**
     * 신분증 번호가 이미 다른 계정에 등록되어 있는지 조회한다.
     */
    public void CheckDuplicateExistChineseIDNumber(final Activity activity, String idNumber, final IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        if (ObjectUtils.isEmpty(idNumber)) {
            callback.onResult(JoypleResult.GetFailResult(JoypleErrorCode.CLIENT_HTTP_BAD_REQUEST, "id number is empty"));
            return;
        }
        requestRealNameInfo(activity, idNumber, callback);
    }

    /**
     * 로그인 유저의 실명(이름, 신분증 번호)을 등록한다. 성공하면 서버 응답을 문자열로 돌려준다.
     */
    public void AddChineseRealName(final Activity activity, String name, String idNumber, final IJoypleResultCallback<String> callback) {
        if (!JoypleGameInfoManager.GetInstance().isChinaBuild()) {
            callback.onResult(JoypleResult.GetFailResult(JoypleErrorCode.CLIENT_NOT_CHINA, "Not China build"));
            return;
        }
        if (ObjectUtils.isEmpty(name) || ObjectUtils.isEmpty(idNumber)) {
            callback.onResult(JoypleResult.GetFailResult(JoypleErrorCode.CLIENT_HTTP_BAD_REQUEST, "name or id number is empty"));
            return;
        }

        JoypleHttpRequest request = new JoypleHttpRequest.Builder(JoypleAccountAPI.ADD_CHINESE_REALNAME)
                .method(HttpMethod.POST)
                .requestType(HttpRequestType.API)
                .addParameter("name", name)
                .addParameter("id_number", idNumber)
                .build();

        JoypleLoadingManager.GetInstance().showProgress(activity);
        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "AddChineseRealName", result -> {
            JoypleLoadingManager.GetInstance().hideProgress(activity);
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            callback.onResult(JoypleResult.GetSuccessResult(result.getContent() == null ? "" : result.getContent().toString()));
        }));
    }

    /**
     * 실명 인증이 되어 있지 않으면 이름, 신분증 번호를 입력 받아 등록한다.
     * 결과는 등록 후의 실명 인증 조회 결과이다. 닫으면 -510.
     */
    public void showChineseRealNameAuthUI(final Activity activity, final IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        CheckExistChineseRealName(activity, checkResult -> {
            if (!checkResult.isSuccess() || checkResult.getContent().isUserAuthorized()) {
                callback.onResult(checkResult);
                return;
            }

            activity.runOnUiThread(() -> showRealNameDialog(activity, callback));
        });
    }

    private void showRealNameDialog(final Activity activity, final IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        View view = activity.getLayoutInflater().inflate(JR.layout("joyple_realname_auth"), null);
        final EditText editName = view.findViewById(JR.id("joyple_realname_name_edit"));
        final EditText editIdNumber = view.findViewById(JR.id("joyple_realname_id_edit"));

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("实名认证")
                .setView(view)
                .setPositiveButton("确认", null)
                .setNegativeButton("取消", (d, which) ->
                        callback.onResult(JoypleResult.GetFailResult(JoypleErrorCode.CLIENT_REAL_NAME_CHINA_CANCELED, "Real name authentication canceled")))
                .setCancelable(false)
                .create();
        dialog.show();

        // 입력 오류나 중복이면 창을 닫지 않고 다시 입력 받는다.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            final String name = editName.getText().toString().trim();
            final String idNumber = editIdNumber.getText().toString().trim();
            if (ObjectUtils.isEmpty(name)) {
                editName.setError("请输入姓名");
                return;
            }
            if (ObjectUtils.isEmpty(idNumber)) {
                editIdNumber.setError("请输入身份证号码");
                return;
            }

            if (!JoypleGameInfoManager.GetInstance().isEnableChineseRelaNameDuplicate()) {
                addRealName(activity, dialog, name, idNumber, callback);
                return;
            }

            CheckDuplicateExistChineseIDNumber(activity, idNumber, duplicateResult -> {
                if (!duplicateResult.isSuccess()) {
                    dialog.dismiss();
                    callback.onResult(duplicateResult);
                } else if (duplicateResult.getContent().isExistDuplicateID()) {
                    activity.runOnUiThread(() -> editIdNumber.setError("该身份证号码已被使用"));
                } else {
                    addRealName(activity, dialog, name, idNumber, callback);
                }
            });
        });
    }

    private void addRealName(final Activity activity, final AlertDialog dialog, String name, String idNumber,
                             final IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        AddChineseRealName(activity, name, idNumber, addResult -> {
            dialog.dismiss();
            if (!addResult.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(addResult));
                return;
            }
            CheckExistChineseRealName(activity, callback);
        });
    }

    private void requestRealNameInfo(final Activity activity, String idNumber, final IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        if (!JoypleGameInfoManager.GetInstance().isChinaBuild()) {
            callback.onResult(JoypleResult.GetFailResult(JoypleErrorCode.CLIENT_NOT_CHINA, "Not China build"));
            return;
        }

        JoypleHttpRequest.Builder builder = new JoypleHttpRequest.Builder(JoypleAccountAPI.CHECK_EXIST_CHINESE_REALNAME)
                .method(HttpMethod.GET)
                .requestType(HttpRequestType.API);
        if (idNumber != null) {
            builder.addParameter("id_number", idNumber);
        }

        JoypleLoadingManager.GetInstance().showProgress(activity);
        JoypleHttpCall.call(builder.build(), new ServerResponseHandler(TAG + "requestRealNameInfo", result -> {
            JoypleLoadingManager.GetInstance().hideProgress(activity);
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            callback.onResult(JoypleResult.GetSuccessResult(new JoypleChineseRealNameInfo(result.getContent())));
        }));
    }
}
