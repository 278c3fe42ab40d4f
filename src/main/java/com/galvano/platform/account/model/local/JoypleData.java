package com.galvano.platform.account.model.local;

import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.common.JoypleObject;

/**
 * 로그인 유저에 대해 서버에서 받은 데이터를 메모리에 보관한다.
 */
public class JoypleData {
    private JoypleProfile mProfile;

    private static final class JoypleDataHolder {
        static final JoypleData INSTANCE = new JoypleData();
    }

    public static JoypleData getInstance() {
        return JoypleDataHolder.INSTANCE;
    }

    private JoypleData() {
    }

    /**
     * 모델의 타입에 맞는 자리에 보관한다.
     */
    public synchronized void castAndStoreJoypleObject(JoypleObject joypleObject) {
        if (joypleObject instanceof JoypleProfile) {
            mProfile = (JoypleProfile) joypleObject;
        }
    }

    public synchronized JoypleProfile getProfile() {
        return mProfile;
    }

    public synchronized void clear() {
        mProfile = null;
    }
}
