package com.galvano.platform.common.core;

import android.content.Context;

import com.galvano.platform.common.JoypleGameInfoManager;

/**
 * 앱 패키지의 리소스를 이름으로 찾는다. (SDK 를 초기화할 때 저장한 Context 를 쓴다.)
 */
public class JR {

    public static int id(String name) {
        return identifier(name, "id");
    }

    public static int layout(String name) {
        return identifier(name, "layout");
    }

    public static int drawable(String name) {
        return identifier(name, "drawable");
    }

    /**
     * @return 색상 리소스의 색상 값
     */
    public static int colorData(String name) {
        return context().getResources().getColor(identifier(name, "color"), null);
    }

    private static int identifier(String name, String type) {
        Context context = context();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private static Context context() {
        return JoypleGameInfoManager.GetInstance().getMainContext();
    }
}
