package com.galvano.platform.common.log.collection;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.List;

/**
 * 클라이언트 로그(크래시, 오류, 결제 정보)를 로그 서버로 보낸다.
 * 서버가 정한 로그 레벨(startWithLogLevel) 이하의 로그만 보내고, 크래시는 기기에 저장했다가 다음 시작 때 보낸다.
 */
public class JoypleLogManager {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleLogManager.class);
    private static final String SDK_VERSION = "2.50.0";
    private static final String LOG_ID_KEY = "local_date";

    private Context mContext;
    private LogDataSource mLocalDataSource;
    private LogDataSource mNetworkDataSource;
    // 서버에서 받기 전(0)에는 아무 로그도 보내지 않는다.
    private volatile int mLogLevel = 0;
    private boolean mbCrashHandlerInstalled = false;

    private static final class JoypleLogManagerHolder {
        static final JoypleLogManager INSTANCE = new JoypleLogManager();
    }

    public static JoypleLogManager GetInstance() {
        return JoypleLogManagerHolder.INSTANCE;
    }

    private JoypleLogManager() {
    }

    public synchronized void initialize(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mLocalDataSource = LogLocalDataSource.Companion.getInstance(mContext);
        mNetworkDataSource = LogNetworkDataSource.Companion.getInstance();

        if (!mbCrashHandlerInstalled) {
            mbCrashHandlerInstalled = true;
            final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
                try {
                    sendLogInfo(createBuilder(LogInfo.LogSubType.SYSTEM, 0).setCrash(throwable).build());
                } catch (Exception e) {
                    JoypleLogger.e(e, TAG + "crash log failed");
                }
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, throwable);
                }
            });
        }
    }

    /**
     * 서버가 정한 로그 레벨로 로그 전송을 시작하고, 기기에 저장된 로그를 보낸다.
     */
    public void startWithLogLevel(int logLevel) {
        JoypleLogger.d(TAG + "startWithLogLevel : %d", logLevel);
        mLogLevel = logLevel;

        if (mLocalDataSource == null) {
            return;
        }

        mLocalDataSource.getLogInfos(result -> {
            List<LogInfo> logInfos = result.getContent();
            if (logInfos == null) {
                return;
            }

            for (final LogInfo logInfo : logInfos) {
                if (!logInfo.enableSendLog(mLogLevel)) {
                    continue;
                }

                mNetworkDataSource.sendLogInfo(logInfo, sendResult -> {
                    if (sendResult.isSuccess()) {
                        mLocalDataSource.deleteLogInfo(logInfo.getInfoJson().optString(LOG_ID_KEY), logInfo, null);
                    }
                });
            }
        });
    }

    public void sendErrorLog(LogInfo.LogSubType subType, int logCode, JoypleResult<?> result, ExtraLogInfo... extras) {
        sendErrorLog(subType, logCode, result.getErrorCode(), result.getErrorMessage(), extras);
    }

    public void sendErrorLog(LogInfo.LogSubType subType, int logCode, int errorCode, String errorMessage, ExtraLogInfo... extras) {
        if (mContext == null) {
            return;
        }
        sendLogInfo(createBuilder(subType, logCode).setError(errorCode, errorMessage, extras).build());
    }

    public void sendInfoLog(LogInfo.LogSubType subType, int logCode, String data) {
        if (mContext == null) {
            return;
        }
        sendLogInfo(createBuilder(subType, logCode).setInfo(data).build());
    }

    private void sendLogInfo(LogInfo logInfo) {
        if (logInfo.IsSaveLocalData()) {
            mLocalDataSource.sendLogInfo(logInfo, null);
            return;
        }

        if (!logInfo.enableSendLog(mLogLevel)) {
            JoypleLogger.d(TAG + "log not sent by log level %d", mLogLevel);
            return;
        }

        mNetworkDataSource.sendLogInfo(logInfo, null);
    }

    private LogInfo.Builder createBuilder(LogInfo.LogSubType subType, int logCode) {
        JoypleGameInfoManager gameInfo = JoypleGameInfoManager.GetInstance();

        String versionName = "";
        int versionCode = 0;
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionName = packageInfo.versionName != null ? packageInfo.versionName : "";
            versionCode = (int) packageInfo.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            JoypleLogger.d(TAG + "package info : %s", e.getMessage());
        }

        LogInfo.Builder builder = new LogInfo.Builder()
                .setStageType(LogInfo.StageType.Companion.getStageTypeByBranchUrl(JoypleServer.getInstance().getBranchUrl()))
                .setLogSubType(subType)
                .setLogCode(logCode)
                .setDeviceModelName(Build.MODEL)
                .setDeviceOsVersion(Build.VERSION.RELEASE)
                .setDeviceCodeName(Build.DEVICE)
                .setDeviceManufacturer(Build.MANUFACTURER)
                .setDeviceBrand(Build.BRAND)
                .setDeviceApHardware(Build.HARDWARE)
                .setDeviceApBoard(Build.BOARD)
                .setDeviceFingerPrint(Build.FINGERPRINT)
                .setDeviceRooting(DeviceUtilsManager.GetInstance().isRooted())
                .setDeviceADID(gameInfo.getGoogleAdid())
                .setDeviceUDID(DeviceUtilsManager.getJoypleDeviceId(mContext))
                .setDeviceMCC(DeviceUtilsManager.getMcc(mContext))
                .setDeviceMNC(DeviceUtilsManager.getMnc(mContext))
                .setDeviceCarrier(DeviceUtilsManager.getCarrier(mContext))
                .setAppPackageName(mContext.getPackageName())
                .setAppVersionName(versionName)
                .setAppVersionCode(versionCode)
                .setJoypleGameCode(gameInfo.getGameCode())
                .setJoypleSdkVersion(SDK_VERSION)
                .setJoypleUserKey(Profile.getLocalUser());

        Market market = gameInfo.getMarket();
        if (market != null) {
            builder.setMarketType(market);
        }
        return builder;
    }
}
