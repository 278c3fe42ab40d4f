// Part of the platform server stand-in (see PlatformServer): the account server's user paths. It keeps each
// user's game characters per game as the client updates or deletes them (AccountServer's profile lists them
// under "games"), and each user's friend list: a friend is added with status 1, the status is then whatever the
// game sets, 0 removes the friend. A user's nickname in a game is the name of the character updated last; users
// are searched by it.
package platformserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class UserServer {
    /** user key -> game code -> character id -> character, in the order they were updated */
    private static final Map<String, Map<String, LinkedHashMap<String, JSONObject>>> characters = new HashMap<>();
    /** user key -> friend's user key -> status */
    private static final Map<String, LinkedHashMap<String, Integer>> friends = new HashMap<>();

    static void register(PlatformServer server) {
        route(server, "/v2/users/game-character/update", UserServer::updateCharacter);
        route(server, "/v2/users/game-character/delete", UserServer::deleteCharacter);
        route(server, "/v2/friends", UserServer::friends);
        route(server, "/v2/friends/add", UserServer::addFriend);
        route(server, "/v2/friends/status/update", UserServer::updateFriendStatus);
        route(server, "/v2/friends/search", UserServer::search);
    }

    /** The paths answer under the account server's lock, which its profile holds when it reads the characters. */
    private static void route(PlatformServer server, String path, PlatformServer.Handler handler) {
        server.route(path, request -> {
            synchronized (AccountServer.class) {
                return handler.handle(request);
            }
        });
    }

    /** The profile's "games" (AccountServer's profile): each game the account logged into, with its characters there. */
    static JSONArray games(AccountServer.Account account) throws JSONException {
        JSONArray games = new JSONArray();
        for (CommonServer.Game game : account.games) {
            if (game.code() == null) continue;
            JSONArray list = new JSONArray();
            for (JSONObject character : characters(account.userKey(), game.code()).values()) list.put(character);
            games.put(new JSONObject().put("game_code", Integer.parseInt(game.code())).put("game_characters", list));
        }
        return games;
    }

    /** POST /v2/users/game-character/update {character_id, server_id, name, job, level, extra_info}: kept as given. */
    private static JSONObject updateCharacter(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        AccountServer.Account account = account(request);
        String id = request.require("character_id");
        JSONObject character = new JSONObject().put("character_id", id);
        for (String name : new String[] {"server_id", "name", "job", "extra_info"}) {
            character.put(name, request.param(name) == null ? "" : request.param(name));
        }
        try {
            character.put("level", Integer.parseInt(request.param("level")));
        } catch (NumberFormatException e) {
            throw new PlatformServer.Failure(-100, "INVALID_LEVEL");
        }
        LinkedHashMap<String, JSONObject> list = characters(account.userKey(), gameCode(request));
        list.remove(id);
        list.put(id, character);
        return character;
    }

    /** POST /v2/users/game-character/delete character_id: one of the user's characters in this game. */
    private static JSONObject deleteCharacter(PlatformServer.Request request) throws PlatformServer.Failure {
        AccountServer.Account account = account(request);
        if (characters(account.userKey(), gameCode(request)).remove(request.require("character_id")) == null) {
            throw new PlatformServer.Failure(-100, "NOT_EXISTS_CHARACTER");
        }
        return new JSONObject();
    }

    /**
     * GET /v2/friends: the user's friends, those of them who play this game, and users who play it that are
     * not friends yet (recommended).
     */
    private static JSONObject friends(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        AccountServer.Account account = account(request);
        String gameCode = gameCode(request);
        Map<String, Integer> list = friendList(account.userKey());
        JSONArray all = new JSONArray();
        JSONArray inGame = new JSONArray();
        for (Map.Entry<String, Integer> friend : list.entrySet()) {
            if (AccountServer.account(friend.getKey()) == null) continue;
            JSONObject entry = user(friend.getKey(), gameCode).put("status", friend.getValue());
            all.put(entry);
            if (!characters(friend.getKey(), gameCode).isEmpty()) inGame.put(entry);
        }
        JSONArray recommended = new JSONArray();
        for (String userKey : characters.keySet()) {
            if (userKey.equals(account.userKey()) || list.containsKey(userKey) || AccountServer.account(userKey) == null) continue;
            if (!characters(userKey, gameCode).isEmpty()) recommended.put(user(userKey, gameCode));
        }
        return new JSONObject().put("friends", all).put("game_friends", inGame).put("recommend_users", recommended);
    }

    /** POST /v2/friends/add f_userkey: another user becomes the user's friend (status 1). */
    private static JSONObject addFriend(PlatformServer.Request request) throws PlatformServer.Failure {
        AccountServer.Account account = account(request);
        String friend = request.require("f_userkey");
        if (AccountServer.account(friend) == null) throw new PlatformServer.Failure(-100, "UNREGISTERD_USER");
        if (friend.equals(account.userKey()) || friendList(account.userKey()).containsKey(friend)) {
            throw new PlatformServer.Failure(-107, "USER_ADD_FAILED");
        }
        friendList(account.userKey()).put(friend, 1);
        return new JSONObject();
    }

    /** POST /v2/friends/status/update f_userkey, f_status: the friend's status; 0 removes the friend. */
    private static JSONObject updateFriendStatus(PlatformServer.Request request) throws PlatformServer.Failure {
        AccountServer.Account account = account(request);
        Map<String, Integer> list = friendList(account.userKey());
        String friend = request.require("f_userkey");
        if (!list.containsKey(friend)) throw new PlatformServer.Failure(-100, "UNREGISTERD_USER");
        int status;
        try {
            status = Integer.parseInt(request.require("f_status"));
        } catch (NumberFormatException e) {
            throw new PlatformServer.Failure(-100, "INVALID_STATUS");
        }
        if (status == 0) list.remove(friend);
        else list.put(friend, status);
        return new JSONObject();
    }

    /** GET /v2/friends/search?nickname: the other users whose nickname in this game holds the text. */
    private static JSONObject search(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        AccountServer.Account account = account(request);
        String text = request.param("nickname") == null ? "" : request.param("nickname").trim().toLowerCase();
        if (text.isEmpty()) throw new PlatformServer.Failure(-136, "INVALID_NICKNAME");
        String gameCode = gameCode(request);
        JSONArray users = new JSONArray();
        for (String userKey : characters.keySet()) {
            if (userKey.equals(account.userKey()) || AccountServer.account(userKey) == null) continue;
            if (nickname(userKey, gameCode).toLowerCase().contains(text)) users.put(user(userKey, gameCode));
        }
        return new JSONObject().put("users", users);
    }

    private static AccountServer.Account account(PlatformServer.Request request) throws PlatformServer.Failure {
        return AccountServer.account(AccountServer.user(AccountServer.userKey(request)));
    }

    private static String gameCode(PlatformServer.Request request) throws PlatformServer.Failure {
        String code = CommonServer.game(request).code();
        if (code == null) throw new PlatformServer.Failure(-100, "UNKNOWN_GAME");
        return code;
    }

    private static LinkedHashMap<String, JSONObject> characters(String userKey, String gameCode) {
        return characters.computeIfAbsent(userKey, k -> new HashMap<>()).computeIfAbsent(gameCode, k -> new LinkedHashMap<>());
    }

    private static LinkedHashMap<String, Integer> friendList(String userKey) {
        return friends.computeIfAbsent(userKey, k -> new LinkedHashMap<>());
    }

    /** The name of the user's character updated last in the game, "" when the user has none there. */
    private static String nickname(String userKey, String gameCode) {
        String name = "";
        for (JSONObject character : characters(userKey, gameCode).values()) name = character.optString("name");
        return name;
    }

    private static JSONObject user(String userKey, String gameCode) throws JSONException {
        return new JSONObject().put("userkey", userKey).put("nickname", nickname(userKey, gameCode));
    }
}
