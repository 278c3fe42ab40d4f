/*
 * Wraps a remote maintenance data source and keeps the most recent successful MaintenanceInfo in
 * memory. Every request still goes to the remote source, and the cache is only written when a
 * result succeeds. getMaintenanceInfo then reads that cached value without a new request, and it
 * is null until the first success.
 */
package com.galvano.platform.common.notice.maintenance;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;

class MaintenanceRepository implements MaintenanceDataSource {
	private static MaintenanceRepository INSTANCE = null;
	private MaintenanceDataSource mMaintenanceRemoteDataSource;

	private MaintenanceInfo mCachedMaintenanceInfo;
	
	private MaintenanceRepository(MaintenanceDataSource maintenanceRemoteDataSource) {
		mMaintenanceRemoteDataSource = maintenanceRemoteDataSource;
	}
	
	/**
	 * Only the first call's argument is used; later calls return the existing instance and ignore
	 * the source they pass.
	 */
	public static MaintenanceRepository getInstance(MaintenanceDataSource maintenanceRemoteDataSource) {
		if(INSTANCE == null) {
			INSTANCE = new MaintenanceRepository(maintenanceRemoteDataSource);
		}
		
		return INSTANCE;
	}
	
	@Override
	public void requestMaintenanceInfo(final int appNum, final String clientVer, final String lang, final IJoypleResultCallback<MaintenanceInfo> callback) {

		// 무조건 리모트로 가서 요청한다.
		mMaintenanceRemoteDataSource.requestMaintenanceInfo(appNum, clientVer, lang, new IJoypleResultCallback<MaintenanceInfo>() {

			// 결과를 캐시에 갱신한다
			@Override
			public void onResult(JoypleResult<MaintenanceInfo> result) {
				// A failed result leaves the previous cached value in place, so getMaintenanceInfo
				// keeps returning the last good info.
				if (result.isSuccess()) {
					refreshCache(result.getContent());
				}
				
				// 외부에서 요청했던 콜백도 호출해 준다
				callback.onResult(result);
			}
		});
	}

	private void refreshCache(MaintenanceInfo info) {
		mCachedMaintenanceInfo = info;
	}

	public MaintenanceInfo getMaintenanceInfo() {
		return mCachedMaintenanceInfo;
	}
}
