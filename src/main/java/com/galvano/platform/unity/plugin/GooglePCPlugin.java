package com.galvano.platform.unity.plugin;

import com.galvano.platform.Joyple;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.playgame.GoogleInputGroup;
import com.galvano.platform.unity.UnityCommon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GooglePCPlugin extends UnityCommon {
    private static final String TAG = JoypleUtil.GetClassTagName(GooglePCPlugin.class);

    /**
     * <p> GooglePC (PlayGames On Windows) 여부를 확인 합니다. </p>
     *
     * @return GooglePC 실행 여부
     */
    public static boolean IsGooglePC() {
        JoypleLogger.v(TAG + "IsGooglePC ( )");
        return Joyple.GooglePlayGame.IsGooglePC(getActivity());
    }

    /**
     * <p> GooglePC Input 키 매핑을 설정 합니다. </p>
     *
     * @param inputKeyMapping json array 형태로 입력값을 받는다. 각 항목이 하나의 입력 그룹이 된다.
     */
    public static void SetInputKeyMapping(String inputKeyMapping) {
        JoypleLogger.v(TAG + "SetInputKeyMapping ( %s )", inputKeyMapping);

        try {
            List<GoogleInputGroup> mappingList = new ArrayList<>();
            JSONArray sphinxKeyGroups = new JSONArray(inputKeyMapping);
            // Each array element becomes one GoogleInputGroup, in order, and "[]" passes an empty
            // list. optJSONObject returns null for an element that is not an object, and that null
            // is handed to the constructor.
            for(int i=0; i<sphinxKeyGroups.length(); ++i) {
                mappingList.add(new GoogleInputGroup(sphinxKeyGroups.optJSONObject(i)));
            }
            Joyple.GooglePlayGame.SetInputKeyMapping(getActivity(), mappingList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
