// Stand-in for Play services' GoogleSignInApi: the sign-in intent carries the local account read
// from local-account.properties on the classpath, and the result handed back with it signs that
// account in; a cancelled sign-in (no data) fails. Nothing is contacted.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.InputStream;
import java.util.Properties;

public class GoogleSignInApi {

    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final int SIGN_IN_CANCELLED = 12501;

    public Intent getSignInIntent(GoogleApiClient client) {
        Properties account = new Properties();
        try (InputStream in = GoogleSignInApi.class.getResourceAsStream("/local-account.properties")) {
            account.load(in);
        } catch (Exception e) {
            throw new IllegalStateException("local-account.properties is missing", e);
        }
        return new Intent(ACTION_SIGN_IN)
                .putExtra("id", account.getProperty("id"))
                .putExtra("name", account.getProperty("name"))
                .putExtra("email", account.getProperty("email"));
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("id"),
                data.getStringExtra("name"), data.getStringExtra("email")), new Status(0));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(0));
    }
}
