/*
 * Describes which recommendation type to request and an optional similar item id, and checks both,
 * plus the presence of a current game character, before a request is made.
 */
package com.galvano.platform.recommend.model;

import com.galvano.platform.Joyple;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.user.JoypleGameCharacter;

public class JoypleRequestItem {
    protected final Joyple.Recommend.ItemType mItemType;
    protected String mSimilarItemId;

    public JoypleRequestItem(Joyple.Recommend.ItemType itemType) {
        mItemType = itemType;
    }

    /**
     * Returns this so the setter can be chained after the constructor, as RequestAllInfo does.
     */
    public JoypleRequestItem setSimilarItemId(String similarItemId){
        mSimilarItemId = similarItemId;
        return this;
    }

    public String getSimilarItemId() {
        return mSimilarItemId;
    }

    public Joyple.Recommend.ItemType getItemType() {
        return mItemType;
    }

    public JoypleResult<Void> checkValue() {
        // A similar item id is required only for ALL and ITEM; for example, ALGORITHM with a null
        // id passes this check.
        if((mItemType == Joyple.Recommend.ItemType.ALL || mItemType == Joyple.Recommend.ItemType.ITEM)
                && (mSimilarItemId == null || mSimilarItemId.isEmpty())) {
            return JoypleResult.GetFailResult(-525, "similarItemId is Empty!!");
        }


        // Returns -526 when no current character is set or its id is empty, because the
        // recommendation query sends that id.
        JoypleGameCharacter info = JoypleGameInfoManager.GetInstance().getCurGameCharacterInfo();
        if (info == null || info.getCharacterId().isEmpty()) {
            return JoypleResult.GetFailResult(-526, "Game Character info is Empty!!!");
        }

        return JoypleResult.GetSuccessResult();
    }
}
