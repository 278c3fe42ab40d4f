// Stand-in for Play Games' players client.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient {
    private final Object account;

    PlayersClient(Object account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        return Games.task(() -> new Player(PlayGamesConsole.playerIdOf(account)));
    }
}
