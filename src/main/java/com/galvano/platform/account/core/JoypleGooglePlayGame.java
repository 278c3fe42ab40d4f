/*
 * Forwards Google Play game features to the shared JoypleGoogleService, always using the PLAY_GAME
 * sign-in type. Most methods pass their arguments and callback straight through. logIn adds one
 * step: after a successful login, and only when the service reports version 1, it fetches a server
 * auth code and passes it to collectThirdPartyInfo. That collection runs after the caller's
 * callback and can only log failures. autoLogin turns on the ignore-update flag before signing in.
 */
package com.galvano.platform.account.core;

import android.app.Activity;
import android.text.TextUtils;

import com.galvano.platform.common.JoypleCommonService;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.idp.google.EGoogeAuthType;
import com.galvano.platform.common.idp.google.JoypleGoogleService;
import com.galvano.platform.common.log.JoypleLogger;

public class JoypleGooglePlayGame {

    public static JoypleGooglePlayGame getInstance() {
        return JoypleGooglePlayGameHolder.instance;
    }

    private static final class JoypleGooglePlayGameHolder {
        public static final JoypleGooglePlayGame instance = new JoypleGooglePlayGame();
    }

    /**
     * The private constructor leaves getInstance as the only way to get the instance.
     */
    private JoypleGooglePlayGame() {
        // do nothing
    }

    public boolean isPlayGmaeLoginIn() {

        return JoypleGoogleService.getInstance().isPlayGmaeLoginIn();
    }

    public void logIn(final Activity activity, final IJoypleResultCallback<Void> callback) {
        JoypleGoogleService.getInstance().goolgeLogin(activity, EGoogeAuthType.PLAY_GAME, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                // The caller is notified before any collection starts, so the collection result
                // never affects the login result.
                callback.onResult(result);
                // On version 1, the server auth code is collected as third-party info after login
                if (result.isSuccess() && JoypleGoogleService.getInstance().getVersion() == 1) {
                    // Failure and empty content are both only logged, because the caller has
                    // already received its result.
                    JoypleGoogleService.getInstance().reqeustServerAuthCode(activity, new IJoypleResultCallback<String>() {
                        @Override
                        public void onResult(JoypleResult<String> result) {
                            if (!result.isSuccess()) {
                                JoypleLogger.d("Failed to collect PGS player ID!!!");
                                return;
                            }

                            // An empty code is treated the same as a failed request and is not
                            // collected.
                            if (TextUtils.isEmpty(result.getContent())) {
                                JoypleLogger.d("Failed to collect PGS player ID!!!");
                                return;
                            }

                            // Sends the server auth code string that was just returned.
                            JoypleCommonService.GetInstance().collectThirdPartyInfo(result.getContent());
                        }
                    });
                }
            }
        });
    }

    public void requestLoginStateByPGS(final Activity activity, final IJoypleResultCallback<Boolean> callback) {
        JoypleGoogleService.getInstance().requestLoginStateByPGS(activity, callback);
    }

    public void autoLogin(Activity activity, final IJoypleResultCallback<Void> callback) {
        // Sets the flag on the shared service before auto login. Nothing here resets it, so it
        // stays set for later calls.
        JoypleGoogleService.getInstance().setIgnoreGoogleUpdate(true);
        JoypleGoogleService.getInstance().googleAutoLogin(activity, EGoogeAuthType.PLAY_GAME, callback);
    }

    public void logOut(Activity activity, final IJoypleResultCallback<Void> callback) {
        JoypleGoogleService.getInstance().googleLogOut(activity, EGoogeAuthType.PLAY_GAME, callback);
    }

    public void showAchievements(Activity activity, IJoypleResultCallback<Void> callback) {
        JoypleGoogleService.getInstance().showAchievements(activity, callback);
    }

    public void reportProgress(Activity activity, String achievementId, double percentComplete, IJoypleResultCallback<Void> callback) {
        JoypleGoogleService.getInstance().reportProgress(activity, achievementId, percentComplete, callback);
    }

    public void showLeaderBoardById(Activity activity, String leaderboardId, IJoypleResultCallback<Void> callback) {
        JoypleGoogleService.getInstance().showLeaderBoardById(activity, leaderboardId, callback);
    }

    /**
     * Takes no callback, so the submission result is not reported to the caller.
     */
    public void submitScore(Activity activity, long score, String leaderboardId) {
        JoypleGoogleService.getInstance().submitScore(activity, score, leaderboardId);
    }

    public void videoRecording(Activity activity, IJoypleResultCallback<Void> callback) {
        JoypleGoogleService.getInstance().videoRecording(activity, callback);
    }
}
