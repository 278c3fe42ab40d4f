package com.galvano.platform.unity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;

/** UserPlugin's jobs as Unity calls them, against the user paths of the account server stand-in. */
public class UserPluginTest extends LoggedInPluginJobs {
    private static final String UPDATE = "static com.galvano.platform.unity.plugin.UserPlugin RequestUpdateGameCharacter ";

    private String update(String callbackId, String id, String name, int level) throws Exception {
        JSONObject character = new JSONObject().put("character_id", id).put("server_id", "s-1").put("name", name)
                .put("job", "captain").put("level", level).put("extra_info", "{\"fleet\":3}");
        return call(UPDATE + JSONObject.quote(callbackId) + " " + character);
    }

    @Test
    public void theProfileWithTheGameCharactersReachesUnity() throws Exception {
        String userKey = start(9401);
        String out = update("cb-update", "c-" + unique, "Mina", 7);
        assertTrue(out, out.contains("server POST /v2/users/game-character/update {"));
        assertTrue(out, out.contains("FirebaseAnalytics setUserProperty game_character_id=c-" + unique));
        assertEquals(0, data(out, "cb-update").length());

        out = call(USER + "RequestProfile \"cb-profile\"");
        assertFalse("the login's profile collected the ad id\n" + out, out.contains("/collect/ad-id"));
        JSONObject profile = data(out, "cb-profile");
        assertEquals(userKey, profile.getJSONObject("user_info").getString("userkey"));
        assertEquals("guest", profile.getJSONArray("services").getJSONObject(0).getString("service_type"));
        JSONObject game = profile.getJSONArray("games").getJSONObject(0);
        assertEquals(9401, game.getInt("game_code"));
        JSONObject character = game.getJSONArray("game_characters").getJSONObject(0);
        assertEquals("Mina", character.getString("name"));
        assertEquals(7, character.getInt("level"));
        String local = (String) new JSONTokener(value(host.run(USER + "GetJoypleLocalUser"))).nextValue();
        assertEquals(profile.toString(), new JSONObject(local).toString());
    }

    @Test
    public void aCharacterIsSentOnlyWhenItChanged() throws Exception {
        start(9402);
        String id = "c-" + unique;
        assertTrue(update("cb-first", id, "Jun", 3).contains("/v2/users/game-character/update"));
        String out = update("cb-same", id, "Jun", 3);
        assertFalse(out, out.contains("/v2/users/game-character/update"));
        assertEquals(0, data(out, "cb-same").length());
        assertTrue(update("cb-level", id, "Jun", 4).contains("/v2/users/game-character/update"));

        // another character is current now; the profile still has this one as it is: not sent again
        call(USER + "RequestProfile \"cb-profile\"");
        host.run(TEST + "SetCharacterID \"other-" + unique + "\"");
        out = update("cb-from-profile", id, "Jun", 4);
        assertFalse(out, out.contains("/v2/users/game-character/update"));

        assertEquals(0, data(call(USER + "RequestDeleteGameCharacter \"cb-delete\" \"" + id + "\""), "cb-delete").length());
        assertError(call(USER + "RequestDeleteGameCharacter \"cb-delete-again\" \"" + id + "\""), "cb-delete-again", -100);
        out = call(USER + "RequestProfile \"cb-profile2\"");
        assertEquals(0, data(out, "cb-profile2").getJSONArray("games").getJSONObject(0).getJSONArray("game_characters").length());
    }

    @Test
    public void friendsAreFoundByNicknameAddedAndTheirStatusKept() throws Exception {
        String captain = start(9403);
        update("cb-update", "c-" + unique, "Corsair" + unique, 9);
        join("jun");

        JSONArray recommended = data(call(USER + "RequestRecommendFriends \"cb-recommend\""), "cb-recommend").getJSONArray("recommend_users");
        assertTrue(recommended.toString(), recommended.toString().contains("\"userkey\":\"" + captain + "\""));
        assertError(call(USER + "RequestSearchUsers \"cb-search-empty\" \"\""), "cb-search-empty", -136);
        JSONArray found = data(call(USER + "RequestSearchUsers \"cb-search\" \"corsair" + unique + "\""), "cb-search").getJSONArray("users");
        assertEquals(1, found.length());
        assertEquals(captain, found.getJSONObject(0).getString("userkey"));

        assertEquals(0, data(call(USER + "RequestAddFriend \"cb-add\" " + captain), "cb-add").length());
        assertError(call(USER + "RequestAddFriend \"cb-add-again\" " + captain), "cb-add-again", -107);
        assertError(call(USER + "RequestAddFriend \"cb-add-nobody\" 99999999"), "cb-add-nobody", -100);
        JSONObject friends = data(call(USER + "RequestFriends \"cb-friends\""), "cb-friends");
        assertEquals(1, friends.getJSONArray("friends").getJSONObject(0).getInt("status"));
        assertEquals(captain, friends.getJSONArray("game_friends").getJSONObject(0).getString("userkey"));
        assertFalse(friends.getJSONArray("recommend_users").toString().contains(captain));

        data(call(USER + "RequestUpdateFriendStatus \"cb-status\" " + captain + " 2"), "cb-status");
        assertEquals(2, data(call(USER + "RequestFriends \"cb-friends2\""), "cb-friends2").getJSONArray("friends").getJSONObject(0).getInt("status"));
        data(call(USER + "RequestUpdateFriendStatus \"cb-remove\" " + captain + " 0"), "cb-remove");
        assertEquals(0, data(call(USER + "RequestFriends \"cb-friends3\""), "cb-friends3").getJSONArray("friends").length());
        assertError(call(USER + "RequestUpdateFriendStatus \"cb-status-gone\" " + captain + " 1"), "cb-status-gone", -100);
    }
}
