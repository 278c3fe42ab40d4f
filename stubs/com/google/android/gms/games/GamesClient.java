// Stand-in for Play Games' games client: where its pop-ups would show.
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class GamesClient {
    private final GoogleSignInAccount account;

    GamesClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Void> setViewForPopups(View view) {
        return Games.task(() -> {
            PlayGamesConsole.playerIdOf(account);
            return null;
        });
    }
}
