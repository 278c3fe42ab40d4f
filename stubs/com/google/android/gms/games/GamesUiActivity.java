// Stand-in for the Play Games app's screens that the clients' intents open (achievements, leaderboards,
// the video capture overlay): a list of what the player has, closed with back (RESULT_CANCELED).
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.games.achievement.Achievement;

import java.util.Map;
import java.util.TreeMap;

public class GamesUiActivity extends Activity {
    static final String VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
    static final String VIEW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";
    static final String VIEW_LEADERBOARD_SCORES = "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES";
    static final String SHOW_VIDEO_OVERLAY = "com.google.android.gms.games.SHOW_VIDEO_OVERLAY";
    private static final String EXTRA_PLAYER_ID = "com.google.android.gms.games.PLAYER_ID";
    private static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    static Intent intent(Context context, String action, String playerId, String leaderboardId) {
        return new Intent(action).setClass(context, GamesUiActivity.class)
                .putExtra(EXTRA_PLAYER_ID, playerId).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getAction();
        String playerId = getIntent().getStringExtra(EXTRA_PLAYER_ID);
        String leaderboardId = getIntent().getStringExtra(EXTRA_LEADERBOARD_ID);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        addLine(layout, "Play Games " + playerId);
        if (VIEW_ACHIEVEMENTS.equals(action)) {
            for (Achievement achievement : PlayGamesConsole.achievements(playerId)) addLine(layout, achievement.toString());
        } else if (VIEW_LEADERBOARDS.equals(action) || VIEW_LEADERBOARD_SCORES.equals(action)) {
            for (Map.Entry<String, Long> score : new TreeMap<>(PlayGamesConsole.scores(playerId)).entrySet()) {
                if (leaderboardId == null || leaderboardId.equals(score.getKey())) {
                    addLine(layout, score.getKey() + " " + score.getValue());
                }
            }
        } else if (SHOW_VIDEO_OVERLAY.equals(action)) {
            addLine(layout, "Recording overlay");
        }
        setContentView(layout);
    }

    private void addLine(LinearLayout layout, String text) {
        TextView line = new TextView(this);
        line.setText(text);
        layout.addView(line);
    }
}
