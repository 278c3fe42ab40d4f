package com.galvano.platform.account.model.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 서버 응답 {"status":1,"result":{...}} 의 "result" 안쪽 객체 자체를 모델로 보는 클래스에 붙인다.
 * (붙지 않은 모델은 응답 전체를 감싸고, 안쪽 객체는 {@code getInnerJSONObject()} 로 얻는다.)
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InnerObject {
}
