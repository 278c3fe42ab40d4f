package com.galvano.platform.idp.google;

import android.app.Activity;

import com.galvano.android.utils.JoypleLogger;
import com.galvano.platform.JoypleResult;
import com.galvano.platform.JoypleResultCallback;

/**
 * Front for Google sign-in and Play Games. The helper is loaded by class name at run time, and
 * calls made before a successful load are skipped or report failure.
 */
public class JoypleGoogleService {

	private static final String TAG = "[JoypleGoogleService] ";
	private static final String GOOGLE_HELPER_PATH = "com.galvano.platform.idp.google.GoogleImpl";

	private IGoogleHelper _googleHelper;

	/**
	 * Holder idiom: the instance is created lazily, and JVM class initialisation builds it only
	 * once.
	 */
	public static JoypleGoogleService getInstance() {
		return JoypleGoogleHolder.instance;
	}

	private static final class JoypleGoogleHolder {
		public static final JoypleGoogleService instance = new JoypleGoogleService();
	}

	private JoypleGoogleService() {

	}

	/** Joyple Google Init **/
	public void init(final Activity activity,
			final JoypleResultCallback<Void> callback) {

		// A held helper counts as initialised, so it is not loaded a second time.
		if (checkGoogleInit()) {
			callback.onResult(JoypleResult.getSuccessResult());
			return;
		}

		try {

			// Failure to find, construct or cast GoogleImpl lands in the catch and reports code
			// -516.
			_googleHelper = getGoogleHelper();
			_googleHelper.init(activity, new JoypleResultCallback<Void>() {

				@Override
				public void onResult(JoypleResult<Void> result) {

					if (!result.isSuccess()) {
						// Cleared so that the next call through init retries the load.
						_googleHelper = null;

						callback.onResult(result);
						return;
					}

					callback.onResult(JoypleResult.getSuccessResult());
				}
			});

		} catch (Exception e) {
			// The reset also covers exceptions thrown synchronously from the helper's init.
			_googleHelper = null;

			JoypleLogger.d(TAG + "Not Found JoypleGoogle.jar!");

			callback.onResult(JoypleResult.getFailResult(
					-516,
					"Not Found JoypleGoogle.jar!"));
		}
	}

	/** Google Login **/

	/**
	 * Google AutoLogin
	 * 
	 * @param activity
	 * @param callback
	 */
	public void googleAutoLogin(final Activity activity,
			final JoypleResultCallback<Void> callback) {

		// Each login and Play Games call runs init first, so it can be the very first call. Init
		// failures pass to the caller unchanged.
		init(activity, new JoypleResultCallback<Void>() {

			@Override
			public void onResult(JoypleResult<Void> result) {

				if (!result.isSuccess()) {

					callback.onResult(result);
					return;
				}

				_googleHelper.googleAutoLogin(activity, callback);
			}
		});

	}

	/**
	 * Google Login
	 * 
	 * @param activity
	 * @param callback
	 */
	public void goolgeLogin(final Activity activity,
			final JoypleResultCallback<Void> callback) {

		init(activity, new JoypleResultCallback<Void>() {

			@Override
			public void onResult(JoypleResult<Void> result) {

				if (!result.isSuccess()) {

					callback.onResult(result);
					return;
				}

				_googleHelper.goolgeLogIn(activity, callback);
			}
		});

	}

	/** Google Expires **/
	public void expires() {

		if (checkGoogleInit()) {
			_googleHelper.expires();
		}
	}

	/** Get Google UserId **/
	public String getUserId() {
		// Returns an empty string, not null, when no helper is loaded.
		return checkGoogleInit() ? _googleHelper.getUserId() : "";
	}

	/** Get Google ID Token **/
	public String getIdToken() {
		return checkGoogleInit() ? _googleHelper.getIdToken() : "";
	}

	/** PlayGame Login **/

	/**
	 * If this value is true, Play Game Login Success
	 * 
	 * @return
	 */
	public boolean isPlayGmaeLoginIn() {

		// Returns false rather than an error when the helper is not loaded.
		if (checkGoogleInit()) {
			return _googleHelper.isPlayGmaeLoginIn();
		}
		return false;
	}

	/**
	 * Play Game Auto Login You must use this method in Other user account to
	 * re-acquiring account Only one google account. Don't use this method
	 * 
	 * @param activity
	 * @param callback
	 */
	public void playGameAutoLogin(final Activity activity,
			final JoypleResultCallback<Void> callback) {

		init(activity, new JoypleResultCallback<Void>() {

			@Override
			public void onResult(JoypleResult<Void> result) {

				if (!result.isSuccess()) {

					callback.onResult(result);
					return;
				}

				_googleHelper.playGameAutoLogin(activity, callback);
			}
		});

	}

	/**
	 * Play Game Login This method must be called after successfully Google
	 * Login success
	 * 
	 * @param activity
	 * @param callback
	 */
	public void playGameLogIn(final Activity activity,
			final JoypleResultCallback<Void> callback) {

		init(activity, new JoypleResultCallback<Void>() {

			@Override
			public void onResult(JoypleResult<Void> result) {

				if (!result.isSuccess()) {

					callback.onResult(result);
					return;
				}

				_googleHelper.playGameLogIn(activity, callback);
			}
		});

	}

	/**
	 * Play Game Log Out
	 * 
	 * @param activity
	 * @param callback
	 */
	public void playGameLogOut(final Activity activity,
			final JoypleResultCallback<Void> callback) {

		init(activity, new JoypleResultCallback<Void>() {

			@Override
			public void onResult(JoypleResult<Void> result) {

				if (!result.isSuccess()) {

					callback.onResult(result);
					return;
				}

				// Runs init even for log out, so it may load the helper only to log out. The
				// activity is used only for init.
				_googleHelper.playGameLogOut(callback);
			}
		});

	}

	/**
	 * Show Play Game Achievement
	 * 
	 * @param activity
	 * @param callback
	 */
	public void showAchievements(final Activity activity,
			final JoypleResultCallback<Void> callback) {

		init(activity, new JoypleResultCallback<Void>() {

			@Override
			public void onResult(JoypleResult<Void> result) {

				if (!result.isSuccess()) {

					callback.onResult(result);
					return;
				}

				_googleHelper.showAchievements(activity, callback);
			}
		});

	}

	/**
	 * Play Game reportProgress
	 * 
	 * @param activity
	 * @param achId
	 * @param pValue
	 */
	public void reportProgress(final Activity activity, final String achId,
			final double pValue, final JoypleResultCallback<Void> callback) {

		init(activity, new JoypleResultCallback<Void>() {

			@Override
			public void onResult(JoypleResult<Void> result) {

				if (!result.isSuccess()) {

					callback.onResult(result);
					return;
				}

				_googleHelper.reportProgress(activity, achId, pValue, callback);
			}
		});
	}

	/**
	 * Show PlayGame Leader Board
	 * 
	 * @param activity
	 * @param leaderBordId
	 */
	public void showLeaderBoardById(final Activity activity,
			final String leaderBordId, final JoypleResultCallback<Void> callback) {

		init(activity, new JoypleResultCallback<Void>() {

			@Override
			public void onResult(JoypleResult<Void> result) {

				if (!result.isSuccess()) {

					callback.onResult(result);
					return;
				}

				_googleHelper.showLeaderBoardById(activity, leaderBordId,
						callback);
			}
		});

	}

	/**
	 * Google Submit Score
	 * 
	 * @param activity
	 * @param score
	 * @param leaderBoardId
	 */
	public void submitScore(Activity activity, long score, String leaderBoardId) {

		// Unlike the other Play Games calls, this does not run init and has no callback. Without a
		// loaded helper the score is dropped silently.
		if (checkGoogleInit()) {
			_googleHelper.submitScore(activity, score, leaderBoardId);
		}
	}

	public void videoRecording(final Activity activity, final JoypleResultCallback<Void> callback){
		init(activity, new JoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult<Void> result) {
				
				if (!result.isSuccess()) {

					callback.onResult(result);
					return;
				}

				_googleHelper.videoRecording(activity, callback);
			}
		});

	}

	/** Google Init Check **/
	private boolean checkGoogleInit() {
		return _googleHelper != null;
	}

	/** Get Google Helper **/
	@SuppressWarnings("unchecked")
	private IGoogleHelper getGoogleHelper() throws Exception {

		Class<IGoogleHelper> googleHelperClass = (Class<IGoogleHelper>) Class
				.forName(GOOGLE_HELPER_PATH);
		// getConstructor needs a public no-argument constructor on GoogleImpl. Without one,
		// NoSuchMethodException ends in init's catch.
		return googleHelperClass.getConstructor().newInstance();
	}

}
