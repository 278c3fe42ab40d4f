package com.galvano.platform.common.maintenance;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.galvano.android.database.LanguageDataAdapter;
import com.galvano.android.utils.DeviceUtilsManager;
import com.galvano.android.utils.JoypleLogger;
import com.galvano.platform.GameInfoManager;
import com.galvano.platform.Galvano;
import com.galvano.platform.JoypleDialog;
import com.galvano.platform.JoypleResult;
import com.galvano.platform.JoypleResultCallback;
import com.galvano.platform.JoypleThreadManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MaintenanceManager {

    private static final String DEFAULT_PROTOCOL = "http";
    private static final String PROTOCOL_DELIMITER = "://";

    private static MaintenanceManager INSTANCE;
    private MaintenanceRepository mMaintenanceRepository;

    private boolean useJoyplePopUpUI = false;

    public void setUseJoyplePopUpUI(boolean useJoyplePopUpUI) {
        this.useJoyplePopUpUI = useJoyplePopUpUI;
    }

    public static MaintenanceManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MaintenanceManager(MaintenanceRepository.getInstance(MaintenanceNetworkDataSource.getInstance(JoypleThreadManager.getInstance())));
        }
        return INSTANCE;
    }

    private MaintenanceManager(MaintenanceRepository maintenanceRepository) {
        this.mMaintenanceRepository = maintenanceRepository;
    }

    public void requestMaintenanceInfo(Context context, final JoypleResultCallback<MaintenanceInfo> callback) {
        if(context == null) {
            callback.onResult(JoypleResult.getFailResult(-500, "CONTEXT_NULL"));
            return;
        }

        mMaintenanceRepository.requestMaintenanceInfo(
                Galvano.getGameCode(),
                Galvano.getInstance().getJoypleLanguage(),
                DeviceUtilsManager.getMcc(context),
                new JoypleResultCallback<MaintenanceInfo>() {
                    @Override
                    public void onResult(JoypleResult<MaintenanceInfo> result) {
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

    public void showMaintenanceInfoDialog(Activity activity, boolean showHideOption, final JoypleResultCallback<Void> callback) {
        final MaintenanceInfo maintenanceInfo = mMaintenanceRepository.getMaintenanceInfo();

        if (maintenanceInfo == null) {
            callback.onResult(JoypleResult.getSuccessResult());
            return;
        }

        if (!showHideOption && !useJoyplePopUpUI) {
            callback.onResult(JoypleResult.getSuccessResult());
        } else {
            showMaintenanceDialog(activity, maintenanceInfo, new JoypleResultCallback<Void>() {
                @Override
                public void onResult(JoypleResult<Void> result) {
                    callback.onResult(JoypleResult.getSuccessResult());
                }
            });
        }
    }

    private void showMaintenanceDialog(final Activity activity, final MaintenanceInfo maintenanceInfo, final JoypleResultCallback<Void> callback) {
        String result = maintenanceInfo.getContent();
        StringBuilder builder = new StringBuilder();
        long start = maintenanceInfo.getStartDate();
        long end = maintenanceInfo.getEndDate();

        String startToDate = timeStampToDate(start);
        String endToDate = timeStampToDate(end);
        builder.append(startToDate).append(" ~ ").append(endToDate);

        JoypleDialog.Builder mBuilder = new JoypleDialog.Builder(activity);
        mBuilder.setTitle(maintenanceInfo.getTitle())
                .setCancelable(false)
                    .setMainContent(result + "")
                        .setSubContent(builder.toString())
                            .setPositiveButton(LanguageDataAdapter.getInstance().getLocalizeString("permission_confirm"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.onResult(JoypleResult.getSuccessResult());
                                    dialog.dismiss();
                                }
        });

        if (!maintenanceInfo.getUrl().isEmpty()) {
            mBuilder.setNegativeButton(LanguageDataAdapter.getInstance().getLocalizeString("permission_detail"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String url = maintenanceInfo.getUrl();
                    openWebViewer(url, activity);
                }
            }).setNegativeButtonBackGroundToLight();
        }

        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    callback.onResult(JoypleResult.getSuccessResult());
                    dialog.dismiss();
                }
                return false;
            }
        };

        JoypleDialog dialog = mBuilder.create();
        dialog.setOnKeyListener(keyListener);
        dialog.show();
    }

    private String timeStampToDate(long timeStamp){
        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd a K:mm");
        Date netDate = (new Date(timeStamp * 1000L));
        return sdf.format(netDate);
    }

    private void openWebViewer(String url, Activity activity) {
        if (!url.contains(PROTOCOL_DELIMITER)) {
            url = DEFAULT_PROTOCOL + PROTOCOL_DELIMITER + url;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public boolean isJoypleMaintenance() {
        MaintenanceInfo notice = getMaintenanceInfo();

        if (notice == null) return false;

        if (!notice.getMaintenanceType().equals(MaintenanceType.JoypleMaintenance)) {
            return false;
        }

        return true;
    }

    public boolean isGameMaintenance() {
        MaintenanceInfo notice = getMaintenanceInfo();

        if (notice == null) return false;

        if (!notice.getMaintenanceType().equals(MaintenanceType.GameMaintenance)) {
            return false;
        }

        return true;
    }
    public boolean isMaintenancedMarket(GameInfoManager.Market market) {
        MaintenanceInfo notice = getMaintenanceInfo();

        if (notice == null) return false;

        int appType = notice.getPlatformCode();

        if (appType == 0) {
            JoypleLogger.d("Being Service Maintenance on All Market");
            return true;
        }

        GameInfoManager.Market targetMarket = null;

        switch (appType) {
            case 1:
                targetMarket = GameInfoManager.Market.GOOGLE;
                break;
            case 5:
                targetMarket = GameInfoManager.Market.ONESTORE;
                break;
            case 21:
                targetMarket = GameInfoManager.Market.MYCARD;
                break;
            case 25:
                targetMarket = GameInfoManager.Market.ALIPAY;
                break;
            case 27:
                targetMarket = GameInfoManager.Market.AMAZON;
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
