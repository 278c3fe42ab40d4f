package com.galvano.platform.unity.plugin;

import com.galvano.platform.Joyple;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.unity.UnityCommon;
import com.galvano.platform.unity.UnitySendObject;

/**
 * Every asynchronous call replies through SendPlayGameUnityMessgae. Replies carry no data, only
 * status and error fields.
 */
public class PlayGamePlugin extends UnityCommon{
    private static final String TAG = JoypleUtil.GetClassTagName(PlayGamePlugin.class);

    /**
     * 현재 구글 로그인 상태 반환
     *
     * @return boolean - true (로그인함) / false (로그인 안함)
     */
    public static boolean IsAuthenticated(){
        JoypleLogger.v(TAG + "IsAuthenticated ( )");
        return Joyple.GooglePlayGame.IsLoginIn();
    }

    /**
     * 구글 플레이 게임 로그인
     *
     * @param final String callbackID - 유니티에서 전달 받은 콜백 처리 아이디
     *
     */
    public static void SignIn(final String callbackID){
        JoypleLogger.v(TAG + "SignIn ( callbackId : %s )", callbackID);
        Joyple.GooglePlayGame.LogIn(getActivity(), new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                SendPlayGameUnityMessgae(callbackID, "SignIn(callbackID)", result);
            }
        });
    }

    /**
     * 구글 플레이 게임 로그아웃
     *
     * @param final String callbackID - 유니티에서 전달 받은 콜백 처리 아이디
     *
     */
    public static void SignOut(final String callbackID){
        JoypleLogger.v(TAG + "SignOut ( callbackId : %s )", callbackID);
        Joyple.GooglePlayGame.LogOut(getActivity(), new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                SendPlayGameUnityMessgae(callbackID, "SignOut(callbackID)", result);
            }
        });
    }

    /**
     * 구글 플레이게임 랭킹 UI 호출
     *
     * @param final String callbackID - 유니티에서 전달 받은 콜백 처리 아이디
     *
     * @param String leaderboardId - 랭킹 아이디
     */
    public static void ShowLeaderboardByUI (final String callbackID, String leaderboardId){
        JoypleLogger.v(TAG + "ShowLeaderboardByUI ( callbackId : %s, leaderboardId : %s )", callbackID, leaderboardId);
        Joyple.GooglePlayGame.ShowLeaderboardByUI(getActivity(), leaderboardId, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                SendPlayGameUnityMessgae(callbackID, "ShowLeaderboardUI(callbackID, leaderboardId)", result);
            }
        });
    }

    /**
     * 구글 플레이게임 업적 UI 호출
     *
     * @param final String callbackID - 유니티에서 전달 받은 콜백 처리 아이디
     */
    public static void ShowAchievementsByUI (final String callbackID){
        JoypleLogger.v(TAG + "ShowAchievementsByUI ( callbackId : %s )", callbackID);
        Joyple.GooglePlayGame.ShowAchievementsByUI(getActivity(), new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                SendPlayGameUnityMessgae(callbackID, "ShowAchievementsUI(callbackID)",result);
            }
        });
    }

    /**
     * 구글 플레이게임 업적 달성도 변경
     *
     * @param final String callbackID - 유니티에서 전달 받은 콜백 처리 아이디
     *
     * @param String achId - 업적아이디
     *
     * @param String progressValue - 현재달성도 단계 (숫자 문자열)
     */
    public static void ReportProgress (final String callbackID, String achId, String progressValue){
        // The value is parsed before logging. "50" gives 50.0 and "12.5" gives 12.5. A non-numeric
        // string throws NumberFormatException and null throws NullPointerException. In either case
        // no request is made and Unity gets no reply.
        Double step = Double.valueOf(progressValue);
        JoypleLogger.v(TAG + "ReportProgress ( callbackId : %s, achId : %s, progress : %f )", callbackID, achId, step);
        Joyple.GooglePlayGame.ReportProgress(getActivity(), achId, step, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                SendPlayGameUnityMessgae(callbackID, "ReportProgress(callbackID, achId, step)", result);
            }
        });
    }

    /**
     * 구글 플레이게임 점수 보드 전송
     *
     * @param callbackId - 유니티에서 전달 받은 콜백 처리 아이디 (로그에만 사용)
     *
     * @param score - 휙득한 점수
     *
     * @param leaderBoardId - 점수 랭킹 아이디
     */
    public static void ReportScore (final String callbackId, long score, String leaderBoardId){
        // This is fire-and-forget. callbackId is only logged and nothing is sent back to Unity.
        JoypleLogger.v(TAG + "ReportScore ( callbackId : %s, score : %d, leaderBoardId : %s )", callbackId, score, leaderBoardId);
        Joyple.GooglePlayGame.ReportScore(getActivity(), score, leaderBoardId);
    }


    /**
     * 처리 결과를 유니티로 전달
     *
     * @param callbackId - 유니티에서 전달 받은 콜백 처리 아이디
     *
     * @param logTag - 유니티로 전달할 메소드 이름
     *
     * @param result - Joyple 처리 결과
     */
    private static void SendPlayGameUnityMessgae(String callbackId, String logTag, JoypleResult<Void> result){
        // 1 means success and 0 failure. Error fields are added only for failures.
        int status = result.isSuccess() ? 1 : 0;

        // The logTag parameter is used as methodName, and the class TAG serves as the builder's
        // log tag.
        UnitySendObject.Builder builder = new UnitySendObject.Builder(callbackId, status)
                .methodName(logTag)
                .logTag(TAG);

        if(!result.isSuccess()){
            builder.errorCode(result.getErrorCode());
            builder.errorMessage(result.getErrorMessage());
        }
        builder.build().SendUnityMessage();
    }

}
