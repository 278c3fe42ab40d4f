/*
 * Forwards Unity friend requests to the static Friends API: fetching the friend list, adding a
 * friend, updating a friend's status, and searching users. Each call supplies a
 * JoypleEventReceiver that passes success data, or failure codes, together with the originating
 * event to the UnityCommon helpers, along with the GameObject name Unity supplied. No state is
 * kept between calls.
 */
package com.galvano.platform.unity;

import com.galvano.platform.account.api.Friends;
import com.galvano.platform.account.api.JoypleEvent;
import com.galvano.platform.account.api.JoypleEventReceiver;

import org.json.JSONObject;

public class FriendsPlugin extends UnityCommon {

    // for unity
    public static void RequestFriends(final String gameObjectName)
    {
        // Each request gets its own anonymous receiver, so every reply goes to the gameObjectName
        // of its own call.
        Friends.requestFriends(new JoypleEventReceiver() {
            @Override
            public void onSuccessEvent(JoypleEvent event, JSONObject data) {
            SendEventReceiverSuccessResult(gameObjectName,event,data);
            }

            @Override
            public void onFailedEvent(JoypleEvent event, int codeType, String group, int errorCode) {
                // Failure details (code type, group and error code) are forwarded unchanged.
                SendEventReceiverFailResult(gameObjectName, event, codeType, group, errorCode);
            }
        });
    }

    public static void ReqeustAddFriend(int userkey, final String gameObjectName)
    {
        Friends.requestAddFriends(userkey, new JoypleEventReceiver() {
            @Override
            public void onSuccessEvent(JoypleEvent event, JSONObject data) {
            SendEventReceiverSuccessResult(gameObjectName,event,data);
            }

            @Override
            public void onFailedEvent(JoypleEvent event, int codeType, String group, int errorCode) {
                SendEventReceiverFailResult(gameObjectName, event, codeType, group, errorCode);
            }
        });
    }


    /**
     * friendStatus is passed through as a raw int without any check here.
     */
    public static void RequestUpdateFriendStatus(int friendUserKey, int friendStatus, final String gameObjectName)
    {
        Friends.requestUpdateFriendsStatus(friendUserKey, friendStatus, new JoypleEventReceiver() {
            @Override
            public void onSuccessEvent(JoypleEvent event, JSONObject data) {
            SendEventReceiverSuccessResult(gameObjectName,event,data);
            }

            @Override
            public void onFailedEvent(JoypleEvent event, int codeType, String group, int errorCode) {
                SendEventReceiverFailResult(gameObjectName, event, codeType, group, errorCode);
            }
        });
    }

    /**
     * userKey arrives as a String here, unlike the int keys of the other methods, and is passed on
     * as is.
     */
    public static void RequestSearchUsers(String userKey,final String gameObjectName)
    {
        Friends.requestSearchedUsers(userKey, new JoypleEventReceiver() {
            @Override
            public void onSuccessEvent(JoypleEvent event, JSONObject data) {
            SendEventReceiverSuccessResult(gameObjectName,event,data);
            }

            @Override
            public void onFailedEvent(JoypleEvent event, int codeType, String group, int errorCode) {
                SendEventReceiverFailResult(gameObjectName, event, codeType, group, errorCode);
            }
        });
    }


}
