// Stand-in for the Facebook SDK's access token. The token string the stand-in's login makes is an unsigned JWT
// carrying the app id and user id, so the server stand-in can check it.
package com.facebook;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;
    private final String graphDomain;

    public AccessToken(String token, String applicationId, String userId, Set<String> permissions, Date expires, String graphDomain) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        this.expires = expires;
        this.graphDomain = graphDomain;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    public String getGraphDomain() {
        return graphDomain;
    }
}
