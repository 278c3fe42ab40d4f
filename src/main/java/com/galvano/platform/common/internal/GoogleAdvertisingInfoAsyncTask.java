/*
 * Fetches the Google advertising ID off the main thread and reports it to the callback set through
 * SetCallback, which must be called before execute; execute must receive a Context as its first
 * argument. doInBackground records a failure message when an exception is thrown. onPostExecute
 * then delivers either the ID paired with a tracking-allowed flag or a -500 failure.
 */
package com.galvano.platform.common.internal;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoyplePairResult;
import com.galvano.platform.common.core.JoypleResult;

import java.io.IOException;

public class GoogleAdvertisingInfoAsyncTask extends AsyncTask<Object, Object, AdvertisingIdClient.Info> {
	private IJoypleResultCallback<JoyplePairResult<String, Boolean>> mCallback;
	private String mFailMessage;
	public GoogleAdvertisingInfoAsyncTask SetCallback(IJoypleResultCallback<JoyplePairResult<String, Boolean>> pCallback) {
		mCallback = pCallback;
		return this;
	}
	
	@Override
	protected AdvertisingIdClient.Info doInBackground(Object... pContext) {
		AdvertisingIdClient.Info result = null;
		try {
			result = AdvertisingIdClient.getAdvertisingIdInfo((Context) pContext[0]);
		} catch (IOException e) {
			mFailMessage = "IOException error";
			e.printStackTrace();
		} catch (GooglePlayServicesNotAvailableException e) {
			mFailMessage = "GooglePlayServicesNotAvailableException error";
			e.printStackTrace();
		} catch (GooglePlayServicesRepairableException e) {
			mFailMessage = "GooglePlayServicesRepairableException error";
			e.printStackTrace();
		}catch (Exception e2){
			mFailMessage = "Exception error";
		}
		return result;
	}
	@Override
	protected void onPostExecute(AdvertisingIdClient.Info result) {
		// The boolean is the inverse of isLimitAdTrackingEnabled, so true means tracking is
		// allowed; with no callback, or with a null result and no recorded failure, nothing is
		// reported.
		if (mCallback != null && result != null)
			mCallback.onResult(JoypleResult.GetSuccessResult(new JoyplePairResult<String, Boolean>(result.getId(), !result.isLimitAdTrackingEnabled())));
		else if (mCallback != null && mFailMessage != null)
			mCallback.onResult(JoypleResult.GetFailResult(-500, mFailMessage));
	}
}
