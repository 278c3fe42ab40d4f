package com.galvano.platform.common.webview;

public class JoypleWebViewInfo {
    String data;
    eWebViewEvent event;
    public enum eWebViewEvent {CLOSE_VIEW, APPLE_LOGIN};

    public eWebViewEvent getEvent() {
        return event;
    }

    public String getData() {
        return data;
    }
}
