/*
 * Names the three recommendation log kinds and builds each one's log-server endpoint URL from
 * JoypleServer once, when the enum class is first initialised, so each URL stays fixed from then
 * on.
 */
package com.galvano.platform.recommend;

import com.galvano.platform.common.server.JoypleServer;

public enum LogType {
    VIEW(0, JoypleServer.getInstance().getLogServerUrl() + "/logs/recommend_item/view"),
    CLICK(1,JoypleServer.getInstance().getLogServerUrl() + "/logs/recommend_item/click"),
    BUY(2, JoypleServer.getInstance().getLogServerUrl() + "/logs/recommend_item/buy"),
    ;

    private int mValue;
    private String mUrl;

    private LogType(int value, String url) {
        this.mValue = value;
        this.mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Unknown codes fall back to VIEW.
     */
    public static LogType valueOf(final int value) {
        switch (value) {
            case 0:
                return VIEW;
            case 1:
                return CLICK;
            case 2:
                return BUY;
            default:
                return VIEW;
        }
    }
}
