package com.galvano.platform.account.model;

import com.galvano.platform.account.model.common.JoypleObject;

/**
 * 친구 목록 응답. {@link #getInnerJSONObject()} 는 "result" 객체이다.
 */
public class JoypleFriends extends JoypleObject {
}
