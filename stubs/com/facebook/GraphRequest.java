// Stand-in for the Facebook SDK's Graph request (the Graph API is not rebuilt): requests are answered on the main
// thread from the access token the stand-in's login made: "me" (id, name, email when granted), "me/picture",
// and posts to "me/photos" / "me/videos" (printed); an invalid token or any other path gets the Graph's error.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

public class GraphRequest {
    private static final AtomicInteger uploads = new AtomicInteger();

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface OnProgressCallback extends Callback {
        void onProgress(long current, long max);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
        if (parameters != null) this.parameters = parameters;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET,
                response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = answer();
            if (callback != null) callback.onCompleted(response);
        });
    }

    private GraphResponse answer() {
        if (accessToken == null || accessToken.isExpired()) {
            return error(190, "Error validating access token: the session is invalid.");
        }

        Uri uri = Uri.parse("/" + graphPath.replaceFirst("^/+", ""));
        String path = uri.getPath().substring(1);
        String fields = parameters.getString("fields", uri.getQueryParameter("fields"));
        String userId = accessToken.getUserId();
        try {
            if (httpMethod == HttpMethod.GET && (path.equals("me") || path.equals(userId))) {
                JSONObject me = new JSONObject().put("id", userId);
                for (String field : (fields == null ? "id,name" : fields).split(",")) {
                    field = field.trim();
                    if (field.equals("name")) me.put("name", userId);
                    if (field.equals("email") && accessToken.getPermissions().contains("email")) {
                        me.put("email", userId.contains("@") ? userId : userId + "@facebook.example");
                    }
                }
                return new GraphResponse(me, null);
            }
            if (httpMethod == HttpMethod.GET && (path.equals("me/picture") || path.equals(userId + "/picture"))) {
                JSONObject data = new JSONObject()
                        .put("url", "https://graph.facebook.com/" + Uri.encode(userId) + "/picture")
                        .put("width", 50).put("height", 50).put("is_silhouette", false);
                return new GraphResponse(new JSONObject().put("data", data), null);
            }
            if (httpMethod == HttpMethod.POST && (path.equals("me/photos") || path.equals("me/videos"))) {
                System.out.println("FacebookGraph POST " + path + " " + parameters.getString("name") + " " + parameters.getLong("size") + " bytes");
                return new GraphResponse(new JSONObject().put("id", userId + "_" + uploads.incrementAndGet()), null);
            }
        } catch (JSONException e) {
            return error(1, e.getMessage());
        }
        return error(2500, "Unknown path components: /" + path);
    }

    private static GraphResponse error(int code, String message) {
        return new GraphResponse(null, new FacebookRequestError(code, "OAuthException", message));
    }
}
