package com.galvano.platform.idp.google;

import android.app.Activity;

import com.galvano.platform.JoypleResultCallback;

/**
 * Contract for the helper that JoypleGoogleService loads by class name and casts to this type. The
 * loaded class must implement it and have a public no-argument constructor. Method names are kept
 * as spelled because the loaded class implements them under those names.
 */
public interface IGoogleHelper {
	
	/**
	 * Google Helper Init
	 * @param activity
	 * @param callback
	 */
	void init(Activity activity, JoypleResultCallback<Void> callback);
	
	/**
	 * GoogleAutoLogin
	 * @param activity
	 */
	void googleAutoLogin(Activity activity, JoypleResultCallback<Void> callback);
	
	
	/**
	 * Google Login
	 * @param activity
	 */
	void goolgeLogIn(Activity activity, JoypleResultCallback<Void> callback);
	
	/**
	 * Google Log Out
	 */
	void expires();
	
	/* Get Google UserId value */
	/**
	 * Get Google UserID value
	 * @return
	 */
	String getUserId();
	
	/**
	 * Get Google ID Token
	 * @return
	 */
	String getIdToken();
	
	/* PlayGame Methods */
	/**
	 * isPlayGmaeLoginIn
	 * 
	 * @return
	 */
	boolean isPlayGmaeLoginIn();

	/**
	 * Play Game Login This method must be called after successfully Google
	 * Login success
	 * 
	 * @param activity
	 * @param callback
	 */
	void playGameLogIn(Activity activity, JoypleResultCallback<Void> callback);

	/**
	 * Play Game Auto Login You must use this method in Other user account to
	 * re-acquiring account Only one google account. Don't use this method
	 * 
	 * @param activity
	 * @param callback
	 */
	void playGameAutoLogin(Activity activity, JoypleResultCallback<Void> callback);

	/**
	 * Play Game Log Out
	 * @param callback
	 */
	void playGameLogOut(JoypleResultCallback<Void> callback);
	
	/* Play Game Achievement */
	/**
	 * Show Play Game Achievement
	 * 
	 * @param activity
	 * @param callback
	 */
	void showAchievements(Activity activity, JoypleResultCallback<Void> callback);

	/**
	 * Play Game reportProgress
	 * 
	 * @param activity
	 * @param achievementId
	 * @param percent
	 * @param callback
	 */
	void reportProgress(Activity activity, String achievementId, double percent, JoypleResultCallback<Void> callback);
	
	/* Play Game Leader Board */
	/**
	 * Show PlayGame Leader Board
	 * 
	 * @param activity
	 * @param leaderBoardId
	 * @param callback
	 */
	void showLeaderBoardById(Activity activity, String leaderBoardId, JoypleResultCallback<Void> callback);

	/**
	 * Google Submit Score
	 * 
	 * @param activity
	 * @param score
	 * @param leaderBoardId
	 */
	void submitScore(Activity activity, long score, String leaderBoardId);
	
	/**
	 * JoypleGoogleService calls this only after a successful init, and the outcome is reported
	 * through the callback.
	 */
	void videoRecording(Activity activity, JoypleResultCallback<Void>callback);


}
