// Stand-in for the Play Games backend of this game (not an SDK class): the achievements defined for the
// game in the Play Console, set by a test or a host script with defineAchievement, and what each player
// has done (achievement steps, unlocks, best leaderboard scores), kept for the run.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.achievement.Achievement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlayGamesConsole {
    private static final Map<String, int[]> definitions = new LinkedHashMap<>();          // id -> {type, totalSteps}
    private static final Map<String, Map<String, Integer>> steps = new HashMap<>();       // player -> id -> steps
    private static final Map<String, Map<String, Long>> scores = new HashMap<>();         // player -> board -> best

    private PlayGamesConsole() {
    }

    /** type: Achievement.TYPE_STANDARD (0) or TYPE_INCREMENTAL (1); totalSteps counts for incremental ones. */
    public static synchronized void defineAchievement(String id, int type, int totalSteps) {
        definitions.put(id, new int[]{type, type == Achievement.TYPE_INCREMENTAL ? totalSteps : 1});
    }

    /** The player that a signed-in Google account plays as. */
    static String playerIdOf(GoogleSignInAccount account) throws ApiException {
        if (account == null) throw new ApiException(GoogleSignInStatusCodes.SIGN_IN_REQUIRED, "SIGN_IN_REQUIRED");
        return "g" + account.getId();
    }

    static synchronized List<Achievement> achievements(String playerId) {
        List<Achievement> list = new ArrayList<>();
        Map<String, Integer> done = steps.getOrDefault(playerId, new HashMap<>());
        for (Map.Entry<String, int[]> def : definitions.entrySet()) {
            list.add(new Achievement(def.getKey(), def.getValue()[0], done.getOrDefault(def.getKey(), 0), def.getValue()[1]));
        }
        return list;
    }

    /** Steps only grow; reaching the total unlocks. */
    static synchronized void setSteps(String playerId, String id, int numSteps) throws ApiException {
        int[] def = definitions.get(id);
        if (def == null) throw new ApiException(3003, "ACHIEVEMENT_UNKNOWN");
        if (def[0] != Achievement.TYPE_INCREMENTAL) throw new ApiException(3002, "ACHIEVEMENT_NOT_INCREMENTAL");
        Map<String, Integer> done = steps.computeIfAbsent(playerId, k -> new HashMap<>());
        done.put(id, Math.min(def[1], Math.max(done.getOrDefault(id, 0), numSteps)));
    }

    static synchronized void unlock(String playerId, String id) throws ApiException {
        int[] def = definitions.get(id);
        if (def == null) throw new ApiException(3003, "ACHIEVEMENT_UNKNOWN");
        steps.computeIfAbsent(playerId, k -> new HashMap<>()).put(id, def[1]);
    }

    /** Higher is better; a lower score leaves the best one. */
    static synchronized void submitScore(String playerId, String leaderboardId, long score) {
        Map<String, Long> best = scores.computeIfAbsent(playerId, k -> new HashMap<>());
        best.merge(leaderboardId, score, Math::max);
    }

    static synchronized Map<String, Long> scores(String playerId) {
        return new HashMap<>(scores.getOrDefault(playerId, new HashMap<>()));
    }
}
