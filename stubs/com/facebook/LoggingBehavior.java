// Stand-in for the Facebook SDK's logging behaviors.
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
