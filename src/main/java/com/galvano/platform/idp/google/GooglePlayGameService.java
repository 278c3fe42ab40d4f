/*
 * Connects an Android game to Google Play Games: it signs the player in, then opens the
 * achievement, leaderboard and capture-overlay screens, reports achievement progress and submits
 * scores for that account. logIn (interactive) and autoLogin (silent, only if a stored preference
 * allows it) both build one shared sign-in client on first use and pass the finished task to
 * handleGoogleSignInAccount. That handler stores the account, fetches the player in the background
 * and sets the preference. Every game feature checks isSignedIn, meaning a stored account, and
 * fails with -537 otherwise, so a sign-in must complete first. Screen results become result codes,
 * and a screen result of 10001 also triggers logOut, which clears the preference and the account
 * on a background thread.
 */
package com.galvano.platform.idp.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.VideosClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.account.idp.IIdpAuthInfo;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Google Play Game 서비스 인증 연동 담당 서비스 클래스
 */
public class GooglePlayGameService {
    private static String TAG = JoypleUtil.GetClassTagName(GooglePlayGameService.class);

    private final static int REQUEST_CODE_GOOGLE_PLAYGAME_ID_TOKEN = 9002;
    /**
     * Request codes passed to ActivityResultHelper.startActivityForResult to tag the achievements,
     * leaderboard and capture-overlay screens launched below.
     */
    private final static int REQUEST_CODE_GOOGLE_PLAYGAME_ACHIEVEMENT = 9003;
    private final static int REQUEST_CODE_GOOGLE_PLAYGAME_LEADERBOARD = 9004;
    private final static int REQUEST_CODE_GOOGLE_PLAYGAME_RECORDING = 9005;


    // Google SignIn Client
    private GoogleSignInClient mPlayGameSignInClient;
    // Google Account 관련 변수
    private GoogleSignInAccount mGoogleAccount;
    /**
     * Set asynchronously by the current-player lookup after sign-in, so it can still be null after
     * the sign-in callback has already reported success; init clears it.
     */
    private Player mPlayer;

    public GooglePlayGameService() {
    }

    /**
     * Clears the stored account and player so isSignedIn returns false until the next sign-in
     * completes; the sign-in client is kept and reused, and the activity argument is not read.
     */
    public void init(Activity activity) {
        mGoogleAccount = null;
        mPlayer = null;

    }


    /**
     * Interactive sign-in: builds the shared client on first use, then shows the Play Games
     * sign-in screen; the callback gets a configuration error (-533) at once, or the outcome from
     * handleGoogleSignInAccount once the screen returns.
     */
    public void logIn(Activity activity, final IJoypleResultCallback<Void> callback) {
        // Play Game SignIn Client Init
        if (mPlayGameSignInClient == null) {
            JoypleResult<GoogleSignInClient> gsClientRet = getGoogleSignInClient(activity);
            if (!gsClientRet.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(gsClientRet.getErrorCode(), gsClientRet.getErrorMessage()));
                return;
            } else {
                mPlayGameSignInClient = gsClientRet.getContent();
            }
        }

        // Google Play Game Sign In Intent 실행
        JoypleProxyActivity.RunJoypleActivity(activity, mPlayGameSignInClient.getSignInIntent(), new JoypleProxyActivity.JoypleActivityListener() {
            @Override
            public void onCreate(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // The result Intent is turned into a sign-in Task; a cancelled or failed screen
                // becomes a failed task, which handleGoogleSignInAccount maps to an error code.
                handleGoogleSignInAccount(activity, GoogleSignIn.getSignedInAccountFromIntent(data), callback);
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            }
        });
    }

    /**
     * Silent sign-in for returning players. It only proceeds when the stored preference is true.
     * handleGoogleSignInAccount sets it after any successful sign-in and logOut clears it, so a
     * player who signed out must go through logIn again.
     */
    public void autoLogin(final Activity activity, final IJoypleResultCallback<Void> callback) {

        boolean allowedPlayGames = JoypleSharedPreferenceManager.getAllowedPlayGames(activity);
        if (allowedPlayGames == false) {
            // Here -500 means auto login is switched off, not that the configuration is broken.
            callback.onResult(JoypleResult.GetFailResult(-500, "Google Play Game service does not allow automatic login! "));
            return;
        }

        if (mPlayGameSignInClient == null) {
            JoypleResult<GoogleSignInClient> gsClientRet = getGoogleSignInClient(activity);
            if (!gsClientRet.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(gsClientRet.getErrorCode(), gsClientRet.getErrorMessage()));
                return;
            } else {
                mPlayGameSignInClient = gsClientRet.getContent();
            }
        }
        // The complete listener fires for both success and failure, so handleGoogleSignInAccount
        // alone reports the outcome to the callback; the failure listener only logs.
        mPlayGameSignInClient.silentSignIn()
                .addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        handleGoogleSignInAccount(activity, task, callback);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                JoypleLogger.d("Google Failed");
            }
        });
    }


    /**
     * google sign-in client init
     *
     * @param activity : activity
     */
    private JoypleResult<GoogleSignInClient> getGoogleSignInClient(Activity activity) {
        // google web client id 값 가져오기
        IIdpAuthInfo authProvider = JoypleGameInfoManager.GetInstance().getAuthProvider(AuthType.GOOGLE);

        // Both missing-configuration cases return -533, so callers can tell them apart only by
        // message.
        if (authProvider == null) {
            return JoypleResult.GetFailResult(-533, "Google authorization setting error.");
        }

        String webClientId = authProvider.getAuthProviderId();
        if (TextUtils.isEmpty(webClientId)) {
            return JoypleResult.GetFailResult(-533, "Google authorization setting error.(webClientId is null)");
        }

        // Games sign-in defaults plus a server auth code for the web client id; getIdToken later
        // returns that code from the account.
        GoogleSignInOptions gsOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                // OAuth 인증코드 사용할 경우 server ID 필요
                .requestServerAuthCode(webClientId)
                // Request email address
                .requestEmail()
                .build();

        // Google Sign In Client 생성
        return JoypleResult.GetSuccessResult(GoogleSignIn.getClient(activity, gsOptions));
    }

    /**
     * Stores the signed-in account from a finished task and reports success. It maps an
     * ApiException to -501 when the user cancelled, or to -534 for any other status, with the
     * status in the message.
     */
    private void handleGoogleSignInAccount(final Activity activity, Task<GoogleSignInAccount> completedTask, final IJoypleResultCallback<Void> callback) {
        try {
            JoypleLogger.d(TAG + "Google Play Game SignIn Success!!");
            // getResult rethrows the task's ApiException, so on failure execution jumps to the
            // catch block before the assignment and mGoogleAccount keeps its previous value.
            mGoogleAccount = completedTask.getResult(ApiException.class);
            JoypleLogger.d(TAG + "Google Play Game id : " + mGoogleAccount.getId());

            // Lets Play Games draw its popups, such as achievement banners, over this activity's
            // window.
            Games.getGamesClient(activity, mGoogleAccount).setViewForPopups(activity.getWindow().getDecorView());

            // The player lookup runs asynchronously and the success callback below does not wait
            // for it; a lookup failure is ignored and leaves mPlayer unchanged.
            Games.getPlayersClient(activity, mGoogleAccount).getCurrentPlayer()
                    .addOnSuccessListener(new OnSuccessListener<Player>() {
                        @Override
                        public void onSuccess(Player player) {
                            mPlayer = player;
                            JoypleLogger.d(TAG + "google player id : " + mPlayer.getPlayerId());
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {

                        }
                    });

            // Enables autoLogin for later sessions; it is written only on the success path.
            JoypleSharedPreferenceManager.setAllowedPlayGames(activity, true);

            if (callback != null) {
                //성공
                callback.onResult(JoypleResult.GetSuccessResult());
            }
        } catch (ApiException apiException) {
            JoypleLogger.d(TAG + "Google Play Game SignInResult : failed code = " + apiException.getStatusCode());

            int errorCode = -534;
            String errorMessage = "Google Play Game Auth Error (" + apiException.getStatusCode() + ")";
            // For example, a cancelled sign-in screen gives SIGN_IN_CANCELLED and so -501 "User
            // canceled log in."; any other status s gives -534 "Google Play Game Auth Error (s)".
            if (apiException.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                errorCode = -501;
                errorMessage = "User canceled log in.";
            }

            callback.onResult(JoypleResult.GetFailResult(errorCode, errorMessage));
        }
    }


    /**
     * Runs on a new thread: it clears the autoLogin preference, waits one second and then signs
     * out if a client exists, and finally drops the account and reports success. The callback
     * therefore runs on that background thread, and isSignedIn stays true until the reset, about a
     * second after the call when a client exists.
     */
    public void logOut(final IJoypleResultCallback<Void> callback) {
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                JoypleSharedPreferenceManager.setAllowedPlayGames(JoypleGameInfoManager.GetInstance().getMainContext(), false);

                if (null != mPlayGameSignInClient) {
                    try {
                        // An interruption of the sleep is ignored and signOut still runs.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                    // The task returned by signOut is not awaited; success is reported whatever
                    // its outcome.
                    mPlayGameSignInClient.signOut();
                }

                mGoogleAccount = null;

                if (null != callback) {
                    callback.onResult(JoypleResult.GetSuccessResult());
                }
            }
        });

        mThread.start();
    }

    /**
     * True once any sign-in has stored an account; it does not check the session with Play Games,
     * and screens returning 10001 call logOut to reset it.
     */
    public boolean isSignedIn() {
        return (mGoogleAccount != null);
    }


    /**
     * Opens the Play Games achievements screen and reports how it closed. RESULT_OK gives success,
     * 0 (RESULT_CANCELED) gives -501, and 10001 gives -520 plus a logOut. Any other code gives
     * -538 with the code in the message, as does a failure to obtain the screen Intent.
     */
    public void showAchievements(final Activity activity, final IJoypleResultCallback<Void> callback) {
        JoypleLogger.d(TAG + "showAchievements()");
        if (isSignedIn() == false) {
            callback.onResult(JoypleResult.GetFailResult(-537, "NOT_SIGNED_IN_GOOGLE_PLAY_GAME_SERVICE"));
            return;
        }

        try {
            Games.getAchievementsClient(activity, mGoogleAccount)
                    .getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            ActivityResultHelper.startActivityForResult(activity, REQUEST_CODE_GOOGLE_PLAYGAME_ACHIEVEMENT, intent, new ActivityResultHelper.ActivityResultListener() {
                                @Override
                                public void onActivityResult(int resultCode, Intent data) {
                                    if (resultCode == Activity.RESULT_OK) {
                                        callback.onResult(JoypleResult.GetSuccessResult());
                                    } else {
                                        int newErrorCode = -538;
                                        String newErrorMessage;
                                        newErrorMessage = "Google Play Game showAchievements Error (" + resultCode + ")";

                                        // Unlike the leaderboard and recording screens, the cancel
                                        // case keeps the generic message, e.g. "Google Play Game
                                        // showAchievements Error (0)".
                                        if (resultCode == 0) {
                                            newErrorCode = -501;
                                        }

                                        // 재연결 필요
                                        if (resultCode == 10001){
                                            newErrorCode = -520;
                                            // logOut(null) runs on its own thread, so the -520
                                            // result below can reach the callback before the
                                            // account is cleared.
                                            logOut(null);
                                        }

                                        callback.onResult(JoypleResult.GetFailResult(newErrorCode, newErrorMessage));
                                    }
                                }
                            });
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            JoypleLogger.d(TAG + "Failed : " + e.getMessage());
                            callback.onResult(JoypleResult.GetFailResult(-538, e.getMessage()));
                        }
                    });
        } catch (Exception e) {
            // Only exceptions thrown while building the request land here; they are printed and
            // the callback is not invoked.
            e.printStackTrace();
        }
    }


    /**
     * Sets achievement progress as a percentage: loads the player's achievements, indexes them by
     * id and hands the target to setAchievementValue. Success or -538 reaches the callback only
     * after the load finishes.
     */
    public void reportProgress(final Activity activity, final String achId, final double pValue, final IJoypleResultCallback<Void> callback) {
        JoypleLogger.d(TAG + "reportProgress() achId = %s, pValue = %.2f", achId, pValue);

        if (isSignedIn() == false) {
            callback.onResult(JoypleResult.GetFailResult(-537, "NOT_SIGNED_IN_GOOGLE_PLAY_GAME_SERVICE"));
            return;
        }

        // load(false) lets the client answer from cached data instead of forcing a server refresh.
        Games.getAchievementsClient(activity, mGoogleAccount)
                .load(false)
                .addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
                    @Override
                    public void onSuccess(AnnotatedData<AchievementBuffer> data) {
                        Map<String, Achievement> achievements = new HashMap<String, Achievement>();
                        for (Achievement ath : data.get()) {
                            // If an id appeared twice, put would keep the last entry.
                            achievements.put(ath.getAchievementId(), ath);
                        }

                        // False covers an unknown id, a standard achievement below 100 percent, or
                        // an exception while applying the value.
                        boolean bSetResult = setAchievementValue(activity, achId, pValue, achievements);

                        if (bSetResult) {
                            callback.onResult(JoypleResult.GetSuccessResult());
                        } else
                            callback.onResult(JoypleResult.GetFailResult(-538, "reportProgress error"));

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        JoypleLogger.d(TAG + " Failed : " + e.getMessage());
                        callback.onResult(JoypleResult.GetFailResult(-538, e.getMessage()));
                    }
                });

    }

    /**
     * Leader Board show
     *
     * @param activity      : activity
     * @param leaderboardID : leader board id. if null or empty, show all leader boards
     */
    public void showLeaderBoardById(final Activity activity, String leaderboardID, final IJoypleResultCallback<Void> callback) {
        JoypleLogger.d(TAG + "showLeaderBoardById()  leaderboard ID : %s", leaderboardID);

        if (isSignedIn() == false) {
            callback.onResult(JoypleResult.GetFailResult(-537, "NOT_SIGNED_IN_GOOGLE_PLAY_GAME_SERVICE"));
            return;
        }

        Task<Intent> leaderTask;
        // A null or empty id opens the list of all leaderboards; any other value opens that single
        // board.
        if (TextUtils.isEmpty(leaderboardID) == true) {
            leaderTask = Games.getLeaderboardsClient(activity, mGoogleAccount).getAllLeaderboardsIntent();
        } else {
            leaderTask = Games.getLeaderboardsClient(activity, mGoogleAccount).getLeaderboardIntent(leaderboardID);
        }
        leaderTask.addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(final Intent intent) {
                ActivityResultHelper.startActivityForResult(activity, REQUEST_CODE_GOOGLE_PLAYGAME_LEADERBOARD, intent, new ActivityResultHelper.ActivityResultListener() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            callback.onResult(JoypleResult.GetSuccessResult());
                        } else {
                            int newErrorCode = -538;
                            String newErrorMessage;
                            newErrorMessage = "Google Play Game showLeaderBoardById Error (" + resultCode + ")";

                            // 0 is Activity.RESULT_CANCELED, reported as a user cancel with its
                            // own message.
                            if (resultCode == 0) {
                                newErrorCode = -501;
                                newErrorMessage = "User canceled";
                            }

                            // 재연결 필요
                            if (resultCode == 10001){
                                newErrorCode = -520;
                                logOut(null);
                            }

                            callback.onResult(JoypleResult.GetFailResult(newErrorCode, newErrorMessage));
                        }
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                JoypleLogger.d(TAG + " Failed : " + e.getMessage());
                callback.onResult(JoypleResult.GetFailResult(-538, e.getMessage()));
            }
        });

    }

    /**
     * Fire-and-forget: there is no callback and the submit task is not observed. When not signed
     * in, the score is dropped with only an error log.
     */
    public void submitScore(final Activity activity, long longValue, String strLeaderBoardId) {
        JoypleLogger.d(TAG + "submitScore()  score : %d, leaderBoardID : %s", longValue, strLeaderBoardId);
        if (isSignedIn() == false) {
            JoypleLogger.e(TAG + "submitScore() :  NOT SIGNED IN GOOGLE PLAY GAME SERVICE");
            return;
        }

        LeaderboardsClient lbarBoardsClient = Games.getLeaderboardsClient(activity, mGoogleAccount);
        lbarBoardsClient.submitScore(strLeaderBoardId, longValue);
    }

    /**
     * Opens the Play Games capture overlay for video recording, with the same result mapping as
     * the leaderboard screen: OK gives success, cancel gives -501, 10001 gives -520 plus logOut,
     * and anything else gives -538.
     */
    public void videoRecording(final Activity activity, final IJoypleResultCallback<Void> callback) {
        JoypleLogger.d(TAG + "videoRecording()");

        if (isSignedIn() == false) {
            callback.onResult(JoypleResult.GetFailResult(-537, "NOT_SIGNED_IN_GOOGLE_PLAY_GAME_SERVICE_SERVICE"));
            return;
        }

        VideosClient vidClient = Games.getVideosClient(activity, mGoogleAccount);
        vidClient.getCaptureOverlayIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        ActivityResultHelper.startActivityForResult(activity, REQUEST_CODE_GOOGLE_PLAYGAME_RECORDING, intent, new ActivityResultHelper.ActivityResultListener() {
                            @Override
                            public void onActivityResult(int resultCode, Intent data) {
                                if (resultCode == Activity.RESULT_OK) {
                                    callback.onResult(JoypleResult.GetSuccessResult());
                                } else {
                                    int newErrorCode = -538;
                                    String newErrorMessage;
                                    newErrorMessage = "Google Play Game showAchievements Error (" + resultCode + ")";

                                    if (resultCode == 0) {
                                        newErrorCode = -501;
                                        newErrorMessage = "User canceled";
                                    }
                                    // 재연결 필요
                                    if (resultCode == 10001){
                                        newErrorCode = -520;
                                        logOut(null);
                                    }
                                    callback.onResult(JoypleResult.GetFailResult(newErrorCode, newErrorMessage));
                                }
                            }
                        });
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        JoypleLogger.d(TAG + " Failed : " + e.getMessage());
                        callback.onResult(JoypleResult.GetFailResult(-538, e.getMessage()));
                    }
                });
    }

    /**
     * Applies a percentage to one achievement. Incremental achievements get a step count of
     * round(totalSteps × value / 100); standard ones are unlocked only at 100 or more. Returns
     * false when not signed in, when the id is missing from the map, when a standard achievement
     * is below 100, or when an exception is thrown.
     */
    private boolean setAchievementValue(Activity activity, String achId, double value, Map<String, Achievement> achievements) {
        JoypleLogger.d(TAG + "Achievement id = %s, progress = %.2f", achId, value);

        if (isSignedIn() == false) {
            JoypleLogger.e(TAG + "setAchievementValue() :  NOT SIGNED IN GOOGLE PLAY GAME SERVICE");
            return false;
        }

        Achievement achievement = achievements.get(achId);
        if (achievement != null) {
            JoypleLogger.d(TAG + "Achievement state " + achievement.getState());           // state : unlock = 0, reveal = 1


            try {
                if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
                    int curSteps = achievement.getCurrentSteps();
                    int totalSteps = achievement.getTotalSteps();

                    // Example: totalSteps 10 and value 42 give 4.2, rounded to 4; value 95 gives
                    // 9.5, rounded to 10.
                    double clearSteps = ((double) totalSteps) * (value / 100);
                    int delta = (int) Math.round(clearSteps);

                    // Games API에서는 진행률이 100%가 되는 순간 achievement를 강제로 unlock하므로
                    // 진행률이 100% 이하일 때에는 myValue가 totalSteps가 되지 않도록 조정함
                    if (value < 100 && totalSteps == delta) {
                        JoypleLogger.d(TAG + "Achievement progress = %.2f, totalSteps = %d, result = %d", value, totalSteps, delta);
                        // Continuing the example, 95 percent would round to all 10 steps and
                        // unlock the achievement, so it is held at 9; only a value of 100 or more
                        // may reach totalSteps.
                        delta = delta - 1;
                    }

                    JoypleLogger.d(TAG + "Achievement curSteps = %d, totalSteps = %d, result = %d", curSteps, totalSteps, delta);

                    // setSteps receives a target step count, not an increment, so curSteps is only
                    // logged.
                    Games.getAchievementsClient(activity, mGoogleAccount).setSteps(achId, delta);

                    return true;
                } else {
                    // Standard achievements have no partial progress, so any value below 100
                    // returns false without contacting Play Games.
                    if (value >= 100) {
                        JoypleLogger.d(TAG + "progress " + value + "interpreted as UNLOCK");
                        Games.getAchievementsClient(activity, mGoogleAccount).unlock(achId);
                        return true;
                    } else {
                        JoypleLogger.d(TAG + "Progress " + value + "not enough to unlock");
                        return false;
                    }
                }
            } catch (Exception e) {
            }
        }
        return false;
    }


    // Google Account UserId
    public String getUserId() {
        // Returns an empty string, not null, when no account is stored.
        return (mGoogleAccount != null) ? mGoogleAccount.getId() : "";
    }

    // Google Account ID Token
    public String getIdToken() {
        // Returns the server auth code requested in getGoogleSignInClient, or an empty string when
        // no account is stored.
        return (mGoogleAccount == null) ? "" : mGoogleAccount.getServerAuthCode();
    }

    /**
     * Reports the stored server auth code, or -500 when it is empty; TextUtils.isEmpty also treats
     * null as empty, which covers not being signed in.
     */
    public void reqeustServerAuthCode(Activity activity, final IJoypleResultCallback<String> callback) {
        String idToken = getIdToken();
        if (TextUtils.isEmpty(idToken) == true) {
            callback.onResult(JoypleResult.GetFailResult(-500, "ServerAuthCode is Empty!!"));
        } else {
            callback.onResult(JoypleResult.GetSuccessResult(idToken));
        }
    }

}
