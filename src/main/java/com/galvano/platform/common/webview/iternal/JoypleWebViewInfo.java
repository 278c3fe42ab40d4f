/*
 * Holds a webview event kind, CLOSE_VIEW or APPLE_LOGIN, with a string payload. Both are set by
 * the constructor and read through two getters.
 */
package com.galvano.platform.common.webview.iternal;

public class JoypleWebViewInfo {
    String data;
    eWebViewEvent event;
    public enum eWebViewEvent {CLOSE_VIEW, APPLE_LOGIN};

    public JoypleWebViewInfo(eWebViewEvent event, String data) {
        this.event = event;
        this.data = data;
    }

    public eWebViewEvent getEvent() {
        return event;
    }

    public String getData() {
        return data;
    }
}
