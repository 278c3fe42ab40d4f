/*
 * Static entry points that Unity calls to reach Google Play Games features through the
 * JoypleGPGHelper singleton, passing the current activity wherever the helper takes one. Results
 * arrive asynchronously and are sent with UnitySendMessage to the GameObject named by
 * callbackObjectName, always to a method called asyncCallSucceeded or asyncCallFailed. Plain
 * boolean outcomes go through SendGPGStatusResult with an empty payload. The JSON outcomes of the
 * quest calls go through SendGPGResponseResult, which wraps them as result.data or result.error.
 * The two video calls build their own payloads in the same result envelope.
 */
package com.galvano.platform.unity;

import com.galvano.android.utils.JoypleLogger;
import com.galvano.platform.account.core.JoypleGPGHelper;
import com.galvano.platform.account.exception.JoypleException;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GPGPlugin extends UnityCommon{
    private final static String TAG = "[GPGPlugin]";

    /**
     * Google PlayGame Service Login 정보
     *
     * @return Google PlayGame Service 로그인 여부
     */
    public static boolean IsAuthenticated() {
        // Answers synchronously from the helper's current sign-in state, so Unity gets the value
        // as the return of the native call and no callback is involved.
        return JoypleGPGHelper.getInstance().isPlayGameSignIn();
    }

    /**
     * Google PlayGame Service(GPS) SignIn 요청
     * @param callbackObjectName
     */
    public static void SignIn(final String callbackObjectName) {
        JoypleLogger.d(TAG + "SignIn!!!");
        // The listener's error argument is not forwarded: Unity only learns success or failure, as
        // an empty message to asyncCallSucceeded or asyncCallFailed on callbackObjectName.
        JoypleGPGHelper.getInstance().playGameSignIn(getActivity(), new JoypleGPGHelper.JoypleGPGSignListener() {
            @Override
            public void onResult(boolean success, JoypleException error) {
                JoypleLogger.d(TAG + "PGS onSignInResult Status Callback");

                SendGPGStatusResult(callbackObjectName, success);
            }
        });
    }

    /**
     * Google PlayGame Service(GPS) SignOut 요청
     * @param callbackObjectName
     */
    public static void SignOut(final String callbackObjectName) {

        // Sign-out takes no activity. Its result reaches Unity exactly as sign-in does, so the
        // receiver can only tell the two apart by which call it made.
        JoypleGPGHelper.getInstance().playGameSignOut(new JoypleGPGHelper.JoypleGPGSignListener() {
            @Override
            public void onResult(boolean success, JoypleException error) {
                JoypleLogger.d(TAG + "PGS onSignInResult Status Callback");

                SendGPGStatusResult(callbackObjectName, success);
            }
        });
    }

    /**
     * LeaderBoard 화면을 호출한다.
     * @param boardId
     * @param callbackObjectName
     */
    public static void ShowLeaderboardUI(String boardId, final String callbackObjectName) {

        // Success or failure of opening the leaderboard maps to asyncCallSucceeded or
        // asyncCallFailed with an empty string argument.
        JoypleGPGHelper.getInstance().showLeaderBoardById(getActivity(), boardId, new JoypleGPGHelper.JoypleGPGStatusListener() {

            @Override
            public void onResult(boolean success) {
                SendGPGStatusResult(callbackObjectName, success);
            }
        });
    }

    /**
     * Achievement 화면으로 이동한다.
     * @param callbackObjectName
     */
    public static void ShowAchievementsUI(final String callbackObjectName) {
        JoypleGPGHelper.getInstance().showAchievements(getActivity(), new JoypleGPGHelper.JoypleGPGStatusListener() {
            @Override
            public void onResult(boolean success) {
                SendGPGStatusResult(callbackObjectName, success);
            }
        });
    }


    /**
     * Achievement를 달성할 때 호출한다.
     * @param achId
     * @param step
     * @param callbackObjectName
     */
    public static void ReportProgress(String achId, String step, final String callbackObjectName) {

        // Unity passes the progress as a string, so it is parsed here. "50" becomes 50.0, while a
        // non-numeric value such as "abc" throws NumberFormatException before the helper is
        // called, and then no callback is sent.
        double progressStep = Double.valueOf(step);

        JoypleLogger.d(TAG + "Progress = %f", progressStep);
        JoypleGPGHelper.getInstance().reportProgress(getActivity(), achId, progressStep , new JoypleGPGHelper.JoypleGPGStatusListener() {
            @Override
            public void onResult(boolean success) {
                SendGPGStatusResult(callbackObjectName, success);
            }
        });
    }

    /**
     * LeaderBoard에 점수를 제출한다.
     *
     * @param score
     * @param leaderBoardId
     * @param callbackObjectName
     */
    public static void SubmitScore(long score, String leaderBoardId, final String callbackObjectName) {

        // The helper is given no listener here, so no message reaches Unity for this call.
        JoypleGPGHelper.getInstance().submitScore(getActivity(), score, leaderBoardId);
    }

    /**
     * Google Event를 업데이트 한다.
     *
     * @param eventID
     * @param value
     */
    public static void IncrementEvent(String eventID, int value) {

        // Like SubmitScore, this reports nothing back to Unity; value is handed to the helper
        // unchanged.
        JoypleGPGHelper.getInstance().incrementEvent(getActivity(), eventID, value);

    }

    /**
     * Google Quest 화면으로 이동한다.
     * @param callbackObjectName
     */
    public static void ShowAllQuestsUI(final String callbackObjectName) {
        // Quest calls return a JSONObject whose integer status field decides success.
        // SendGPGResponseResult performs that check for all three quest methods.
        JoypleGPGHelper.getInstance().showAllQuestsUI(getActivity(), new JoypleGPGHelper.JoypleGPGResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                SendGPGResponseResult(callbackObjectName,response);
            }
        });
    }


    /**
     * QuestId를 통해 Quest 정보를 가져온다.
     * @param questId
     * @param callbackObjectName
     */
    public static void FetchQuestById(String questId, final String callbackObjectName) {
        JoypleGPGHelper.getInstance().fetchQuestById(getActivity(), questId, new JoypleGPGHelper.JoypleGPGResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                SendGPGResponseResult(callbackObjectName,response);
            }
        });
    }


    /**
     * Quest의 보상을 수령한다.
     * @param questId
     * @param milestoneId
     * @param callbackObjectName
     */
    public static void ClaimMilestone(String questId, String milestoneId, final String callbackObjectName) {
        JoypleGPGHelper.getInstance().claimMilestone(getActivity(), questId, milestoneId, new JoypleGPGHelper.JoypleGPGResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                SendGPGResponseResult(callbackObjectName,response);
            }
        });
    }

    /**
     * 기기 및 OS의 동영상 녹화 기능 지원 여부를 비동기로 수신한다.
     * @param callbackObjectName
     */
    public static void CheckVideoRecordingSupport(final String callbackObjectName){
        // Unlike the quest calls, the response's status is not inspected. The response is wrapped
        // as {"result":{"data":response}} and sent to asyncCallSucceeded.
        JoypleGPGHelper.getInstance().checkVideoRecordingSupport(getActivity(), new JoypleGPGHelper.JoypleGPGResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject resultObject = new JSONObject();
                JSONObject responseObject = new JSONObject();

                try {
                    responseObject.put("data", response);
                    resultObject.put("result", responseObject);
                    UnityPlayer.UnitySendMessage(callbackObjectName, "asyncCallSucceeded", resultObject.toString());
                }catch (JSONException e){
                    // If building the wrapper fails, only a log line is written and Unity receives
                    // no message at all.
                    JoypleLogger.d(TAG+"JSONException ="+e.getMessage());
                }
            }
        });
    }

    /**
     * 동영상 녹화 UI를 실행한다.
     * @param callbackObjectName
     */
    public static void VideoRecording(final String callbackObjectName){
        JoypleGPGHelper.getInstance().videoRecording(getActivity(), new JoypleGPGHelper.JoypleGPGVideoListener() {
            @Override
            public void onResult(boolean success, JoypleException error) {
                // On failure with a non-null error, the payload becomes
                // {"result":{"error":{"error_code":...,"error_message":...}}}, where the message
                // is the API error's type. On success, or on failure with a null error, the
                // payload is just {"result":{}}.
                String callResponseName = success ? "asyncCallSucceeded" : "asyncCallFailed";
                JSONObject resultObject = new JSONObject();
                JSONObject responseObject = new JSONObject();
                JSONObject error_response = new JSONObject();
                try {
                    if(!success) {
                        if(error!=null) {
                            error_response.put("error_code", error.getAPIError().getErrorCode());
                            error_response.put("error_message", error.getAPIError().getErrorType());
                            responseObject.put("error", error_response);
                        }
                    }

                    resultObject.put("result", responseObject);

                    UnityPlayer.UnitySendMessage(callbackObjectName, callResponseName, resultObject.toString());
                }catch (JSONException e) {
                    JoypleLogger.d(TAG + "JSONException =" + e.getMessage());
                }
            }
        });
    }

    /**
     * Status관련 Callback Function
     *
     * @param callbackObjectName
     * @param status
     */
    private static void SendGPGStatusResult(final String callbackObjectName, final boolean status) {
        // An empty string is sent as the argument, so receivers of these status callbacks get no
        // JSON to parse.
        final String resultMethod = status ? "asyncCallSucceeded" : "asyncCallFailed";
        UnityPlayer.UnitySendMessage(callbackObjectName, resultMethod, "");
    }

    /**
     * Response관련 Callback Function
     *
     * @param callbackObjectName
     * @param response
     */
    private static void SendGPGResponseResult(final String callbackObjectName, final JSONObject response) {
        JoypleLogger.d(TAG + "response = " + response.toString());

        // status starts false and responseCode starts at 0. A response lacking an integer status
        // field therefore lands in the failure branch with error_code 0 once the JSONException
        // below is swallowed.
        boolean status = false;
        int responseCode = 0;
        try {
            responseCode = response.getInt("status");
            if (responseCode == 0) {
                status = true;
            } else {
                status = false;
            }
        } catch (JSONException e) {

        }

        // Example: {"status":0,"quest":{...}} yields asyncCallSucceeded with
        // {"result":{"data":{"status":0,"quest":{...}}}}, while {"status":3} yields
        // asyncCallFailed with {"result":{"error":{"error_code":3,"error_message":""}}}.
        final String callResponseName = status ? "asyncCallSucceeded" : "asyncCallFailed";
        JSONObject responseObject = new JSONObject();
        JSONObject quest_response = new JSONObject();
        JSONObject error_response = new JSONObject();
        try {
            if (status) {
                quest_response.put("data", response);
            } else {
                error_response.put("error_code", responseCode);
                error_response.put("error_message", "");
                quest_response.put("error", error_response);
            }
            responseObject.put("result", quest_response);
        } catch (JSONException e) {
            JoypleLogger.d(TAG + "JSONException =" + e.getMessage());
        }

        JoypleLogger.d("responseObject = " + responseObject.toString());
        UnityPlayer.UnitySendMessage(callbackObjectName, callResponseName, responseObject.toString());
    }

}
