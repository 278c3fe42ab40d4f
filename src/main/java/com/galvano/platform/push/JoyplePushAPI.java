/*
 * Push server endpoint URLs, each built from the server's push base URL once when this class is
 * first initialised, so later base URL changes are not reflected.
 */
package com.galvano.platform.push;

import com.galvano.platform.common.server.JoypleServer;

class JoyplePushAPI {
    static final String GALVANO_PUSH_SETTING_API = JoypleServer.getInstance().getPushServerUrl() + "/v2/set-token";
    static final String GALVANO_PUSH_UDATED_STATUS_API = JoypleServer.getInstance().getPushServerUrl() + "/v2/users/set-status";
    static final String GALVANO_PUSH_EACH_SEND_API = JoypleServer.getInstance().getPushServerUrl() + "/v2/send/each";
    static final String GALVANO_PUSH_STATUS_API = JoypleServer.getInstance().getPushServerUrl() + "/v2/users/status";
}
