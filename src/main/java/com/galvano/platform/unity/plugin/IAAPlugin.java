package com.galvano.platform.unity.plugin;

import com.galvano.platform.Joyple;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.iaa.AdNetworkType;
import com.galvano.platform.iaa.AdSkipEventType;
import com.galvano.platform.iaa.ad.JoypleInterstitialAd;
import com.galvano.platform.iaa.ad.JoypleRewardedAd;
import com.galvano.platform.iaa.model.AdNetworkAdapterStatus;
import com.galvano.platform.unity.UnityCommon;
import com.galvano.platform.unity.UnitySendObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps loaded ad objects under a generated uniq_id, because Unity passes only strings and needs a
 * key to show, reward or release an ad later.
 */
public class IAAPlugin extends UnityCommon {
    private static final String TAG = JoypleUtil.GetClassTagName(IAAPlugin.class);

    /**
     * ConcurrentHashMap rejects null keys, so a get or remove with a null uniqID throws
     * NullPointerException instead of reaching the not-found branches below. Entries are added
     * only by successful loads. Rewarded entries leave only through RewardDone or RemoveAllAds,
     * and interstitial entries only through RemoveAllAds.
     */
    private final Map<String, JoypleRewardedAd> mJoypleRewardedAds = new ConcurrentHashMap<>();
    private final Map<String, JoypleInterstitialAd> mJoypleInterstitialAds = new ConcurrentHashMap<>();

    /**
     * Holder idiom: the instance is created on the first GetInstance call, and class
     * initialization makes that creation happen only once.
     */
    private static final class JoypleIAAPluginHolder {
        public final static IAAPlugin instance = new IAAPlugin();
    }

    public static IAAPlugin GetInstance() {
        return JoypleIAAPluginHolder.instance;
    }

    /**
     * <p> IAA Module 초기화를 시작 합니다. </p>
     * <p> 초기화 결과는 callbackId 를 통해 전달됩니다. </p>
     *
     * @param callbackId  호출 id
     */
    public static void Init(String callbackId) {
        JoypleLogger.i(TAG + "Init Version");
        JoypleLogger.v(TAG + "Init ( callbackId : %s )", callbackId);

        Joyple.IAA.Init(getActivity(), result -> {
            UnitySendObject.Builder sendObject = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "Init(callbackID)", result);
            // On success the adapter statuses go out as a JSON array under
            // "ad_network_adapter_statuses"; an empty status list gives an empty array. On failure
            // no responseData is attached and only the result fields are sent.
            if (result.isSuccess()) {
                JSONObject contentData = new JSONObject();

                JSONArray arrayData = new JSONArray();
                List<AdNetworkAdapterStatus> statuses = result.getContent();
                for(AdNetworkAdapterStatus status : statuses) {
                    arrayData.put(status.getInfoJson());
                }

                try {
                    contentData.putOpt("ad_network_adapter_statuses", arrayData);
                } catch (Exception e) {

                }
                sendObject.responseData(contentData);
            }
            sendObject.build().SendUnityMessage();
        });
    }

    /**
     * <p> 광고 볼륨을 설정합니다. </p>
     *
     * @param volume 설정할 볼륨값
     */
    public static void SetVolume(float volume) {
        JoypleLogger.v(TAG + "SetVolume ( muted : %f )", volume);

        Joyple.IAA.SetVolume(volume);
    }

    /**
     * <p> IAA 에서 필요한 유저 정보를 설정합니다. </p>
     *
     * @param userKey  유저 key (Joyple uuid 또는 게임에서 관리하고 있는 추가 userKey)
     * @param characterID  해당 유저의 캐릭터 ID
     */
    public static void SetUserInfo(String userKey, String characterID) {
        JoypleLogger.v(TAG + "SetUserInfo ( userKey : %s, characterID : %s )", userKey, characterID);

        Joyple.IAA.SetUserInfo(userKey, characterID);
    }

    /**
     * <p> 보상형 광고를 로드 합니다. </p>
     *
     * @param callbackId 호출 id
     * @param unitID 광고 generic adId
     */
    public static void LoadRewardedAd(String callbackId, String unitID) {
        JoypleLogger.v(TAG + "LoadRewardedAd ( callbackId : %s, unitId : %s)", callbackId, unitID);

        Joyple.IAA.LoadRewardedAd(getActivity(), unitID, result -> {
            UnitySendObject.Builder sendObject = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "LoadRewardedAd(callbackID, unitId)", result);
            if (result.isSuccess()) {
                JoypleRewardedAd ad = result.getContent();
                // Each load gets a fresh random key, so two loads of the same unitID stay separate
                // entries. The uniq_id sent back below is the key Unity must pass to
                // ShowRewardedAd and RewardDone.
                String uniqID = UUID.randomUUID().toString();
                GetInstance().mJoypleRewardedAds.put(uniqID, ad);

                sendObject.responseData(ad.getInfoJson());
                Map<String, Object> originInfo = new HashMap<>();
                originInfo.put("uniq_id", uniqID);
                sendObject.responseData(originInfo);
            }
            sendObject.build().SendUnityMessage();
        });
    }

    /**
     * <p> 보상 없는 광고를 로드 합니다. </p>
     *
     * @param callbackId 호출 id
     * @param unitID 광고 generic adId
     */
    public static void LoadInterstitialAd(String callbackId, String unitID) {
        JoypleLogger.v(TAG + "LoadInterstitialAd ( callbackId : %s, unitId : %s)", callbackId, unitID);

        Joyple.IAA.LoadInterstitialAd(getActivity(), unitID, result -> {
            UnitySendObject.Builder sendObject = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "LoadInterstitialAd(callbackID, unitId)", result);
            if (result.isSuccess()) {
                JoypleInterstitialAd ad = result.getContent();
                // Keying works as for rewarded ads; this uniq_id is what ShowInterstitialAd needs.
                String uniqID = UUID.randomUUID().toString();
                GetInstance().mJoypleInterstitialAds.put(uniqID, ad);

                sendObject.responseData(ad.getInfoJson());
                Map<String, Object> originInfo = new HashMap<>();
                originInfo.put("uniq_id", uniqID);
                sendObject.responseData(originInfo);
            }
            sendObject.build().SendUnityMessage();
        });
    }

    /**
     * <p> 로드된 보상형 광고를 show 합니다. </p>
     *
     * @param callbackId 호출 id
     * @param uniqID 생성된 uniqID
     * @param placement 노출 위치
     */
    public static void ShowRewardedAd(String callbackId, String uniqID, String placement) {
        JoypleLogger.v(TAG + "ShowRewardedAd ( callbackId : %s, uniqId : %s)", callbackId, uniqID);
        JoypleRewardedAd onShowAd = GetInstance().mJoypleRewardedAds.get(uniqID);
        // For an unknown or already removed key, show is not attempted, but Unity still gets a
        // reply for callbackId with error -5019.
        if (onShowAd == null) {
            JoypleLogger.d(TAG + "uniqId( " + uniqID + " ) is empty!!!!");
            new UnitySendObject.Builder(callbackId, 0)
                    .methodName("ShowRewardedAd(callbackID, uniqId)")
                    .errorCode(-5019)
                    .errorMessage("Ad object not found: It may have been deleted!!")
                    .build().SendUnityMessage();
            return;
        }
        // Showing does not remove the entry, so the same uniqID stays showable until RewardDone or
        // RemoveAllAds.
        onShowAd.show(getActivity(), placement, result -> {
            UnitySendObject.Builder sendObject = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "ShowRewardedAd(callbackID, uniqId)", result);
            if (result.isSuccess()) {
                sendObject.responseData(result.getContent().getInfoJson());
            }
            sendObject.build().SendUnityMessage();
            return null;
        });
    }

    /**
     * <p> 로드된 보상없는 광고를 show 합니다. </p>
     *
     * @param callbackId 호출 id
     * @param uniqID 생성된 uniqID
     * @param placement 노출 위치
     */
    public static void ShowInterstitialAd(String callbackId, String uniqID, String placement) {
        JoypleLogger.v(TAG + "ShowInterstitialAd ( callbackId : %s, uniqId : %s)", callbackId, uniqID);
        JoypleInterstitialAd onShowAd = GetInstance().mJoypleInterstitialAds.get(uniqID);
        if (onShowAd == null) {
            JoypleLogger.d(TAG + "uniqId( " + uniqID + " ) is empty!!!!");
            new UnitySendObject.Builder(callbackId, 0)
                    .methodName("ShowInterstitialAd(callbackID, uniqId)")
                    .errorCode(-5019)
                    .errorMessage("Ad object not found: It may have been deleted!!")
                    .build().SendUnityMessage();
            return;
        }
        // Interstitial entries are never removed after showing; only RemoveAllAds drops them.
        onShowAd.show(getActivity(), placement, result -> {
            UnitySendObject.Builder sendObject = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "ShowInterstitialAd(callbackID, uniqId)", result);
            // Unlike the rewarded case, no ad info is attached, even on success.
            sendObject.build().SendUnityMessage();
            return null;
        });
    }

    /**
     * <p> 보상형 광고 시청이 완료 되었을 때 호출 합니다. 처리 후 해당 광고는 목록에서 제거됩니다. </p>
     *
     * @param uniqID 생성된 uniqID
     */
    public static void RewardDone(String uniqID) {
        JoypleLogger.v(TAG + "Show ( uniqId : %s )", uniqID);
        JoypleRewardedAd rewardedAd = GetInstance().mJoypleRewardedAds.get(uniqID);
        // No reply goes to Unity for an unknown key; it is only logged.
        if (rewardedAd == null) {
            JoypleLogger.d(TAG + "uniqId( " + uniqID + " ) is empty!!!!");
            return;
        }
        // The ad leaves the map only after rewardDone returns. If rewardDone throws, the entry
        // stays.
        rewardedAd.rewardDone();
        GetInstance().mJoypleRewardedAds.remove(uniqID);
    }

    /**
     * <p> MediationDebugger를 실행 합니다. </p>
     */
    public static void ShowMediationDebugger(int adNetworkTypeInt) {
        JoypleLogger.v(TAG + "ShowMediationDebugger ( adNetworkType : %d )", adNetworkTypeInt);
        AdNetworkType adNetworkType = AdNetworkType.fromInt(adNetworkTypeInt);
        Joyple.IAA.ShowMediationDebugger(getActivity(), adNetworkType);
    }

    /**
     * <p> 개인정보보호 옵션을 설정할 수 있는 양식을 표시해야 하는지 여부를 확인한다. </p>
     *
     */
    public static boolean IsPrivacyOptionsRequirement() {
        JoypleLogger.v(TAG + "IsPrivacyOptionsRequirement ( %s )", Joyple.IAA.IsPrivacyOptionsRequirement());
        return Joyple.IAA.IsPrivacyOptionsRequirement();
    }

    /**
     * <p> 광고 요청 권한를 확인한다. </p>
     *
     */
    public static boolean CanRequestAds() {
        JoypleLogger.v(TAG + "CanRequestAds ( %s )", Joyple.IAA.CanRequestAds());
        return Joyple.IAA.CanRequestAds();
    }

    /**
     * <p> 개인 정보 보호 설정 양식을 표시 합니다. </p>
     *
     * @param callbackId 호출 id
     */
    public static void ShowPrivacyOptionsForm(String callbackId) {
        JoypleLogger.v(TAG + "ShowPrivacyOptionsForm ( callbackId : %s )", callbackId);
        Joyple.IAA.ShowPrivacyOptionsForm(getActivity(), new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                UnitySendObject.Builder sendObject = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "ShowPrivacyOptionsForm(callbackID)", result);
                sendObject.build().SendUnityMessage();
            }
        });
    }

    /**
     * <p> 광고 스킵 이벤트 로깅을 합니다. </p>
     *
     * @param adSkipTypeInt 광고 스킵 이벤트 타입
     * @param placement 노출 위치
     */
    public static void LogAdSkipEvent(int adSkipTypeInt, String placement) {
        JoypleLogger.v(TAG + "LogAdSkipEvent ( AdSkipType : %d, placement : %s )", adSkipTypeInt, placement);
        Joyple.IAA.LogAdSkipEvent(AdSkipEventType.fromInt(adSkipTypeInt), placement);
    }

    /**
     * <p> 등록 되어있는 광고를 모두 제거 합니다. </p>
     *
     */
    public static void RemoveAllAds() {
        JoypleLogger.v(TAG + "RemoveAllAds");
        // Every ad is released before clear() drops the references. After this, every earlier
        // uniq_id gets the -5019 reply from the show methods.
        for(JoypleRewardedAd rewardedAd : GetInstance().mJoypleRewardedAds.values()) {
            rewardedAd.release();
        }
        GetInstance().mJoypleRewardedAds.clear();

        for(JoypleInterstitialAd interstitialAd : GetInstance().mJoypleInterstitialAds.values()) {
            interstitialAd.release();
        }
        GetInstance().mJoypleInterstitialAds.clear();
    }
}
