package com.galvano.platform.account.model;

import com.galvano.platform.account.model.common.JoypleObject;

/**
 * 유저 검색 응답. {@link #getInnerJSONObject()} 는 "result" 객체이다.
 */
public class JoypleUsers extends JoypleObject {
}
