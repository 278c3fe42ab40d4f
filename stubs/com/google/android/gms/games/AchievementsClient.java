// Stand-in for Play Games' achievements client (see PlayGamesConsole for the achievements and progress).
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

public class AchievementsClient {
    private final Context context;
    private final GoogleSignInAccount account;

    AchievementsClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }

    public Task<Intent> getAchievementsIntent() {
        return Games.task(() -> GamesUiActivity.intent(context, GamesUiActivity.VIEW_ACHIEVEMENTS,
                PlayGamesConsole.playerIdOf(account), null));
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        return Games.task(() -> new AnnotatedData<>(new AchievementBuffer(
                PlayGamesConsole.achievements(PlayGamesConsole.playerIdOf(account)))));
    }

    public void setSteps(String id, int numSteps) {
        try {
            PlayGamesConsole.setSteps(PlayGamesConsole.playerIdOf(account), id, numSteps);
        } catch (Exception e) {
            Log.w("PlayGames", "setSteps " + id + ": " + e.getMessage());
        }
    }

    public void unlock(String id) {
        try {
            PlayGamesConsole.unlock(PlayGamesConsole.playerIdOf(account), id);
        } catch (Exception e) {
            Log.w("PlayGames", "unlock " + id + ": " + e.getMessage());
        }
    }
}
