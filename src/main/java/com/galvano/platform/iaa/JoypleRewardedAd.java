/*
 * Base for rewarded ads: subclasses implement showImpl and rewardDone, while show wraps the
 * caller's callback so the ad's Joyple unit id leaves JoypleIAADataManager before the result is
 * passed on. checkShowAd and flagIAAShowEndAsync share a static flag and timestamp under one lock,
 * so only one show can be claimed at a time across all instances. checkShowAd claims the flag and
 * flagIAAShowEndAsync releases it. A claim older than LOCK_TIME no longer blocks. getInfoJson
 * gathers the ad data as JSON.
 */
package com.galvano.platform.iaa;

import android.app.Activity;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.iaa.model.JoypleIAAData;
import com.galvano.platform.iaa.model.JoypleRewardItem;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JoypleRewardedAd {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleRewardedAd.class);

    /**
     * Milliseconds after which a held show flag stops blocking.
     */
    private static final long LOCK_TIME = 5000L;
    private static final Object sAsyncJoypleIAAShowLock = new Object();

    /**
     * Static, so shared by every instance and subclass and read or written only inside the lock.
     */
    private static boolean sbAsyncJoypleIAAShow = false;
    private static long sLockStartTime = 0;

    private final JoypleIAAData mJoypleIAAData;
    protected boolean mIsAdmobGDPRDelay = false;

    public JoypleRewardedAd(JoypleIAAData joypleIAAData) {
        mJoypleIAAData = joypleIAAData;
    }

    public abstract void showImpl( Activity activity, String placementId, IJoypleResultCallback<JoypleRewardItem> rewardResult );

    public abstract void rewardDone();

    public void show( final Activity activity, final String placementId, final IJoypleResultCallback<JoypleRewardItem> rewardResult ) {
        showImpl(activity, placementId, new IJoypleResultCallback<JoypleRewardItem>(){
            @Override
            public void onResult(JoypleResult<JoypleRewardItem> result) {
                // Runs for every result, success or failure, before the caller is told.
                JoypleIAADataManager.GetInstance().removeLoadJoypleUnitId(mJoypleIAAData.getJoypleAdUnitId());
                rewardResult.onResult(result);
            }
        });
    }

    public String getIAAType() {
        // Default-video data reports "DEFAULT" instead of the network name such as "ADMOB".
        if (mJoypleIAAData.isDefaultVideo()) {
            return "DEFAULT";
        }
        return mJoypleIAAData.getAdNetworkType().name();
    }

    public String getJoypleAdUniId() {
        return mJoypleIAAData.getJoypleAdUnitId();
    }

    public String getAdNetworkAdUnitId() {
        return mJoypleIAAData.getAdNetworkAdUnitId();
    }

    public String getLogId() {
        return mJoypleIAAData.getLogId();
    }

    public boolean IsAdmobGDPRDelay() {
        return mIsAdmobGDPRDelay;
    }

    public JSONObject getInfoJson() {
        JSONObject json = new JSONObject();

        // Any JSONException is ignored and the object filled so far is returned.
        try {
            json.put( "iaa_type", getIAAType() );
            json.put( "log_id", mJoypleIAAData.getLogId() );
            json.put( "joyple_ad_unit_id", getJoypleAdUniId() );
            json.put( "ad_network_ad_unit_id", getAdNetworkAdUnitId() );
            json.put( "is_admob_gdpr_delay", IsAdmobGDPRDelay() );
        } catch (JSONException ignored) {
        }
        return json;
    }

    protected void checkShowAd(IJoypleResultCallback<Void> onResult) {
        // A missing user key fails with -5002 before the lock is taken, so the flag is left
        // unchanged.
        if (ObjectUtils.isEmpty(JoypleGameInfoManager.GetInstance().getIAAUserKey())) {
            onResult.onResult(JoypleResult.GetFailResult(-5002, "userkey is null!!"));
            return;
        }


        synchronized (sAsyncJoypleIAAShowLock) {
            long currentTime = System.currentTimeMillis();
            // A stale show flag older than LOCK_TIME no longer blocks a new show.
            if (sbAsyncJoypleIAAShow && currentTime - sLockStartTime < LOCK_TIME) {
                onResult.onResult(JoypleResult.GetFailResult(-5013, "Ads are already showing."));
                return;
            } else {
                sbAsyncJoypleIAAShow = true;
                sLockStartTime = currentTime;
                JoypleLogger.d(TAG + "Staring async Joyple IAA Show");
            }
            // Success is reported inside the synchronized block, so the callback runs while the
            // lock is held.
            onResult.onResult(JoypleResult.GetSuccessResult());
        }
    }

    /**
     * Clears flag and timestamp so the next checkShowAd succeeds at once.
     */
    protected void flagIAAShowEndAsync() {
        synchronized (sAsyncJoypleIAAShowLock) {
            JoypleLogger.d(TAG + "Ending async Joyple IAA Show");
            sbAsyncJoypleIAAShow = false;
            sLockStartTime = 0;
        }
    }
}
