/*
 * Fronts Google Play Games features whose implementation lives in a separate class found by name
 * at run time. Every operation except isLoginIn and isGooglePC first runs init, which loads the
 * helper through its static getInstance and initializes it, and forwards the request only when
 * that succeeds; otherwise the init failure goes to the caller. The helper and the init flag are
 * shared by all calls on the single instance, and a failed init leaves the flag false so the next
 * call tries again.
 */
package com.galvano.platform.playgame;

import android.app.Activity;
import android.content.Context;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;

import java.lang.reflect.Method;
import java.util.List;

public class JoypleGooglePlayGameService {

    /**
     * Fully qualified name of the helper implementation; if that class is not on the classpath,
     * init fails with -516.
     */
    private static final String GOOGLE_PLAY_GAME_HELPER_PATH = "com.galvano.platform.idp.google.play.GooglePlayGameService";

    /**
     * True only after the helper's own init has reported success.
     */
    private boolean mbIsInit = false;
    private IGooglePlayGameHelper mGooglePlayGameHelper;

    public static JoypleGooglePlayGameService GetInstance() {
        return JoypleGooglePlayGameServiceHolder.INSTANCE;
    }

    /**
     * Reports false until init has succeeded, and never starts init itself.
     */
    public boolean isLoginIn() {

        if (mGooglePlayGameHelper != null && mbIsInit == true) {
            return mGooglePlayGameHelper.isLoginIn();
        }

        return false;
    }

    /**
     * Loaded on the first GetInstance call, so the instance is created lazily and once.
     */
    private static final class JoypleGooglePlayGameServiceHolder {
        static final JoypleGooglePlayGameService INSTANCE = new JoypleGooglePlayGameService();
    }

    public void logIn(final Activity activity, IJoypleResultCallback<Void> callback) {
        init(activity, initResult -> {
            if (initResult.isSuccess() == false) {
                callback.onResult(initResult);
                return;
            }

            mGooglePlayGameHelper.logIn(activity, callback);
        });
    }

    public void autoLogIn(final Activity activity, IJoypleResultCallback<Void> callback) {
        init(activity, initResult -> {
            if (initResult.isSuccess() == false) {
                // The callback may be null here and in logOut, but the check covers only the init
                // failure; on success it goes to the helper unchanged.
                if (callback != null) {
                    callback.onResult(initResult);
                }
                return;
            }

            mGooglePlayGameHelper.autoLogIn(activity, callback);
        });
    }

    public void logOut(final Activity activity, IJoypleResultCallback<Void> callback) {
        init(activity, initResult -> {
            if (initResult.isSuccess() == false) {
                if (callback != null) {
                    callback.onResult(initResult);
                }
                return;
            }

            mGooglePlayGameHelper.logOut(callback);
        });
    }

    public void requestLoginStateByPGS(final Activity activity, final IJoypleResultCallback<Boolean> callback) {
        init(activity, initResult -> {
            if (initResult.isSuccess() == false) {
                // GetFailResult(initResult) rewraps the failure as a result of the callback's own
                // type, Boolean here and String below.
                callback.onResult(JoypleResult.GetFailResult(initResult));
                return;
            }

            mGooglePlayGameHelper.requestLoginStateByPGS(callback);
        });
    }

    public void requestServerAuthCode(final Activity activity, final IJoypleResultCallback<String> callback) {
        init(activity, initResult -> {
            if (initResult.isSuccess() == false) {
                callback.onResult(JoypleResult.GetFailResult(initResult));
                return;
            }

            mGooglePlayGameHelper.requestServerAuthCode(callback);
        });
    }

    public void showLeaderboardByUI(final Activity activity, final String leaderBoardId, final IJoypleResultCallback<Void> callback) {
        init(activity, initResult -> {
            if (initResult.isSuccess() == false) {
                callback.onResult(initResult);
                return;
            }

            mGooglePlayGameHelper.showLeaderBoardById(activity, leaderBoardId, callback);
        });
    }

    public void showAchievementsByUI(final Activity activity, IJoypleResultCallback<Void> callback) {
        init(activity, initResult -> {
            if (initResult.isSuccess() == false) {
                callback.onResult(initResult);
                return;
            }

            mGooglePlayGameHelper.showAchievements(activity, callback);
        });
    }

    public void reportProgress(Activity activity, final String achievementId, double per, final IJoypleResultCallback<Void> callback) {
        init(activity, initResult -> {
            if (initResult.isSuccess() == false) {
                callback.onResult(initResult);
                return;
            }

            mGooglePlayGameHelper.reportProgress(activity, achievementId, per, callback);
        });
    }

    public void reportScore(final Activity activity, long score, String leaderBoardId) {
        init(activity, initResult -> {
            // Score and key mapping have no callback, so an init failure is dropped without
            // notice.
            if (initResult.isSuccess() == false) {
                return;
            }

            mGooglePlayGameHelper.submitScore(activity, score, leaderBoardId);
        });
    }

    public boolean isGooglePC(final Context context) {
        boolean isAvailable = context.getPackageManager()
                .hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
        return isAvailable;
    }

    public void setInputKeyMapping(final Activity activity, final List<GoogleInputGroup> googleInputGroups) {
        // Devices without the HPE_EXPERIENCE system feature return before init, so the helper is
        // not even loaded.
        if (!isGooglePC(activity)) return;
        init(activity, initResult -> {
            if (initResult.isSuccess() == false) {
                return;
            }

            mGooglePlayGameHelper.setInputKeyMapping(activity, googleInputGroups);
        });
    }

    private void init(final Activity activity, final IJoypleResultCallback<Void> callback) {

        // Later calls skip reflection and report success at once.
        if (mbIsInit) {
            callback.onResult(JoypleResult.GetSuccessResult());
            return;
        }

        try {
            // Reflection keeps the helper optional: the class needs a public static no-argument
            // getInstance that returns an IGooglePlayGameHelper, since invoke is called with a
            // null target.
            Class classObj = Class.forName(GOOGLE_PLAY_GAME_HELPER_PATH);
            Method methodObj = classObj.getMethod("getInstance");
            mGooglePlayGameHelper = (IGooglePlayGameHelper)methodObj.invoke(null);

            // A null instance reports -516 and leaves mbIsInit false.
            if (mGooglePlayGameHelper == null) {
                callback.onResult(JoypleResult.GetFailResult(-516, "Not Found JoypleGooglePlay.jar!"));
                return;
            }

            mGooglePlayGameHelper.init(activity, initResult -> {
                // The flag follows the helper's result and the same result is passed on, so a
                // failure here is retried on the next call.
                mbIsInit = initResult.isSuccess();
                callback.onResult(initResult);
            });

        } catch (Exception e) {
            // Any exception, whether a missing class, a missing method or a failed cast, ends with
            // the same -516 result.
            e.printStackTrace();
            callback.onResult(JoypleResult.GetFailResult(-516, "Not Found JoypleGooglePlay.jar!"));
        }


    }
}
