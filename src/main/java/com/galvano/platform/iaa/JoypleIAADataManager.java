/*
 * Holds one process-wide list of Joyple ad unit ids currently loaded. The single instance is
 * created on the first GetInstance call through a holder class. Ids sit in a plain list, so adding
 * the same id twice stores it twice and one removal drops only one copy.
 */
package com.galvano.platform.iaa;

import java.util.ArrayList;
import java.util.List;

public class JoypleIAADataManager {
    private final List<String> mLoadJoypleUnitIdList = new ArrayList<>();

    private static final class JoypleIAADataManagerHolder {
        static final JoypleIAADataManager INSTANCE = new JoypleIAADataManager();
    }

    public static JoypleIAADataManager GetInstance() {
        return JoypleIAADataManagerHolder.INSTANCE;
    }

    public boolean isSameJoypleUnitIdLoaded(String joypleUnitId) {
        // Uses equals, so a null id matches only a stored null.
        return mLoadJoypleUnitIdList.contains(joypleUnitId);
    }

    public void addLoadJoypleUnitId(String joypleUnitId) {
        mLoadJoypleUnitIdList.add(joypleUnitId);
    }

    public void removeLoadJoypleUnitId(String joypleUnitId) {
        // Removes the first matching entry; an absent id leaves the list unchanged.
        mLoadJoypleUnitIdList.remove(joypleUnitId);
    }

}
