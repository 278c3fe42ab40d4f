/*
 * Handles account calls on the user side: loading the profile, syncing and deleting the current
 * game character, listing, adding, searching and updating friends, and counting invited users.
 * Each method builds a request for an account API path and turns the server's answer into a
 * JoypleResult for the caller. On errors, the API error code is passed on with the error type
 * string as the message. The shared state is the profile held in JoypleData and the current
 * character in JoypleGameInfoManager. Loading the profile refreshes the stored guest flag and
 * email, and the character methods change the current character only after the server confirms.
 */
package com.galvano.platform.user;

import android.app.Activity;
import android.content.Context;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.core.ObjectCallback;
import com.galvano.platform.account.model.JoypleFriends;
import com.galvano.platform.account.model.JoypleGame;
import com.galvano.platform.account.model.JoypleGameCharacterInfo;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleService;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.account.model.JoypleUsers;
import com.galvano.platform.account.model.common.JoypleAPIError;
import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.account.net.JoypleAppRequest;
import com.galvano.platform.account.net.JoypleAppResponse;
import com.galvano.platform.account.net.Request;
import com.galvano.platform.account.net.Response;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.message.JoypleMessageImpl;

import java.util.List;

import org.json.JSONObject;

public class JoypleUserImpl {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleUserImpl.class);

    /**
     * Holder-class idiom: the single instance is created when JoypleUserImplHolder is first
     * loaded, on the first call here.
     */
    public static JoypleUserImpl GetInstance() {
        return JoypleUserImplHolder.INSTANCE;
    }

    /**
     * Reads the profile held by JoypleData, since this class stores none of its own; the result is
     * whatever is stored there now.
     */
    public JoypleProfile getProfile() {
        return JoypleData.getInstance().getProfile();
    }

    public JoypleUser getLocalUser() {
        // Returns null when no profile is stored, so callers must check the result before using
        // it.
        if(ObjectUtils.isEmpty(getProfile()))
            return null;

        return getProfile().getUserInfo();
    }

    public void requestProfile(final Activity activity,final IJoypleResultCallback<JoypleProfile> callback) {
        // Asks for user info, linked services, devices, games and grades in one call; saveIsGuest
        // and saveEmail read the services part, and isNeedUpdateGameCharacter reads the games
        // part.
        String scope = "user_info,services,devices,games,grade,user_grades";
        requestProfileWithScope(activity, scope, callback);
    }

    public void reqeustUpdateGameCharacter(final JoypleGameCharacter character,final IJoypleResultCallback<Void> callback) {
        // Skips the network when nothing has changed and still reports success, so callers get the
        // same result either way.
        if(!isNeedUpdateGameCharacter(character)){
            callback.onResult(JoypleResult.GetSuccessResult());
            return;
        }

        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.UPDATE_GAME_CHARACTER_INFO_URI);
        // The update is sent as an authorization-type request with JSON content and a JSON body.
        request.setRequestType(Request.RequestType.AUTHORIZATION);
        request.setContentType(Request.ContentType.JSON);
        request.setBodyType(Request.BodyType.JSON);

        request.addParameter("character_id",character.getCharacterId());
        request.addParameter("server_id",character.getServerId());
        request.addParameter("name",character.getName());
        request.addParameter("job",character.getJob());
        request.addParameter("level",character.getLevel());
        request.addParameter("extra_info",character.getExtraInfo());


        request.post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject json, Response response) {
                // The current character is stored only after the server accepts it, so a failed
                // update leaves the previous character in place.
                JoypleGameInfoManager.GetInstance().setCurGameCharacterInfo(character);
                callback.onResult(JoypleResult.GetSuccessResult());
            }

            @Override
            public void onError(Response response) {
                // Each error path in this class builds its fail result the same way: the numeric
                // code plus the error type string as the message.
                JoypleAPIError apiError = response.getAPIError();
                int errorCode = apiError.getErrorCode();
                String errorMessage = apiError.getErrorType();
                callback.onResult(JoypleResult.GetFailResult(errorCode, errorMessage));
            }
        });
    }

    public void reqeustDeleteGameCharacter(final String characterId,final IJoypleResultCallback<Void> callback) {

        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.DELETE_GAME_CHARACTER_INFO_URI);

        request.addParameter("character_id",characterId);

        request.post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject json, Response response) {
                JoypleGameCharacter curCharacter = JoypleGameInfoManager.GetInstance().getCurGameCharacterInfo();
                // Clears the current character only when the deleted id is that character's id, so
                // deleting another character keeps it. After a clear, recommendation requests fail
                // with -526 until a new character is set.
                if(curCharacter != null && curCharacter.getCharacterId().equals(characterId)) {
                    JoypleGameInfoManager.GetInstance().setCurGameCharacterInfo(null);
                }

                callback.onResult(JoypleResult.GetSuccessResult());
            }

            @Override
            public void onError(Response response) {
                JoypleAPIError apiError = response.getAPIError();
                int errorCode = apiError.getErrorCode();
                String errorMessage = apiError.getErrorType();
                callback.onResult(JoypleResult.GetFailResult(errorCode, errorMessage));
            }
        });
    }

    public void requestFriends(Activity activity, final IJoypleResultCallback<JoypleFriends> callback) {
        // Builds a typed GET on the active session whose reply is parsed into JoypleFriends before
        // onComplete runs.
        Request abstractRequest = JoypleAccountAPI.getAbstractRequest(Request.Method.GET,
                JoypleSession.getActiveSession(),
                JoypleAccountAPI.FRIENDS_URI,
                new ObjectCallback<JoypleFriends>() {
                    @Override
                    public void onComplete(JoypleFriends response, Response result) {
                        callback.onResult(JoypleResult.GetSuccessResult(response));
                    }

                    @Override
                    public void onError(Response result) {
                        JoypleAPIError apiError = result.getAPIError();
                        int errorCode = apiError.getErrorCode();
                        String errorMessage = apiError.getErrorType();
                        callback.onResult(JoypleResult.GetFailResult(errorCode, errorMessage));
                    }
                },
                JoypleFriends.class);
        JoypleAccountAPI.requestAPI(abstractRequest);
    }

    public void requestAddFriends(final Activity activity,
                                 int f_userkey,final IJoypleResultCallback<Void> callback) {
        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.ADD_FRIENDS_URI);
        // f_userkey carries the user key of the friend to add.
        request.addParameter("f_userkey",f_userkey);
        request.post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject json, Response response) {
                callback.onResult(JoypleResult.GetSuccessResult());
            }

            @Override
            public void onError(Response response) {
                JoypleAPIError apiError = response.getAPIError();
                int errorCode = apiError.getErrorCode();
                String errorMessage = apiError.getErrorType();
                callback.onResult(JoypleResult.GetFailResult(errorCode, errorMessage));
            }
        });
    }

    public void requestUpdateFriendsStatus(final Activity activity,
                                          int f_userkey, int f_status, final IJoypleResultCallback<Void> callback) {
        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.UPDATE_FRIENDS_STATUS_URI);
        request.addParameter("f_userkey",f_userkey);
        // f_status is sent exactly as given, with no range checked here.
        request.addParameter("f_status", f_status);
        request.post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject json, Response response) {
                callback.onResult(JoypleResult.GetSuccessResult());
            }

            @Override
            public void onError(Response response) {
                JoypleAPIError apiError = response.getAPIError();
                int errorCode = apiError.getErrorCode();
                String errorMessage = apiError.getErrorType();
                callback.onResult(JoypleResult.GetFailResult(errorCode, errorMessage));
            }
        });
    }

    public void requestSearchedUsers(Activity activity, final String nickname ,final IJoypleResultCallback<JoypleUsers> callback) {
        Request abstractRequest = JoypleAccountAPI.getAbstractRequest(Request.Method.GET,
                JoypleSession.getActiveSession(),
                JoypleAccountAPI.SEARCH_FRIENDS_URI,
                new ObjectCallback<JoypleUsers>() {
                    @Override
                    public void onComplete(JoypleUsers response, Response result) {
                        callback.onResult(JoypleResult.GetSuccessResult(response));
                    }

                    @Override
                    public void onError(Response result) {
                        JoypleAPIError apiError = result.getAPIError();
                        int errorCode = apiError.getErrorCode();
                        String errorMessage = apiError.getErrorType();
                        callback.onResult(JoypleResult.GetFailResult(errorCode, errorMessage));
                    }
                },
                JoypleUsers.class);
        // The nickname is added after the request is built and before requestAPI sends it.
        abstractRequest.appendParam("nickname", nickname);
        JoypleAccountAPI.requestAPI(abstractRequest);
    }

    public void requestInvitedUserCount(Activity activity, final IJoypleResultCallback<JSONObject> callback) {
        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.INVITED_USER_COUNT);
        // Uses GET and hands the raw JSON reply to the caller without parsing it into a model.
        request.get(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject json, Response response) {
                callback.onResult(JoypleResult.GetSuccessResult(json));
            }

            @Override
            public void onError(Response response) {
                JoypleAPIError apiError = response.getAPIError();
                int errorCode = apiError.getErrorCode();
                String errorMessage = apiError.getErrorType();
                callback.onResult(JoypleResult.GetFailResult(errorCode, errorMessage));
            }
        });
    }

    private void requestProfileWithScope(final Activity activity, String scope,
                                         final IJoypleResultCallback<JoypleProfile> callback) {
        // The progress indicator is hidden in both onComplete and onError, so every reply closes
        // it.
        JoypleLoadingManager.GetInstance().showProgress(activity);
        Request abstractRequest = JoypleAccountAPI.getAbstractRequest(Request.Method.GET,
                JoypleSession.getActiveSession(),
                JoypleAccountAPI.PROFILE_URI,
                new ObjectCallback<JoypleProfile>() {
                    @Override
                    public void onComplete(JoypleProfile response, Response result) {
                        JoypleLoadingManager.GetInstance().hideProgress(activity);
                        // Both helpers read the profile from JoypleData rather than from the
                        // response argument.
                        saveIsGuest(activity);
                        saveEmail(activity);
                        // The caller is notified first; ad-id setup and push-token registration
                        // start only after this callback returns.
                        callback.onResult(JoypleResult.GetSuccessResult(response));
                        String login_user_key = Profile.getLoginUserKey();
                        // Ad-id setup and push-token registration run only when a login user key
                        // exists, and the null callback means their outcome is not reported.
                        if (!ObjectUtils.isEmpty(login_user_key)) {
                                JoypleGameInfoManager.GetInstance().settingGoogleAdid(login_user_key);
                                JoypleMessageImpl.GetInstance().RequestRegisterPushToken(activity, login_user_key, null);
                        }
                    }

                    @Override
                    public void onError(Response result) {
                        JoypleLoadingManager.GetInstance().hideProgress(activity);
                        JoypleAPIError apiError = result.getAPIError();
                        int errorCode = apiError.getErrorCode();
                        String errorMessage = apiError.getErrorType();
                        callback.onResult(JoypleResult.GetFailResult(errorCode, errorMessage));
                    }
                },
                JoypleProfile.class);
        // Scope and device id are added as parameters before requestAPI sends the request.
        abstractRequest.appendParam("scope", scope);
        abstractRequest.appendParam("udid", DeviceUtilsManager.GetInstance().getDeviceId());
        JoypleAccountAPI.requestAPI(abstractRequest);
    }

    private void saveIsGuest(final Context context) {
        JoypleProfile profile = JoypleData.getInstance().getProfile();
        // With no profile the stored flag is set to false instead of being left as it was.
        if(profile == null) {
            JoypleSharedPreferenceManager.setIsGuest(context,false);
            return;
        }

        // Starts as guest and turns false at the first connected service whose type is not
        // "guest". Example: a connected guest service plus an unconnected other service stays
        // true; a connected guest service plus a connected other service gives false; no services
        // at all gives true.
        boolean isGuest = true;
        List<JoypleService> serviceList = profile.getServices();
        for(int i = 0; i<serviceList.size(); i++) {
            if(serviceList.get(i).isConnected() == 1) {
                if(!serviceList.get(i).getServiceType().equals("guest")){
                    isGuest = false;
                    break;
                }
            }
        }
        JoypleSharedPreferenceManager.setIsGuest(context,isGuest);
    }

    private void saveEmail(final Context context) {
        JoypleProfile profile = JoypleData.getInstance().getProfile();
        if(profile == null) {
            return;
        }

        List<JoypleService> serviceList = profile.getServices();
        for(int i = 0; i<serviceList.size(); i++) {
            // Every "joyple" service writes its id as the login email, whatever its connection
            // state, so the last one in the list wins; with none, the stored email is left
            // unchanged.
            if(serviceList.get(i).getServiceType().equals("joyple")) {
                JoypleSharedPreferenceManager.setLoginEmail(context, serviceList.get(i).getServiceId());
            }
        }
    }

    private boolean isNeedUpdateGameCharacter(final JoypleGameCharacter character) {
        // First check: when the new character equals the current one, no update is needed.
        JoypleGameCharacter cur_character = JoypleGameInfoManager.GetInstance().getCurGameCharacterInfo();
        if(character.isEqulCharacter(cur_character)) return false;

        JoypleProfile profile = getProfile();
        // Without a profile there is no server copy to compare against, so an update is sent.
        if(profile == null) return true;

        JoypleGame gameCode = null;
        for(JoypleGame iter : profile.getGames()) {
            // Finds this game's entry in the profile by comparing game codes with ==.
            if(iter.getGameCode() == JoypleGameInfoManager.GetInstance().getGameCode()) {
                gameCode = iter;
                break;
            }
        }

        // No entry for this game, or no character list for it, means the server has nothing to
        // match, so an update is sent.
        if(gameCode == null) return true;
        if(gameCode.getGameCharacterInfos() == null) return true;

        JoypleGameCharacterInfo gameCharacterInfo = null;
        // Looks up the server's character with the same id; gameCharacterInfo stays null when none
        // matches.
        for(JoypleGameCharacterInfo iter : gameCode.getGameCharacterInfos()) {
            if(iter.getCharacterId().equals(character.getCharacterId())) {
                gameCharacterInfo = iter;
                break;
            }
        }

        // When the server's copy already matches, the character becomes current locally without a
        // request, so the next call stops at the first check.
        if(character.isEqulCharacter(gameCharacterInfo)) {
            JoypleGameInfoManager.GetInstance().setCurGameCharacterInfo(character);
            return false;
        }

        return true;
    }


    /**
     * Holds the single instance returned by GetInstance.
     */
    private static final class JoypleUserImplHolder {
        static final JoypleUserImpl INSTANCE = new JoypleUserImpl();
    }
}
