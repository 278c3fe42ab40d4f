// Stand-in for Play Games' leaderboards client: scores are kept per player (see PlayGamesConsole).
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {
    private final Context context;
    private final GoogleSignInAccount account;

    LeaderboardsClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Games.task(() -> GamesUiActivity.intent(context, GamesUiActivity.VIEW_LEADERBOARDS,
                PlayGamesConsole.playerIdOf(account), null));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Games.task(() -> GamesUiActivity.intent(context, GamesUiActivity.VIEW_LEADERBOARD_SCORES,
                PlayGamesConsole.playerIdOf(account), leaderboardId));
    }

    public void submitScore(String leaderboardId, long score) {
        try {
            PlayGamesConsole.submitScore(PlayGamesConsole.playerIdOf(account), leaderboardId, score);
        } catch (Exception e) {
            Log.w("PlayGames", "submitScore " + leaderboardId + ": " + e.getMessage());
        }
    }
}
