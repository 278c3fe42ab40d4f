/*
 * Wraps Google Play Games sign-in, achievements, leaderboards and PC input mapping behind one
 * lazily created shared instance. Call init first: it builds the GoogleSignInClient that
 * autoLogIn, logIn and logOut use. Every sign-in path funnels its task through
 * handleGoogleSignInAccount, which stores mGoogleAccount. The achievement and leaderboard calls
 * then pass that account to the Games clients. A shared-preference flag gates silent login; it is
 * set after a successful sign-in and cleared by logOut. The achievement and leaderboard screens
 * open through JoypleProxyActivity, and their activity result codes are mapped to success, a
 * failure code, or a forced logout.
 */
package com.galvano.platform.idp.google.play;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.play.games.inputmapping.Input;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputAction;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputControls;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputGroup;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap;
import com.galvano.platform.account.idp.IIdpAuthInfo;
import com.galvano.platform.common.JoypleCommonService;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.ApplicationUtils;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.playgame.GoogleInputAction;
import com.galvano.platform.playgame.GoogleInputGroup;
import com.galvano.platform.playgame.IGooglePlayGameHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * Google Play Game 로그인 클래스
 * </pre>
 *
 */
public class GooglePlayGameService implements IGooglePlayGameHelper {

    /**
     * Signed-in account, or null when signed out. isLoginIn reads it, and the Games clients below
     * are built with it. A failed sign-in task throws before assignment, so the previous value is
     * kept; a null result stores null.
     */
    private GoogleSignInAccount mGoogleAccount;

    /**
     * Created at most once by init and reused afterwards. autoLogIn and logIn dereference it
     * without a null check, so init must have succeeded before they are called.
     */
    private GoogleSignInClient mPlayGameSignInClient;

    private static final int REQUEST_CODE_GOOGLE_PLAYGAME_ACHIEVEMENT = 9003;
    private static final int REQUEST_CODE_GOOGLE_PLAYGAME_LEADERBOARD = 9004;

    /**
     * Prefix prepended to every log message in this class.
     */
    private static final String TAG = JoypleUtil.GetClassTagName(GooglePlayGameService.class);

    /**
     * Filled asynchronously after sign-in, when getCurrentPlayer succeeds. It can still be null
     * right after the sign-in callback has fired.
     */
    private Player mPlayer;
    /**
     * Set together with mPlayGameSignInClient, so once true, init returns success without
     * rechecking the library or Play services.
     */
    private boolean mbIsInit = false;

    /**
     * The JVM initializes this nested class only on the first getInstance call, so the single
     * instance is created lazily and exactly once, with no explicit locking.
     */
    private static final class GooglePlayGameServiceHolder {
        public static final GooglePlayGameService instance = new GooglePlayGameService();
    }

    public static GooglePlayGameService getInstance() {
        return GooglePlayGameServiceHolder.instance;
    }



    /* public method */

    @Override
    public boolean isLoginIn() {
        // Becomes true once any sign-in path stores an account. It becomes false again only after
        // logOut's background thread clears the field, which is not immediately after logOut
        // returns.
        return mGoogleAccount != null;
    }

    /**
     * The callback runs synchronously on the caller's thread. Checks go from cheapest to most
     * specific: library presence (-516), Play services availability (-534), then client
     * construction. A construction failure is forwarded through GetFailResult(result), and no
     * state is changed.
     */
    @Override
    public void init(Activity activity, IJoypleResultCallback<Void> callback) {
        if (mbIsInit) {
            callback.onResult(JoypleResult.GetSuccessResult());
            return;
        }

        if (!ApplicationUtils.existsGoogleLib()) {
            callback.onResult(JoypleResult.GetFailResult(-516,
                                                         "Not Find Google library..."));
            return;
        }

        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity)
                != com.google.android.gms.common.ConnectionResult.SUCCESS) {
            callback.onResult(JoypleResult.GetFailResult(-534,
                                                         "This device does not support Google Play services."));
            return;
        }

        if (mPlayGameSignInClient == null) {
            JoypleResult<GoogleSignInClient> result = getGoogleSignInClient(activity);
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            mPlayGameSignInClient = result.getContent();
            mbIsInit = true;
        }

        callback.onResult(JoypleResult.GetSuccessResult());
    }

    /**
     * 자동 로그인 시도.
     */
    @Override
    public void autoLogIn(final Activity activity, final IJoypleResultCallback<Void> callback) {

        // The flag is written true by handleGoogleSignInAccount and false by logOut. A user who
        // logged out, or never signed in here, gets -535 instead of a silent attempt.
        if (!JoypleSharedPreferenceManager.getAllowedPlayGames(activity)) {
            if (callback != null) {
                callback.onResult(JoypleResult.GetFailResult(-535,
                                                             "Google Play Game service does not allow automatic login! "));
            }
            return;
        }

        // The completion listener receives both success and failure, so handleGoogleSignInAccount
        // reports either outcome. getResult is safe there because the task is already complete.
        // The failure listener only logs, which avoids a second callback.
        Task<GoogleSignInAccount> task = mPlayGameSignInClient.silentSignIn();
        task.addOnCompleteListener(task1 -> {
            handleGoogleSignInAccount(activity, task1, callback);
        }).addOnFailureListener(e -> JoypleLogger.d("Google Failed"));
    }

    /**
     * 명시적 로그인 시도.
     * 
     * @param activity 현재 activity
     */
    @Override
    public void logIn(final Activity activity, final IJoypleResultCallback<Void> callback) {

        // The sign-in screen runs through JoypleProxyActivity, so the result arrives in the
        // listener below rather than in the caller's activity.
        Intent intent = mPlayGameSignInClient.getSignInIntent();
        JoypleProxyActivity.RunJoypleActivity(activity, intent, new JoypleProxyActivity.JoypleActivityListener() {

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

                // requestCode and resultCode are ignored. Success or failure, including user
                // cancellation, is read entirely from the intent data through the returned task.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                // handleGoogleSignInAccount has already stored mGoogleAccount when it reports
                // success. That is why reading the server auth code from it is valid inside this
                // lambda.
                handleGoogleSignInAccount(activity, task, (result) -> {
                    if (result.isSuccess()) {
                        String serverAuthCode = mGoogleAccount.getServerAuthCode();
                        // The server auth code is handed on before the caller's callback fires, so
                        // it has been passed along by the time the caller sees success.
                        JoypleCommonService.GetInstance().collectThirdPartyInfo(serverAuthCode);
                    }

                    callback.onResult(result);
                });

            }

            @Override
            public void onCreate(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            }

        });
    }

    /**
     * 구글 플레이 게임 서비스 로그아웃을 한다.
     */
    @Override
    public void logOut(final IJoypleResultCallback<Void> callback) {

        // Clearing the flag first stops autoLogIn from trying a silent login while the sign-out is
        // still pending. All of this work runs on a new thread, so logOut returns at once, and the
        // callback, when one is given, runs on that background thread.
        Thread thread = new Thread(() -> {
            JoypleSharedPreferenceManager.setAllowedPlayGames(JoypleGameInfoManager.GetInstance().getMainContext(), false);

            if (mPlayGameSignInClient != null) {
                try {
                    // Waits one second before signOut. An interrupt only ends the wait early and
                    // sign-out still proceeds.
                    Thread.sleep(1000);
                } catch (Exception e) {
                }

                mPlayGameSignInClient.signOut();
            }

            // The account is cleared even when no client exists, so isLoginIn turns false in every
            // case.
            mGoogleAccount = null;

            if (callback != null) {
                callback.onResult(JoypleResult.GetSuccessResult());
            }
        });

        thread.start();
    }

    @Override
    public void requestLoginStateByPGS(final IJoypleResultCallback<Boolean> callback) {
        // Always fails with -699, whatever the login state.
        callback.onResult(JoypleResult.GetFailResult(-699,
                                                     "Not Support API"));
    }

    @Override
    public void requestServerAuthCode(final IJoypleResultCallback<String> callback) {
        // Always fails with -699. After an interactive login, the server auth code is instead
        // forwarded inside logIn.
        callback.onResult(JoypleResult.GetFailResult(-699,
                                                     "Not Support API"));
    }

    /**
     * 구글플레이 게임 업적 화면으로 이동한다.
     * 
     * @param activity 현재 activity
     */
    @Override
    public void showAchievements(final Activity activity, final IJoypleResultCallback<Void> callback) {
        JoypleLogger.d(TAG + "showAchievements()");

        // Uses the stored account. The failure listener turns any error from fetching the intent
        // into -538 with the exception message.
        Games.getAchievementsClient(activity, mGoogleAccount)
                .getAchievementsIntent().addOnSuccessListener(intent -> {
                    JoypleLogger.d(TAG + "showAchievements() success!(JoypleProxyActivity)");

                    JoypleProxyActivity.RunJoypleActivity(activity, intent,
                        new JoypleProxyActivity.JoypleActivityListener() {

                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                // Closing the achievements screen normally reports
                                // RESULT_CANCELED, so both codes count as success.
                                if (resultCode == Activity.RESULT_OK
                                        || resultCode == Activity.RESULT_CANCELED) {
                                    callback.onResult(JoypleResult.GetSuccessResult());
                                } else {
                                    String msg = "Google Play Game showAchievements Error (" + resultCode + ")";

                                    // 10001: 재연결이 필요한 경우 (로그아웃 처리)
                                    final int errorCode = (resultCode == 10001) 
                                            ? -520
                                                : -538;

                                    if (resultCode == 10001) {
                                        // logOut(null) only starts the background sign-out. The
                                        // failure callback below can therefore run before the
                                        // account is cleared.
                                        logOut(null);
                                    }

                                    callback.onResult(JoypleResult.GetFailResult(errorCode, msg));
                                }
                            }

                            @Override
                            public void onCreate(Activity activity, Bundle savedInstanceState) {
                            }

                            @Override
                            public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                    int[] grantResults) {
                            }

                        });
                }).addOnFailureListener(e -> {
                    JoypleLogger.d(TAG + "Failed : " + e.getMessage());

                    callback.onResult(JoypleResult.GetFailResult(-538, e.getMessage()));
                });
    }

    /**
     * 업적 ID에 맞는 업적의 진행도 설정.
     * 
     * @param activity 스레드 실행하기 위한 context
     * @param achId 업적 ID
     * @param pValue 진행도 (단위 %)
     */
    @Override
    public void reportProgress(
            final Activity activity, final String achId,
            final double pValue, final IJoypleResultCallback<Void> callback) {
        JoypleLogger.d(TAG + "reportProgress() achId = %s, pValue = %.2f", achId, pValue);

        final AchievementsClient mAchivClient = Games.getAchievementsClient(activity, mGoogleAccount);

        // false allows cached achievement data instead of forcing a reload from the server. Any
        // error loading the data becomes -538 with the exception message.
        mAchivClient.load(false).addOnSuccessListener(aotatedData -> {

            AchievementBuffer buffer = aotatedData.get();

            if (buffer == null) {
                callback.onResult(JoypleResult.GetFailResult(-538, "Data is null error"));
                return;
            }

            // Indexes the loaded achievements by ID so setAchievementValue can find one in a
            // single lookup. If an ID repeats, the last entry wins.
            final Map<String, Achievement> items = new HashMap<>();

            for (final Achievement achievement : buffer) {
                items.put(achievement.getAchievementId(), achievement);
            }

            // A false result covers an unknown ID, a standard achievement below 100, and an
            // exception. All three become the same -538 "reportProgress error".
            boolean isSuccess = setAchievementValue(activity, achId, pValue, items);

            if (!isSuccess) {
                callback.onResult(JoypleResult.GetFailResult(-538, "reportProgress error"));
                return;
            }

            callback.onResult(JoypleResult.GetSuccessResult());
        }).addOnFailureListener(e -> {
            JoypleLogger.d(TAG + " Failed : " + e.getMessage());

            callback.onResult(JoypleResult.GetFailResult(-538, e.getMessage()));
        });
    }

    /**
     * leaderBoardID에 맞는 리더보드 화면으로 이동.
     * <p>
     * leaderBoardID가 비어 있을 경우 전체 리더보드 화면으로 이동.
     * 
     * @param activity 스레드 실행하기 위한 context
     * @param leaderBoardID 리더보드 ID
     */
    @Override
    public void showLeaderBoardById(final Activity activity, String leaderBoardID,
            final IJoypleResultCallback<Void> callback) {
        JoypleLogger.d(TAG + "showLeaderBoardById()  leaderboard ID : %s", leaderBoardID);

        // An empty or null ID opens the screen listing every leaderboard; otherwise only the named
        // leaderboard is shown.
        Task<Intent> task = TextUtils.isEmpty(leaderBoardID) ? Games.getLeaderboardsClient(activity, mGoogleAccount).getAllLeaderboardsIntent()
                            : Games.getLeaderboardsClient(activity, mGoogleAccount).getLeaderboardIntent(leaderBoardID);
        task.addOnSuccessListener(intent -> {
            JoypleLogger.d(TAG + "showLeaderBoardById() success");

            JoypleProxyActivity.RunJoypleActivity(activity, intent, new JoypleProxyActivity.JoypleActivityListener() {

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Uses the same result mapping as showAchievements: OK or cancel means
                    // success, 10001 forces logout with -520, and anything else is -538.
                    if (resultCode == Activity.RESULT_OK
                            || resultCode == Activity.RESULT_CANCELED) {
                        callback.onResult(JoypleResult.GetSuccessResult());
                    } else {
                        String errMsg = "Google Play Game showLeaderBoardById Error (" + resultCode + ")";

                        // 10001: 재연결이 필요한 경우 (로그아웃 처리)
                        final int errorCode = (resultCode == 10001) 
                                ? -520
                                    : -538;

                        if (resultCode == 10001) {
                            logOut(null);
                        }

                        callback.onResult(JoypleResult.GetFailResult(errorCode, errMsg));
                    }
                }

                @Override
                public void onCreate(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                }

            });

        }).addOnFailureListener(e -> {
            JoypleLogger.d(TAG + " Failed : " + e.getMessage());

            callback.onResult(JoypleResult.GetFailResult(-538, e.getMessage()));
        });
    }

    /**
     * leaderBoardID에 맞는 리더보드에 점수 등록.
     * <p>
     * 
     * @param activity 스레드 실행하기 위한 context
     * @param score 점수
     * @param leaderBoardID 리더보드 ID
     */
    @Override
    public void submitScore(Activity activity, long score, String leaderBoardID) {
        JoypleLogger.d(TAG + "submitScore()  score : %d, leaderBoardID : %s", score, leaderBoardID);
        // Fire and forget: the returned task is not observed, and no callback or error is
        // reported.
        Games.getLeaderboardsClient(activity, mGoogleAccount).submitScore(leaderBoardID, score);
    }



    /* private method */

    /**
     * 구글 플레이게임 로그인에 필요한 구글 로그인 정보 조회.
     */
    private JoypleResult<GoogleSignInClient> getGoogleSignInClient(final Activity activity) {
        // Requires a Google auth provider entry whose provider ID is non-empty. Either gap fails
        // with -533 before any client is built.
        IIdpAuthInfo idpAuthInfo = JoypleGameInfoManager.GetInstance().getAuthProvider(AuthType.GOOGLE);
        if (idpAuthInfo == null) {
            return JoypleResult.GetFailResult(-533,
                                              "Google authorization setting error.");
        }
        String webClientId = idpAuthInfo.getAuthProviderId();

        if (TextUtils.isEmpty(webClientId)) {
            return JoypleResult.GetFailResult(-533,
                                              "Google authorization setting error.(webClientId is null)");
        }

        // Starts from the games sign-in defaults, then adds a server auth code for that ID and the
        // email scope. This is where the auth code read in logIn comes from.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestServerAuthCode(webClientId)
                .requestEmail()
                .build();

        GoogleSignInClient client = GoogleSignIn.getClient(activity, gso);

        return JoypleResult.GetSuccessResult(client);
    }

    /**
     * 로그인 결과 task를 처리하여 계정 정보를 저장하고 결과를 callback으로 전달한다.
     */
    private void handleGoogleSignInAccount(final Activity activity,
            Task<GoogleSignInAccount> task,
            final IJoypleResultCallback<Void> callback) {
        try {
            // Throws ApiException when the task failed; the catch below handles that case.
            mGoogleAccount = task.getResult(ApiException.class);

            if (mGoogleAccount == null) {
                if (callback != null) {
                    callback.onResult(JoypleResult.GetFailResult(-534,
                                                                 "GoogleAccount is null!!"));
                }
                return;
            }

            JoypleLogger.d(TAG + "Google Play Game SignIn Success!!");
            JoypleLogger.d(TAG + "Google Play Game id : " + mGoogleAccount.getId());
            JoypleLogger.d(TAG + "Google Play Server authCode received : " + !TextUtils.isEmpty(mGoogleAccount.getServerAuthCode()));

            // Attaches Games popups to this activity's decor view, so they appear over the current
            // screen.
            Games.getGamesClient(activity, mGoogleAccount)
                 .setViewForPopups(activity.getWindow().getDecorView());

            // Not awaited: the success callback below can run before mPlayer is filled.
            Games.getPlayersClient(activity, mGoogleAccount)
                    .getCurrentPlayer().addOnSuccessListener(player -> {
                        mPlayer = player;
                        JoypleLogger.d(TAG + "google player id : " + mPlayer.getPlayerId());
                    });

            // Enables autoLogIn for later sessions. Only a successful sign-in reaches this line.
            JoypleSharedPreferenceManager.setAllowedPlayGames(activity, true);

            if (callback != null) {
                callback.onResult(JoypleResult.GetSuccessResult());
            }

        } catch (ApiException e) {
            JoypleLogger.d(TAG + "Google Play Game SignInResult : failed code = " + e.getStatusCode());

            String errorMsg = "Google Play Game Auth Error (" + e.getStatusCode() + ")";
            int errorCode = -534;
            // Only user cancellation gets its own code, -501. Every other status maps to -534,
            // with the status in the message.
            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                errorCode = -501;
                errorMsg = "User canceled log in.";
            }

            if (callback != null) {
                callback.onResult(JoypleResult.GetFailResult(errorCode, errorMsg));
            }
        }
    }

    /**
     * 업적 ID에 맞는 업적 설정.
     */
    private boolean setAchievementValue(final Activity activity, final String achId,
            final double pValue, final Map<String, Achievement> items) {

        JoypleLogger.d(TAG + "Achievement id = %s, progress = %.2f", achId, pValue);

        // The map holds only achievements from the latest load. An ID outside it fails without
        // calling the Games client.
        Achievement ach = items.get(achId);

        if (ach == null) {
            return false; // 불러온 업적 목록에 없는 업적 ID임.
        }

        JoypleLogger.d(TAG + "Achievement state " + ach.getState());

        try {
            if (ach.getType() == Achievement.TYPE_INCREMENTAL) {

                final int originStep = ach.getCurrentSteps();
                final int totalSteps = ach.getTotalSteps();

                // Converts a percentage to steps. For example, 50% of 10 steps is round(5.0) = 5,
                // and 99% of 10 is round(9.9) = 10.
                int newStep = (int) Math.round(((pValue / 100) * totalSteps));
                // Rounding up to the full count below 100% would complete the achievement early.
                // So 99% of 10 steps drops from 10 to 9, and only a pValue of 100 or more can
                // reach totalSteps.
                if (pValue < 100 && totalSteps == newStep) {
                    JoypleLogger.d(TAG + "Achievement progress = %.2f, totalSteps = %d, result = %d", pValue, totalSteps, newStep);
                    newStep -= 1;
                }

                JoypleLogger.d(TAG + "Achievement curSteps = %d, totalSteps = %d, result = %d", originStep, totalSteps, newStep);

                // Not awaited: true means the request was issued, not that the server accepted it.
                Games.getAchievementsClient(activity, mGoogleAccount)
                        .setSteps(achId, newStep);
                return true;

            } else { // standard 업적인 경우.

                // A standard achievement has no partial progress: 100 or more unlocks it, and
                // anything lower leaves it untouched and returns false.
                if (pValue >= 100) {
                    JoypleLogger.d(TAG + "progress " + pValue + "interpreted as UNLOCK");

                    Games.getAchievementsClient(activity, mGoogleAccount)
                        .unlock(achId);
                    return true;
                } else {
                    JoypleLogger.d(TAG + "Progress " + pValue + "not enough to unlock");
                }
            }

        } catch (Exception e) {
        }

        // Reached for standard achievements below 100 and for any exception raised while setting
        // the value.
        return false;
    }

    /**
     * 해당 모듈의 버전을 리턴.
     */
    @Override
    public int getVersion() {
        // Fixed module version number exposed through the interface.
        return 1;
    }

    /**
     * Google Play Games on PC 의 입력 키 매핑을 Input SDK 에 등록한다.
     */
    @Override
    public void setInputKeyMapping(Activity activity, List<GoogleInputGroup> inputGroups) {
        // Converts each GoogleInputGroup and its actions into Input SDK types, preserving order.
        // Each action's key and mouse events become its InputControls. An empty list yields an
        // empty InputMap, and a null list throws NullPointerException in the loop.
        List<InputGroup> groups = new ArrayList<>();
        for (GoogleInputGroup inputGroup : inputGroups) {
            List<InputAction> actions = new ArrayList<>();
            for (GoogleInputAction inputAction : inputGroup.getInputActions()) {
                actions.add(InputAction.create(inputAction.getActionLabel(), inputAction.getUniqueId(),
                        InputControls.create(inputAction.getKeyEvents(), inputAction.getMouseEvents())));
            }
            groups.add(InputGroup.create(inputGroup.getGroupLabel(), actions));
        }

        final InputMap inputMap = InputMap.create(groups);
        JoypleLogger.d(TAG + "setInputKeyMapping() groups : %d", groups.size());
        // The provider returns the same prebuilt map every time it is asked. Calling this again
        // installs a new provider with the newly built map.
        Input.getInputMappingClient(activity).setInputMappingProvider(() -> inputMap);
    }

}
