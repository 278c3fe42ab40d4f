/*
 * Issues friend-related account API calls and reports each outcome to a JoypleEventReceiver as a
 * success or failure JoypleEvent. List and search calls build a typed request with the active
 * session through JoypleAccountAPI and parse the body into a model object. Add, status update and
 * invited-count calls use JoypleAppRequest and receive raw JSON instead. Every error path takes
 * the code and error type from the response's JoypleAPIError. The static getters read cached data
 * from the JoypleData singleton without any network call.
 */
package com.galvano.platform.account.api;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.core.ObjectCallback;
import com.galvano.platform.account.model.JoypleFriends;
import com.galvano.platform.account.model.JoypleFriendsInfo;
import com.galvano.platform.account.model.JoypleUsers;
import com.galvano.platform.account.model.common.JoypleAPIError;
import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.account.net.JoypleAppRequest;
import com.galvano.platform.account.net.JoypleAppResponse;
import com.galvano.platform.account.net.Request;
import com.galvano.platform.account.net.Response;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Friends {

    /**
     * 친구 목록 요청
     *
     * @param receiver 받을 리시버 정의
     */
    public static void requestFriends(JoypleEventReceiver receiver) {
        // Sends a GET to FRIENDS_URI with the active session; the body is parsed into
        // JoypleFriends, the class given as the last argument, before onComplete runs.
        JoypleAccountAPI.requestAPI(JoypleAccountAPI.getAbstractRequest
                (Request.Method.GET, JoypleSession.getActiveSession(), JoypleAccountAPI.FRIENDS_URI, new ObjectCallback<JoypleFriends>() {

            @Override
            public void onComplete(JoypleFriends joypleFriends, Response response) {
                // The receiver gets the JSON behind the parsed model, not the model object itself.
                receiver.onSuccessEvent(JoypleEvent.FRIENDS, joypleFriends.getInnerJSONObject());
            }

            @Override
            public void onError(Response response) {
                // The error type string, not a descriptive text, is delivered as errorMessage,
                // alongside the numeric error code.
                JoypleAPIError apiError = response.getAPIError();
                int errorCode = apiError.getErrorCode();
                String errorMessage = apiError.getErrorType();
                receiver.onFailedEvent(JoypleEvent.FRIENDS_FAILED, errorCode, errorMessage);
            }
        }, JoypleFriends.class));
    }

    /**
     * POSTs the target user key as f_userkey; on success ADD_FRIEND is sent with null content, so
     * listeners get no JSON for this event.
     */
    public static void requestAddFriends(final int uid, JoypleEventReceiver receiver) {
        JoypleAppRequest joypleRequest = new JoypleAppRequest(JoypleAccountAPI.ADD_FRIENDS_URI);
        joypleRequest.addParameter("f_userkey", uid);
        joypleRequest.post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject json, Response response) throws JSONException {
                receiver.onSuccessEvent(JoypleEvent.ADD_FRIEND, null);
            }

            @Override
            public void onError(Response response) {
                JoypleAPIError apiError = response.getAPIError();
                int errorCode = apiError.getErrorCode();
                String errorMessage = apiError.getErrorType();
                receiver.onFailedEvent(JoypleEvent.ADD_FRIEND_FAILED, errorCode, errorMessage);
            }
        });
    }

    /**
     * Passes the friend's key as f_userkey and the status value unchanged as f_status; success
     * again carries null content.
     */
    public static void requestUpdateFriendsStatus(final int uid, final int status, JoypleEventReceiver receiver) {
        JoypleAppRequest joypleRequest = new JoypleAppRequest(JoypleAccountAPI.UPDATE_FRIENDS_STATUS_URI);
        joypleRequest.addParameter("f_userkey", uid);
        joypleRequest.addParameter("f_status", status);
        joypleRequest.post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject json, Response response) throws JSONException {
                receiver.onSuccessEvent(JoypleEvent.UPDATE_FRIEND_STATUS, null);
            }

            @Override
            public void onError(Response response) {
                JoypleAPIError apiError = response.getAPIError();
                int errorCode = apiError.getErrorCode();
                String errorMessage = apiError.getErrorType();
                receiver.onFailedEvent(JoypleEvent.UPDATE_FRIEND_STATUS_FAILED, errorCode, errorMessage);
            }
        });
    }

    public static void requestInvitedUserCount(JoypleEventReceiver receiver) {
        // Plain GET with no added parameters; the raw response JSON is forwarded as the content of
        // INVITED_USERS_COUNT.
        JoypleAppRequest joypleRequest = new JoypleAppRequest(JoypleAccountAPI.INVITED_USER_COUNT );
        joypleRequest.get(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject json, Response response) throws JSONException {
                receiver.onSuccessEvent(JoypleEvent.INVITED_USERS_COUNT, json);
            }

            @Override
            public void onError(Response response) {
                JoypleAPIError apiError = response.getAPIError();
                int errorCode = apiError.getErrorCode();
                String errorMessage = apiError.getErrorType();
                receiver.onFailedEvent(JoypleEvent.INVITED_USERS_COUNT_FAILED, errorCode, errorMessage);
            }
        });
    }

    /**
     * 친구 검색
     *
     * @param input 닉네임 검색어
     * @param receiver 받을 리스너 정의
     */
    public static void requestSearchedUsers(String input, JoypleEventReceiver receiver) {
        // The request is kept in a local variable so the nickname can be appended before it is
        // dispatched; the parameter has to be added before requestAPI is called.
        Request request = JoypleAccountAPI.getAbstractRequest
                (Request.Method.GET, JoypleSession.getActiveSession(), JoypleAccountAPI.SEARCH_FRIENDS_URI, new ObjectCallback<JoypleUsers>() {

            @Override
            public void onComplete(JoypleUsers joypleUsers, Response response) {
                receiver.onSuccessEvent(JoypleEvent.SEARCH_USERS, joypleUsers.getInnerJSONObject());
            }

            @Override
            public void onError(Response response) {
                JoypleAPIError apiError = response.getAPIError();
                int errorCode = apiError.getErrorCode();
                String errorMessage = apiError.getErrorType();
                receiver.onFailedEvent(JoypleEvent.SEARCH_USERS_FAILED, errorCode, errorMessage);
            }
        }, JoypleUsers.class);
        request.appendParam("nickname", input);
        JoypleAccountAPI.requestAPI(request);
    }

    /**
     * @return 최신 JoypleData.Friends 를 리턴
     */
    public static JoypleFriends getFriends() {
        // Returns the JoypleFriends object cached in JoypleData; nothing is fetched here.
        return JoypleData.getInstance().getFriends();
    }

    /**
     * @return 전체 친구 목록 리턴
     */
    public static List<JoypleFriendsInfo> getAllFriends() {
        // Reads through getFriends(), so it needs JoypleData to hold a JoypleFriends object; the
        // game-friend and recommended-user getters below have the same requirement.
        return getFriends().getAllFriends();
    }

    /**
     * @return 게임 친구 목록 리턴
     */
    public static List<JoypleFriendsInfo> getGameFriends() {
        return getFriends().getGameFriends();
    }

    /**
     * @return 추천 유저 목록 리턴
     */
    public static List<JoypleFriendsInfo> getRecommendUsers() {
        return getFriends().getRecommendUsers();
    }

    /**
     * @return 검색된 유저 목록 리턴
     */
    public static List<JoypleFriendsInfo> getSearchedUsers() {
        // Search results come from JoypleData directly rather than from the JoypleFriends object.
        return JoypleData.getInstance().getSearchedUsers();
    }
}
