package com.galvano.platform.account.model;

import com.galvano.platform.account.model.common.JoypleObject;

/**
 * 프로필의 "devices" 항목: 계정이 사용된 기기 하나.
 */
public class JoypleDevice extends JoypleObject {
}
