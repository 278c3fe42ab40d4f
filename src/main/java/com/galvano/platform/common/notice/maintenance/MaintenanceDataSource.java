package com.galvano.platform.common.maintenance;

import com.galvano.platform.JoypleResultCallback;

interface MaintenanceDataSource {
    void requestMaintenanceInfo(int applicationCode, String languageCode, String countryCode, JoypleResultCallback<MaintenanceInfo> callback);

}
