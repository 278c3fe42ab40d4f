package com.galvano.platform.account.model.common;

import com.galvano.platform.account.exception.JoypleRuntimeException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON 을 감싸는 모델의 기반 클래스. 각 모델은 같은 JSON 을 타입 있는 getter 로 보여준다.
 * <pre>
 * JoypleProfile profile = JoypleObject.Factory.create(response).cast(JoypleProfile.class);
 * </pre>
 */
public class JoypleObject {
    private static final String INNER_OBJECT_KEY = "result";

    protected JSONObject mJSONObject = new JSONObject();

    public static final class Factory {
        private Factory() {
        }

        public static JoypleObject create(JSONObject jsonObject) {
            JoypleObject joypleObject = new JoypleObject();
            if (jsonObject != null) {
                joypleObject.mJSONObject = jsonObject;
            }
            return joypleObject;
        }
    }

    /**
     * 같은 JSON 을 다른 모델 타입으로 본다.
     */
    public <T extends JoypleObject> T cast(Class<T> clazz) {
        try {
            T joypleObject = clazz.getDeclaredConstructor().newInstance();
            joypleObject.mJSONObject = mJSONObject;
            return joypleObject;
        } catch (ReflectiveOperationException e) {
            throw new JoypleRuntimeException("Unable to cast JoypleObject to " + clazz.getName() + " : " + e);
        }
    }

    /**
     * 응답 안쪽("result") 객체를 주어진 모델 타입으로 본다.
     */
    public <T extends JoypleObject> T getInnerObject(Class<T> clazz) {
        return Factory.create(getInnerJSONObject()).cast(clazz);
    }

    /**
     * @return 응답 안쪽("result") 객체, 없으면 null
     */
    public JSONObject getInnerJSONObject() {
        return mJSONObject.optJSONObject(INNER_OBJECT_KEY);
    }

    protected static <T extends JoypleObject> T getObject(JSONObject parent, String key, Class<T> clazz) {
        JSONObject child = parent == null ? null : parent.optJSONObject(key);
        return child == null ? null : Factory.create(child).cast(clazz);
    }

    protected static <T extends JoypleObject> List<T> getList(JSONObject parent, String key, Class<T> clazz) {
        JSONArray array = parent == null ? null : parent.optJSONArray(key);
        if (array == null) {
            return null;
        }

        List<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(Factory.create(item).cast(clazz));
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return mJSONObject.toString();
    }
}
