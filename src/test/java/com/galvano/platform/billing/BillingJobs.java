package com.galvano.platform.billing;

import static org.junit.Assert.assertTrue;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;

import host.HostTest;

import org.junit.Before;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Joyple.Billing job tests: each starts the SDK on a market for a game of its own, with a new guest logged
 * in, and sells products of its own (the store and server stand-ins keep theirs for the whole JVM).
 */
abstract class BillingJobs extends HostTest {
    static final String BILLING = "static com.galvano.platform.Joyple$Billing ";
    static final String AUTH = "static com.galvano.platform.unity.plugin.AuthPlugin ";
    private static int games;
    final String unique = Long.toString(System.nanoTime(), 36);
    String secret;
    String out;

    @Before
    public void endTheLastGame() {
        // the SDK's singletons outlive Robolectric's app between tests: the last game's store connection ends
        // as it would when the game closed, and its billing user is gone with its process
        JoypleBillingService.GetInstance().stopService();
        JoypleGameInfoManager.GetInstance().setBillingUserInfo("");
    }

    /** CommonPlugin.Init on the market for a game of its own and the service URLs; the lines then run. */
    String start(int market, String... lines) throws Exception {
        int game = 9600 + ++games;
        secret = "secret-billing-" + game;
        host.run("static com.galvano.platform.unity.plugin.CommonPlugin Init \"secret-billing-" + game + "\" " + game + " "
                        + market + " 1 \"2022.3.1f1\"",
                "static com.galvano.platform.unity.plugin.CommonPlugin RequestJoypleServiceURL \"cb-url\" $server",
                "wait 3000");
        return host.run(lines);
    }

    /** A new guest logs in; the game reads its user key back; the lines then run. */
    String login(String... lines) throws Exception {
        host.run(AUTH + "SetIgnoreEULA true",
                AUTH + "LoginWithType \"cb-login\" 1",
                "wait 3000",
                AUTH + "CheckExistUserWithJDID \"cb-user\"",
                "wait 2000");
        return host.run(lines);
    }

    /** As start and login, then Joyple.Billing.Init for the user: it must succeed. */
    String startBilling(int market, String... lines) throws Exception {
        start(market);
        String init = login(BILLING + "Init $activity \"US\" $unity.userkey callback", "wait 3000");
        assertTrue(init, init.contains("onResult(JoypleResult{status=1"));
        return host.run(lines);
    }

    /** The game buys a product (subscription or not); returns what the run printed (also in out). */
    String buy(boolean subscription, String productId) throws Exception {
        out = host.run(BILLING + "BuyItem $activity " + subscription + " \"" + productId + "\" \"order-" + unique + "\" callback",
                "wait 5000");
        return out;
    }

    /** The payment key Unity got for the last call (the content of its result), or null for an error. */
    static String paymentKey(String out) {
        Matcher m = Pattern.compile("onResult\\(JoypleResult\\{status=1 content=\"(\\w+)\"").matcher(out);
        String key = null;
        while (m.find()) key = m.group(1);
        return key;
    }

    /** A Joyple.Billing call as the game's C# makes it, with a callback of its own: the answer once work is quiet. */
    <T> JoypleResult<T> call(Consumer<IJoypleResultCallback<T>> call) throws Exception {
        AtomicReference<JoypleResult<T>> answer = new AtomicReference<>();
        call.accept(answer::set);
        out = host.run("wait 5000");
        assertTrue(out, answer.get() != null);
        return answer.get();
    }

    /** Unity got the error of that code for its last call. */
    static void assertFailed(String out, int errorCode) {
        assertTrue(out, out.contains("JoypleResult{status=0 content=null errorcode=" + errorCode + " "));
    }

    /** The server's line for a request to the path with the given parameter, or "" for none. */
    static String request(String out, String path, String param) {
        for (String line : out.split("\n")) {
            if (line.startsWith("server ") && line.contains(" " + path + " {") && line.contains(param)) return line;
        }
        return "";
    }

    /** A list as the game hands one over (an ArrayList, which the SDK may change). */
    static List<String> list(String... items) {
        List<String> list = new ArrayList<>();
        for (String item : items) list.add(item);
        return list;
    }
}
