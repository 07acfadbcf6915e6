package com.garrivia.japaneserecipes.helpers;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

// Class for storing config related fields
public final class AppConfig {
    /**
     * Base64-decoded at class load, so a malformed string fails the first time the class is used.
     */
    public static final String serverUrl = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va3JlY2lwZXMuaW4vc2VjdXJlLnBocD9zcmNsb2M9Z2NtX3JlZ2lzdGVy", Base64.DEFAULT));

    public static final String userApiUrl = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvdXNlci5waHA=", Base64.DEFAULT));

    // Broadcasts a message to registered receivers
    public static void broadcastMessage(Context context, String message) {
        // Intent to broadcast messages to any broadcast receiver class
        Intent intent = new Intent("com.garrivia.cookbook.DISPLAY_MESSAGE");
        intent.putExtra("message", message);

        // Broadcasting the message
        context.sendBroadcast(intent);
    }
}
