// Stand-in for App Indexing: keeps the actions in progress on this device instead of reporting
// them to Google; a call on a client that is not connected fails.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public final class AppIndex {

    public static final Api<Void> API = new Api<>();
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }

    public static final class AppIndexApi {
        private static final int API_NOT_CONNECTED = 17;
        private final List<Action> started = new ArrayList<>();

        AppIndexApi() {
        }

        public synchronized PendingResult<Status> start(GoogleApiClient client, Action action) {
            if (!client.isConnected()) {
                return new PendingResult<>(new Status(API_NOT_CONNECTED));
            }
            started.add(action);
            return new PendingResult<>(new Status(0));
        }

        public synchronized PendingResult<Status> end(GoogleApiClient client, Action action) {
            if (!client.isConnected()) {
                return new PendingResult<>(new Status(API_NOT_CONNECTED));
            }
            for (int i = 0; i < started.size(); i++) {
                Action a = started.get(i);
                if (a.type.equals(action.type) && a.url.equals(action.url)) {
                    started.remove(i);
                    break;
                }
            }
            return new PendingResult<>(new Status(0));
        }
    }
}
