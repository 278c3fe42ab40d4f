/*
 * Builds one HTTP or HTTPS request for an account API and passes the outcome to a ResponseCallback
 * as an Android Message. execute calls getResponse once, which uses createHttpConnection to open
 * the URL, set default headers and pick an Authorization header by requestType, then hands the
 * connection to Response.fromHttpConnection. The result is routed to onSuccess or onFailed, which
 * deliver what=1 or what=0. If a JoypleException is thrown, a 401 response is built in its place.
 * Method, body type, request type, content type and params are mutable fields read while the
 * connection is built, so they must be set before execute.
 */
package com.galvano.platform.account.net;

import android.os.Message;

import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.core.ResponseCallback;
import com.galvano.platform.account.core.TokenManager;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.exception.JoypleRuntimeException;
import com.galvano.platform.account.exception.type.JoypleExceptionType;
import com.galvano.platform.account.internal.JoypleAccountLogger;
import com.galvano.platform.account.model.common.JsonUtil;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.CodecUtils;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class Request implements AbstractRequest{
    protected static final String TAG = JoypleUtil.GetClassTagName(Request.class);

    public static final String AUTHORIZATION_HEADER_KEY = "Authorization";
    public static final String DEVICE_HEADER_KEY = "Device-Info";

    protected static final String AUTHORIZATION_TYPE = "Bearer";
    protected static final String DEFAULT_ACCEPT = "application/json";
    protected static final String DEFAULT_ACCEPT_ENCODING = "gzip";
    protected static final String USER_AGENT = "joyple/" + "0.8";
    /**
     * Both timeouts are 60000 ms, one minute each, and setDefaultHeaders applies them to every
     * connection.
     */
    protected static final int CONNECT_TIMEOUT = 1000 * 60;
    protected static final int READ_TIMEOUT = 1000 * 60;

    /**
     * Chooses how getRequestBody encodes params: PARAMETER gives a URL-encoded string and JSON
     * gives a JSONObject serialization.
     */
    public enum BodyType {
        PARAMETER,
        JSON,
    }

    public enum Method {
        POST,
        GET,
        PUT,
        DELETE,
    }

    /**
     * Decides in createHttpConnection which Authorization header is sent and whether a session is
     * checked; AUTHORIZATION and GUEST currently get identical headers.
     */
    public enum RequestType {
        GUEST,
        AUTHORIZATION,
        API,
        API_GUEST,
        COMMON
    }

    /**
     * The stored string is sent verbatim as the Content-Type header by setDefaultHeaders.
     */
    public enum ContentType {
        DEFAULT("application/x-www-form-urlencoded"),
        JSON("application/json;"),
        ;

        private String contentValue;

        ContentType(String v) {
            contentValue = v;
        }

        public String getContentValue() {
            return contentValue;
        }
    }

    /**
     * Unless changed, a request from any constructor is a POST of URL-encoded params, of type API,
     * with form content type.
     */
    protected Method method = Method.POST;
    protected BodyType bodyType = BodyType.PARAMETER;
    protected RequestType requestType = RequestType.API ;
    protected ContentType mContentType = ContentType.DEFAULT;


    protected String apiPath;
    /**
     * Starts as an empty map, but the constructors taking a map store the caller's map as passed;
     * only setParams turns null into an empty map.
     */
    protected Map<String, Object> params = new HashMap<String, Object>();
    /**
     * Stays null until getResponse copies the connection's request properties into it.
     */
    protected Map<String, List<String>> headers;

    protected JoypleSession joypleSession;
    protected ResponseCallback callback;

    /**
     * Once this holds a value, execute skips the network call and delivers this response as is.
     */
    protected Response response;

    public Request(JoypleSession session, String apiPath, ResponseCallback respListener) {
        this.joypleSession = session;
        this.apiPath = apiPath;
        this.callback = respListener;
    }

    public Request(JoypleSession session, String apiPath, Map<String, Object> params, ResponseCallback respListener) {
        this.joypleSession = session;
        this.apiPath = apiPath;
        this.params = params;
        this.callback = respListener;
    }

    /**
     * Leaves apiPath null, so execute reports BAD_REQUEST through onFailed unless a path is
     * supplied first.
     */
    public Request() {
        this(null, null, null);
    }

    public Request(Method method, JoypleSession session, String apiPath, ResponseCallback respListener) {
        this.method = method;
        this.joypleSession = session;
        this.apiPath = apiPath;
        this.callback = respListener;
    }

    public Request(Method method, JoypleSession session, String apiPath, Map<String, Object> params, ResponseCallback respListener) {
        this.method = method;
        this.joypleSession = session;
        this.apiPath = apiPath;
        this.params = params;
        this.callback = respListener;
    }

    /**
     * Writes into the current params map; a repeated key replaces the earlier value.
     */
    public void appendParam(String key, Object value) {
        this.params.put(key, value);
    }

    public void setBodyType(BodyType type) {
        this.bodyType = type;
    }

    public BodyType getBodyType() {
        return bodyType;
    }

    public void setCallbackListener(ResponseCallback callbackListener) {
        callback = callbackListener;
    }

    public ResponseCallback getCallbackListener() {
        return callback;
    }

    /**
     * Any JoypleException from building the connection propagates to the caller; execute is the
     * place that turns it into a response.
     */
    public Response getResponse() throws JoypleException, IOException {
        HttpURLConnection connection = createHttpConnection();

        //Set request header(for debugging)
        headers =  connection.getRequestProperties();

        //Response
        return Response.fromHttpConnection(this, connection);
    }

    /**
     * Runs on the calling thread and invokes the callback directly through handleMessage, so the
     * callback also runs on this thread.
     */
    public void execute() {

        if (response == null) {
            try {
                response = getResponse();
            } catch (IOException e) {
                // Network I/O failures become an unchecked exception, so no callback is made and
                // the caller must catch it.
                throw new JoypleRuntimeException(e.getMessage());
            } catch (JoypleException we) {
                // Covers a missing path, a malformed URL and a null or closed session. The
                // response carries code 401, status 0, an error template for the exception type,
                // and the exception itself.
                response = new Response.Builder(this, null)
                        .responseCode(HttpURLConnection.HTTP_UNAUTHORIZED)
                        .status(0)
                        .state(JsonUtil.getResponseErrorTemplate(we.getExceptionType()))
                        .exception(we).build();
            }
        } else {
                JoypleLogger.d(TAG + "%s", "execute on localTestFile.");
        }

        boolean hasError = response.hasError();

        if (hasError) {
            onFailed(response);
        } else {
            // If hasError is false here, the status-0 branch still fails the request, replacing
            // any stored exception with SERVER_RESPONSE_FAILED.
            if (response.getStatus() == 0) { // Response is null or unknown state.
                onFailed(
                        response.setException(new JoypleException(JoypleExceptionType.SERVER_RESPONSE_FAILED))
                );
            }
            else {
                onSuccess(response);
            }
        }
    }

    @Override
    public void onSuccess(Response response) {
        if (callback == null) {
            throw new JoypleRuntimeException(JoypleExceptionType.CALLBACK_NULL);
        }

        Message msg = new Message();
        msg.what = 1;
        msg.obj = response;

        callback.handleMessage(msg);

        if (!JoypleAccountLogger.isRelease()) {
            JoypleAccountLogger.httpResponseLog(response);
        }
    }

    @Override
    public void onFailed(Response response) {
        if (response == null) {
            throw new JoypleRuntimeException(JoypleExceptionType.RESPONSE_NULL);
        }
        if (callback == null) {
            throw new JoypleRuntimeException(JoypleExceptionType.CALLBACK_NULL);
        }

        Message msg = new Message();
        msg.what = 0;
        msg.obj = response;

        callback.handleMessage(msg);

        if (!JoypleAccountLogger.isRelease()) {
            JoypleAccountLogger.httpErrorLog(response);
        }
    }

    /**
     * GET returns early and leaves caching and input/output flags at their connection defaults;
     * every other method enables output so a body can be written.
     */
    protected void setDefaultHeaders(HttpURLConnection conn) {

        conn.setRequestProperty("Content-Type", mContentType.getContentValue());
        conn.setRequestProperty("Accept", DEFAULT_ACCEPT);
        conn.setRequestProperty("User-Agent", USER_AGENT);
        conn.setRequestProperty("Accept-Encoding", DEFAULT_ACCEPT_ENCODING);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setConnectTimeout(CONNECT_TIMEOUT);

        if (method == Method.GET) {
            return;
        }
        conn.setUseCaches(false);
        conn.setDoInput(true);
        conn.setDoOutput(true);
    }

    /**
     * Sends four colon-joined slots: client secret, access token, refresh token and an empty
     * extra. For example, secret "s", access null and refresh "r" give "Bearer s::r:".
     */
    protected void setAuthorizationHeaders(HttpURLConnection conn) {
        conn.setRequestProperty(
                AUTHORIZATION_HEADER_KEY
                , createAuthorizationHeaderValues(
                        new String[]{JoypleGameInfoManager.GetInstance().getClientSecret(), TokenManager.getInstance().getAccessToken(), TokenManager.getInstance().getRefreshToken(), "" }
                )
        );
    }

    /**
     * A null access token throws an unchecked exception, which execute does not convert into a
     * failed response. With secret "s" and access "a" the header is "Bearer s:a::".
     */
    protected void setApiResourceHeaders(HttpURLConnection conn) {
        if(TokenManager.getInstance().getAccessToken() == null) {

            throw new JoypleRuntimeException(JoypleExceptionType.NOT_FOUND_TOKEN);
        }

        conn.setRequestProperty(
                AUTHORIZATION_HEADER_KEY
                , createAuthorizationHeaderValues(
                        new String[]{JoypleGameInfoManager.GetInstance().getClientSecret(), TokenManager.getInstance().getAccessToken(), "", "" }
                )
        );
    }

    /**
     * Only the client secret is filled, so secret "s" yields "Bearer s:::".
     */
    protected void setCommonHeaders(HttpURLConnection conn) {
        conn.setRequestProperty(
                AUTHORIZATION_HEADER_KEY
                , createAuthorizationHeaderValues(
                        new String[]{JoypleGameInfoManager.GetInstance().getClientSecret(), "", "", ""}
                )
        );
    }

    /**
     * Every request type except none adds this header after its Authorization header.
     */
    protected void setDeviceResourcesHeaders(HttpURLConnection conn) {
        conn.setRequestProperty(
                DEVICE_HEADER_KEY
                , DeviceUtilsManager.GetInstance().getEntireDeviceInfo()
        );
    }

    /**
     * string[]
     * 1 : Client secret
     * 2 : Access Token
     * 3 : Refresh Token
     * 4 : Extra value
     */
    public static String createAuthorizationHeaderValues(String[] values) {

        // A null array is rejected, while null elements are allowed and written as empty strings.
        if (values == null) {
            throw new JoypleRuntimeException("Authorization Header values is NULL.");
        }

        StringBuilder sb = new StringBuilder();
        sb.append(AUTHORIZATION_TYPE).append(" ");
        // Separators go only between elements, so {"a", null, "c"} becomes "Bearer a::c" and an
        // empty array gives "Bearer ".
        for (int i = 0 ; i < values.length; i++) {
            sb.append(values[i] == null ? "" : values[i]);
            if (i < (values.length - 1)) {
                sb.append(":");
            }
        }

        return sb.toString();
    }

    /**
     * Checks run in order: null apiPath, URL construction, opening the connection, then session
     * checks for API types. A session error is therefore thrown after openConnection but before
     * any header is set.
     */
    protected HttpURLConnection createHttpConnection() throws JoypleException, IOException{
        HttpsURLConnection conn = null;
        HttpURLConnection conn2 = null;
        URL url = null;

        String params = null;

        if (apiPath == null) {
            throw new JoypleException(JoypleExceptionType.BAD_REQUEST);
        }

        try {
            // Params are encoded for every method but only placed in the URL for GET; other
            // methods send them through getRequestBody.
            params = CodecUtils.EncodeURLParameters(this.getParams());
            if (method == Method.GET) {
                url = new URL(apiPath + (ObjectUtils.isEmpty(params) ? "" : "?" + params)); // URL을 파라메터화 한다.(GET)
            } else {
                url = new URL(apiPath);
            }
        } catch (MalformedURLException e) {
            throw new JoypleException(JoypleExceptionType.BAD_REQUEST);
        }

        // An IOException here propagates out of getResponse, and execute rethrows it unchecked.
        URLConnection urlC = url.openConnection();
        // The HTTPS and plain branches below apply the same configuration, so any change to
        // headers or session rules must be made in both.
        if (urlC instanceof HttpsURLConnection) {
            conn = (HttpsURLConnection) urlC;
        } else {
            conn2 = (HttpURLConnection) urlC;
        }

        if (conn2 != null) {
            //Configure connection
            conn2.setRequestMethod(method.name());
            setDefaultHeaders(conn2);

            // API requires a session that is opened, API_GUEST only a non-null one. AUTHORIZATION,
            // GUEST and COMMON need no session.
            if (requestType.equals(RequestType.AUTHORIZATION)) {
                setAuthorizationHeaders(conn2);
                setDeviceResourcesHeaders(conn2);
            } else if(requestType.equals(RequestType.GUEST)){
                setAuthorizationHeaders(conn2);
                setDeviceResourcesHeaders(conn2);
            } else if (requestType.equals(RequestType.API)) {
                if (joypleSession == null) {
                    throw new JoypleException(JoypleExceptionType.SESSION_NULL);
                } else if (!joypleSession.isOpened()) {
                    throw new JoypleException(JoypleExceptionType.SESSION_INVALID);
                }

                setApiResourceHeaders(conn2);
                setDeviceResourcesHeaders(conn2);
            } else if (requestType.equals(RequestType.API_GUEST)) {
                if (joypleSession == null) {
                    throw new JoypleException(JoypleExceptionType.SESSION_NULL);
                }

                setApiResourceHeaders(conn2);
                setDeviceResourcesHeaders(conn2);
            } else if (requestType.equals(RequestType.COMMON)) {
                setCommonHeaders(conn2);
                setDeviceResourcesHeaders(conn2);
            }

            return conn2;
        } else {
            //Configure connection
            conn.setRequestMethod(method.name());
            setDefaultHeaders(conn);

            // This repeats the plain-connection logic above for an HTTPS connection, in the same
            // order.
            if (requestType.equals(RequestType.AUTHORIZATION)) {
                setAuthorizationHeaders(conn);
                setDeviceResourcesHeaders(conn);
            } else if(requestType.equals(RequestType.GUEST)){
                setAuthorizationHeaders(conn);
                setDeviceResourcesHeaders(conn);
            } else if (requestType.equals(RequestType.API)) {
                if (joypleSession == null) {
                    throw new JoypleException(JoypleExceptionType.SESSION_NULL);
                } else if (!joypleSession.isOpened()) {
                    throw new JoypleException(JoypleExceptionType.SESSION_INVALID);
                }

                setApiResourceHeaders(conn);
                setDeviceResourcesHeaders(conn);
            } else if (requestType.equals(RequestType.API_GUEST)) {
                if (joypleSession == null) {
                    throw new JoypleException(JoypleExceptionType.SESSION_NULL);
                }

                setApiResourceHeaders(conn);
                setDeviceResourcesHeaders(conn);
            } else if (requestType.equals(RequestType.COMMON)) {
                setCommonHeaders(conn);
                setDeviceResourcesHeaders(conn);
            }

            return conn;
        }
    }

    public Method getMethod() {
        return method;
    }

    public String getApiPath() {
        return apiPath;
    }

    public JoypleSession getSession() {
        return joypleSession;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * A null map is replaced with a new empty HashMap, so later appendParam calls have a map to
     * write into.
     */
    public void setParams(Map<String, Object> p) {
        if (p == null) {
            p = new HashMap<String, Object>();
        }
        this.params = p;
    }

    /**
     * Needs headers to be non-null, which holds only after getResponse has run.
     */
    public void addHeader(String att, List<String> val) {
        headers.put(att, val);
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    /**
     * Body type and content type are set separately, so a caller choosing JSON must also call
     * setContentType to keep the header consistent.
     */
    public String getRequestBody() throws IOException{
        return getBodyType().equals(Request.BodyType.PARAMETER)? CodecUtils.EncodeURLParameters(this.getParams()): serializeToJsonString(this.getParams());
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(RequestType type) {
        requestType = type;
    }

    public void setContentType(ContentType contentType) {
        mContentType = contentType;
    }
    /**
     * Serializes a value into JSON.
     *
     */
    private String serializeToJsonString(Map<String, Object> params)
            throws UnsupportedEncodingException {
        // The JSONObject is built from the current params map and serialized in one step.
        return new JSONObject(params).toString();
    }
}
