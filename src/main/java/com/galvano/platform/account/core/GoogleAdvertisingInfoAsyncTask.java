/*
 * Fetches the device's advertising ID info through AdvertisingIdClient on a background thread,
 * stores the result on the Joyple singleton, then reports to a GalvanoAsyncResultListener. A
 * caller builds the task with a Context and must set the listener before executing it, since both
 * the failure paths and completion call it without a null check.
 */
package com.galvano.platform.account.core;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class GoogleAdvertisingInfoAsyncTask extends AsyncTask<Object, Object, AdvertisingIdClient.Info> {
	private final String TAG = "[GAIDInfoAsyncTask]";
	private GalvanoAsyncResultListener mGalvanoAsyncResultListener;
	private Context mContext;

	public GoogleAdvertisingInfoAsyncTask(Context context) {
		this.mContext = context;
	}

	public void setGalvanoAsyncResultListener(GalvanoAsyncResultListener galvanoAsyncResultListener) {
		mGalvanoAsyncResultListener = galvanoAsyncResultListener;
	}

	@Override
	protected AdvertisingIdClient.Info doInBackground(Object... params) {
		AdvertisingIdClient.Info info = null;
		try {
			info = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
		} catch (IOException e) {
			// Runs on the worker thread, so the listener receives this failure event off the main
			// thread.
			mGalvanoAsyncResultListener.onReceiveEvent(GalvanoAsyncResultListener.GalvanoAsyncResultEvent.RESULT_FAIL);
			e.printStackTrace();
		} catch (GooglePlayServicesNotAvailableException e) {
			mGalvanoAsyncResultListener.onReceiveEvent(GalvanoAsyncResultListener.GalvanoAsyncResultEvent.RESULT_FAIL);
			e.printStackTrace();
		} catch (GooglePlayServicesRepairableException e) {
			mGalvanoAsyncResultListener.onReceiveEvent(GalvanoAsyncResultListener.GalvanoAsyncResultEvent.RESULT_FAIL);
			e.printStackTrace();
		}
		Log.d(TAG, "GoogleAdvertisingInfoAsyncTask doInBackground end");
		return info;
	}

	@Override
	protected void onPostExecute(AdvertisingIdClient.Info adInfo) {
		super.onPostExecute(adInfo);
		// Runs on the main thread; when the lookup failed adInfo is null and that null replaces
		// any earlier stored value.
		Joyple.getInstance().advertisingInfo = adInfo;
		mGalvanoAsyncResultListener.onReceiveEvent(GalvanoAsyncResultListener.GalvanoAsyncResultEvent.RESULT_SUCCEEE);

	}
}
