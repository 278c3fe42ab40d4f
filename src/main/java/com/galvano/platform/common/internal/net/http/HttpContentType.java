package com.galvano.platform.common.internal.net.http;

public enum HttpContentType {
    JSON,
    FORM_URL_ENCODED
}
