/*
 * Process-wide entry point for Google sign-in and Play Games features that loads its IGoogleHelper
 * implementation by reflection and delegates to it. Each method with a callback, and
 * setInputKeyMapping, first goes through init, which reuses the stored helper or creates and
 * initializes a new one, and only then forwards the call; otherwise the init failure goes to the
 * caller's callback in place of the call. Synchronous getters and calls without a callback skip
 * init and fall back to empty, false, zero or no-op until an earlier call has stored a helper. The
 * stored helper is set only when a helper's init succeeds and is cleared when it fails.
 */
package com.galvano.platform.common.idp.google;

import android.app.Activity;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.playgame.GoogleInputGroup;

import java.lang.reflect.Constructor;
import java.util.List;

public class JoypleGoogleService {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleGoogleService.class);

    /**
     * Initialization-on-demand holder: the JVM creates the instance on the first getInstance call,
     * and class initialization guarantees it is created once without explicit locking.
     */
    private static final class JoypleGoogleHolder {
        public static final JoypleGoogleService instance = new JoypleGoogleService();
    }

    public static JoypleGoogleService getInstance() {
        return JoypleGoogleHolder.instance;
    }

    /**
     * Non-null only after a helper's init reported success; checkGoogleInit treats null as not
     * initialized, so after a failed init a later call builds a new helper and tries again.
     */
    private IGoogleHelper mGoogleHelper = null;
    private boolean mIgnoreGoogleUpdate = false;

    private JoypleGoogleService() {
    }

    /**
     * Implementation class loaded at runtime; if it is absent, getGoogleHelper throws and init
     * reports a failure result instead of propagating the exception.
     */
    private static final String GOOGLE_HELPER_PATH = "com.galvano.platform.idp.google.GoogleImpl";

    /**
     * Returns 0 until a helper has been stored.
     */
    public int getVersion() {
        if (this.mGoogleHelper != null) {
            return this.mGoogleHelper.getVersion();
        }
        return 0;
    }

    /**
     * Once a helper is stored this succeeds immediately; otherwise it builds a fresh helper and
     * stores it only from inside that helper's success callback, so until then the service still
     * counts as uninitialized.
     */
    public void init(final Activity coronaActivity, final IJoypleResultCallback<Void> callback) {
        if (checkGoogleInit()) {
            callback.onResult(JoypleResult.GetSuccessResult());
            return;
        }

        try {
            // Any reflection failure, such as class not found, no public no-arg constructor or a
            // class of the wrong type, lands in the catch below.
            final IGoogleHelper googleHelper = getGoogleHelper();
            googleHelper.init(coronaActivity, mIgnoreGoogleUpdate, new IJoypleResultCallback<Void>() {
                @Override
                public void onResult(JoypleResult<Void> joypleResult) {
                    if (!joypleResult.isSuccess()) {
                        mGoogleHelper = null;
                        callback.onResult(joypleResult);
                        return;
                    }

                    // Stored before the caller is notified, because the delegating methods
                    // dereference mGoogleHelper inside their init callbacks.
                    mGoogleHelper = googleHelper;
                    callback.onResult(JoypleResult.GetSuccessResult());
                }
            });
        } catch (Exception e) {
            mGoogleHelper = null;
            JoypleLogger.d(TAG + "Not Found JoypleGoogle.jar!");
            callback.onResult(JoypleResult.GetFailResult(-516, "Not Found JoypleGoogle.jar!"));
        }
    }

    public void requestLoginStateByPGS(final Activity coronaActivity, final IJoypleResultCallback<Boolean> callback) {
        init(coronaActivity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> joypleResult) {
                if (!joypleResult.isSuccess()) {
                    // An init failure is reported as a successful result of false, meaning not
                    // logged in, rather than as an error.
                    callback.onResult(JoypleResult.GetSuccessResult(false));
                    return;
                }

                mGoogleHelper.requestLoginStateByPGS(coronaActivity, callback);
            }
        });
    }

    public void goolgeLogin(final Activity coronaActivity, final EGoogeAuthType googeAuthType, final IJoypleResultCallback<Void> callback) {
        init(coronaActivity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> joypleResult) {
                if (!joypleResult.isSuccess()) {
                    callback.onResult(joypleResult);
                    return;
                }

                mGoogleHelper.goolgeLogIn(coronaActivity, googeAuthType, callback);
            }
        });
    }

    public void googleAutoLogin(final Activity coronaActivity, final EGoogeAuthType googeAuthType, final IJoypleResultCallback<Void> callback) {
        init(coronaActivity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> joypleResult) {
                if (!joypleResult.isSuccess()) {
                    callback.onResult(joypleResult);
                    return;
                }

                mGoogleHelper.googleAutoLogin(coronaActivity, googeAuthType, callback);
            }
        });
    }

    public void googleLogOut(final Activity coronaActivity, final EGoogeAuthType googeAuthType, final IJoypleResultCallback<Void> callback) {
        init(coronaActivity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> joypleResult) {
                if (!joypleResult.isSuccess()) {
                    callback.onResult(joypleResult);
                    return;
                }

                mGoogleHelper.googleLogOut(googeAuthType, callback);
            }
        });
    }

    /**
     * No-op until a helper is stored; unlike the callback methods it does not trigger init.
     */
    public void expires() {
        if (checkGoogleInit()) {
            mGoogleHelper.expires();
        }
    }

    /**
     * Returns an empty string, not null, while no helper is stored; getIdToken follows the same
     * rule.
     */
    public String getUserId(EGoogeAuthType ggType) {
        return checkGoogleInit() ? mGoogleHelper.getUserId(ggType) : "";
    }

    public String getIdToken(EGoogeAuthType ggType) {
        return checkGoogleInit() ? mGoogleHelper.getIdToken(ggType) : "";
    }

    public void reqeustServerAuthCode(final Activity coronaActivity, final IJoypleResultCallback<String> callback) {
        init(coronaActivity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> joypleResult) {
                if (!joypleResult.isSuccess()) {
                    // Rebuilt rather than forwarded because the init result is typed Void and this
                    // callback expects String; the error code and message are kept.
                    callback.onResult(JoypleResult.GetFailResult(joypleResult.getErrorCode(), joypleResult.getErrorMessage()));
                    return;
                }

                mGoogleHelper.reqeustServerAuthCode(coronaActivity, callback);
            }
        });
    }

    public boolean isPlayGmaeLoginIn() {
        if (checkGoogleInit()) {
            return mGoogleHelper.isPlayGmaeLoginIn();
        }
        return false;
    }

    public void showAchievements(final Activity coronaActivity, final IJoypleResultCallback<Void> callback) {
        init(coronaActivity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> joypleResult) {
                if (!joypleResult.isSuccess()) {
                    callback.onResult(joypleResult);
                    return;
                }

                mGoogleHelper.showAchievements(coronaActivity, callback);
            }
        });
    }

    public void reportProgress(final Activity coronaActivity, final String achId, final double pValue, final IJoypleResultCallback<Void> callback) {
        init(coronaActivity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> joypleResult) {
                if (!joypleResult.isSuccess()) {
                    callback.onResult(joypleResult);
                    return;
                }

                mGoogleHelper.reportProgress(coronaActivity, achId, pValue, callback);
            }
        });
    }

    public void showLeaderBoardById(final Activity coronaActivity, final String leaderBordId, final IJoypleResultCallback<Void> callback) {
        init(coronaActivity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> joypleResult) {
                if (!joypleResult.isSuccess()) {
                    callback.onResult(joypleResult);
                    return;
                }

                mGoogleHelper.showLeaderBoardById(coronaActivity, leaderBordId, callback);
            }
        });
    }

    /**
     * Skipped without any report when no helper is stored, as there is no callback to report to.
     */
    public void submitScore(Activity coronaActivity, long score, String mLeaderboardId) {
        if (checkGoogleInit()) {
            mGoogleHelper.submitScore(coronaActivity, score, mLeaderboardId);
        }
    }

    public void videoRecording(final Activity coronaActivity, final IJoypleResultCallback<Void> callback) {
        init(coronaActivity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> joypleResult) {
                if (!joypleResult.isSuccess()) {
                    callback.onResult(joypleResult);
                    return;
                }

                mGoogleHelper.videoRecording(coronaActivity, callback);
            }
        });
    }

    public void setInputKeyMapping(final Activity coronaActivity, final List<GoogleInputGroup> googleInputGroups) {
        init(coronaActivity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> joypleResult) {
                // On init failure the mapping is dropped without a report, since this method takes
                // no callback.
                if (!joypleResult.isSuccess()) {
                    return;
                }

                mGoogleHelper.setInputKeyMapping(coronaActivity, googleInputGroups);
            }
        });
    }

    /**
     * Passed to the helper's init, so it only affects inits that run after it is set; once a
     * helper is stored, init returns early and the flag is no longer read.
     */
    public void setIgnoreGoogleUpdate(boolean pIgnoreGoogleUpdate) {
        mIgnoreGoogleUpdate = pIgnoreGoogleUpdate;
    }

    private boolean checkGoogleInit() {
        return mGoogleHelper != null;
    }

    /**
     * Uses the public no-arg constructor; the cast throws ClassCastException if the loaded class
     * does not implement IGoogleHelper.
     */
    private IGoogleHelper getGoogleHelper() throws Exception {
        Class<?> loginClass = Class.forName(GOOGLE_HELPER_PATH);
        Constructor<?> loginContructor = loginClass.getConstructor();
        Object loginObject = loginContructor.newInstance();
        return (IGoogleHelper) loginObject;
    }
}
