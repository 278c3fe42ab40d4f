// Stand-in for Unity's com.unity3d.player.UnityPlayer (the engine is not rebuilt):
// the current activity, and messages to the game's C# objects printed as one line each.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
    }
}
