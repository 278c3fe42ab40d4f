package com.galvano.platform.unity.plugin;

import host.HostTest;

/** The CommonPlugin job tests: each starts the SDK with a game of its own, as the game does. */
abstract class CommonPluginJobs extends HostTest {
    static final String PLUGIN = "static com.galvano.platform.unity.plugin.CommonPlugin ";
    static final String AUTH = "static com.galvano.platform.unity.plugin.AuthPlugin ";

    /** Init and the service URLs from the branch server, then the lines; returns what the lines printed. */
    String start(String secret, int gameCode, String... lines) throws Exception {
        host.run(PLUGIN + "Init \"" + secret + "\" " + gameCode + " 1 1 \"2022.3.1f1\"",
                PLUGIN + "RequestJoypleServiceURL \"cb\" $server",
                "wait 3000");
        return host.run(lines);
    }

    /** As start, with a guest logged in first (the game showed its own agreement to the terms). */
    String startLoggedIn(String secret, int gameCode, String... lines) throws Exception {
        start(secret, gameCode, AUTH + "SetIgnoreEULA true", AUTH + "LoginWithType \"cb-login\" 1", "wait 3000");
        return host.run(lines);
    }
}
