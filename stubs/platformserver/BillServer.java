// Part of the platform server stand-in (see PlatformServer): the bill server. It issues payment keys to
// logged-in users (AccountServer's accounts), checks each receipt against the records of the store that made
// it (the Play, ONE store and MyCard stand-ins: a receipt the store never issued, or issued for another
// product or payment, is refused), keeps the subscriptions each user bought, and hands back the payments
// the game was not told about: those whose receipt was checked after the purchase flow that asked for their
// key had ended (a restore, or a receipt the store confirmed only after the client gave up) are listed once by
// /pay/fail/restore. The stores' checks may be slow or down for a while (storeDelay); the PG-Joyple shop sells
// what its operator put in it (addItem) and takes payments on its web page (/pg/payment).
package platformserver;

import com.android.billingclient.api.BillingClient;
import com.gaa.sdk.iap.PurchaseClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;


import tw.com.mycard.paymentsdk.MyCardSDK;

public class BillServer {
    static final String GOOGLE = "1";
    static final String ONESTORE = "2";
    static final String MYCARD = "21";
    static final String PG_JOYPLE = "30";
    private static final long MONTH_MS = 30L * 24 * 60 * 60 * 1000;

    /** A payment: its key, asked for by a user for a product, and what its receipt proved. */
    private static final class Payment {
        final String key;
        final String userKey;
        final String market;
        final String productId;
        final String userPurchaseData;
        String authCode = "";
        String receipt;
        boolean subscription;
        boolean paid;
        /** paid after the purchase flow that asked for the key had ended: the game learns of it by restoring */
        boolean toRestore;
        /** a receipt waiting for the store's check (slow), with the server time it came first */
        PlatformServer.Request waiting;
        long waitingSince;

        Payment(String key, String userKey, String market, String productId, String userPurchaseData) {
            this.key = key;
            this.userKey = userKey;
            this.market = market;
            this.productId = productId;
            this.userPurchaseData = userPurchaseData;
        }
    }

    private static final Map<String, Payment> payments = new LinkedHashMap<>();
    /** store token -> the payment it paid */
    private static final Map<String, Payment> receipts = new HashMap<>();
    /** user key -> the payment key of the purchase flow in progress */
    private static final Map<String, String> flows = new HashMap<>();
    /** user key -> product id -> the subscription */
    private static final Map<String, Map<String, JSONObject>> subscriptions = new HashMap<>();
    /** client secret -> product id -> the PG-Joyple shop's item */
    private static final Map<String, Map<String, JSONObject>> items = new HashMap<>();
    private static int storeDelay;
    private static int keys;
    private static int pgPaid;

    static void register(PlatformServer server) {
        server.route("/pay/init", BillServer::marketInfo);
        server.route("/pay/key", BillServer::paymentKey);
        server.route("/v1/pay/key/info", BillServer::paymentInfo);
        server.route("/pay/receipt", BillServer::receipt);
        server.route("/pay/fail/restore", BillServer::failRestore);
        server.route("/pay/purchase-history/restore", BillServer::historyRestore);
        server.route("/v1/restore/purchases", BillServer::purchasesRestore);
        server.route("/pay/subscription/restore", BillServer::subscriptionRestore);
        server.route("/pay/subscription/check", BillServer::subscriptionCheck);
        server.route("/purchases/latest-subscriptions", BillServer::latestSubscriptions);
        server.route("/v1/pay/query/itemInfo", BillServer::itemInfo);
        server.route("/v1/pay/query/itemInfoList", BillServer::itemInfoList);
        server.page("/pg/payment", BillServer::pgPayment);
    }

    /**
     * The operator puts an item into the PG-Joyple shop of a game (by its client secret): {product_id,
     * product_name, product_price, currency, original_price, description, icon_url, reward_points,
     * reward_bonus_points}.
     */
    public static synchronized void addItem(String clientSecret, String item) throws JSONException {
        JSONObject json = new JSONObject(item);
        items.computeIfAbsent(clientSecret, k -> new LinkedHashMap<>()).put(json.getString("product_id"), json);
    }

    /**
     * The stores answer the server's receipt checks SECONDS after a receipt first comes (0: at once, as they
     * do unless told); below 0 they can't be reached at all.
     */
    public static synchronized void storeDelay(int seconds) {
        storeDelay = seconds;
    }

    /** Test hook: the next PG-Joyple checkout is paid (a checkout is otherwise closed unpaid). */
    public static synchronized void payNextPgPurchaseForTest() {
        pgPaid++;
    }

    // ---- payment keys ----

    /** POST /pay/init client_secret, market_code: the market's settings (ONE store, MyCard; sandbox stores here). */
    private static JSONObject marketInfo(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        request.require("client_secret");
        String market = request.require("market_code");
        JSONObject info = new JSONObject().put("market_code", Integer.parseInt(market)).put("service_status", 1);
        if (market.equals(MYCARD)) info.put("weburl", "https://dev-mycard.example/MyCardPayment");
        else if (!market.equals(ONESTORE)) throw new PlatformServer.Failure(-411, "NOT_SUPPORTED_MARKET");
        return new JSONObject().put("market_info", info);
    }

    /**
     * POST /pay/key client_secret, userkey, market_code, product_id, extra_data, user_purchase_data, ...: a new
     * payment key for the user's purchase (MyCard's also with the auth code of its trade). The user's earlier
     * purchase flow ends.
     */
    private static synchronized JSONObject paymentKey(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        request.require("client_secret");
        String userKey = AccountServer.user(request.param("userkey"));
        Payment payment = new Payment(newKey(), userKey, request.require("market_code"), request.require("product_id"),
                request.param("user_purchase_data") == null ? "{}" : request.param("user_purchase_data"));
        payments.put(payment.key, payment);
        flows.put(userKey, payment.key);
        JSONObject result = new JSONObject().put("payment_key", payment.key);
        if (payment.market.equals(MYCARD)) {
            payment.authCode = UUID.randomUUID().toString().replace("-", "");
            result.put("auth_code", payment.authCode);
        }
        return result;
    }

    /** GET /v1/pay/key/info payment_key, scope (Authorization: the user's token): what the buyer's client said of the price. */
    private static synchronized JSONObject paymentInfo(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        Payment payment = payment(request.require("payment_key"), AccountServer.userKey(request));
        flows.remove(payment.userKey);
        return new JSONObject().put("user_purchase_data", payment.userPurchaseData);
    }

    // ---- receipts ----

    /**
     * POST /pay/receipt client_secret, userkey, market_code, product_id, payment_key, receipt, order_id,
     * is_subscription, ...: the store's receipt of a payment, checked against the store's records.
     */
    private static synchronized JSONObject receipt(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        request.require("client_secret");
        String userKey = AccountServer.user(request.param("userkey"));
        Payment payment = payment(request.require("payment_key"), userKey);
        if (!payment.productId.equals(request.param("product_id")) || !payment.market.equals(request.param("market_code"))) {
            throw new PlatformServer.Failure(-418, "INVALID_PAYMENT_KEY");
        }
        try {
            if (storeDelay < 0) throw new PlatformServer.Failure(-30, "STORE_UNAVAILABLE");
            if (payment.waiting == null) payment.waitingSince = AccountServer.nowMillis();
            payment.waiting = request;
            if (AccountServer.nowMillis() - payment.waitingSince < storeDelay * 1000L) throw new PlatformServer.Failure(-117, "DELAY_RECEIPT");
            return check(payment);
        } catch (PlatformServer.Failure failure) {
            // the client asks again after a delay; any other answer ends the purchase flow
            if (failure.errorCode != -117) flows.remove(userKey);
            throw failure;
        }
    }

    /** Checks the waiting receipt of a payment with its store; a good one pays it (once). */
    private static JSONObject check(Payment payment) throws PlatformServer.Failure, JSONException {
        PlatformServer.Request request = payment.waiting;
        payment.waiting = null;
        String token = request.require("receipt");
        String orderId = request.param("order_id") == null ? "" : request.param("order_id");
        if (!issued(payment, token, orderId)) throw new PlatformServer.Failure(-420, "INVALID_RECEIPT");
        Payment paid = receipts.get(token);
        if (paid != null && paid != payment) throw new PlatformServer.Failure(-135, "DUPLICATE_TRANSACTION");
        if (paid != null && payment.subscription) throw new PlatformServer.Failure(-419, "ALREADY_SUBSCRIBED");
        if (paid == null) {
            payment.paid = true;
            payment.receipt = token;
            payment.subscription = Boolean.parseBoolean(request.param("is_subscription"));
            payment.toRestore = !payment.key.equals(flows.get(payment.userKey));
            receipts.put(token, payment);
            if (payment.subscription) subscribe(payment, purchaseTime(payment, token), payment.key);
        }
        flows.remove(payment.userKey);
        return new JSONObject().put("payment_key", payment.key);
    }

    /** Whether the payment's store made the receipt: for the payment's product, and for its key where it says one. */
    private static boolean issued(Payment payment, String token, String orderId) throws JSONException {
        switch (payment.market) {
            case GOOGLE: {
                String json = BillingClient.issuedPurchase(token);
                if (json == null) return false;
                JSONObject purchase = new JSONObject(json);
                String profile = purchase.optString("obfuscatedProfileId");
                return purchase.optString("productId").equals(payment.productId) && (profile.isEmpty() || profile.equals(payment.key));
            }
            case ONESTORE: {
                String json = PurchaseClient.issuedPurchase(token);
                if (json == null) return false;
                JSONObject purchase = new JSONObject(json);
                return purchase.optString("productId").equals(payment.productId)
                        && purchase.optString("developerPayload").split("#")[0].equals(payment.key);
            }
            case MYCARD:
                return token.equals(payment.authCode) && orderId.equals(MyCardSDK.paidTrade(token));
            default:
                return false;
        }
    }

    private static long purchaseTime(Payment payment, String token) throws JSONException {
        String json = payment.market.equals(GOOGLE) ? BillingClient.issuedPurchase(token) : PurchaseClient.issuedPurchase(token);
        return json == null ? System.currentTimeMillis() : new JSONObject(json).optLong("purchaseTime", System.currentTimeMillis());
    }

    /**
     * POST /pay/fail/restore client_secret, userkey, market_code: the user's payments the game was not told of
     * (listed once; -109 when there are none). The purchase flow in progress ends; receipts the store has
     * confirmed since the client gave up on them are paid now.
     */
    private static synchronized JSONObject failRestore(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        String userKey = client(request);
        String market = request.require("market_code");
        JSONArray keys = new JSONArray();
        for (Payment payment : payments.values()) {
            if (!payment.userKey.equals(userKey) || !payment.market.equals(market)) continue;
            if (payment.waiting != null && storeDelay >= 0 && AccountServer.nowMillis() - payment.waitingSince >= storeDelay * 1000L) {
                try {
                    check(payment);
                } catch (PlatformServer.Failure refused) {
                    // a receipt the store did not make stays unpaid
                }
            }
            if (payment.toRestore) {
                payment.toRestore = false;
                keys.put(payment.key);
            }
        }
        return keys(keys);
    }

    /**
     * POST /pay/purchase-history/restore client_secret, userkey, market_code, purchasesList: the store's
     * purchases that name their payment key (developer payload or profile id); those the store made and the
     * server never saw paid are paid now, to restore.
     */
    private static synchronized JSONObject historyRestore(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        String userKey = client(request);
        JSONArray purchases = new JSONArray(request.require("purchasesList"));
        JSONArray keys = new JSONArray();
        for (int i = 0; i < purchases.length(); i++) {
            JSONObject purchase = purchases.getJSONObject(i);
            String key = purchase.optString("developerPayload").split("#")[0];
            if (key.isEmpty()) key = purchase.optString("obfuscatedProfileId");
            Payment payment = payments.get(key);
            String token = purchase.optString("purchaseToken");
            if (payment == null || payment.paid || !payment.userKey.equals(userKey) || !issued(payment, token, "")) continue;
            payment.paid = true;
            payment.toRestore = true;
            payment.receipt = token;
            receipts.put(token, payment);
            keys.put(payment.key);
        }
        return keys(keys);
    }

    /**
     * POST /v1/restore/purchases userkey, billing_type, purchases (Authorization: the user's token): the store's
     * purchases with no payment key (bought outside the game); those the store made and no payment has yet
     * become new payments of the user, to restore. Answers their receipts (tokens).
     */
    private static synchronized JSONObject purchasesRestore(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        String userKey = AccountServer.userKey(request);
        String market = request.require("billing_type");
        flows.remove(userKey);
        JSONArray purchases = new JSONArray(request.require("purchases"));
        JSONArray restores = new JSONArray();
        for (int i = 0; i < purchases.length(); i++) {
            JSONObject purchase = purchases.getJSONObject(i);
            String token = purchase.optString("purchaseToken");
            Payment payment = new Payment(newKey(), userKey, market, purchase.optString("productId"), "{}");
            if (receipts.containsKey(token) || !issued(payment, token, "")) continue;
            payment.paid = true;
            payment.toRestore = true;
            payment.receipt = token;
            payments.put(payment.key, payment);
            receipts.put(token, payment);
            restores.put(new JSONObject().put("receipt", token).put("payment_key", payment.key));
        }
        if (restores.length() == 0) throw new PlatformServer.Failure(-109, "NO_DATA");
        return new JSONObject().put("restores", restores);
    }

    // ---- subscriptions ----

    private static void subscribe(Payment payment, long purchaseTime, String originalKey) throws JSONException {
        subscriptions.computeIfAbsent(payment.userKey, k -> new LinkedHashMap<>()).put(payment.productId, new JSONObject()
                .put("product_id", payment.productId).put("payment_key", payment.key).put("original_payment_key", originalKey)
                .put("billing_type", Integer.parseInt(payment.market)).put("purchase_time_ms", purchaseTime)
                .put("expires_time_ms", purchaseTime + MONTH_MS).put("is_trial", 0).put("receipt", payment.receipt));
    }

    private static List<JSONObject> subscriptions(String userKey) {
        return new ArrayList<>(subscriptions.getOrDefault(userKey, new HashMap<>()).values());
    }

    /** POST /pay/subscription/restore client_secret, userkey, billing_type: the payment keys of the user's running subscriptions. */
    private static synchronized JSONObject subscriptionRestore(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        String userKey = client(request);
        JSONArray keys = new JSONArray();
        for (JSONObject subscription : subscriptions(userKey)) {
            if (String.valueOf(subscription.getInt("billing_type")).equals(request.param("billing_type"))
                    && subscription.getLong("expires_time_ms") > AccountServer.now() * 1000) {
                keys.put(subscription.getString("payment_key"));
            }
        }
        return keys(keys);
    }

    /**
     * POST /pay/subscription/check client_secret, userkey, market_code, transaction_id (the purchase token): the
     * subscription is checked with the store; a renewal (a new order there) is a new payment of it.
     */
    private static synchronized JSONObject subscriptionCheck(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        String userKey = client(request);
        Payment payment = receipts.get(request.require("transaction_id"));
        String json = payment == null ? null : BillingClient.issuedPurchase(payment.receipt);
        if (payment == null || !payment.subscription || !payment.userKey.equals(userKey) || json == null) {
            throw new PlatformServer.Failure(-420, "INVALID_RECEIPT");
        }
        JSONObject subscription = subscriptions.get(userKey).get(payment.productId);
        long purchaseTime = new JSONObject(json).optLong("purchaseTime");
        if (purchaseTime > subscription.getLong("purchase_time_ms")) {
            Payment renewal = new Payment(newKey(), userKey, payment.market, payment.productId, payment.userPurchaseData);
            renewal.paid = true;
            renewal.subscription = true;
            renewal.receipt = payment.receipt;
            payments.put(renewal.key, renewal);
            subscribe(renewal, purchaseTime, subscription.getString("original_payment_key"));
            subscription = subscriptions.get(userKey).get(payment.productId);
        }
        return subscription;
    }

    /** GET /purchases/latest-subscriptions client_secret, userkey: the user's subscriptions, the latest payment of each. */
    private static synchronized JSONObject latestSubscriptions(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject subscription : subscriptions(client(request))) {
            JSONObject shown = new JSONObject(subscription.toString());
            shown.remove("receipt");
            list.put(shown);
        }
        return new JSONObject().put("subscriptions", list);
    }

    // ---- the PG-Joyple shop ----

    /** GET /v1/pay/query/itemInfo client_secret, market_code, country_code, product_id: one item of the game's shop. */
    private static synchronized JSONObject itemInfo(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        JSONObject item = items.getOrDefault(request.require("client_secret"), new HashMap<>()).get(request.require("product_id"));
        if (item == null) throw new PlatformServer.Failure(-410, "NOT_FOUND_ITEM");
        return new JSONObject().put("item_info", item);
    }

    /** GET /v1/pay/query/itemInfoList client_secret, market_code, country_code: all items of the game's shop. */
    private static synchronized JSONObject itemInfoList(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject item : items.getOrDefault(request.require("client_secret"), new HashMap<>()).values()) list.put(item);
        return new JSONObject().put("item_info", list);
    }

    /**
     * POST /pg/payment client_secret, market_code, product_id, userkey (AES with the game's key), country, ...:
     * the PG-Joyple checkout, opened in the SDK's web view. Paid, the page hands the payment's new key to the
     * app (pg_complete); unpaid, the person closes it (webview_close); a wrong order fails (pg_fail).
     */
    private static synchronized String pgPayment(PlatformServer.Request request) throws JSONException {
        JSONObject action;
        String shown = "";
        try {
            PlatformServer.Request ofGame = new PlatformServer.Request(request.method, request.path);
            ofGame.params.put("c", request.require("client_secret"));
            CommonServer.Game game = CommonServer.game(ofGame);
            String userKey = AccountServer.user(game.decrypt(request.require("userkey")));
            JSONObject item = items.getOrDefault(request.param("client_secret"), new HashMap<>()).get(request.param("product_id"));
            if (item == null) throw new PlatformServer.Failure(-410, "NOT_FOUND_ITEM");
            shown = item.optString("product_name") + " " + item.optString("product_price") + " " + item.optString("currency");
            if (pgPaid == 0) {
                action = new JSONObject().put("action", "webview_close");
            } else {
                pgPaid--;
                Payment payment = new Payment(newKey(), userKey, PG_JOYPLE, item.getString("product_id"), new JSONObject()
                        .put("currency", item.optString("currency")).put("product_price", item.optDouble("product_price")).toString());
                payment.paid = true;
                payments.put(payment.key, payment);
                action = new JSONObject().put("action", "pg_complete").put("param", new JSONObject().put("payment_key", payment.key));
            }
        } catch (PlatformServer.Failure failure) {
            action = new JSONObject().put("action", "pg_fail").put("param", new JSONObject()
                    .put("error_code", failure.errorCode).put("error_type", failure.errorType));
        }
        String call = JSONObject.quote(new JSONObject().put("joyple", action).toString());
        return "<h1>Joyple Pay</h1><p>" + shown + "</p><script>JoypleData.joypleResponse(" + call + ");</script>";
    }

    // ---- helpers ----

    /** The user of a request of the game's client (client_secret, userkey); it ends the user's purchase flow. */
    private static String client(PlatformServer.Request request) throws PlatformServer.Failure {
        request.require("client_secret");
        String userKey = AccountServer.user(request.param("userkey"));
        flows.remove(userKey);
        return userKey;
    }

    /** Payment keys as the client reads them, -109 (no data) for none. */
    private static JSONObject keys(JSONArray keys) throws PlatformServer.Failure, JSONException {
        if (keys.length() == 0) throw new PlatformServer.Failure(-109, "NO_DATA");
        return new JSONObject().put("payment_key", keys);
    }

    /** The payment of a key, which must be the user's; -418 otherwise. */
    private static Payment payment(String key, String userKey) throws PlatformServer.Failure {
        Payment payment = payments.get(key);
        if (payment == null || !payment.userKey.equals(userKey)) throw new PlatformServer.Failure(-418, "INVALID_PAYMENT_KEY");
        return payment;
    }

    /** A payment key: 20 characters, as the client's key lists hold them. */
    private static String newKey() {
        return "PK" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++keys % 10000);
    }
}
