/*
 * Fetches the device's advertising ID info on a background thread and reports it through a
 * callback on the main thread. A success carries the ID and whether tracking is allowed; a caught
 * exception becomes a failure result with code -500 and a message naming the exception type.
 */
package com.galvano.platform.common;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class GoogleAdvertisingInfoAsyncTask extends AsyncTask<Object, Object, AdvertisingIdClient.Info> {
    private JoypleResultCallback<JoyplePairResult<String, Boolean>> mCallback;
    private String mFailMessage;

    /**
     * Must be called before execute; it returns the task itself so the calls can be chained.
     */
    GoogleAdvertisingInfoAsyncTask SetCallback(JoypleResultCallback<JoyplePairResult<String, Boolean>> callback) {
        mCallback = callback;
        return this;
    }
    
    @Override
    protected AdvertisingIdClient.Info doInBackground(Object... param) {

		try {
			// param[0] must be a Context, as passed to execute.
			return AdvertisingIdClient.getAdvertisingIdInfo((Context)param[0]);
		}
		// Unrecoverable error connecting to Google Play services.
		catch(IOException e) {
			mFailMessage = "IOException error";
			e.printStackTrace();
		}
		// Google Play services is not available entirely.
		catch(GooglePlayServicesNotAvailableException e) {
			mFailMessage = "GooglePlayServicesNotAvailableException error";
			e.printStackTrace();
		}
		catch(GooglePlayServicesRepairableException e) {
			mFailMessage = "GooglePlayServicesRepairableException error";
			e.printStackTrace();
		} catch (Exception e) {
			mFailMessage = "Exception error";
		}
		return null;
	}

	@Override
    protected void onPostExecute(AdvertisingIdClient.Info adInfo) {
		if (mCallback != null && adInfo != null) {
			// isLimitAdTrackingEnabled is negated, so the second value is true when tracking is
			// allowed.
			mCallback.onResult(JoypleResult.getSuccessResult(new JoyplePairResult<String, Boolean>(adInfo.getId(), !adInfo.isLimitAdTrackingEnabled())));
		}
		else if (mCallback != null && mFailMessage != null) {
			mCallback.onResult(JoypleResult.getFailResult(-500, mFailMessage));
		}
    }
}
