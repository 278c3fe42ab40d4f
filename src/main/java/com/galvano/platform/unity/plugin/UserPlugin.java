/*
 * Bridges Unity calls to the platform's user features. Each static method logs its arguments and
 * calls the matching Joyple.User request, passing the activity from UnityCommon where the call
 * takes one. In the callback it packs the result into a UnitySendObject keyed by the caller's
 * callbackId and calls SendUnityMessage. GetJoypleLocalUser is the one synchronous method; it
 * returns the cached profile as a JSON string. Profile and game-character calls build their reply
 * through CreateDefaultSendObjectBuilder, while friend and search calls set the result code, error
 * fields and log tag on the builder themselves. The callbackId is the only link between a Unity
 * request and its reply, so each reply carries it, including the one for a JSON parse failure.
 */
package com.galvano.platform.unity.plugin;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.model.JoypleFriends;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleUsers;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.unity.UnityCommon;
import com.galvano.platform.unity.UnitySendObject;
import com.galvano.platform.user.JoypleGameCharacter;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPlugin extends UnityCommon {

  /**
   * Prefix put in front of every log line in this class, and passed as the logTag to the friend
   * and search reply builders.
   */
  private static final String TAG = JoypleUtil.GetClassTagName(UserPlugin.class);
  public UserPlugin() {
    super();
  }

  /**
   * Returns null rather than an empty string when ObjectUtils.isEmpty reports no profile, so the
   * Unity side must handle a null return; otherwise the profile's inner JSON object is serialized
   * as text.
   */
  public static String GetJoypleLocalUser() {
    JoypleLogger.v(TAG + "GetJoypleLocalUser ()");
    JoypleProfile profile = Joyple.User.GetProfile();
    if(ObjectUtils.isEmpty(profile)) {
      return null;
    }
    return profile.getInnerJSONObject().toString();
  }

  public static void RequestProfile(final String callbackId) {
    JoypleLogger.v(TAG + "RequestProfile ( callbackId : %s )", callbackId);
    Joyple.User.RequestProfile(getActivity(), new IJoypleResultCallback<JoypleProfile>() {
      @Override
      public void onResult(JoypleResult<JoypleProfile> result) {
        // The default builder is filled from the result. Response data is added only on success,
        // and a successful result with no content still sends null data.
        UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "RequestProfile(callbackId)", result);
        if(result.isSuccess()) {
          builder.responseData(result.getContent() != null ? result.getContent().getInnerJSONObject() : null);
        }
        builder.build().SendUnityMessage();
      }
    });
  }

  public static void RequestUpdateGameCharacter(final String callbackId, String jsonData) {
    JoypleLogger.v(TAG + "RequestUpdateGameCharacter ( callbackId : %s, jsonData : %s )", callbackId, jsonData);

    try {
      // Only this constructor can throw JSONException here, because the opt getters below return
      // defaults instead of throwing: a missing string key becomes an empty string and a missing
      // level becomes 0. For example, {"character_id":"c1","level":5} yields an empty server_id,
      // name, job and extra_info, and level 5.
      JSONObject json = new JSONObject(jsonData);

      String characterId = json.optString("character_id");
      String serverId = json.optString("server_id");
      String name = json.optString("name");
      String job = json.optString("job");
      int level = json.optInt("level");
      String extraInfo = json.optString("extra_info");

      // extra_info goes through the setter because the constructor takes only the five core
      // fields.
      JoypleGameCharacter gameCharacter = new JoypleGameCharacter(characterId, serverId, name, job, level);
      gameCharacter.setExtraInfo(extraInfo);

      Joyple.User.RequestUpdateGameCharacter(getActivity(), gameCharacter, new IJoypleResultCallback<Void>() {
        @Override
        public void onResult(JoypleResult<Void> result) {
          UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "RequestUpdateGameCharacter(callbackId, jsonData)", result).build().SendUnityMessage();
        }
      });
    } catch (JSONException e) {
      // A malformed payload never reaches the platform call. The caller still gets a failure reply
      // under its callbackId, carrying code -611 and the parser's message.
      e.printStackTrace();
      UnitySendObject.CreateDefaultSendObjectBuilder(callbackId
          , "RequestUpdateGameCharacter(callbackId, jsonData)"
          , JoypleResult.GetFailResult(-611, e.getMessage())).build().SendUnityMessage();
    }
  }

  public static void RequestDeleteGameCharacter(final String callbackId, String characterId) {
    JoypleLogger.v(TAG + "RequestDeleteGameCharacter ( callbackId : %s, characterId : %s )", callbackId, characterId);
    // Unlike the other requests in this class, deletion is called without an activity.
    Joyple.User.RequestDeleteGameCharacter(characterId, new IJoypleResultCallback<Void>() {
      @Override
      public void onResult(JoypleResult<Void> result) {
        UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "RequestDeleteGameCharacter(callbackId, characterId)", result).build().SendUnityMessage();
      }
    });
  }

  public static void RequestFriends(final String callbackId) {
    JoypleLogger.v(TAG + "RequestFriends ( callbackId : %s )", callbackId);
    Joyple.User.RequestFriends(getActivity(), new IJoypleResultCallback<JoypleFriends>() {
      @Override
      public void onResult(JoypleResult<JoypleFriends> result) {
        // The result code is 1 on success and 0 otherwise. responseData is set whenever the
        // content is non-null, so, unlike RequestProfile, a failed result that carries content
        // still sends it.
        new UnitySendObject.Builder(callbackId, result.isSuccess() ? 1 : 0)
            .methodName("RequestFriends(callbackId)")
            .responseData(result.getContent() != null ? result.getContent().getInnerJSONObject() : null)
            .errorCode(result.getErrorCode())
            .errorMessage(result.getErrorMessage())
            .logTag(TAG)
            .build()
            .SendUnityMessage();
      }
    });
  }


  public static void RequestRecommendFriends(final String callbackId) {
    JoypleLogger.v(TAG + "RequestRecommendFriends ( callbackId : %s )", callbackId);
    Joyple.User.RequestFriends(getActivity(), new IJoypleResultCallback<JoypleFriends>() {
      @Override
      public void onResult(JoypleResult<JoypleFriends> result) {
        new UnitySendObject.Builder(callbackId, result.isSuccess() ? 1 : 0)
            .methodName("RequestRecommendFriends(callbackId)")
            .responseData(result.getContent() != null ? result.getContent().getInnerJSONObject() : null)
            .errorCode(result.getErrorCode())
            .errorMessage(result.getErrorMessage())
            .logTag(TAG)
            .build()
            .SendUnityMessage();
      }
    });
  }

  public static void RequestAddFriend(final String callbackId, int userKey) {
    JoypleLogger.v(TAG + "RequestAddFriend ( callbackId : %s, userKey : %d )", callbackId, userKey);
    Joyple.User.RequestAddFriends(getActivity(), userKey, new IJoypleResultCallback<Void>() {
      @Override
      public void onResult(JoypleResult<Void> result) {
        // No response data is set because the content type is Void, so the reply carries only the
        // result code and the error fields.
        new UnitySendObject.Builder(callbackId, result.isSuccess() ? 1 : 0)
            .methodName("RequestAddFriend(callbackId, userKey)")
            .errorCode(result.getErrorCode())
            .errorMessage(result.getErrorMessage())
            .logTag(TAG)
            .build()
            .SendUnityMessage();
      }
    });
  }

  public static void RequestUpdateFriendStatus(final String callbackId, int f_userKey, int status) {
    JoypleLogger.v(TAG + "RequestUpdateFriendStatus ( callbackId : %s, f_userKey : %d, status : %d )", callbackId, f_userKey, status);
    // f_userKey and status are passed through unchanged; this method gives them no meaning of its
    // own.
    Joyple.User.RequestUpdateFriendsStatus(getActivity(), f_userKey, status, new IJoypleResultCallback<Void>() {
      @Override
      public void onResult(JoypleResult<Void> result) {
        new UnitySendObject.Builder(callbackId, result.isSuccess() ? 1 : 0)
            .methodName("RequestUpdateFriendStatus(callbackId, f_userKey, status)")
            .errorCode(result.getErrorCode())
            .errorMessage(result.getErrorMessage())
            .logTag(TAG)
            .build()
            .SendUnityMessage();
      }
    });
  }

  public static void RequestSearchUsers(final String callbackId, String nickName) {
    JoypleLogger.v(TAG + "RequestSearchUsers ( callbackId : %s, nickName : %s )", callbackId, nickName);
    Joyple.User.RequestSearchedUsers(getActivity(), nickName, new IJoypleResultCallback<JoypleUsers>() {
      @Override
      public void onResult(JoypleResult<JoypleUsers> result) {
        // Uses the same reply shape as RequestFriends, with the found users as the response data.
        new UnitySendObject.Builder(callbackId, result.isSuccess() ? 1 : 0)
            .methodName("RequestSearchUsers(callbackId, nickName)")
            .responseData(result.getContent() != null ? result.getContent().getInnerJSONObject() : null)
            .errorCode(result.getErrorCode())
            .errorMessage(result.getErrorMessage())
            .logTag(TAG)
            .build()
            .SendUnityMessage();
      }
    });
  }
}
