/*
 * Pairs a profile UI state kind (withdraw, duplicate account or closed) with an optional text
 * payload. The kind is fixed at construction, while the payload starts empty and setUiStateData
 * returns this so it can be chained.
 */
package com.galvano.platform.account.core;

import com.galvano.platform.common.utils.JoypleUtil;

public class JProfileUIState {

    public enum UIStateType {
        WITHDRAW,
        DUPLICATE_ACCOUNT,
        CLOSED
    }

    private final UIStateType mUiStateType;
    private String mUiStateData;

    private static final String TAG = JoypleUtil.GetClassTagName(JProfileUIState.class);

    public JProfileUIState(UIStateType type){
        mUiStateData = "";
        mUiStateType = type;
    }


    public UIStateType getUiStateType() {
        return mUiStateType;
    }

    public JProfileUIState setUiStateData(String uiStateData) {

        mUiStateData = uiStateData;
        return this;
    }

    public String getUiStateData() {
        return mUiStateData;
    }
}
