/*
 * Base for HTTP requests: subclasses supply URL, method and body, and call init with a header map
 * and a request type. init stores the map and adds a device-info header. getHeader then adds an
 * Authorization header built from the client secret plus, depending on the type, the access and
 * refresh tokens. The value is "Bearer " followed by four colon-joined fields.
 */
package com.galvano.platform.common.internal.net.http;

import com.galvano.platform.account.core.TokenManager;
import com.galvano.platform.account.exception.JoypleRuntimeException;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.utils.DeviceUtilsManager;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import okhttp3.RequestBody;

public abstract class HttpRequest {
    public abstract String getUrl() throws UnsupportedEncodingException;

    public abstract HttpMethod getMethod();

    public abstract RequestBody getRequestBody();

    public abstract String getRequestBodyStr();

    public static final String AUTHORIZATION_HEADER_KEY = "Authorization";
    private static final String DEVICE_HEADER_KEY = "Device-Info";
    private static final String AUTHORIZATION_TYPE = "Bearer";

    /**
     * Set only by init, which a subclass must call before getHeader is used.
     */
    private HttpRequestType mRequestType;
    private Map<String, String> mHeader;

    /**
     * The map is stored and changed in place, not copied, so the caller's map gains Device-Info
     * and later Authorization.
     */
    protected void init( Map<String, String> header, HttpRequestType requestType ) {
        mHeader = header;
        mRequestType = requestType;

        String deviceInfo = DeviceUtilsManager.GetInstance().getEntireDeviceInfo();
        mHeader.put(DEVICE_HEADER_KEY, deviceInfo);
    }

    public Map<String, String> getHeader() {
        // NONE returns the headers with no Authorization entry.
        if (mRequestType == HttpRequestType.NONE){
            return mHeader;
        }

        String[] authorizationValues;
        // AUTHORIZATION sends secret, access token and refresh token; API sends secret and access
        // token; any other type, null included, sends the secret only.
        if (mRequestType == HttpRequestType.AUTHORIZATION) {
            authorizationValues = new String[]{JoypleGameInfoManager.GetInstance().getClientSecret(),
                    TokenManager.getInstance().getAccessToken(),
                    TokenManager.getInstance().getRefreshToken(),
                    ""
            };
        } else if (mRequestType == HttpRequestType.API) {
            authorizationValues = new String[]{JoypleGameInfoManager.GetInstance().getClientSecret(),
                    TokenManager.getInstance().getAccessToken(),
                    "",
                    ""
            };
        } else {
            authorizationValues = new String[]{JoypleGameInfoManager.GetInstance().getClientSecret(),
                    "",
                    "",
                    ""
            };
        }
        // Recomputed on every call, so it picks up current tokens and overwrites the previous
        // Authorization value.
        String value = createAuthorizationHeaderValues(authorizationValues);
        mHeader.put(AUTHORIZATION_HEADER_KEY, value);

        return mHeader;
    }

    /**
     * Null entries become empty strings and separators are always written, e.g. {"s","a",null,""}
     * gives "Bearer s:a::"; an empty array gives "Bearer ".
     */
    public static String createAuthorizationHeaderValues(String[] values) {
        if (values == null) {
            throw new JoypleRuntimeException("Authorization Header values is NULL.");
        }
        StringBuilder builder = new StringBuilder();

        builder.append(AUTHORIZATION_TYPE).append( " " );
        for (int i = 0; i < values.length; i++) {
            builder.append(values[i] != null ? values[i] : "");
            if (i < values.length - 1) {
                builder.append(":");
            }
        }

        return builder.toString();
    }
}
