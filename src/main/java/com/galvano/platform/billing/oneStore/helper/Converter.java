/*
 * Declares converting a CommandRequest to JSON text and parsing a JSON string into a Response.
 */
package com.galvano.platform.billing.oneStore.helper;

import com.galvano.platform.billing.oneStore.pdu.CommandRequest;
import com.galvano.platform.billing.oneStore.pdu.Response;

public interface Converter {
    String toJson(CommandRequest body);

    Response fromJson(String res);
}
