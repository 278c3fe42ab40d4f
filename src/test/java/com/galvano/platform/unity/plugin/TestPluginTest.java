package com.galvano.platform.unity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;

/** TestPlugin's QA setters: each takes effect in the calls that follow. */
public class TestPluginTest extends LoggedInPluginJobs {
    @Test
    public void theMccTheUserKeyAndTheCharacterSetAreTheOnesSent() throws Exception {
        start(9461);
        host.run("static platformserver.RecommendServer defineItems 9461 [{\"kind\":\"gem\",\"price\":1200}]",
                TEST + "SetMcc \"450\"", TEST + "SetCharacterID \"qa-" + unique + "\"", TEST + "SetUserKey \"10999999\"");
        String local = (String) new JSONTokener(value(host.run(USER + "GetJoypleLocalUser"))).nextValue();
        assertEquals("10999999", new JSONObject(local).getJSONObject("user_info").getString("userkey"));

        String out = call("static com.galvano.platform.unity.plugin.RecommendPlugin RequestInfo {\"scope\":[\"user\"]} \"cb-info\"");
        assertTrue(out, out.contains("mcc=450"));
        assertTrue(out, out.contains("game_user_id=qa-" + unique));
        assertTrue(out, out.contains("userkey=10999999"));
        assertError(out, "cb-info", -100);
    }
}
