/*
 * Contract for the Google Play Games helper that JoypleGooglePlayGameService loads by reflection
 * and to which it forwards each call once init succeeds. Results come back through
 * IJoypleResultCallback, except for submitScore and setInputKeyMapping, which report nothing.
 */
package com.galvano.platform.playgame;

import android.app.Activity;

import com.galvano.platform.common.core.IJoypleResultCallback;

import java.util.List;

public interface IGooglePlayGameHelper {
    public int getVersion();
    public boolean isLoginIn();

    /**
     * The service calls this before any other method, and only a success result marks the service
     * as initialized.
     */
    public void init(Activity activity, final IJoypleResultCallback<Void> callback);
    public void logIn(final Activity activity, final IJoypleResultCallback<Void> callback);
    public void autoLogIn(final Activity activity, final IJoypleResultCallback<Void> callback);
    public void logOut(final IJoypleResultCallback<Void> callback);
    public void requestLoginStateByPGS(final IJoypleResultCallback<Boolean> callback);
    public void requestServerAuthCode(final IJoypleResultCallback<String> callback);
    public void showLeaderBoardById(final Activity activity, final String leaderBoardId, final IJoypleResultCallback<Void> callback);
    public void showAchievements(final Activity activity, final IJoypleResultCallback<Void> callback);
    public void reportProgress(Activity activity, final String achievementId, double per, final IJoypleResultCallback<Void> callback);
    public void submitScore(Activity activity, long score, String leaderBoardId);
    public void setInputKeyMapping(Activity activity, final List<GoogleInputGroup> googleInputGroups);
}
