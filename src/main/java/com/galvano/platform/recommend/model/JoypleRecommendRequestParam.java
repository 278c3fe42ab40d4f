/*
 * Holds the parameters of a recommendation request: a de-duplicated scope list plus an optional
 * similar-item id and tags, built from a list or from JSON. getScope joins the scopes into the
 * query string value. checkValue verifies the scopes and the current game character before the
 * service sends anything.
 */
package com.galvano.platform.recommend.model;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.user.JoypleGameCharacter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoypleRecommendRequestParam {
    private String mSimilarItemId;
    private String mTag;
    private String mTagSub;

    private List<String> mScopeList;

    public JoypleRecommendRequestParam(List<String> scope) {
        // Duplicates are dropped through a HashSet, so the input order is not kept; a null list
        // throws.
        final Set<String> scopeSet = new HashSet<>(scope);
        mScopeList = new ArrayList<>(scopeSet);
    }

    /**
     * Missing string keys become empty strings; a missing scope array gives an empty list, which
     * checkValue rejects.
     */
    public JoypleRecommendRequestParam(JSONObject json) {
        mSimilarItemId = json.optString("similar_item_id");
        mTag = json.optString("tag");
        mTagSub = json.optString("tag_sub");

        mScopeList = new ArrayList<>();
        JSONArray scopeList = json.optJSONArray("scope");
        if(scopeList != null) {
            for(int i = 0; i < scopeList.length(); i++) {
                mScopeList.add(scopeList.optString(i));
            }
        }

        final Set<String> scopeSet = new HashSet<>(mScopeList);
        mScopeList = new ArrayList<>(scopeSet);
    }

    public void setSimilarItemId(String similarItemId) {
        this.mSimilarItemId = similarItemId;
    }

    public String getSimilarItemId() {
        return mSimilarItemId;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

    public String getTag() {
        return mTag;
    }

    public void setTagSub(String tagSub) {
        this.mTagSub = tagSub;
    }

    public String getTagSub() {
        return mTagSub;
    }

    /**
     * Appends a comma after each scope and then cuts the last character, e.g. "item" and "user"
     * give "item,user"; an empty list returns "" before the cut, which would otherwise fail.
     */
    public String getScope() {
        if(mScopeList.size() == 0) return "";

        final StringBuilder sb = new StringBuilder();
        for(String scope : mScopeList) {
            sb.append(scope).append(",");
        }

        final String scopeSB = sb.toString();
        return scopeSB.substring(0, scopeSB.length() - 1);
    }

    /**
     * Checks run in order and the first failure wins: an empty scope gives -527, an "item" scope
     * without a similar item id gives -525, then a missing character or empty character id gives
     * -526.
     */
    public JoypleResult<Void> checkValue() {
        if(mScopeList.size() == 0) return JoypleResult.GetFailResult(-527, "Scope is Empty!!");

        if(mScopeList.contains("item") && (mSimilarItemId == null || mSimilarItemId.isEmpty()))
            return JoypleResult.GetFailResult(-525, "similarItemId is Empty!!");

        final JoypleGameCharacter joypleGameCharacter = JoypleGameInfoManager.GetInstance().getCurGameCharacterInfo();
        if(joypleGameCharacter == null || joypleGameCharacter.getCharacterId().isEmpty())
            return JoypleResult.GetFailResult(-526, "Game Character info is Empty!!!");

        return JoypleResult.GetSuccessResult();
    }
}
