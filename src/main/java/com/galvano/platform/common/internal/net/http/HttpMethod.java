package com.galvano.platform.common.internal.net.http;

public enum HttpMethod {
    GET,
    POST
}
