/*
 * Logs a user in with an SNS access token and a player id handed over through setExtraData.
 * authorizeByType passes straight to joypleAuthorize. On success it records the player id in
 * JoypleGameInfoManager, on failure it clears it, and either way the result is forwarded
 * unchanged. getAcountInfo and getToken expose the stored values, and the link, image and IDP
 * login calls report code -699.
 */
package com.galvano.platform.account.core;

import android.app.Activity;
import android.os.Bundle;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.HashMap;
import java.util.Map;

public class AuthClientKakao extends AuthClient {
    private static final String TAG = JoypleUtil.GetClassTagName(AuthClientKakao.class);

    public static AuthClientKakao GetInstance() { return AuthClientHolder.instance; }

    private static final class AuthClientHolder {
        public static final AuthClientKakao instance = new AuthClientKakao();
    }

    /**
     * Both start empty and init resets them, so getToken and getAcountInfo yield empty strings
     * until setExtraData runs.
     */
    private String _kakaoAccessToken = "";
    private String _kakaoPlayId = "";

    @Override
    public void init(Activity activity, IJoypleResultCallback<AuthClient> complete) {
        _kakaoAccessToken = "";
        _kakaoPlayId = "";

        // There is no null check here, so a null callback throws a NullPointerException.
        complete.onResult(JoypleResult.GetSuccessResult(AuthClientKakao.GetInstance()));
    }

    @Override
    public void setExtraData(Bundle bundle) {
        // Absent keys fall back to empty strings.
        _kakaoAccessToken = bundle.getString("sns_access_token", "");
        _kakaoPlayId = bundle.getString("kakao_player_id", "");
    }


    /**
     * providerType is not used here.
     */
    @Override
    public void authorizeByType(Activity activity, int providerType, final IJoypleResultCallback<Void> authorizationCallback) {
        //카카오톡 로그인 플레이어 아이디 값을 게임 정보에 설정
        joypleAuthorize(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if(result.isSuccess()) {
                    //로그인 성공
                    JoypleGameInfoManager.GetInstance().setKakaoPlayerId(_kakaoPlayId);
                    authorizationCallback.onResult(result);
                } else {
                    //로그인 실패
                    JoypleGameInfoManager.GetInstance().setKakaoPlayerId("");
                    authorizationCallback.onResult(result);
                }
            }
        });
    }

    @Override
    public void linkService(Activity activity, IJoypleResultCallback<Void> complete) {
        complete.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    @Override
    public void linkServiceBySnsToken(Activity activity, String loginId, IJoypleResultCallback<Void> complete) {
        complete.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    @Override
    public void getIDPImageURL(Activity activity, IJoypleResultCallback<String> complete) {
        complete.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    @Override
    public void onlyIDPLogin(Activity activity, IJoypleResultCallback<Void> complete) {
        complete.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    @Override
    public void autoIdpLogin(Activity activity, IJoypleResultCallback<Void> complete) {
        // Always reports success immediately, without touching the stored token.
        complete.onResult(JoypleResult.GetSuccessResult());
    }

    @Override
    public void idpLogin(Activity activity, IJoypleResultCallback<Void> complete) {
        complete.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }


    @Override
    protected String getToken() {
        return _kakaoAccessToken;
    }

    @Override
    protected Map<String, Object> getAcountInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("login_type", getAuthType().getLoginType());
        // The player id is sent as uid, next to the token under sns_access_token.
        params.put("sns_access_token", _kakaoAccessToken);
        params.put("uid", _kakaoPlayId);

        return params;
    }

    @Override
    protected AuthType getAuthType() { return AuthType.KAKAO; }

    @Override
    protected void notifySessionStatus() {
        // Stores KAKAO as the last login type, which JoypleSession.getLoginType reads back later.
        JoypleSharedPreferenceManager.setLoginType(JoypleGameInfoManager.GetInstance().getMainContext(), getAuthType());
    }

    @Override
    protected String getEmail() {
        // No email exists for this login type, so null is returned rather than an empty string.
        return null;
    }
}
