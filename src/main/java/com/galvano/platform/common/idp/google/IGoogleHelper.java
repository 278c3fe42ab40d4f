/*
 * Contract for a Google sign-in and Play Games implementation. JoypleGoogleService loads one by
 * class name, calls init on it and, only after init succeeds, forwards login, token, achievement,
 * leaderboard, recording and key-mapping calls to it. Asynchronous operations report through
 * IJoypleResultCallback, while the getters return values directly.
 */
package com.galvano.platform.common.idp.google;

import android.app.Activity;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.playgame.GoogleInputGroup;

import java.util.List;

public interface IGoogleHelper {
	public int getVersion();

	/**
	 * Callers treat the helper as usable only after this callback reports success; ignoreUpate
	 * carries the flag set through JoypleGoogleService.setIgnoreGoogleUpdate.
	 */
	public void init(Activity activity, boolean ignoreUpate, IJoypleResultCallback<Void> callback);

	public void requestLoginStateByPGS(Activity activity, IJoypleResultCallback<Boolean> callback);

	public void goolgeLogIn(Activity activity, EGoogeAuthType ggType, IJoypleResultCallback<Void> callback);

	public void googleAutoLogin(Activity activity, EGoogeAuthType ggType, IJoypleResultCallback<Void> callback);

	public void googleLogOut(EGoogeAuthType ggType, IJoypleResultCallback<Void> callback);

	public void expires();

	public String getUserId(EGoogeAuthType ggType);

	public String getIdToken(EGoogeAuthType ggType);

	public void reqeustServerAuthCode(Activity activity, IJoypleResultCallback<String> callback);

	public boolean isPlayGmaeLoginIn();

	public void showAchievements(Activity activity, IJoypleResultCallback<Void> callback);

	public void reportProgress(Activity activity, String achiveId, double percent, IJoypleResultCallback<Void> callback);

	public void showLeaderBoardById(Activity activity, String leaderBordId, IJoypleResultCallback<Void> callback);

	public void submitScore(Activity activity, long score, String mLeaderboardId);

	public void videoRecording(Activity activity, IJoypleResultCallback<Void> callback);

	public void setInputKeyMapping(Activity activity, List<GoogleInputGroup> keyMapping);
}
