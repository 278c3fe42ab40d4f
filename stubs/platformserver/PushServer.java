// Part of the platform server stand-in (see PlatformServer): the push server (each game user's device token
// and push status, messages sent to users); the content server's ad-push consent is AccountServer's.
// A user is known to the push server once a token or a status was set for it; status 0 receives pushes, 2
// turned them off, 1 logged out.
package platformserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PushServer {
    /** A user of a game, as the push server knows it. */
    private static final class User {
        String token;
        int status;
    }

    private static final Map<String, User> users = new HashMap<>();

    static void register(PlatformServer server) {
        server.route("/v2/set-token", PushServer::setToken);
        server.route("/v2/users/set-status", PushServer::setStatus);
        server.route("/v2/users/status", PushServer::status);
        server.route("/v2/send/each", PushServer::sendEach);
    }

    private static String key(PlatformServer.Request request, String userKey) throws PlatformServer.Failure {
        return request.require("game_code") + "/" + userKey;
    }

    /** POST /v2/set-token userkey, game_code, token (market, mcc, lan): the user's device token. */
    private static synchronized JSONObject setToken(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        String token = request.require("token");
        String userKey = request.require("userkey");
        users.computeIfAbsent(key(request, userKey), k -> new User()).token = token;
        return new JSONObject().put("userkey", userKey);
    }

    /** POST /v2/users/set-status userkey, game_code, status (0 on, 2 off, 1 logged out). */
    private static synchronized JSONObject setStatus(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        String userKey = request.require("userkey");
        String status = request.require("status");
        if (!status.matches("[012]")) throw new PlatformServer.Failure(-100, "INVALID_STATUS");
        users.computeIfAbsent(key(request, userKey), k -> new User()).status = Integer.parseInt(status);
        return new JSONObject().put("userkey", userKey).put("status", Integer.parseInt(status));
    }

    /** GET /v2/users/status userkey, game_code: the user's status. */
    private static synchronized JSONObject status(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        String userKey = request.require("userkey");
        User user = users.get(key(request, userKey));
        if (user == null) throw new PlatformServer.Failure(-101, "NOT_FOUND_USER");
        return new JSONObject().put("userkey", userKey).put("status", user.status);
    }

    /** POST /v2/send/each userkey_list, game_code, title, body: sends to each listed user with a token and pushes on. */
    private static synchronized JSONObject sendEach(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        String title = request.param("title");
        String body = request.param("body");
        int sent = 0;
        int failed = 0;
        for (String userKey : request.require("userkey_list").split(",")) {
            User user = users.get(key(request, userKey.trim()));
            if (user == null || user.token == null || user.status != 0) {
                failed++;
                continue;
            }
            sent++;
            System.out.println("server push to " + user.token + " " + new JSONObject().put("title", title).put("body", body));
        }
        return new JSONObject().put("success_count", sent).put("failure_count", failed);
    }
}
