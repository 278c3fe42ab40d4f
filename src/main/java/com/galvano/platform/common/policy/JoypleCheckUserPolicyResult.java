package com.galvano.platform.common.policy;

import com.galvano.platform.common.policy.model.JoypleUserPolicyInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 유저의 약관 동의 조회 결과 ({"policies":[{"type","required","agreed"}...]})
 */
public class JoypleCheckUserPolicyResult {
    private final JSONObject mRawData;
    private final List<JoypleUserPolicyInfo> mUserPolicyInfos = new ArrayList<>();

    public JoypleCheckUserPolicyResult(JSONObject rawData) {
        mRawData = rawData != null ? rawData : new JSONObject();

        JSONArray policies = mRawData.optJSONArray("policies");
        if (policies != null) {
            for (int i = 0; i < policies.length(); i++) {
                JSONObject policy = policies.optJSONObject(i);
                if (policy != null) {
                    mUserPolicyInfos.add(new JoypleUserPolicyInfo(policy));
                }
            }
        }
    }

    /**
     * 필수 약관에 모두 동의했는지
     */
    public boolean isAgreedRequirePolicy() {
        for (JoypleUserPolicyInfo info : mUserPolicyInfos) {
            if (info.isRequired() && !info.isAgreePolicy()) {
                return false;
            }
        }
        return true;
    }

    public List<JoypleUserPolicyInfo> getJoypleUserPolicyInfoList() {
        return mUserPolicyInfos;
    }

    public JSONObject getRawData() {
        return mRawData;
    }
}
