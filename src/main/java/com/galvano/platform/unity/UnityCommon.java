package com.galvano.platform.unity;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Unity 플러그인의 공통 부모. Unity 가 띄운 현재 Activity 를 준다.
 */
public class UnityCommon {

    public static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }
}
