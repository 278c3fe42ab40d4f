/*
 * Receives an event's outcome: JSON info on success, or an error code and message on failure.
 */
package com.galvano.platform.common;

import org.json.JSONObject;

public interface GalvanoEventReceiver {
	void onSuccessEvent(GalvanoEvent event, JSONObject info);
	void onFailedEvent(GalvanoEvent event, int errorCode, String errorMessage);
}
