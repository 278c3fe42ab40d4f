// Stand-in for Play Games' video recording client: its capture overlay is a small screen.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class VideosClient {
    private final Context context;
    private final GoogleSignInAccount account;

    VideosClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }

    public Task<Intent> getCaptureOverlayIntent() {
        return Games.task(() -> GamesUiActivity.intent(context, GamesUiActivity.SHOW_VIDEO_OVERLAY,
                PlayGamesConsole.playerIdOf(account), null));
    }

    /** Video capture needs Android 5.0 or later. */
    public Task<Boolean> isCaptureSupported() {
        return Games.task(() -> {
            PlayGamesConsole.playerIdOf(account);
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        });
    }
}
