package com.galvano.platform.common.server;

/**
 * 조이플 브랜치 서버. Unity 의 serverType 값으로 고른다.
 */
public enum Server {
    QA(0, "https://gbranch.joyple-qa.example/branch"),
    REVIEW(1, "https://gbranchrev.gamevendor.example/branch"),
    LIVE(2, "https://gbranch.joycityglobal.example/branch");

    private final int mValue;
    private final String mUrl;

    Server(int value, String url) {
        mValue = value;
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public static Server findByValue(int value) {
        for (Server server : values()) {
            if (server.mValue == value) {
                return server;
            }
        }
        return null;
    }

    public static Server findByURL(String url) {
        for (Server server : values()) {
            if (server.mUrl.equals(url)) {
                return server;
            }
        }
        return null;
    }
}
