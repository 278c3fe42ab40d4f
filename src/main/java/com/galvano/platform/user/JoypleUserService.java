/*
 * Provides the platform's account and friend requests through a lazily created singleton. Each
 * request builds a JoypleHttpRequest and hands it to JoypleHttpCall with a response handler that
 * either maps the body into a model class or wraps the callback. requestProfile hands the fetched
 * profile to JoypleData, and getProfile, getLocalUser, the guest and email flags and the
 * game-character check all read from there. Game-character updates also keep the current character
 * in JoypleGameInfoManager, and requestDeleteGameCharacter clears it when that character is
 * deleted.
 */
package com.galvano.platform.user;

import android.app.Activity;
import android.content.Context;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.model.JoypleFriends;
import com.galvano.platform.account.model.JoypleGame;
import com.galvano.platform.account.model.JoypleGameCharacterInfo;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleService;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.account.model.JoypleUsers;
import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.ServerResponseHandlerWithJoypleObject;
import com.galvano.platform.common.internal.net.http.HttpContentType;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.message.JoypleMessageService;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

/**
 * 플랫폼 계정 기능
 */


public class JoypleUserService {

  private static final String TAG = JoypleUtil.GetClassTagName(JoypleUserService.class);

  /**
   * Returns the holder's instance, which is created once, when the holder class is first
   * initialized.
   */
  public static JoypleUserService GetInstance() {
    return JoypleUserService.JoypleUserImplHolder.INSTANCE;
  }

  public JoypleProfile getProfile() {
    return JoypleData.getInstance().getProfile();
  }

  /**
   * Calls getProfile twice, and both reads go to JoypleData. Returns null when the profile is
   * empty.
   */
  public JoypleUser getLocalUser() {
    if(ObjectUtils.isEmpty(getProfile())) {
      return null;
    }
    return getProfile().getUserInfo();
  }

  public void requestProfile(final Activity activity, IJoypleResultCallback<JoypleProfile> callback) {
    // The scope string lists the profile sections to request. saveIsGuest, saveEmail and
    // isNeedUpdateGameCharacter later read the services and games sections it includes.
    requestProfileWithScope(activity, "user_info,services,devices,games,grade,user_grades,ad_information_policy,pcc_info", callback);
  }

  /**
   * The order matters. Analytics runs first, then an immediate success reply, then the
   * current-character update, and the POST happens only when isNeedUpdateGameCharacter finds a
   * difference. The callback's success therefore never reflects the server outcome.
   */
  public void requestUpdateGameCharacter(final Context context, final JoypleGameCharacter gameCharacter, final IJoypleResultCallback<Void> callback) {
    // firebase analytics 처리
    sendFifebaseAnalytics(context, gameCharacter);

    // 바로 성공 콜백 리턴
    callback.onResult(JoypleResult.GetSuccessResult());

    // 변경 할 케릭터가 없어서 무시 한다면
    if (!isNeedUpdateGameCharacter(gameCharacter)) {
      // The character becomes current even when no server call is made, so the next comparison
      // starts from it.
      JoypleGameInfoManager.GetInstance().setCurGameCharacterInfo(gameCharacter);
      return;
    }

    // 실제로 게임 케릭터를 서버에 명시적으로 넘기는 부분.
    JoypleGameInfoManager.GetInstance().setCurGameCharacterInfo(gameCharacter);

    // No callback is passed to the handler, because the caller's callback was already answered
    // with success before this request was built.
    JoypleHttpCall.call(new JoypleHttpRequest.Builder(JoypleAccountAPI.UPDATE_GAME_CHARACTER_INFO_URI)
                            .method(HttpMethod.POST)
                            .requestType(HttpRequestType.AUTHORIZATION)
                            .contentType(HttpContentType.JSON)
                            .addParameter("character_id", gameCharacter.getCharacterId())
                            .addParameter("server_id", gameCharacter.getServerId())
                            .addParameter("name", gameCharacter.getName())
                            .addParameter("job", gameCharacter.getJob())
                            .addParameter("level", gameCharacter.getLevel())
                            .addParameter("extra_info", gameCharacter.getExtraInfo())
                            .build(), new ServerResponseHandler(TAG + "requestUpdateGameCharacter", null));
  }

  public void requestDeleteGameCharacter(String characterId, final IJoypleResultCallback<Void> callback) {
    JoypleHttpCall.call(new JoypleHttpRequest.Builder(JoypleAccountAPI.DELETE_GAME_CHARACTER_INFO_URI)
            .method(HttpMethod.POST)
            .requestType(HttpRequestType.API)
            .addParameter("character_id", characterId)
            .build(), new ServerResponseHandler(TAG + "requestDeleteGameCharacter", result -> {
      // A failure is passed on through GetFailResult and leaves the current character untouched.
      if(!result.isSuccess()) {
        callback.onResult(JoypleResult.GetFailResult(result));
        return;
      }
      JoypleGameCharacter curGameCharacterInfo = JoypleGameInfoManager.GetInstance().getCurGameCharacterInfo();
      // The current character is cleared only when the ids match, so a different selected
      // character stays. For example, deleting "c2" while "c1" is current leaves "c1" set.
      if(curGameCharacterInfo != null && curGameCharacterInfo.getCharacterId().equals(characterId)) {
        // 현재 선택 된 케릭터가 삭제 된 경우 선택된 캐릭터를 해지 한다.
        JoypleGameInfoManager.GetInstance().setCurGameCharacterInfo(null);
      }

      callback.onResult(JoypleResult.GetSuccessResult());
    }));
  }

  /**
   * The handler maps the response into JoypleFriends and passes it to the callback.
   */
  public void requestFriends(final IJoypleResultCallback<JoypleFriends> callback) {
    JoypleHttpCall.call(new JoypleHttpRequest.Builder(JoypleAccountAPI.FRIENDS_URI)
                            .method(HttpMethod.GET)
                            .requestType(HttpRequestType.API)
                            .build(), new ServerResponseHandlerWithJoypleObject<>(TAG + "requestFriends", callback, JoypleFriends.class));
  }

  /**
   * A failure is rewrapped with GetFailResult(result). A success is reported as a fresh success
   * result with no content.
   */
  public void requestAddFriends(int userKey, final IJoypleResultCallback<Void> callback){
    JoypleHttpCall.call(new JoypleHttpRequest.Builder(JoypleAccountAPI.ADD_FRIENDS_URI)
                            .method(HttpMethod.POST)
                            .requestType(HttpRequestType.API)
                            .addParameter("f_userkey", userKey)
                            .build(), new ServerResponseHandler(TAG + "requestAddFriends", result -> {
      if(!result.isSuccess()) {
        callback.onResult(JoypleResult.GetFailResult(result));
        return;
      }
      callback.onResult(JoypleResult.GetSuccessResult());
    }));
  }

  /**
   * Follows the same pattern as requestAddFriends, sending both the friend's key and the new
   * status as POST parameters.
   */
  public void requestUpdateFriendsStatus(int f_userkey, int f_status, final IJoypleResultCallback<Void> callback) {
    JoypleHttpCall.call(new JoypleHttpRequest.Builder(JoypleAccountAPI.UPDATE_FRIENDS_STATUS_URI)
            .method(HttpMethod.POST)
            .requestType(HttpRequestType.API)
            .addParameter("f_userkey", f_userkey)
            .addParameter("f_status", f_status)
            .build(), new ServerResponseHandler(TAG + "requestUpdateFriendsStatus", result -> {
      if(!result.isSuccess()) {
        callback.onResult(JoypleResult.GetFailResult(result));
        return;
      }
      callback.onResult(JoypleResult.GetSuccessResult());
    }));
  }

  /**
   * The nickname is sent as a parameter of the GET search request, and the response is mapped into
   * JoypleUsers.
   */
  public void requestSearchedUsers(String nickName, final IJoypleResultCallback<JoypleUsers> callback) {
    JoypleHttpCall.call(new JoypleHttpRequest.Builder(JoypleAccountAPI.SEARCH_FRIENDS_URI)
            .method(HttpMethod.GET)
            .requestType(HttpRequestType.API)
            .addParameter("nickname", nickName)
            .build(), new ServerResponseHandlerWithJoypleObject<>(TAG + "requestSearchedUsers", callback, JoypleUsers.class));
  }

  /**
   * Unlike the other requests, this one gives the caller's callback straight to
   * ServerResponseHandler, with JSONObject as the content type.
   */
  public void requestInvitedUserCount(final IJoypleResultCallback<JSONObject> callback){
    JoypleHttpCall.call(new JoypleHttpRequest.Builder(JoypleAccountAPI.INVITED_USER_COUNT)
                            .method(HttpMethod.POST)
                            .requestType(HttpRequestType.API)
                            .build(), new ServerResponseHandler(TAG + "requestInvitedUserCount", callback));
  }

  private void requestProfileWithScope(final Activity activity, String scope, final IJoypleResultCallback<JoypleProfile> callback) {
    // The progress indicator is shown before the call and hidden first in the handler, on success
    // and on failure alike, so each request is paired with one hide.
    JoypleLoadingManager.GetInstance().showProgress(activity);
    JoypleHttpCall.call(new JoypleHttpRequest.Builder(JoypleAccountAPI.PROFILE_URI)
        .method(HttpMethod.GET)
        .requestType(HttpRequestType.API)
        .addParameter("scope", scope)
        .addParameter("udid", DeviceUtilsManager.GetInstance().getDeviceId())
        .build(), new ServerResponseHandlerWithJoypleObject<>(TAG + "requestProfileWithScope", result -> {
      JoypleLoadingManager.GetInstance().hideProgress(activity);

      if (result.isSuccess()) {

        // The profile must be stored before saveIsGuest and saveEmail run, because both read it
        // back from JoypleData rather than from the result.
        JoypleData.getInstance().castAndStoreJoypleObject(result.getContent());
        saveIsGuest(activity);
        saveEmail(activity);

        // Ad id setup and push-token registration run only when a login user key is present. The
        // callback below still receives the original result in every case.
        String userKey = Profile.getLoginUserKey();
        if (!ObjectUtils.isEmpty(userKey)) {
          JoypleGameInfoManager.GetInstance().settingGoogleAdid(userKey);
          JoypleMessageService.GetInstance().requestRegisterPushToken(activity, userKey, null);
        }
      }
      callback.onResult(result);
    }, JoypleProfile.class));
  }

  /**
   * A user counts as a guest unless some service is connected (isConnected() == 1) with a type
   * other than "guest". Example: services [guest connected, joyple not connected] give true, and
   * an empty list also gives true. A missing profile or a missing list stores false.
   */
  private void saveIsGuest(Context context) {
    JoypleProfile profile = JoypleData.getInstance().getProfile();
    if (profile == null) {
      JoypleSharedPreferenceManager.setIsGuest(context, false);
      return;
    }
    List<JoypleService> servicesList = profile.getServices();
    if (servicesList == null) {
      JoypleSharedPreferenceManager.setIsGuest(context, false);
      return;
    }

    boolean isGuest = true;
    for(int i = 0; i < servicesList.size(); i++){
      if (servicesList.get(i).isConnected() == 1
              && servicesList.get(i).getServiceType().equals("guest") == false) {
        isGuest = false;
        break;
      }
    }

    JoypleSharedPreferenceManager.setIsGuest(context, isGuest);
  }

  /**
   * Stores the service id of a "joyple" service as the login email. With several such services the
   * last one in the list wins, and nothing is written when none is found.
   */
  private void saveEmail(Context context) {
    JoypleProfile profile = JoypleData.getInstance().getProfile();
    if (profile == null) {
      return;
    }

    List<JoypleService> serviceList = profile.getServices();
    if (serviceList == null) {
      return;
    }

    for(JoypleService service : serviceList){
      if(service.getServiceType().equals("joyple")){
        JoypleSharedPreferenceManager.setLoginEmail(context, service.getServiceId());
      }
    }
  }

  /**
   * Returns false when no server update is needed: either the character equals the current one, or
   * it equals the stored character with the same id in this game's entry of the profile. A missing
   * profile, no game matching the game code, or a missing character list forces an update. A
   * character id absent from the list leaves curCharacterInfo null, which isEqulCharacter treats
   * as different.
   */
  private boolean isNeedUpdateGameCharacter(JoypleGameCharacter gameCharacter) {
    if (gameCharacter.isEqulCharacter(JoypleGameInfoManager.GetInstance().getCurGameCharacterInfo())) {
      return false;
    }

    // 게임 캐릭터 중 로컬 게임 서버 목록에 해당 게임코드와 일치하는 값이 있으면 업데이트 하지 않는다.
    JoypleProfile profile = getProfile();
    if (profile == null) {
      return true;
    }

    JoypleGame targetGame = null;
    for (JoypleGame gameInfo : profile.getGames()) {
      if (gameInfo.getGameCode() == JoypleGameInfoManager.GetInstance().getGameCode()) {
        targetGame = gameInfo;
        break;
      }
    }

    if (targetGame == null) {
      return true;
    }

    JoypleGameCharacterInfo curCharacterInfo = null;
    if (targetGame.getGameCharacterInfos() == null) {
      return true;
    } else {
      for (JoypleGameCharacterInfo gameCharacterInfo : targetGame.getGameCharacterInfos()) {
        if (gameCharacterInfo.getCharacterId().equals(gameCharacter.getCharacterId())) {
          curCharacterInfo = gameCharacterInfo;
          break;
        }
      }
    }

    if (gameCharacter.isEqulCharacter(curCharacterInfo)) {
      // Matching the server copy also makes this character current, so the next call can stop at
      // the first check.
      JoypleGameInfoManager.GetInstance().setCurGameCharacterInfo(gameCharacter);
      return false;
    }

    return true;
  }

  /**
   * Firebase Analytics is reached through reflection, so the class need not be present at build
   * time. If it is missing or any call fails, the exception is logged at debug level and the
   * update carries on. Two user properties are set: the user key from JoypleGameInfoManager and
   * the character id.
   */
  private void sendFifebaseAnalytics(Context context, JoypleGameCharacter characterInfo) {
    Class firebaseClass;
    Method mgetInstance;
    Method msetUserProperty;

    Object recvInstance;

    try {
      firebaseClass = Class.forName("com.google.firebase.analytics.FirebaseAnalytics");

      mgetInstance = firebaseClass.getDeclaredMethod("getInstance", Context.class);
      recvInstance = mgetInstance.invoke(null, context);

      msetUserProperty = firebaseClass.getDeclaredMethod("setUserProperty", String.class, String.class);
      msetUserProperty.invoke(recvInstance, "userkey", JoypleGameInfoManager.GetInstance().getFirebaseAnalyticsUserKey());
      msetUserProperty.invoke(recvInstance, "game_character_id", characterInfo.getCharacterId());
    } catch (Exception e) {
      JoypleLogger.d(e.getMessage());
    }
  }

  /**
   * Its static field is initialized on first access, which gives lazy creation without explicit
   * locking.
   */
  private static final class JoypleUserImplHolder {
    final static JoypleUserService INSTANCE = new JoypleUserService();
  }
}
