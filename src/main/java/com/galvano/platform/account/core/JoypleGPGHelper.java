/*
 * Keeps two Google Play services connections in one shared instance: a Google Sign-In client that
 * yields an ID token and account id, and a Play Games client behind the achievement, event, quest,
 * leaderboard, score and video calls. Each Games feature first calls playGameSignIn and does its
 * work inside that sign-in callback, so it only touches the Games client after a connection
 * outcome. Pending outcomes sit in two listener fields; the connection callbacks, the sign-in
 * activity result and the failure listeners fire a pending listener once and then set it to null.
 * init builds missing clients through createApiClient, registers one process-wide lifecycle
 * callback that connects the clients when the main activity starts and disconnects them when it
 * stops, and then connects or launches the sign-in screen. Screen results come back through
 * ActivityResultHelper listeners, except the Play Services recovery and Games sign-in resolution
 * codes, which the host must pass to onActivityResult.
 */
package com.galvano.platform.account.core;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.quest.Milestone;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestBuffer;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.games.video.VideoCapabilities;
import com.google.android.gms.games.video.Videos;
import com.galvano.android.utils.JoypleLogger;
import com.galvano.platform.ActivityResultHelper;
import com.galvano.platform.AuthType;
import com.galvano.platform.JR;
import com.galvano.platform.JoypleSharedPreferenceManager;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.exception.type.JoypleExceptionType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No field is guarded by a lock; only the lifecycle registration flag is atomic, so the listener
 * and client fields are read and replaced by whichever callback runs next.
 */
public class JoypleGPGHelper
{
    private static final String TAG = "[JoypleGPGHelper] ";

    // Request Code
    public static final int REQUEST_CODE_GPGHELPER_GAMES_SIGNIN = 9001;
    /**
     * Codes 9002 to 9006 are handed to ActivityResultHelper.startActivityForResult together with a
     * listener that receives the result. 9001 is passed to startResolutionForResult instead, so
     * its result only arrives through onActivityResult below.
     */
    public static final int REQUEST_CODE_GPGHELPER_LEADERBOARD =  9002;
    public static final int REQUEST_CODE_GPGHELPER_ACHIEVEMENT =  9003;
    public static final int REQUEST_CODE_GPGHELPER_QUEST =  9004;
    public static final int REQUEST_CODE_GOOGLE_SIGNIN_ID_TOKEN =  9005;
    public static final int REQUEST_CODE_GPGHELPER_GAME_RECORDING =  9006;
    /**
     * Used for the error dialog in checkGooglePlayServicesAvailable; a cancelled result with this
     * code is checked again in onActivityResult.
     */
    public static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 3001;


    /**
     * Every call site in this class passes a null exception when success is true and an exception
     * template when it is false.
     */
    public interface JoypleGPGSignListener {
        void onResult(boolean success, JoypleException exception);
    }

    /**
     * Reports only success or failure, for screens and progress reports that return no data.
     */
    public interface JoypleGPGStatusListener {
        void onResult(boolean success);
    }

    /**
     * The single argument is the whole payload, not a flag: quest JSON from
     * convertQuestToJSONObject or the video capability object.
     */
    public interface JoypleGPGResponseListener{
        void onResponse(JSONObject success);
    }

    /**
     * Fired with GOOGLE_PLAY_ERROR when sign-in fails, GOOGLE_PLAY_VIDEO_RECORDING_ERROR when
     * capture is unsupported, and success once the capture overlay returns.
     */
    public interface JoypleGPGVideoListener {
        void onResult(boolean success, JoypleException exception);
    }


    /**
     * Bit flags tested with & in init and createApiClient, so a mask may request either client or
     * both.
     */
    public static final int CLIENT_NONE = 0x00;
    public static final int CLIENT_GAMES = 0x01;
    public static final int CLIENT_GOOGLE = 0x02;

    /**
     * The bits do not overlap, so the sum equals a bitwise OR: 0x01 + 0x02 = 0x03, and both tests
     * in init pass.
     */
    public static final int CLIENT_ALL = CLIENT_GAMES + CLIENT_GOOGLE;

    /**
     * Last activity given to init; used as the context for new clients, toasts, shared preferences
     * and resolution intents. Clients that already exist keep the activity they were built with.
     */
    private Activity _activity;
    /**
     * Pending Google sign-in outcome; goolgeSignIn overwrites it without notifying the previous
     * listener, and every path that fires it sets it to null.
     */
    private JoypleGPGSignListener _goolgeListener = null;
    /**
     * Pending Games sign-in outcome; playGameSignIn chains a new listener onto a pending one
     * instead of replacing it.
     */
    private JoypleGPGSignListener _playGameListener = null;
    /**
     * Built on first request in createApiClient and kept afterwards; no code here sets it back to
     * null.
     */
    private GoogleApiClient _googleApiClient = null;
    /**
     * Set to null after a cancelled sign-in resolution or a 10001 screen result, which makes the
     * next init build a fresh client.
     */
    private GoogleApiClient _playGameApiClent = null;


    /**
     * ID token from the last successful Google sign-in; stays empty until then and is not cleared
     * by googleSignOut.
     */
    private String _tokenId = "";

    /**
     * Account id from the same successful result as the token; also kept across sign-out.
     */
    private String _userId = "";

    /**
     * Static so the lifecycle callbacks are registered once per process even if init runs many
     * times; compareAndSet succeeds only for the first caller.
     */
    private static AtomicBoolean REGISTER_ACTIVITY_LIFECYCLED = new AtomicBoolean(false);


    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization guarantees it is created only once.
     */
    private static final class JoypleGPGHolder {
        public static final JoypleGPGHelper instance = new JoypleGPGHelper();
    }

    public static JoypleGPGHelper getInstance() {
        return JoypleGPGHolder.instance;
    }

    /**
     * The activity is stored first because createApiClient builds clients with it. If
     * createApiClient returns false, the Google listener has already been told about the missing
     * provider and nothing else runs, not even the Games branch of a combined mask.
     */
    public void init(Activity activity, int clientMask)
    {
        this._activity = activity;

        if( createApiClient(clientMask) )
        {
            if(REGISTER_ACTIVITY_LIFECYCLED.compareAndSet(false, true))
            {
                // Registers on the application of the main activity, not of the passed activity,
                // so the callbacks cover every activity of the app while filtering on the main
                // one.
                Joyple.getInstance().getMainActivity().getApplication().registerActivityLifecycleCallbacks(this.mActivityLifecycleCallback);
            }

            if( (clientMask & CLIENT_GOOGLE) != 0)
            {
                // connect is asynchronous; the sign-in intent below is built from the same client
                // at once, and the outcome is settled by the activity result, not by onConnected.
                _googleApiClient.connect();

                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(_googleApiClient);

                // Three outcomes: RESULT_OK goes through handleSignInResult, RESULT_CANCELED
                // reports USER_LOGIN_CANCELED, and any other code reports GOOGLE_ERROR; each
                // branch clears the listener so it fires once.
                ActivityResultHelper.startActivityForResult(_activity, REQUEST_CODE_GOOGLE_SIGNIN_ID_TOKEN, signInIntent, new ActivityResultHelper.ActivityResultListener() {
                    @Override
                    public void onActivityResult(int result_code, Intent data) {
                        JoypleLogger.d(TAG + "GoogleSign onActivityResult result = resultCode : %d, intent data %s", result_code, data );
                        if(result_code == Activity.RESULT_OK)
                        {
                            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                            handleSignInResult(result);
                        }
                        else if(result_code == Activity.RESULT_CANCELED)
                        {
                            if (_goolgeListener != null)
                            {
                                _goolgeListener.onResult(false, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.USER_LOGIN_CANCELED));
                                _goolgeListener = null;
                            }
                        }
                        else
                        {
                            if (_goolgeListener != null)
                            {
                                _goolgeListener.onResult(false, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_ERROR));
                                _goolgeListener = null;
                            }
                        }
                    }
                });
            }

            // An already connected client settles the pending listener at once; otherwise connect
            // starts, and mPlayGameConnection or mPlayGameConnectionFailed settles it later.
            if( (clientMask & CLIENT_GAMES) != 0)
            {
                // When connected but no listener is pending, this branch does nothing.
                if (_playGameApiClent.isConnected())
                {
                    if (_playGameListener != null)
                    {
                        _playGameListener.onResult(true, null);
                        _playGameListener = null;
                    }
                }
                else
                {
                    _playGameApiClent.connect();
                }
            }
        }
    }

    /**
     * Requests only the Google client, so the Games client is neither built nor connected.
     */
    public void goolgeSignIn(Activity activity, JoypleGPGSignListener googleListener)
    {
        goolgeSignIn(activity, CLIENT_GOOGLE, googleListener);
    }

    /**
     * The listener is stored before init because createApiClient and the result callback inside
     * init read it. With CLIENT_ALL the same call also starts the Games connection, whose outcome
     * goes to _playGameListener.
     */
    public void goolgeSignIn(Activity activity, int clientMask, JoypleGPGSignListener googleListener)
    {

        JoypleLogger.d(TAG + "Google signIn, scope : %d", clientMask);

        this._goolgeListener = googleListener;
        init(activity, clientMask );
    }

    public void playGameSignIn(Activity activity,  JoypleGPGSignListener playGameListener)
    {
        JoypleLogger.d(TAG + "Games signIn");

        // Chaining lets one connection outcome reach every caller that asked while it was pending.
        // Example: showAchievements and then submitScore before the client connects both get their
        // callback from the single onConnected, the older one first.
        final JoypleGPGSignListener pendingListener = this._playGameListener;
        final JoypleGPGSignListener newListener = playGameListener;
        // A null new listener leaves any pending listener untouched, and the connection is still
        // started.
        if (pendingListener != null && newListener != null)
        {
            this._playGameListener = new JoypleGPGSignListener() {
                @Override
                public void onResult(boolean success, JoypleException exception) {
                    pendingListener.onResult(success, exception);
                    newListener.onResult(success, exception);
                }
            };
        }
        else if (newListener != null)
        {
            this._playGameListener = newListener;
        }
        init(activity, CLIENT_GAMES );
    }

    /**
     * Each sign-out acts only on a connected client, so calling this with nothing connected has no
     * effect.
     */
    public void expires()
    {
        googleSignOut();
        playGameSignOut(null);

    }

    /**
     * Games.signOut runs before disconnect because it needs a connected client. The listener is
     * only called in the connected case. The client object is kept, so a later init reconnects the
     * same client.
     */
    public void playGameSignOut(JoypleGPGSignListener playGameListener)
    {
        if(_playGameApiClent != null && _playGameApiClent.isConnected())
        {

            Games.signOut(_playGameApiClent);

            _playGameApiClent.disconnect();

            if(playGameListener != null)
            {
                playGameListener.onResult(true, null);
            }

        }
    }

    /**
     * The preference read by hasGamesScope is cleared before the asynchronous sign-out; the
     * sign-out status is ignored and the client stays connected.
     */
    public void googleSignOut()
    {
        if(_googleApiClient != null  && _googleApiClient.isConnected())
        {
            JoypleSharedPreferenceManager.setAllowedPlayGames(_activity, false);
            Auth.GoogleSignInApi.signOut(_googleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {

                }
            });
        }
    }
    /**
     * Returns true if the client is currently connected to the service, false otherwise.
     */
    public boolean isGoogleSignIn() {
        // A client that was never built counts as not signed in.
        return _googleApiClient != null && this._googleApiClient.isConnected();
    }

    /**
     * Also false after a 10001 result or a cancelled resolution, because those set the client to
     * null.
     */
    public boolean isPlayGameSignIn() {
        return _playGameApiClent != null && _playGameApiClent.isConnected();
    }

    /**
     * Empty string until handleSignInResult sees a successful result.
     */
    public String getIdToken() {
        return _tokenId;
    }

    public String getUserId() {
        return this._userId;
    }

    /**
     * Reads a stored preference, set true in mPlayGameConnection.onConnected when a listener was
     * pending and false in googleSignOut, so it can stay true across app restarts while no client
     * is connected.
     */
    public boolean hasGamesScope()
    {
        return JoypleSharedPreferenceManager.getAllowedPlayGames(_activity);
    }

    // ActivityResult
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_CODE_RECOVER_PLAY_SERVICES)
        {
            if (resultCode == Activity.RESULT_CANCELED)
            {
                getInstance().checkPlayServicesInstalled(activity, null);
            }
        }
        else if(requestCode == JoypleGPGHelper.REQUEST_CODE_GPGHELPER_GAMES_SIGNIN)
        {
            // After a successful resolution the same client reconnects, and the connection
            // callbacks then settle the pending listener.
            if (resultCode == Activity.RESULT_OK)
            {
                if( _playGameApiClent != null )
                {
                    _playGameApiClent.connect();
                }
            }
            else
            {
                // Dropping the client makes the next init build a new one; the pending
                // _playGameListener is not called on this path.
                _playGameApiClent = null;
            }
        }
    }

    /**
     * Only SUCCESS counts as available; every other state returns false.
     */
    public boolean isGooglePlayServicesAvailableState(Activity mActivity)
    {
        int state = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity);
        if (state == ConnectionResult.SUCCESS)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Reports through the callback only when services are missing; on success it only logs.
     */
    public void checkPlayServicesInstalled(Activity mActivity, final JoypleSession.JoypleStatusCallback joypleStatusCallback)
    {
        if (isGooglePlayServicesAvailableState(mActivity))
        {
            JoypleLogger.d(TAG + "Google Play Services installed.!!!!!!!!!!!!!!!!!!!!!!");
        }
        else
        {
            JoypleLogger.d(TAG + "Google Play Services must be installed.!!!!!!!!!!!!!!!!!!!!!!!!");
            Toast.makeText(mActivity, "Google Play Services must be installed.", Toast.LENGTH_SHORT).show();

            if (joypleStatusCallback != null)
            {
                joypleStatusCallback.callback(JoypleSession.getActiveSession(), JoypleSession.State.ACCESS_FAILED, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_ERROR));
            }
        }
    }

    /**
     * On SUCCESS nothing happens. A user-resolvable state shows the recovery dialog with code
     * 3001, and the callback fires only if that dialog is cancelled. Otherwise the activity is
     * finished without calling the callback.
     */
    public void checkGooglePlayServicesAvailable(final Activity mActivity, final JoypleSession.JoypleStatusCallback joypleStatusCallback)
    {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int state = apiAvailability.isGooglePlayServicesAvailable(mActivity);
        if (state != ConnectionResult.SUCCESS)
        {
            if (apiAvailability.isUserResolvableError(state))
            {
                apiAvailability.getErrorDialog(mActivity, state, REQUEST_CODE_RECOVER_PLAY_SERVICES, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        JoypleLogger.d(TAG + "isGooglePlayServicesAvailable false getErrorDialog!!!!!!!!!!!!!!!!!!!!!!" + "3001");
                        Toast.makeText(mActivity, "Google Play Services must be installed.", Toast.LENGTH_SHORT).show();

                        if (joypleStatusCallback != null){
                            joypleStatusCallback.callback(JoypleSession.getActiveSession(), JoypleSession.State.ACCESS_FAILED, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_ERROR));
                        }
                    }

                }).show();
            }
            else
            {
                Toast.makeText(mActivity, "This device is not supported", Toast.LENGTH_LONG).show();
                mActivity.finish();
            }
        }
    }

    /**
     * Sign-in failure reports false; otherwise the achievements screen opens and its result code
     * decides the reported outcome.
     */
    public void showAchievements(final Activity activity, final JoypleGPGStatusListener joypleGPGStatusListener)
    {
        JoypleLogger.d(TAG + "showAchievements()");

        playGameSignIn(activity, new JoypleGPGHelper.JoypleGPGSignListener() {
            @Override
            public void onResult(boolean success, JoypleException exception) {
                if (!success) {
                    JoypleLogger.d(TAG + "PGS sign failed");
                    if (joypleGPGStatusListener != null) joypleGPGStatusListener.onResult(false);
                }
                else {
                    // Runs inside the sign-in callback, where the Games client has just reported a
                    // connection.
                    Intent intent = Games.Achievements.getAchievementsIntent(_playGameApiClent);
                    ActivityResultHelper.startActivityForResult(activity, REQUEST_CODE_GPGHELPER_ACHIEVEMENT, intent ,new ActivityResultHelper.ActivityResultListener()
                    {
                        @Override
                        public void onActivityResult(int result_code, Intent intent) {
                            if (result_code == Activity.RESULT_OK) {
                                if (joypleGPGStatusListener != null) joypleGPGStatusListener.onResult(true);
                            }
                            else {
                                // 10001: the games client must reconnect, so drop it.
                                if (result_code == 10001) {
                                    if (_playGameApiClent != null) {
                                        _playGameApiClent.disconnect();
                                        // Setting the field to null makes the next playGameSignIn
                                        // build a new client through createApiClient.
                                        _playGameApiClent = null;
                                    }
                                }
                                if (joypleGPGStatusListener != null) joypleGPGStatusListener.onResult(false);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Achievements are reloaded with forceReload true so the step counts used by
     * setAchievementValue come from the server, not from cached data. Any non-OK load status
     * reports false.
     */
    public void reportProgress(final Activity activity, final String achId, final double progress, final JoypleGPGStatusListener joypleGPGStatusListener)
    {
        JoypleLogger.d(TAG + "reportProgress() achId = %s, progress = %.2f", achId, progress);
        playGameSignIn(activity, new JoypleGPGHelper.JoypleGPGSignListener() {
            @Override
            public void onResult(boolean success, JoypleException exception) {
                if (!success) {
                    JoypleLogger.d(TAG + "PGS sign failed");
                    if (joypleGPGStatusListener != null) joypleGPGStatusListener.onResult(false);
                }
                else {
                    PendingResult<Achievements.LoadAchievementsResult> loadAchievementsResult = Games.Achievements.load(_playGameApiClent, true);
                    loadAchievementsResult.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
                        @Override
                        public void onResult(@NonNull Achievements.LoadAchievementsResult loadAchievementsResult) {
                            // Keyed by achievement id so setAchievementValue finds the entry for
                            // achId in one lookup; an unknown id gives null.
                            Map<String, Achievement> achievements = new HashMap<String, Achievement>();

                            if (loadAchievementsResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK && loadAchievementsResult.getAchievements() != null) {
                                AchievementBuffer achievementBuffer = loadAchievementsResult.getAchievements();
                                for (Achievement achievement : achievementBuffer){
                                    achievements.put(achievement.getAchievementId(), achievement);
                                }

                                boolean isReportProgress = setAchievementValue(achId, progress, achievements);
                                // Closed only after setAchievementValue, because that method reads
                                // step counts from entries backed by this buffer.
                                achievementBuffer.close();
                                if (joypleGPGStatusListener != null) joypleGPGStatusListener.onResult(isReportProgress);
                            }
                            else {
                                if (joypleGPGStatusListener != null) joypleGPGStatusListener.onResult(false);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Nothing is reported back to the caller; on sign-in failure the increment is skipped after a
     * log line.
     */
    public void incrementEvent(Activity activity, final String eventId, final int step)
    {
        JoypleLogger.d(TAG + "incrementalEvent()  eventId = %s, step = %d ", eventId, step);

        playGameSignIn(activity, new JoypleGPGHelper.JoypleGPGSignListener() {
            @Override
            public void onResult(boolean success, JoypleException exception) {
                if (!success) {
                    JoypleLogger.d(TAG + "PGS sign failed");
                }
                else {
                    Games.Events.increment(_playGameApiClent, eventId, step);
                }
            }
        });
    }

    /**
     * Failure of either sign-in or the screen reports a JSON object whose only key is status, set
     * to -2.
     */
    public void showAllQuestsUI(final Activity activity , final JoypleGPGResponseListener joypleGPGResponseListener)
    {
        JoypleLogger.d(TAG + "showAllQuestsUI()!!!!!!!!!!!!!!");
        playGameSignIn(activity, new JoypleGPGHelper.JoypleGPGSignListener() {
            @Override
            public void onResult(boolean success, JoypleException exception) {
                if (!success) {
                    JoypleLogger.d(TAG + "PGS sign failed");
                    if (joypleGPGResponseListener != null) joypleGPGResponseListener.onResponse(convertQuestToJSONObject(-2, null, null));
                }
                else {
                    Intent questsIntent = Games.Quests.getQuestsIntent(_playGameApiClent, Quests.SELECT_ALL_QUESTS);
                    ActivityResultHelper.startActivityForResult(activity, REQUEST_CODE_GPGHELPER_QUEST, questsIntent, new ActivityResultHelper.ActivityResultListener() {
                        @Override
                        public void onActivityResult(int result_code, Intent data) {
                            Quest quest = null;
                            if (result_code == Activity.RESULT_OK) {
                                // The quest the user picked in the screen is read from the "quest"
                                // extra and converted with STATUS_OK.
                                quest = data.getParcelableExtra("quest");

                                if (joypleGPGResponseListener != null)
                                    joypleGPGResponseListener.onResponse(convertQuestToJSONObject(GamesStatusCodes.STATUS_OK, quest, null));
                            }
                            else {
                                // 10001: the games client must reconnect, so drop it.
                                if (result_code == 10001)
                                {
                                    // Setting the field to null makes the next playGameSignIn
                                    // build a new client.
                                    if (_playGameApiClent != null)
                                    {
                                        _playGameApiClent.disconnect();
                                        _playGameApiClent = null;
                                    }
                                }

                                if (joypleGPGResponseListener != null) joypleGPGResponseListener.onResponse(convertQuestToJSONObject(-2, null, null));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads with forceReload true and reports only the first quest of the result; a non-OK status
     * or an empty buffer reports status -2.
     */
    public void fetchQuestById(final Activity activity, final String questId, final JoypleGPGResponseListener joypleGPGResponseListener)
    {
        JoypleLogger.d(TAG + "fetchQuestById()  questID : %s", questId);
        playGameSignIn(activity, new JoypleGPGHelper.JoypleGPGSignListener() {
            @Override
            public void onResult(boolean success, JoypleException exception) {
                if (!success) {
                    JoypleLogger.d(TAG + "PGS sign failed");
                    if (joypleGPGResponseListener != null) joypleGPGResponseListener.onResponse(convertQuestToJSONObject(-2, null, null));
                }
                else {
                    PendingResult<Quests.LoadQuestsResult> loadQuestsResult = Games.Quests.loadByIds(_playGameApiClent, true, questId);
                    loadQuestsResult.setResultCallback(new ResultCallback<Quests.LoadQuestsResult>() {
                        @Override
                        public void onResult(@NonNull Quests.LoadQuestsResult loadQuestsResult) {
                            int status = loadQuestsResult.getStatus().getStatusCode();
                            JSONObject questObject = null;

                            boolean isSucess = false;
                            if(status == GamesStatusCodes.STATUS_OK) {
                                QuestBuffer qBuffer = loadQuestsResult.getQuests();
                                JoypleLogger.d(TAG + "count ...%d", qBuffer.getCount());

                                if (qBuffer.getCount() > 0) {
                                    Quest quest = qBuffer.get(0);
                                    questObject = convertQuestToJSONObject(GamesStatusCodes.STATUS_OK, quest, null);
                                    if (joypleGPGResponseListener != null){
                                        joypleGPGResponseListener.onResponse(questObject);
                                    }
                                    isSucess = true;
                                }
                                qBuffer.close();
                                // Returning after close ensures the buffer is closed on both
                                // paths, while an empty buffer falls through to the -2 response.
                                if (isSucess) return;
                            }

                            questObject = convertQuestToJSONObject(-2, null, null);
                            if (joypleGPGResponseListener != null){
                                joypleGPGResponseListener.onResponse(questObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * On success the response holds the claimed milestone instead of the quest's current one,
     * because that milestone is passed to convertQuestToJSONObject.
     */
    public void claimMilestone(final Activity activity, final String questId, final String milestoneId, final JoypleGPGResponseListener joypleGPGResponseListener)
    {
        JoypleLogger.d(TAG + "claimMilestone()  questID : %s, milestoneID : %s", questId, milestoneId);
        playGameSignIn(activity, new JoypleGPGHelper.JoypleGPGSignListener() {
            @Override
            public void onResult(boolean success, JoypleException exception) {
                if (!success) {
                    JoypleLogger.d(TAG + "PGS sign failed");
                    if (joypleGPGResponseListener != null) joypleGPGResponseListener.onResponse(convertQuestToJSONObject(-2, null, null));
                }
                else {
                    PendingResult<Quests.ClaimMilestoneResult> claimMilestoneResult = Games.Quests.claim(_playGameApiClent, questId, milestoneId);
                    claimMilestoneResult.setResultCallback(new ResultCallback<Quests.ClaimMilestoneResult>() {
                        @Override
                        public void onResult(@NonNull Quests.ClaimMilestoneResult loadClaimeMilestoneResult) {
                            int status = loadClaimeMilestoneResult.getStatus().getStatusCode();
                            JSONObject questObject = null;

                            if(status == GamesStatusCodes.STATUS_OK) {

                                Quest quest = loadClaimeMilestoneResult.getQuest();
                                Milestone milestone = loadClaimeMilestoneResult.getMilestone();
                                questObject = convertQuestToJSONObject(status, quest , milestone );
                                if (joypleGPGResponseListener != null){
                                    joypleGPGResponseListener.onResponse(questObject);
                                }
                                return;
                            }
                            else
                            {
                                // Map the Games failure status to the reported quest status.
                                int code = 0;
                                // Translates the Games status into the reported status. Example:
                                // 8001 is sent as 6, 8000 as 5, 6 as 4, and any other failure, say
                                // 7, as 2.
                                if (status == 8001)        code = 6;
                                else if (status == 8000)   code = 5;
                                else if (status == 6)      code = 4;
                                else                       code = 2;

                                questObject = convertQuestToJSONObject(code, null, null);
                                if (joypleGPGResponseListener != null){
                                    joypleGPGResponseListener.onResponse(questObject);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * One result listener serves both screens, so the success, failure and 10001 handling match
     * between them.
     */
    public void showLeaderBoardById(final Activity activity, final String ldId, final JoypleGPGStatusListener joypleGPGStatusListener)
    {
        JoypleLogger.d(TAG + "showLeaderBoardById()  leaderboard ID : %s", ldId);

        playGameSignIn(activity, new JoypleGPGHelper.JoypleGPGSignListener() {
            @Override
            public void onResult(boolean success, JoypleException exception) {
                if (!success) {
                    JoypleLogger.d(TAG + "PGS sign failed");
                    if (joypleGPGStatusListener != null) joypleGPGStatusListener.onResult(false);
                }
                else {

                    ActivityResultHelper.ActivityResultListener activityResultListener = new ActivityResultHelper.ActivityResultListener()
                    {
                        @Override
                        public void onActivityResult(int result_code, Intent intent) {
                            if (result_code == Activity.RESULT_OK) {
                                if (joypleGPGStatusListener != null) joypleGPGStatusListener.onResult(true);
                            }
                            else {
                                // 10001: the games client must reconnect, so drop it.
                                if (result_code == 10001) {
                                    if (_playGameApiClent != null) {
                                        // Setting the field to null makes the next playGameSignIn
                                        // build a new client.
                                        _playGameApiClent.disconnect();
                                        _playGameApiClent = null;
                                    }
                                }
                                if (joypleGPGStatusListener != null) joypleGPGStatusListener.onResult(false);
                            }
                        }
                    };

                    // TextUtils.isEmpty is true for both null and "", so either opens the list of
                    // all leaderboards instead of one board.
                    if (TextUtils.isEmpty(ldId))
                    {
                        Intent leaderIntent = Games.Leaderboards.getAllLeaderboardsIntent(_playGameApiClent);
                        ActivityResultHelper.startActivityForResult(activity, REQUEST_CODE_GPGHELPER_LEADERBOARD, leaderIntent, activityResultListener);
                    }
                    else
                    {
                        Intent leaderIntent = Games.Leaderboards.getLeaderboardIntent(_playGameApiClent, ldId);
                        ActivityResultHelper.startActivityForResult(activity, REQUEST_CODE_GPGHELPER_LEADERBOARD, leaderIntent, activityResultListener);
                    }
                }
            }
        });
    }

    /**
     * Nothing is reported back; on sign-in failure the score is dropped after a log line.
     */
    public void submitScore(Activity activity, final long score, final String leaderBoardId)
    {
        JoypleLogger.d(TAG + "submitScore()  score : %d, leaderBoardID : %s", score, leaderBoardId);
        playGameSignIn(activity, new JoypleGPGHelper.JoypleGPGSignListener() {
            @Override
            public void onResult(boolean success, JoypleException exception) {
                if (!success) {
                    JoypleLogger.d(TAG + "PGS sign failed");
                }
                else {
                    Games.Leaderboards.submitScore(_playGameApiClent, leaderBoardId, score);
                }
            }
        });
    }

    /**
     * The response always has is_video_recording_supported; the camera, mic and write storage keys
     * appear only when the capability query returns STATUS_OK.
     */
    public void checkVideoRecordingSupport(Activity activity, final JoypleGPGResponseListener joypleGPGResponseListener)
    {
        JoypleLogger.d(TAG + "CheckVideoRecordingSupport()");
        playGameSignIn(activity, new JoypleGPGSignListener() {
            @Override
            public void onResult(boolean success, JoypleException exception) {
                if (!success) {
                    JoypleLogger.d(TAG + "PGS sign failed");
                    JSONObject data_response = new JSONObject();
                    try {
                        // JSONObject.put with a boolean and a non-null key does not raise the
                        // exception in practice, so the empty catch leaves the object as built.
                        data_response.put("is_video_recording_supported", false);
                    } catch (JSONException e) {

                    }
                    if (joypleGPGResponseListener != null) joypleGPGResponseListener.onResponse(data_response);
                }
                else {

                    final PendingResult<Videos.CaptureCapabilitiesResult> captureResult = Games.Videos.getCaptureCapabilities(_playGameApiClent);
                    captureResult.setResultCallback( new ResultCallback<Videos.CaptureCapabilitiesResult>(){

                        @Override
                        public void onResult(@NonNull Videos.CaptureCapabilitiesResult captureCapabilitiesResult) {
                            if( captureCapabilitiesResult.getStatus().getStatusCode() != GamesStatusCodes.STATUS_OK )
                            {
                                JoypleLogger.d(TAG + "videoRecording() failed");
                                JSONObject data_response = new JSONObject();
                                try {
                                    data_response.put("is_video_recording_supported", false);
                                } catch (JSONException e) {

                                }
                                if (joypleGPGResponseListener != null) joypleGPGResponseListener.onResponse(data_response);
                            }
                            else
                            {
                                // Capture support is asked of the client separately, while the
                                // capability result supplies the camera, mic and storage flags.
                                boolean  isVideoRecordingSupported = Games.Videos.isCaptureSupported( _playGameApiClent);
                                JSONObject data_response = new JSONObject();
                                try {
                                    VideoCapabilities videoCapabilities = captureCapabilitiesResult.getCapabilities();
                                    data_response.put("is_video_recording_supported", isVideoRecordingSupported);
                                    data_response.put("is_camera_supported",videoCapabilities.isCameraSupported() );
                                    data_response.put("is_mic_supported",videoCapabilities.isMicSupported());
                                    data_response.put("is_write_storage_supported",videoCapabilities.isWriteStorageSupported());

                                }catch (JSONException e) {

                                }
                                joypleGPGResponseListener.onResponse(data_response);
                            }
                        }
                    }   );

                }
            }
        });
    }

    /**
     * Checks capture support before launching the overlay, so an unsupported device gets a
     * specific error and no screen.
     */
    public void videoRecording(final Activity activity, final JoypleGPGVideoListener joypleGPGVideoListener)
    {
        JoypleLogger.d(TAG + "videoRecording()");
        playGameSignIn(activity, new JoypleGPGSignListener() {
            @Override
            public void onResult(boolean success, JoypleException exception) {
                if (!success) {
                    JoypleLogger.d(TAG + "PGS sign failed");
                    joypleGPGVideoListener.onResult(false,JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_PLAY_ERROR));
                }
                else {

                    // A sign-in that fails reaches the branch above and never gets here, so this
                    // check only runs on a connected client.
                    if(!Games.Videos.isCaptureSupported(_playGameApiClent))
                    {
                        JoypleLogger.d(TAG + "videoRecording not supported");
                        joypleGPGVideoListener.onResult(false,JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_PLAY_VIDEO_RECORDING_ERROR));
                        return;
                    }

                    Intent intent = Games.Videos.getCaptureOverlayIntent(_playGameApiClent);
                    ActivityResultHelper.startActivityForResult(activity, REQUEST_CODE_GPGHELPER_GAME_RECORDING, intent, new ActivityResultHelper.ActivityResultListener() {
                        @Override
                        public void onActivityResult(int result_code, Intent data)
                        {
                            // Any result code from the overlay, including cancel, is reported as
                            // success.
                            if (joypleGPGVideoListener != null)
                            {
                                joypleGPGVideoListener.onResult(true, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Only clients that are requested and not yet built are created. Returns false only when the
     * Google client is requested and no Google provider exists. Example: CLIENT_ALL without a
     * provider still builds the Games client, then returns false, so init neither connects it nor
     * registers lifecycle callbacks.
     */
    private boolean createApiClient(int clientMask)
    {
        if ((clientMask & CLIENT_GAMES) != 0 && _playGameApiClent == null)
        {
            // Both connection listeners are fields of this instance, so connection outcomes land
            // in mPlayGameConnection and mPlayGameConnectionFailed.
            _playGameApiClent = new GoogleApiClient.Builder(_activity, mPlayGameConnection, mPlayGameConnectionFailed)
                    .addApi(Games.API, Games.GamesOptions.builder().build())
                    .addScope(Games.SCOPE_GAMES)
                    .build();

        }

        if( (clientMask & CLIENT_GOOGLE) != 0 && _googleApiClient == null)
        {
            // The provider id is passed to requestIdToken, which makes a successful sign-in result
            // carry the ID token later read in handleSignInResult.
            AuthProvider authProvider = Joyple.getInstance().getAuthProvider(AuthType.GOOGLE);
            if (authProvider == null)
            {
                if (this._goolgeListener != null)
                {
                    this._goolgeListener.onResult(false, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_ERROR));
                    this._goolgeListener = null;
                }

                return false;
            }

            GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(authProvider.getAuthProviderId()).requestEmail().build();
            _googleApiClient = new GoogleApiClient.Builder(_activity, mGoogleSignConnection, mGoogleSignConnectionFailed)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions).build();
        }

        return true;
    }


    /**
     * Settles the pending Google listener from the sign-in result: a null or failed result reports
     * GOOGLE_ERROR, and success stores token and id before reporting.
     */
    private void handleSignInResult(GoogleSignInResult result) {

        if( result == null ) {

            if (_goolgeListener != null)
            {
                _goolgeListener.onResult(false, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_ERROR));
                _goolgeListener = null;
            }

            return;
        }

        if (result.isSuccess())
        {
            // Signed in successfully.
            _tokenId = result.getSignInAccount().getIdToken();
            // Token and id are stored before the listener fires, so a listener can read them
            // through getIdToken and getUserId.
            _userId = result.getSignInAccount().getId();

            if (_goolgeListener != null)
            {
                _goolgeListener.onResult(true, null);
                _goolgeListener = null;
            }

        } else
        {
            if (_goolgeListener != null)
            {
                _goolgeListener.onResult(false, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_ERROR));
                _goolgeListener = null;
            }
        }

    }

    /**
     * Reveals, increments or unlocks the achievement according to the progress (in percent).
     *
     * @return true if a request was sent to Games.
     */
    private boolean setAchievementValue(String achId, double progress, Map<String, Achievement> achievements)
    {
        JoypleLogger.d(TAG + "Achievement id = %s, progress = %f", achId, progress);

        // A null entry means the load did not include this id; that case is handled below as
        // non-incremental.
        Achievement achievement = achievements.get(achId);
        boolean result = false;
        boolean isIncremental ;

        // Any progress below 0.000001, including zero and negative values, only reveals the
        // achievement and counts as a sent request.
        if (progress < 0.000001) {
            Games.Achievements.reveal(_playGameApiClent, achId);
            result = true;
        }
        else {
            JoypleLogger.d(TAG + "check Step");
            int curSteps = 0;
            int totalSteps = 0;
            // An unknown achievement is treated as non-incremental, so only progress of 100 or
            // more sends anything.
            if (achievement == null){
                JoypleLogger.d(TAG + "Unable to locate achievement");
                isIncremental = false;
            }
            else if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
                isIncremental = true;
                curSteps = achievement.getCurrentSteps();
                totalSteps = achievement.getTotalSteps();
            }
            else {
                isIncremental = false;
            }

            if (isIncremental) {

                // This range test only logs; the steps below still treat progress as a percentage.
                if (progress >= 0.0 && progress <= 1.0) {
                    JoypleLogger.d(TAG + "Progress" + progress + "is less than or equal to 1.");
                }

                // Progress is a percent of totalSteps, truncated by the int cast. Example:
                // progress 50, totalSteps 10, curSteps 3 gives targetSteps 5 and numSteps 2, so 2
                // steps are sent. With curSteps 7, numSteps is -2, nothing is sent and the result
                // stays false.
                int targetSteps = (int) (progress / 100.0 * totalSteps);
                int numSteps = targetSteps - curSteps;
                JoypleLogger.d(TAG + "Target steps : " + targetSteps + ", cur steps :" + curSteps);
                JoypleLogger.d(TAG + "Steps to increment : " + numSteps);
                if (numSteps > 0) {
                    Games.Achievements.increment(_playGameApiClent, achId, numSteps);
                    result = true;
                }
            }
            else {
                // Non-incremental achievements are all or nothing: 99.9 sends nothing and returns
                // false, 100 or more unlocks.
                if (progress >= 100.0) {
                    JoypleLogger.d(TAG + "Progress " + progress + "interpreted as UNLOCK");
                    Games.Achievements.unlock(_playGameApiClent, achId);
                    result = true;
                }
                else {
                    JoypleLogger.d(TAG + "Progress " + progress + "not enough to unlock non-incremental achievement");
                }
            }
        }

        return result;
    }

    /**
     * A status other than STATUS_OK yields an object holding only that status. For STATUS_OK the
     * quest must be non-null, and the milestone comes from the argument or, when that is null,
     * from the quest's current milestone.
     */
    private JSONObject convertQuestToJSONObject(int status, Quest quest, Milestone newMilestone)
    {
        JSONObject questObject = new JSONObject();
        JSONObject milestoneObject = new JSONObject();

        try {

            if(status != GamesStatusCodes.STATUS_OK)
            {
                questObject.put("status", status);
            }
            else
            {
                questObject.put("status", GamesStatusCodes.STATUS_OK);
                questObject.put("id", quest.getQuestId());
                questObject.put("name", quest.getName());
                questObject.put("description", quest.getDescription());
                questObject.put("bannerurl", quest.getBannerImageUri().toString());
                questObject.put("iconurl", quest.getIconImageUri().toString());
                questObject.put("starttime", quest.getStartTimestamp());
                questObject.put("expirationtime", quest.getEndTimestamp());
                questObject.put("acceptedtime", quest.getAcceptedTimestamp());
                questObject.put("state", quest.getState());

                Milestone milestone;
                if (newMilestone != null){
                    milestone = newMilestone;
                }
                else{
                    milestone = quest.getCurrentMilestone();
                }

                milestoneObject.put("id", milestone.getMilestoneId());
                milestoneObject.put("eventid", milestone.getEventId());
                milestoneObject.put("questid", quest.getQuestId());
                milestoneObject.put("currentcount", milestone.getCurrentProgress());
                milestoneObject.put("targetcount", milestone.getTargetProgress());

                // Reward bytes are turned into text with the platform default charset.
                String decodingdata = new String( milestone.getCompletionRewardData() );
                milestoneObject.put("completionrewarddata", decodingdata);

                milestoneObject.put("milestonestatus", milestone.getState());

                questObject.put("milestone", milestoneObject);
            }
        } catch (JSONException e) {
            JoypleLogger.d(TAG + "JSONException =" + e.getMessage() );
        }

        return questObject;
    }

    /**
     * Only starts and stops of the main activity matter: it connects any built clients when that
     * activity becomes visible and disconnects them when it stops.
     */
    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallback = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            JoypleLogger.d(TAG + "onActivityStarted (%s)", activity.toString() );

            if( Joyple.getInstance().getMainActivity().equals(activity))
            {
                if (_googleApiClient != null) _googleApiClient.connect();
                // A Games connection started here settles any pending _playGameListener through
                // the same callbacks as init.
                if (_playGameApiClent != null) _playGameApiClent.connect();
            }

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            JoypleLogger.d(TAG + "onActivityStopped (%s)", activity.toString() );
            // Disconnecting on stop means the feature methods reconnect through playGameSignIn
            // after the app comes back if the start callback has not run yet.
            if( Joyple.getInstance().getMainActivity().equals(activity))
            {
                if (_googleApiClient != null) _googleApiClient.disconnect();
                if (_playGameApiClent != null) _playGameApiClent.disconnect();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * onConnected only logs; the Google sign-in outcome comes from the activity result in init.
     */
    private GoogleApiClient.ConnectionCallbacks mGoogleSignConnection = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(@Nullable Bundle bundle) {
            JoypleLogger.d("Google Sign onConnected.");
        }

        @Override
        public void onConnectionSuspended(int i) {
            // Reconnects at once on suspension, without touching the pending listener.
            _googleApiClient.connect();
        }
    };

    /**
     * Network and timeout errors report CONNECTION_ERROR and every other code reports
     * GOOGLE_ERROR; the toast is shown even when no listener is pending.
     */
    private GoogleApiClient.OnConnectionFailedListener mGoogleSignConnectionFailed = new GoogleApiClient.OnConnectionFailedListener(){
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            final int errorCode = connectionResult.getErrorCode();

            JoypleLogger.d(TAG + "mGoogle GoogleApiClient.OnConnectionFailedListener onConnectionFailed() ERROR_CODE:::" + errorCode);

            if (errorCode == ConnectionResult.NETWORK_ERROR || errorCode == ConnectionResult.TIMEOUT)
            {
                String message = _activity.getResources().getString(JR.string("joyple_alert_network_status"));
                Toast.makeText(_activity, message, Toast.LENGTH_LONG).show();

                if (_goolgeListener != null)
                {
                    _goolgeListener.onResult(false, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.CONNECTION_ERROR));
                    _goolgeListener = null;
                }

            }
            else
            {
                String message = _activity.getResources().getString(JR.string("ui_main_default_error"));
                // The error code is appended to the message, so the user sees the numeric code.
                Toast.makeText(_activity, message + ":" + errorCode, Toast.LENGTH_LONG).show();
                if (_goolgeListener != null)
                {
                    _goolgeListener.onResult(false, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_ERROR));
                    _goolgeListener = null;
                }
            }

        }
    };

    /**
     * The preference and the listener are touched only when a listener is pending, so a reconnect
     * from the lifecycle callback changes neither.
     */
    private GoogleApiClient.ConnectionCallbacks mPlayGameConnection = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(@Nullable Bundle bundle) {
            JoypleLogger.d("Google Game onConnected.");

            if (_playGameListener != null)
            {
                JoypleSharedPreferenceManager.setAllowedPlayGames(_activity, true);
                _playGameListener.onResult(true, null);
                _playGameListener = null;
            }
        }

        @Override
        public void onConnectionSuspended(int i) {
            JoypleLogger.d(TAG + "onConnectionSuspended() called. Trying to reconnect.");
            // Reconnects at once on suspension; the pending listener stays until the next
            // connection outcome.
            _playGameApiClent.connect();
        }
    };

    /**
     * Three outcomes: network or timeout reports CONNECTION_ERROR, sign-in or resolution required
     * starts a resolution when possible, and all other codes report GOOGLE_ERROR with a toast.
     */
    private GoogleApiClient.OnConnectionFailedListener mPlayGameConnectionFailed = new GoogleApiClient.OnConnectionFailedListener(){
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            final int errorCode = connectionResult.getErrorCode();

            JoypleLogger.d(TAG + "mPlayGame GoogleApiClient.OnConnectionFailedListener onConnectionFailed() ERROR_CODE:::" + errorCode );

            if (errorCode == ConnectionResult.NETWORK_ERROR || errorCode == ConnectionResult.TIMEOUT) {
                String message = _activity.getResources().getString(JR.string("joyple_alert_network_status"));
                Toast.makeText(_activity, message, Toast.LENGTH_LONG).show();
                if (_playGameListener != null)
                {
                    _playGameListener.onResult(false, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.CONNECTION_ERROR));
                    _playGameListener = null;
                }
            }  else if (errorCode == ConnectionResult.SIGN_IN_REQUIRED || errorCode == ConnectionResult.RESOLUTION_REQUIRED) {

                // With a resolution the pending listener stays set; it is settled after
                // onActivityResult reconnects the client on RESULT_OK.
                if( connectionResult.hasResolution() )
                {
                    try {
                        // Started on _activity with code 9001, so the result reaches this class
                        // only if that activity forwards it to onActivityResult.
                        connectionResult.startResolutionForResult(_activity, REQUEST_CODE_GPGHELPER_GAMES_SIGNIN);
                    } catch (IntentSender.SendIntentException e) {
                        // The intent was canceled before it was sent; reconnect to get an updated ConnectionResult.
                        JoypleLogger.d(TAG + "mConnectionResult.startResolutionForResult exception !!!!!");
                        if(_playGameApiClent.isConnected())
                        {
                            _playGameApiClent.clearDefaultAccountAndReconnect();
                        }
                        else
                        {
                            _playGameApiClent.connect();
                        }
                    }
                }
                else
                {
                    // Without a resolution there is no way to recover, so the pending listener
                    // gets GOOGLE_ERROR.
                    Toast.makeText(_activity, "Google Access Failed. hasResolution false.", Toast.LENGTH_LONG).show();

                    if (_playGameListener != null)
                    {
                        _playGameListener.onResult(false, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_ERROR));
                        _playGameListener = null;
                    }

                    JoypleLogger.d(TAG + "onConnectionFaield");
                }
            }
            else {
                // Same message format as the Google client failure: the default error text
                // followed by the numeric code.
                String message = _activity.getResources().getString(JR.string("ui_main_default_error"));
                Toast.makeText(_activity, message + ":" + errorCode, Toast.LENGTH_LONG).show();
                if (_playGameListener != null)
                {
                    _playGameListener.onResult(false, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_ERROR));
                    _playGameListener = null;
                }
            }
        }
    };
}
