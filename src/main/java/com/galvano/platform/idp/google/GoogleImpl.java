/*
 * Connects a Google login and services interface to two helpers: a GoogleSignService for GOOGLE
 * auth, and a GooglePlayGameService for PLAY_GAME auth plus achievements, leaderboards, scores and
 * recording. init checks that the Google library is present and that Play services are available,
 * and only then creates each helper, once. Later calls pick a helper by auth type and forward to
 * it; they do nothing while that helper is still null, so init must succeed before logins or game
 * features have any effect. Every failure this code reports uses code -500 and goes back through
 * the IJoypleResultCallback.
 */
package com.galvano.platform.idp.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.idp.google.EGoogeAuthType;
import com.galvano.platform.common.idp.google.IGoogleHelper;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.ApplicationUtils;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.playgame.GoogleInputGroup;

import java.util.List;

public class GoogleImpl implements IGoogleHelper {
    /**
     * Request code handed to getErrorDialog for any resolution activity that the dialog starts.
     */
    private static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 3001;
    private static String TAG = JoypleUtil.GetClassTagName(GoogleImpl.class);

    private GoogleSignService mGoogleSignService;
    private GooglePlayGameService mGooglePlayGameService;

    @Override
    public void init(final Activity activity, boolean ignoreUpdate, final IJoypleResultCallback<Void> callback) {
        // Fails before any GoogleApiAvailability call, because those classes need the Google
        // library.
        if (ApplicationUtils.existsGoogleLib() == false) {
            callback.onResult(JoypleResult.GetFailResult(-500, "Not Find Google library..."));
            return;
        }
        final int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            // A user-resolvable error, such as Play services missing or out of date, can be
            // offered to the user in a dialog. With ignoreUpdate set, it fails at once instead.
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                if (ignoreUpdate) {
                    callback.onResult(JoypleResult.GetFailResult(-500, "Ignore Google Update"));
                    return;
                }
                // The dialog is built and shown on the UI thread. init returns at the outer return
                // before the dialog closes, so this callback fires later from onDismiss.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(
                            activity, resultCode, REQUEST_CODE_RECOVER_PLAY_SERVICES);
                        // Failure is reported on every dismissal, even when the user finished the
                        // update in the dialog. The helpers are never created on this path, so the
                        // caller must run init again.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                JoypleLogger.d(TAG + "isGooglePlayServicesAvailable false ");
                                callback.onResult(JoypleResult.GetFailResult(-500, "Google Play Services must be installed"));
                            }
                        });
                        dialog.show();
                    }
                });
            } else {
                // An error that is not user-resolvable cannot be fixed on this device, so it shows
                // a toast and fails right away.
                Toast.makeText(activity, "This device does not support Google Play services.", Toast.LENGTH_LONG).show();
                callback.onResult(JoypleResult.GetFailResult(-500, "This device does not support Google Play services."));
            }
            return;
        }

        // The null checks keep existing helpers on repeated init calls. A second successful init
        // only reports success again.
        if (mGoogleSignService == null) {
            mGoogleSignService = new GoogleSignService();
            mGoogleSignService.init();
        }

        if (mGooglePlayGameService == null) {
            mGooglePlayGameService = new GooglePlayGameService();
            mGooglePlayGameService.init(activity);
        }
        // 초기화 완료.
        callback.onResult(JoypleResult.GetSuccessResult());
    }

    @Override
    public void setInputKeyMapping(Activity activity, List<GoogleInputGroup> listInputs) {
        //DO NOTHING...
    }

    @Override
    public void goolgeLogIn(Activity activity, EGoogeAuthType authType, IJoypleResultCallback<Void> callback) {
        // The two auth-type checks are independent. If the helper for the requested type is null,
        // or the type matches neither check, the callback is never invoked.
        if(authType == EGoogeAuthType.GOOGLE) {
            if(mGoogleSignService != null) {
                mGoogleSignService.logIn(activity, callback);
            }
        }

        if(authType == EGoogeAuthType.PLAY_GAME) {
            if(mGooglePlayGameService != null) {
                mGooglePlayGameService.logIn(activity, callback);
            }
        }
    }

    @Override
    public void googleAutoLogin(Activity activity, EGoogeAuthType authType, IJoypleResultCallback<Void> callback) {
        if(authType == EGoogeAuthType.GOOGLE) {
            if(mGoogleSignService != null) {
                mGoogleSignService.autoLogin(activity, callback);
            }
        }

        if(authType == EGoogeAuthType.PLAY_GAME) {
            if(mGooglePlayGameService != null) {
                mGooglePlayGameService.autoLogin(activity, callback);
            }
        }
    }

    @Override
    public void googleLogOut(EGoogeAuthType authType, IJoypleResultCallback<Void> callback) {
        // Google sign-out returns nothing here, so success is reported right after it. Play Games
        // sign-out reports through its own callback. If the matching helper is null, no result is
        // sent.
        if(authType == EGoogeAuthType.GOOGLE) {
            if(mGoogleSignService != null) {
                mGoogleSignService.logOut();
                callback.onResult(JoypleResult.GetSuccessResult());
            }
        }

        if(authType == EGoogeAuthType.PLAY_GAME) {
            if(mGooglePlayGameService != null) {
                mGooglePlayGameService.logOut(callback);
            }
        }
    }

    @Override
    public void expires() {
        if (mGoogleSignService != null) {
            mGoogleSignService.logOut();
        }
        if (mGooglePlayGameService != null) {
            // A null callback is passed, so an expiry signs out of both services without reporting
            // any result.
            mGooglePlayGameService.logOut(null);
        }
    }

    @Override
    public String getUserId(EGoogeAuthType authType) {
        // Returns the empty string when the helper is not created. Any auth type other than
        // GOOGLE, including null, reads from the Play Games helper. This differs from the login
        // methods, which need an exact PLAY_GAME match.
        String userId = "";

        if(authType == EGoogeAuthType.GOOGLE) {
            if(mGoogleSignService != null) {
                userId = mGoogleSignService.getUserId();
            }
        } else {
            if(mGooglePlayGameService != null) {
                userId = mGooglePlayGameService.getUserId();
            }
        }
        return userId;
    }

    @Override
    public String getIdToken(EGoogeAuthType authType) {
        // Same defaulting and auth-type routing as getUserId: an empty string without a helper,
        // and the Play Games helper for any non-GOOGLE type.
        String idToken = "";

        if(authType == EGoogeAuthType.GOOGLE) {
            if(mGoogleSignService != null) {
                idToken = mGoogleSignService.getIdToken();
            }
        } else {
            if(mGooglePlayGameService != null) {
                idToken = mGooglePlayGameService.getIdToken();
            }
        }
        return idToken;
    }

    @Override
    public void reqeustServerAuthCode(Activity activity, IJoypleResultCallback<String> callback) {
        // Unlike the other Play Games calls, this one reports a failure instead of staying silent
        // when init has not created the helper.
        if(mGooglePlayGameService == null) {
            callback.onResult(JoypleResult.GetFailResult(-500, "mGooglePlayGameService is null!!"));
            return;
        }
        mGooglePlayGameService.reqeustServerAuthCode(activity, callback);
    }

    @Override
    public boolean isPlayGmaeLoginIn() {
        // False before init, and false when the Play Games helper reports it is not signed in.
        return mGooglePlayGameService != null && mGooglePlayGameService.isSignedIn();
    }

    @Override
    public void requestLoginStateByPGS(Activity activity, IJoypleResultCallback<Boolean> callback) {
        // Answers at once from the cached helper state and always reports success, with the
        // sign-in flag as the value.
        callback.onResult(JoypleResult.GetSuccessResult(isPlayGmaeLoginIn()));
    }

    @Override
    public void showAchievements(Activity activity, IJoypleResultCallback<Void> callback) {
        // Before init this and the following game features do nothing, and their callbacks are
        // never invoked.
        if(mGooglePlayGameService != null) {
            mGooglePlayGameService.showAchievements(activity, callback);
        }
    }

    @Override
    public void reportProgress(Activity activity, String achievementId, double percent, IJoypleResultCallback<Void> callback) {
        if(mGooglePlayGameService != null) {
            mGooglePlayGameService.reportProgress(activity, achievementId, percent, callback);
        }
    }

    @Override
    public void showLeaderBoardById(Activity activity, String leaderBoardId, IJoypleResultCallback<Void> callback) {
        if(mGooglePlayGameService != null) {
            mGooglePlayGameService.showLeaderBoardById(activity, leaderBoardId, callback);
        }
    }

    @Override
    public void submitScore(Activity activity, long score, String leaderBoardId) {
        // Takes no callback, so the outcome of a score submission is not reported to the caller.
        if(mGooglePlayGameService != null) {
            mGooglePlayGameService.submitScore(activity, score, leaderBoardId);
        }
    }

    @Override
    public void videoRecording(Activity activity, IJoypleResultCallback<Void> callback) {
        if(mGooglePlayGameService != null) {
            mGooglePlayGameService.videoRecording(activity, callback);
        }
    }

    @Override
    public int getVersion() {
        // Fixed version number reported by this implementation.
        return 1;
    }
}
