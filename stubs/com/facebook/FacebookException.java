// Stand-in for the Facebook SDK's exception (Facebook login, Graph and app events are not rebuilt).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
