package com.galvano.platform.account.core;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;

import java.io.Serializable;

/**
 * SessionState Change
 * - {@link android.content.BroadcastReceiver} is used for session change receiver
 * - The broadcast's action is equals to enum {@link State} name
 */
public class JoypleSession implements Serializable {
    /**
     * Each action string equals its State name, so a receiver can map an action back with
     * State.valueOf.
     */
    public static final String SESSION_ACCESS_ACTION = State.ACCESS.name();

    /**
     * Session state is open. {@link JoypleSession#getState()} == {@link State#OPEN}
     */
    public static final String SESSION_OPEN_ACTION   = State.OPEN.name();

    /**
     * Token has been reissued. Action name of {@link State#TOKEN_REISSUED}
     */
    public static final String SESSION_REISSUED_ACTION = State.TOKEN_REISSUED.name();

    /**
     * Session state is close. {@link JoypleSession#getState()} == {@link State#CLOSED}
     */
    public static final String SESSION_CLOSED_ACTION = State.CLOSED.name();

    public static final String SESSION_FAILED_ACTION = State.ACCESS_FAILED.name();

    private static final long serialVersionUID = -7873223811928351235L;

    private static final String       TAG    = JoypleUtil.GetClassTagName(JoypleSession.class);
    /**
     * Session state is static and shared across the process. sessionState and activeSession are
     * only changed under LOCK.
     */
    private static       State        sessionState = State.CLOSED;
    private static JoypleSession      activeSession;
    private String clientSecret;
    private String accessToken;
    private String refreshToken;

    private static final Object       LOCK        = new Object();

    /**
     * Sessionstate
     */
    public enum State {
        /**
         * Authorized.
         */
        ACCESS,

        /**
         * Authorization error occurs.
         */
        ACCESS_FAILED,

        /**
         * Succeed to authorize.
         */
        OPEN,

        /**
         * Reissued token.
         */
        TOKEN_REISSUED,

        /**
         * Expired. Becomes to the non-authorized state.
         */
        CLOSED,

        /**
         * Revoked. When manually withdraw.
         */
        WITHDRAW,

        JOIN,
    }

    /* package */ JoypleSession(){

    }

    /* package */ JoypleSession(String clientSecret, String accessToken, String refreshToken) {

        this.clientSecret = clientSecret;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    /**
     * 새로운 토큰과 현재 활성 세션 간의 상태를 변경함
     * @param session
     */
    /* package */
    static void setActiveSession(JoypleSession session){
        // The tokens are persisted and handed to TokenManager before the state turns OPEN, so OPEN
        // receivers find them in place.
        String accessToken  = session.getAccessToken();
        String refreshToken = session.getRefreshToken();

        JoypleSharedPreferenceManager.setTokens(JoypleGameInfoManager.GetInstance().getMainContext(), accessToken, refreshToken);
        TokenManager.getInstance().setAccessToken(accessToken);
        TokenManager.getInstance().setRefreshToken(refreshToken);

        synchronized (LOCK){
            activeSession = session;
            sessionState = State.OPEN;
        }

        notifySessionChanged(SESSION_OPEN_ACTION);
        JoypleLogger.i(TAG + "%s", "Session has been active!");
    }

    /**
     * 세션 완료
     */
    public static void expires(){
        // Full logout: clears the Kakao id, both agreement flags and the stored tokens, then
        // closes the session. activeSession is kept, so the CLOSED broadcast still goes out and
        // getActiveSession returns the old instance.
        JoypleGameInfoManager.GetInstance().setKakaoPlayerId("");
        JoypleSharedPreferenceManager.setAgreementStatus(JoypleGameInfoManager.GetInstance().getMainContext(), false);
        JoypleSharedPreferenceManager.setAgreementPushMarketing(JoypleGameInfoManager.GetInstance().getMainContext(), false);
        JoypleSharedPreferenceManager.clearTokens(JoypleGameInfoManager.GetInstance().getMainContext());

        TokenManager.getInstance().expiresTokens();

        synchronized (LOCK){
            sessionState = State.CLOSED;
        }

        notifySessionChanged(SESSION_CLOSED_ACTION);
        JoypleLogger.i(TAG + "%s", "Session has been expired!");
    }

    /**
     * access token, refresh token을 그대로 유지한채 세션의 상태만 close로 변경한다.
     */
    /* package */
    static void expireOnlySessionState(){
        // The stored tokens and agreement flags are kept; only the Kakao id and the state are
        // reset.
        JoypleGameInfoManager.GetInstance().setKakaoPlayerId("");

        synchronized (LOCK){
            sessionState = State.CLOSED;
        }

        notifySessionChanged(SESSION_CLOSED_ACTION);
        JoypleLogger.i(TAG + "%s", "Session has been expired (Only Session State)" );
    }

    /**
     * {@link JoypleSharedPreferenceManager} 에 저장된 access token과 refresh token으로 세션을 복원한다.
     */
    public static void restoreSessionByTokenInfo(){
        String accessToken = JoypleSharedPreferenceManager.getAccessToken(JoypleGameInfoManager.GetInstance().getMainContext());
        String refreshToken = JoypleSharedPreferenceManager.getRefreshToken(JoypleGameInfoManager.GetInstance().getMainContext());

        restoreSessionByTokenInfo(accessToken, refreshToken);
    }

    /**
     * 토큰 정보를 이용하여 세션 정보를 검사/복구한다. 만약 비어 있는 토큰 정보라면 세션을 만료시킨다.
     *
     * @param accessToken 엑세스 토큰
     * @param refreshToken 리프레시 토큰
     */
    public static void restoreSessionByTokenInfo(String accessToken, String refreshToken){
        // If either token is empty, the session is expired instead of opened with half a pair.
        if(ObjectUtils.isEmpty(accessToken) || ObjectUtils.isEmpty(refreshToken)){
            expires();
        } else {
            setActiveSession(new JoypleSession(JoypleGameInfoManager.GetInstance().getClientSecret(), accessToken, refreshToken));
        }
    }

    /**
     * 세션의 상태 변경을 로컬 브로드캐스트로 알린다.
     */
    /* package */
    static void notifySessionChanged(String notifyName){
        // Nothing is broadcast until the first setActiveSession. Before that, expires() sends no
        // CLOSED.
        if(activeSession == null || JoypleGameInfoManager.GetInstance().getMainContext() == null){
            return;
        }

        Intent intent = new Intent(notifyName);
        LocalBroadcastManager.getInstance(JoypleGameInfoManager.GetInstance().getMainContext()).sendBroadcast(intent);
    }

    /**
     * @return session's {@link State}
     */
    public static State getState(){
        synchronized (LOCK){
            return sessionState;
        }
    }

    /**
     * @return 마지막에 로그인된 채널 정보
     */
    public static AuthType getLoginType(){
        String authName = JoypleSharedPreferenceManager.getLoginType(JoypleGameInfoManager.GetInstance().getMainContext());

        // With no stored login type, the result is GUEST.
        if (ObjectUtils.isEmpty(authName)) {
            return AuthType.GUEST;
        }
        else {
            // valueOf throws IllegalArgumentException for a stored name that is not an AuthType
            // constant.
            return AuthType.valueOf(authName);
        }
    }

    /**
     * @return current activeSession. If not exist, return an empty session
     */
    public static JoypleSession getActiveSession(){
        synchronized (LOCK){
            // Never returns null. The fallback is a new empty session with null tokens, and it is
            // not stored.
            return activeSession == null ? new JoypleSession() : activeSession;
        }
    }

    /**
     * This checks the shared static state, not this instance. While a session is open it is true
     * for any instance, including the empty fallback.
     */
    public boolean isOpened(){
        synchronized (LOCK){
            return activeSession != null
                    && sessionState == State.OPEN;
        }
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();

        builder.append("{SessionInfo:");
        builder.append("{client_secret:" + clientSecret);
        builder.append("," + "accessToken:" + accessToken);
        builder.append("," + "refreshToken:" + refreshToken);

        builder.append("}}\n");

        return builder.toString();
    }
}
