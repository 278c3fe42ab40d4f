/*
 * Singleton that fetches maintenance info through the repository, answers whether the platform,
 * the game or a given market is under maintenance, and optionally shows a maintenance dialog.
 * Every check and the dialog read the repository's getMaintenanceInfo, so their answers depend on
 * what the repository holds at call time. The dialog appears only when info exists and
 * setMaintenanceNoticeState has enabled it; in every path the caller's callback receives success.
 */
package com.galvano.platform.common.notice.maintenance;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.internal.JoypleDialog;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.DeviceUtilsManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MaintenanceManager {

    private static final String DEFAULT_PROTOCOL = "http";
    private static final String PROTOCOL_DELIMITER = "://";

    private static MaintenanceManager INSTANCE;
    private MaintenanceRepository mMaintenanceRepository;

    /**
     * False until setMaintenanceNoticeState is called, so no dialog is shown by default.
     */
    private boolean useJoyplePopUpUI = false;

    /**
     * 서버 설정 (key/info 의 joyple_notice_ui, 서버 정보 sdk 의 service_maintenance_notice). 0 이면 조이플 점검 팝업을 쓰지 않는다.
     */
    public void setMaintenanceNoticeState(int maintenanceNoticeState) {
        // Any non-zero value enables the dialog, not just 1.
        this.useJoyplePopUpUI = maintenanceNoticeState != 0;
    }

    /**
     * Synchronized lazy creation builds the chain network data source, then repository, then
     * manager on the first call.
     */
    public static synchronized MaintenanceManager GetInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MaintenanceManager(MaintenanceRepository.getInstance(MaintenanceNetworkDataSource.getInstance(JoypleThreadManager.GetInstance())));
        }
        return INSTANCE;
    }

    private MaintenanceManager(MaintenanceRepository maintenanceRepository) {
        this.mMaintenanceRepository = maintenanceRepository;
    }

    public void requestMaintenanceInfo(final IJoypleResultCallback<MaintenanceInfo> callback) {
        // Without a main context the request is never sent and fails at once with -500
        // "CONTEXT_NULL".
        if(JoypleGameInfoManager.GetInstance().getMainContext() == null) {
            callback.onResult(JoypleResult.GetFailResult(-500, "CONTEXT_NULL"));
            return;
        }

        // Uses the stored game code and language, and the device MCC as the country code.
        mMaintenanceRepository.requestMaintenanceInfo(
                JoypleGameInfoManager.GetInstance().getGameCode(),
                JoypleGameInfoManager.GetInstance().getJoypleLanguage(),
                DeviceUtilsManager.GetInstance().getMcc(),
                new IJoypleResultCallback<MaintenanceInfo>() {
                    @Override
                    public void onResult(JoypleResult<MaintenanceInfo> result) {
                        // Failures are only logged; the result reaches the caller unchanged either
                        // way.
                        if(!result.isSuccess()) {
                            JoypleLogger.d("requestMaintenanceInfo fail");
                        }
                        callback.onResult(result);
                    }
                }
        );
    }

    public MaintenanceInfo getMaintenanceInfo() {
        return mMaintenanceRepository.getMaintenanceInfo();
    }

    public void showMaintenanceInfoDialog(Activity activity, final IJoypleResultCallback<Void> callback) {
        final MaintenanceInfo maintenanceInfo = mMaintenanceRepository.getMaintenanceInfo();

        // No info means nothing to show, which is reported as success.
        if (maintenanceInfo == null) {
            callback.onResult(JoypleResult.GetSuccessResult());
            return;
        }

        if (!useJoyplePopUpUI) {
            callback.onResult(JoypleResult.GetSuccessResult());
        } else {
            // The dialog's own result is ignored; the caller always receives success.
            showMaintenanceDialog(activity, maintenanceInfo, new IJoypleResultCallback<Void>() {
                @Override
                public void onResult(JoypleResult<Void> result) {
                    callback.onResult(JoypleResult.GetSuccessResult());
                }
            });
        }
    }

    private void showMaintenanceDialog(final Activity activity, final MaintenanceInfo maintenanceInfo, final IJoypleResultCallback<Void> callback) {
        String result = maintenanceInfo.getContent();
        StringBuilder builder = new StringBuilder();
        long start = maintenanceInfo.getStartDate();
        long end = maintenanceInfo.getEndDate();

        // Builds the subtitle as a range, e.g. "03.05 PM 2:30 ~ 03.05 PM 4:00".
        String startToDate = timeStampToDate(start);
        String endToDate = timeStampToDate(end);
        builder.append(startToDate).append(" ~ ").append(endToDate);

        JoypleDialog.Builder mBuilder = new JoypleDialog.Builder(activity);
        mBuilder.setTitle(maintenanceInfo.getTitle())
                .setCancelable(false)
                    .setMainContent(result + "")
                        .setSubContent(builder.toString())
                            .setPositiveButton(LanguageDataAdapter.GetInstance().getLocalizeString("permission_confirm"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The callback fires before the dialog closes.
                                    callback.onResult(JoypleResult.GetSuccessResult());
                                    dialog.dismiss();
                                }
        });

        // The detail button exists only for a non-empty URL; it opens the link but neither
        // dismisses the dialog nor calls the callback.
        if (!maintenanceInfo.getUrl().isEmpty()) {
            mBuilder.setNegativeButton(LanguageDataAdapter.GetInstance().getLocalizeString("permission_detail"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String url = maintenanceInfo.getUrl();
                    openWebViewer(url, activity);
                }
            }).setNegativeButtonBackGroundToLight();
        }

        // The dialog is not cancelable, so the back key is handled here the same way as the
        // confirm button.
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    callback.onResult(JoypleResult.GetSuccessResult());
                    dialog.dismiss();
                }
                // Returning false leaves the key event unconsumed.
                return false;
            }
        };

        JoypleDialog dialog = mBuilder.create();
        dialog.setOnKeyListener(keyListener);
        dialog.show();
    }

    private String timeStampToDate(long timeStamp){
        // Pattern "K" gives hours 0 to 11, so 12:05 in the afternoon shows as "PM 0:05"; the
        // default locale and time zone apply.
        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd a K:mm");
        Date netDate = (new Date(timeStamp * 1000L));
        return sdf.format(netDate);
    }

    private void openWebViewer(String url, Activity activity) {
        if (!url.contains(PROTOCOL_DELIMITER)) {
            url = DEFAULT_PROTOCOL + PROTOCOL_DELIMITER + url;
        }

        try {
            // Any exception from startActivity, such as no app able to open the URL, is ignored
            // and the dialog stays open.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * True only when info exists and its type is JoypleMaintenance.
     */
    public boolean isJoypleMaintenance() {
        MaintenanceInfo notice = getMaintenanceInfo();

        if (notice == null) return false;

        if (!notice.getMaintenanceType().equals(MaintenanceType.JoypleMaintenance)) {
            return false;
        }

        return true;
    }

    /**
     * True only when info exists and its type is GameMaintenance.
     */
    public boolean isGameMaintenance() {
        MaintenanceInfo notice = getMaintenanceInfo();

        if (notice == null) return false;

        if (!notice.getMaintenanceType().equals(MaintenanceType.GameMaintenance)) {
            return false;
        }

        return true;
    }
    public boolean isMaintenancedMarket(Market market) {
        MaintenanceInfo notice = getMaintenanceInfo();

        if (notice == null) return false;

        int appType = notice.getPlatformCode();

        // Platform code 0 means every market is under maintenance, whatever market is passed.
        if (appType == 0) {
            JoypleLogger.d("Being Service Maintenance on All Market");
            return true;
        }

        Market targetMarket = null;

        // Codes 1, 5 and 21 map to GOOGLE, ONESTORE and MYCARD; any other code returns false, e.g.
        // code 5 checked against Market.GOOGLE gives false.
        switch (appType) {
            case 1:
                targetMarket = Market.GOOGLE;
                break;
            case 5:
                targetMarket = Market.ONESTORE;
                break;
            case 21:
                targetMarket = Market.MYCARD;
                break;
            default:
                return false;
        }

        if (targetMarket.equals(market)) {
            JoypleLogger.d("Being Service Maintenance on " + market.name() + " Market");
            return true;
        }

        return false;
    }

}
