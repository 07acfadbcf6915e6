// Stand-in for the Facebook SDK's CallbackManager: the stand-in login never leaves the app, so no
// activity result is ever its to handle.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // Always false, unlike the SDK's manager, which handles its login activity results.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
