// Stand-in for the Facebook SDK's LoginManager: logs in the local account named in
// local-account.properties, with no Facebook app or server, and logs out.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.io.InputStream;
import java.util.Collection;
import java.util.Properties;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Calls back at once, ignoring activity and permissions; the SDK's result arrives through
     * CallbackManager.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Properties account = new Properties();
        try (InputStream in = LoginManager.class.getResourceAsStream("/local-account.properties")) {
            account.load(in);
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(new FacebookException("local-account.properties is missing"));
            }
            return;
        }
        AccessToken token = new AccessToken("local-" + account.getProperty("id"), account.getProperty("id"));
        AccessToken.setCurrentAccessToken(token);
        if (callback != null) {
            callback.onSuccess(new LoginResult(token));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
