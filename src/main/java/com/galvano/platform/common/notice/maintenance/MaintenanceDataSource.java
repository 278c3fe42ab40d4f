/*
 * Contract for fetching maintenance info for a game code, language and country, delivered through
 * a result callback.
 */
package com.galvano.platform.common.notice.maintenance;

import com.galvano.platform.common.core.IJoypleResultCallback;

interface MaintenanceDataSource {
    void requestMaintenanceInfo(int applicationCode, String languageCode, String countryCode, IJoypleResultCallback<MaintenanceInfo> callback);

}
