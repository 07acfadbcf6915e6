// Stand-in for the Facebook SDK's AccessToken: the token of the signed-in local account; setting
// the current token tells every AccessTokenTracker.
package com.facebook;

public final class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        // Trackers hear at once; the SDK broadcasts.
        AccessTokenTracker.tokenChanged(old, token);
    }
}
