package com.galvano.platform.common.internal.net.http;

/**
 * Authorization 헤더에 담는 값 (HttpRequest.getHeader)
 * NONE: 헤더 없음, COMMON: client secret, API: + access token, AUTHORIZATION: + access/refresh token
 */
public enum HttpRequestType {
    NONE,
    COMMON,
    API,
    AUTHORIZATION
}
