// Part of the platform server stand-in (see PlatformServer): the bill server's item recommendation and the log
// server's recommendation logs. Each game's items are what its operator set up (defineItems, from a test or a
// host script); the recommendation is computed from the logs the clients sent: a user's purchasing power is the
// price range of the items the user bought, "RECOMMEND" items are those nearest to it (the cheapest first for a
// user who bought nothing), "STATISTIC" items are the most bought (then clicked) by all users, "SIMILAR_ITEM"
// items share the tag of the item given, nearest in price. Each list has its own tracking id (game code and a
// number), which the logs of its items must carry.
package platformserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendServer {
    private static final class Tracked {
        final String gameCode;
        final List<String> kinds = new ArrayList<>();

        Tracked(String gameCode) {
            this.gameCode = gameCode;
        }
    }

    private static final int LIST_SIZE = 5;
    /** the scopes a request may name, in the order the answer's lists come */
    private static final List<String> SCOPES = Arrays.asList("user", "algorithm", "statistic", "item");
    private static PlatformServer server;
    private static int lists;
    /** game code -> items {kind, price, tag, tag_sub}, in the order the operator gave them */
    private static final Map<String, List<JSONObject>> items = new HashMap<>();
    /** tracking id -> the game and the items of the list it was given to */
    private static final Map<String, Tracked> tracked = new HashMap<>();
    /** game code -> logs {type, userkey, kind, quantity, time} */
    private static final Map<String, List<JSONObject>> logs = new HashMap<>();

    static void register(PlatformServer platformServer) {
        server = platformServer;
        for (String type : new String[] {"view", "click", "buy"}) {
            server.route("/logs/recommend_item/" + type, request -> log(type, request));
        }
    }

    /** The operator sets up the items of a game: [{kind, price, tag, tag_sub}, ...]; the game's path then answers. */
    public static synchronized void defineItems(int gameCode, String list) throws JSONException {
        JSONArray array = new JSONArray(list);
        List<JSONObject> defined = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) defined.add(array.getJSONObject(i));
        String code = String.valueOf(gameCode);
        items.put(code, defined);
        server.route("/recommend/" + code + "/v2/item", request -> recommend(code, request));
    }

    /**
     * GET {bill}/recommend/{gameCode}/v2/item?client_secret&market_code&mcc&userkey&scope&tag&tag_sub&similar_item
     * &game_user_id&user_game_level: the user's purchasing power (scope "user") and the lists the scope names
     * ("algorithm", "statistic", "item"), among the items of the tag (and sub tag) when given.
     */
    private static synchronized JSONObject recommend(String gameCode, PlatformServer.Request request)
            throws PlatformServer.Failure, JSONException {
        String userKey = AccountServer.user(request.require("userkey"));
        request.require("game_user_id");
        List<String> scope = Arrays.asList(request.require("scope").split(","));
        if (!SCOPES.containsAll(scope)) throw new PlatformServer.Failure(-100, "INVALID_SCOPE");
        List<JSONObject> candidates = new ArrayList<>();
        for (JSONObject item : items.get(gameCode)) {
            if (matches(request.param("tag"), item.optString("tag")) && matches(request.param("tag_sub"), item.optString("tag_sub"))) {
                candidates.add(item);
            }
        }
        JSONObject power = purchasingPower(gameCode, userKey);
        JSONObject result = new JSONObject();
        JSONArray lists = new JSONArray();
        for (String name : SCOPES) {
            if (!scope.contains(name)) continue;
            switch (name) {
                case "user":
                    result.put("purchasing_power", power);
                    break;
                case "algorithm": {
                    boolean bought = power.getLong("price_upper") > 0;
                    double middle = (power.getLong("price_lower") + power.getLong("price_upper")) / 2.0;
                    List<JSONObject> list = new ArrayList<>(candidates);
                    list.sort(Comparator.comparingDouble(item -> bought ? Math.abs(price(item) - middle) : price(item)));
                    lists.put(list(gameCode, "RECOMMEND", bought ? 1 : 0, list));
                    break;
                }
                case "statistic": {
                    List<JSONObject> list = new ArrayList<>(candidates);
                    list.sort(Comparator.comparingInt((JSONObject item) -> -count(gameCode, "buy", item))
                            .thenComparingInt(item -> -count(gameCode, "click", item)));
                    lists.put(list(gameCode, "STATISTIC", 0, list));
                    break;
                }
                case "item": {
                    JSONObject similar = find(gameCode, request.require("similar_item"));
                    if (similar == null) throw new PlatformServer.Failure(-100, "UNKNOWN_ITEM");
                    List<JSONObject> list = new ArrayList<>();
                    for (JSONObject item : items.get(gameCode)) {
                        if (item != similar && item.optString("tag").equals(similar.optString("tag"))) list.add(item);
                    }
                    list.sort(Comparator.comparingDouble(item -> Math.abs(price(item) - price(similar))));
                    lists.put(list(gameCode, "SIMILAR_ITEM", 0, list));
                    break;
                }
            }
        }
        return result.put("items", lists);
    }

    /** POST {log}/logs/recommend_item/{view|click|buy} {logs: [{tracking_id, item_game_id, userkey, quantity, ...}]}. */
    private static synchronized JSONObject log(String type, PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        JSONArray sent = new JSONObject(request.body).optJSONArray("logs");
        if (sent == null || sent.length() == 0) throw new PlatformServer.Failure(-100, "NO_LOGS");
        List<JSONObject> kept = new ArrayList<>();
        String gameCode = null;
        for (int i = 0; i < sent.length(); i++) {
            JSONObject log = sent.getJSONObject(i);
            Tracked list = tracked.get(log.optString("tracking_id"));
            if (list == null) throw new PlatformServer.Failure(-100, "UNKNOWN_TRACKING_ID");
            if (!list.kinds.contains(log.optString("item_game_id"))) throw new PlatformServer.Failure(-100, "UNKNOWN_ITEM");
            if (type.equals("buy") && log.optString("payment_key").isEmpty()) throw new PlatformServer.Failure(-100, "NO_PAYMENT_KEY");
            gameCode = list.gameCode;
            kept.add(new JSONObject().put("type", type).put("userkey", log.optString("userkey")).put("kind", log.optString("item_game_id"))
                    .put("quantity", Math.max(1, log.optInt("quantity"))).put("time", System.currentTimeMillis()));
        }
        logs.computeIfAbsent(gameCode, k -> new ArrayList<>()).addAll(kept);
        return new JSONObject().put("logs", kept.size());
    }

    /** The price range of the items the user bought in the game, and when the user bought last (Korean time). */
    private static JSONObject purchasingPower(String gameCode, String userKey) throws JSONException {
        long lower = 0;
        long upper = 0;
        long last = 0;
        for (JSONObject log : logs.getOrDefault(gameCode, new ArrayList<>())) {
            JSONObject item = find(gameCode, log.getString("kind"));
            if (!log.getString("type").equals("buy") || !log.getString("userkey").equals(userKey) || item == null) continue;
            long price = Math.round(price(item));
            lower = last == 0 ? price : Math.min(lower, price);
            upper = Math.max(upper, price);
            last = log.getLong("time");
        }
        String time = last == 0 ? "" : ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(last), ZoneId.of("Asia/Seoul"))
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        return new JSONObject().put("update_time_kst", time).put("price_lower", lower).put("price_upper", upper);
    }

    /** A list of the first items, ranked from 1, with a new tracking id (the game code and a number). */
    private static JSONObject list(String gameCode, String type, int methodType, List<JSONObject> ranked)
            throws JSONException {
        String trackingId = gameCode + "-" + ++lists;
        Tracked list = new Tracked(gameCode);
        JSONArray packages = new JSONArray();
        for (int i = 0; i < Math.min(LIST_SIZE, ranked.size()); i++) {
            list.kinds.add(ranked.get(i).getString("kind"));
            packages.put(new JSONObject().put("kind", ranked.get(i).getString("kind")).put("rank", i + 1));
        }
        tracked.put(trackingId, list);
        return new JSONObject().put("type", type).put("tracking_id", trackingId).put("method_type", methodType).put("package_kinds", packages);
    }

    private static int count(String gameCode, String type, JSONObject item) {
        int count = 0;
        for (JSONObject log : logs.getOrDefault(gameCode, new ArrayList<>())) {
            if (log.optString("type").equals(type) && log.optString("kind").equals(item.optString("kind"))) count += log.optInt("quantity");
        }
        return count;
    }

    private static JSONObject find(String gameCode, String kind) {
        for (JSONObject item : items.get(gameCode)) if (item.optString("kind").equals(kind)) return item;
        return null;
    }

    private static double price(JSONObject item) {
        return item.optDouble("price", 0);
    }

    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || wanted.equals(value);
    }
}
