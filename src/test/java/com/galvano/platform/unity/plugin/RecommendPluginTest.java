package com.galvano.platform.unity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;

/** RecommendPlugin's jobs as Unity calls them, against the recommend and log paths of the server stand-in. */
public class RecommendPluginTest extends LoggedInPluginJobs {
    private static final String RECOMMEND = "static com.galvano.platform.unity.plugin.RecommendPlugin ";
    private static final String ITEMS = "[{\"kind\":\"gem_s\",\"price\":1200,\"tag\":\"gem\"},{\"kind\":\"gem_m\",\"price\":5500,\"tag\":\"gem\"},"
            + "{\"kind\":\"gem_l\",\"price\":11000,\"tag\":\"gem\"},{\"kind\":\"gold_s\",\"price\":1000,\"tag\":\"gold\"},"
            + "{\"kind\":\"ship\",\"price\":33000,\"tag\":\"ship\"}]";

    /** A logged-in user with a current character, and the game's items set up. */
    private void start(int gameCode, String character) throws Exception {
        start(gameCode);
        host.run("static platformserver.RecommendServer defineItems " + gameCode + " " + ITEMS,
                TEST + "SetCharacterID \"" + character + "\"");
    }

    /** What GetItems returns for a type: the items' JSON. */
    private JSONArray items(int type) throws Exception {
        String json = (String) new JSONTokener(value(host.run(RECOMMEND + "GetItems " + type))).nextValue();
        return new JSONObject(json).getJSONArray("result");
    }

    private JSONObject purchasingPower() throws Exception {
        return new JSONObject((String) new JSONTokener(value(host.run(RECOMMEND + "GetUserPurchasePower"))).nextValue());
    }

    private String log(int type, String callbackId, JSONObject item) throws Exception {
        return call(RECOMMEND + "Log " + type + " " + item + " " + JSONObject.quote(callbackId));
    }

    @Test
    public void theRecommendedItemsReachUnity() throws Exception {
        start(9441, "c-" + unique);
        String out = call(RECOMMEND + "RequestInfo {\"scope\":[\"user\",\"algorithm\",\"statistic\",\"item\"],\"similar_item_id\":\"gem_m\"} \"cb-info\"");
        assertTrue(out, out.contains("game_user_id=c-" + unique));
        assertEquals(0, data(out, "cb-info").length());
        JSONArray recommended = items(0);
        assertEquals(5, recommended.length());
        assertEquals("gold_s", recommended.getJSONObject(0).getString("kind"));
        assertEquals(1, recommended.getJSONObject(0).getInt("rank"));
        assertEquals(5, items(1).length());
        JSONArray similar = items(2);
        assertEquals(2, similar.length());
        assertEquals("gem_s", similar.getJSONObject(0).getString("kind"));
        assertEquals("gem_l", similar.getJSONObject(1).getString("kind"));
        assertEquals(0, purchasingPower().getLong("price_upper"));

        JSONObject view = new JSONObject().put("recommend_items", new JSONArray().put(recommended.getJSONObject(0).put("item_view_position", "shop")));
        out = call(RECOMMEND + "ViewLog " + view + " \"cb-view\"");
        assertTrue(out, out.contains("server POST /logs/recommend_item/view {logs=[{"));
        assertTrue(out, out.contains("\"item_view_position\":\"shop\""));
        assertEquals(0, data(out, "cb-view").length());
    }

    @Test
    public void whatTheRequestLacksGivesTheCodesErrors() throws Exception {
        start(9442, "");
        assertError(call(RECOMMEND + "RequestInfo {\"scope\":[]} \"cb-no-scope\""), "cb-no-scope", -527);
        assertError(call(RECOMMEND + "RequestInfo {\"scope\":[\"statistic\"]} \"cb-no-character\""), "cb-no-character", -526);
        host.run(TEST + "SetCharacterID \"c-" + unique + "\"");
        assertError(call(RECOMMEND + "RequestInfo {\"scope\":[\"item\"]} \"cb-no-item\""), "cb-no-item", -525);
        assertError(call(RECOMMEND + "RequestInfo {\"scope\":[\"item\"],\"similar_item_id\":\"none\"} \"cb-unknown-item\""), "cb-unknown-item", -100);
    }

    @Test
    public void aPurchaseMakesThePurchasingPowerAndTheStatistics() throws Exception {
        start(9443, "c-" + unique);
        call(RECOMMEND + "RequestInfo {\"scope\":[\"algorithm\"],\"tag\":\"gem\"} \"cb-info\"");
        JSONObject item = items(0).getJSONObject(1);
        assertEquals("gem_m", item.getString("kind"));

        assertEquals(0, data(log(1, "cb-click", item), "cb-click").length());
        assertError(log(2, "cb-buy-no-key", item), "cb-buy-no-key", -100);
        assertError(log(2, "cb-buy-other", new JSONObject(item.toString()).put("kind", "ship").put("payment_key", "pk-1")), "cb-buy-other", -100);
        assertError(log(2, "cb-buy-untracked", new JSONObject(item.toString()).put("tracking_id", "x").put("payment_key", "pk-1")), "cb-buy-untracked", -100);
        assertEquals(0, data(log(2, "cb-buy", item.put("payment_key", "pk-" + unique)), "cb-buy").length());

        call(RECOMMEND + "RequestInfo {\"scope\":[\"user\",\"algorithm\",\"statistic\"]} \"cb-info2\"");
        JSONObject power = purchasingPower();
        assertEquals(5500, power.getLong("price_lower"));
        assertEquals(5500, power.getLong("price_upper"));
        assertTrue(power.toString(), power.getString("update_time_kst").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        JSONArray nearest = items(0);
        assertEquals("gem_m", nearest.getJSONObject(0).getString("kind"));
        assertEquals(1, nearest.getJSONObject(0).getInt("method_type"));
        assertEquals("gem_m", items(1).getJSONObject(0).getString("kind"));
    }
}
