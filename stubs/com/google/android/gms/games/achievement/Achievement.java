// Stand-in for a Play Games achievement as a player sees it (see PlayGamesConsole).
package com.google.android.gms.games.achievement;

public class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String achievementId;
    private final int type;
    private final int currentSteps;
    private final int totalSteps;

    public Achievement(String achievementId, int type, int currentSteps, int totalSteps) {
        this.achievementId = achievementId;
        this.type = type;
        this.currentSteps = currentSteps;
        this.totalSteps = totalSteps;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return currentSteps >= totalSteps ? STATE_UNLOCKED : STATE_REVEALED;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    @Override
    public String toString() {
        return achievementId + " " + (getState() == STATE_UNLOCKED ? "unlocked" : "revealed")
                + (type == TYPE_INCREMENTAL ? " " + currentSteps + "/" + totalSteps : "");
    }
}
