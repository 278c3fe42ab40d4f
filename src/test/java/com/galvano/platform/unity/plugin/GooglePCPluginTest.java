package com.galvano.platform.unity.plugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.HostTest;

import org.junit.Test;

public class GooglePCPluginTest extends HostTest {
    private static final String PLUGIN = "static com.galvano.platform.unity.plugin.GooglePCPlugin ";
    private static final String MAPPING = "[{\"group_label\":\"Fleet\",\"input_actions\":["
            + "{\"action_label\":\"Fire\",\"unique_id\":1,\"key_events\":\"62\",\"mouse_events\":\"0\"},"
            + "{\"action_label\":\"Move\",\"unique_id\":2,\"key_events\":\"\",\"mouse_events\":\"8,9\"}]},"
            + "{\"group_label\":\"Map\",\"input_actions\":[{\"action_label\":\"Zoom\",\"unique_id\":3,\"key_events\":\"69,70\",\"mouse_events\":\"5,6\"}]}]";
    private static final String[] START = {
            "static com.galvano.platform.unity.plugin.CommonPlugin Init \"secret-pc\" 9143 1 1 \"2022.3.1f1\"",
            "static com.galvano.platform.unity.plugin.AuthPlugin SetAuthProviders [{\"auth_type\":5,\"google_server_id\":\"pc-web-client\"}]"};

    @Test
    public void onAPcTheKeyMappingReachesTheInputSdk() throws Exception {
        host.run(START);
        String out = host.run("feature com.google.android.play.feature.HPE_EXPERIENCE",
                PLUGIN + "IsGooglePC",
                PLUGIN + "SetInputKeyMapping " + MAPPING);
        assertTrue(out, out.contains("=> true"));
        assertTrue(out, out.contains("InputMappingClient map {\"groups\":["
                + "{\"label\":\"Fleet\",\"actions\":[{\"label\":\"Fire\",\"id\":1,\"keycodes\":[62],\"mouse\":[0]},"
                + "{\"label\":\"Move\",\"id\":2,\"keycodes\":[],\"mouse\":[8,9]}]},"
                + "{\"label\":\"Map\",\"actions\":[{\"label\":\"Zoom\",\"id\":3,\"keycodes\":[69,70],\"mouse\":[5,6]}]}]}"));
        // a group without actions
        out = host.run(PLUGIN + "SetInputKeyMapping [{\"group_label\":\"Empty\"}]");
        assertTrue(out, out.contains("InputMappingClient map {\"groups\":[{\"label\":\"Empty\",\"actions\":[]}]}"));
    }

    @Test
    public void offAPcTheKeyMappingIsNotSet() throws Exception {
        host.run(START);
        String out = host.run(PLUGIN + "IsGooglePC", PLUGIN + "SetInputKeyMapping " + MAPPING);
        assertTrue(out, out.contains("=> false"));
        assertFalse(out, out.contains("InputMappingClient"));
    }
}
