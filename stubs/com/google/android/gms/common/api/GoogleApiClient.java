// Stand-in for Play services' GoogleApiClient: a client that connects at once to the local
// stand-ins of the services it was built with; it contacts no Play services app.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    private final List<Api<?>> apis;
    private boolean connected;

    GoogleApiClient(List<Api<?>> apis) {
        this.apis = apis;
    }

    public void connect() {
        // Connects at once with no callback; the library's connect is asynchronous.
        connected = !apis.isEmpty();
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {
        private final List<Api<?>> apis = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(Api<?> api) {
            apis.add(api);
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis);
        }
    }
}
